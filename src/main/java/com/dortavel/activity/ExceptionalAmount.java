/*
 * Restricts an amount field to a plain decimal number: onCreate installs one InputFilter on the
 * EditText, and the filter decides for every edit whether the typed text is kept. It rejects text
 * that would push the field past 15 characters, anything but digits or a single point, and a point
 * as the first character. It also rejects digits typed more than two places after an existing
 * point, while the header and back-key hooks are left empty.
 */
package com.dortavel.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortavel.R;
import com.dortavel.utils.MyToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExceptionalAmount extends BaseActivity {
    private EditText txt_amount_value;
    private Button btn_submit;
    private Button btn_cancel;
    /**
     * Returning null accepts source unchanged. Returning dest.subSequence(dstart, dend) rejects
     * it: that range is empty for a caret insertion and is the selected old text when a selection
     * is replaced, so the old text stays.
     */
    InputFilter lengthfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // source 将要输入的字符串
            // start 开始位置0
            // end 结束位置
            // dest 原来的字符
            // dstart开始位置
            // dend 结束
            String oldtext = dest.toString();
            System.out.println(oldtext);
            // 验证删除等按键
            if ("".equals(source.toString())) {
                // Deletions arrive with an empty source and are accepted as they are.
                return null;
            }
            // 验证输入金额的大小
            int sumText = dest.length() - (dend - dstart);
            int inputText = end - start;
            // 验证输入金额的总位数
            int count = 15 - sumText;
            // sumText is the length left once the replaced range is removed, so the result may
            // hold at most 15 characters; with 14 present and 2 typed, count is 1 and the input is
            // rejected.
            if (count < inputText) {
                MyToast.show("已达到最大字数限制(16个字符)。");
                return dest.subSequence(dstart, dend);
            }
            // Only whole runs of digits match, so pasting 1.5 in one go is rejected whether or not
            // a point already exists.
            Pattern p = Pattern.compile("[0-9]*");
            Matcher m = p.matcher(source);
            if (oldtext.contains(".")) {
                if (!m.matches()) {
                    return dest.subSequence(dstart, dend);
                } else {
                    // 已经存在一个小数点【*****.】，则最多只能输入1位小数
                    int index = oldtext.indexOf(".");
                    // With the point at index 2 in 12.5, a digit typed at dend 3 or 4 is accepted
                    // and at 5 rejected, so up to two digits can follow the point. Digits typed
                    // before the point always pass.
                    if (dend - index > 2) {
                        // 已经输入了一个小数点和一个小数位
                        return dest.subSequence(dstart, dend);
                    }
                    return dest.subSequence(dstart, dend) + source.toString();
                }
            } else {
                // 验证输入的有效数字,没有小数点的时候
                // 等待另一个小数点的输入
                if (m.matches() || TextUtils.equals(".", source)) {
                    // 这段验证解决第一位为点的尴尬
                    if (TextUtils.isEmpty(txt_amount_value.getText()) && TextUtils.equals(".", source)) {
                        // The field's current text is what dest holds, so a point typed into an
                        // empty field is rejected, while 5 followed by a point gives 5.
                        return dest.subSequence(dstart, dend);
                    }
                    // 可以用的数字
                    // 验证小数点精度，小数点后的位数不能大于1位
                    return dest.subSequence(dstart, dend) + source.toString();
                } else {
                    // 不可用的数字
                    return dest.subSequence(dstart, dend);
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exceptional_amount);
        txt_amount_value = (EditText) findViewById(R.id.txt_amount_value);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // setFilters replaces any filters already on the view, including a length limit declared
        // in the layout.
        txt_amount_value.setFilters(new InputFilter[]{lengthfilter});
    }

    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {

    }

    @Override
    protected void handlerBackKeyDown() {

    }
}
