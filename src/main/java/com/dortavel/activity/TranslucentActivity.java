/*
 * Shows a dialog that keys cannot close and whose only way out is its relogin button. That button
 * clears the stored login, profile and driver keys, opens RegistActivity and finishes this
 * activity. The header and back-key hooks are left empty, so nothing else leaves this screen.
 */
package com.dortavel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortavel.R;
import com.dortavel.utils.SharedPreferencesUtils;

/**
 * 重新登录Activity
 *
 */
public class TranslucentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    private void initDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Dialog noticeDialog = builder.create();
        noticeDialog.show();
        // Blocks closing by back key or outside touch; the key listener below also consumes every
        // key.
        noticeDialog.setCancelable(false);
        // 拦截所有按键，对话框不可关闭
        noticeDialog.setOnKeyListener(
            new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    // Returning true marks every key as handled, so even back never reaches the
                    // dialog.
                    return true;
                }
            });
        Window window = noticeDialog.getWindow();
        // The custom layout is put into the dialog's window after show(), so the button is looked
        // up in that window, not in this activity's views.
        window.setContentView(R.layout.dialog_customerdialog);
        LayoutInflater.from(this).inflate(R.layout.dialog_customerdialog, null);
        Button btnAuth = (Button) window.findViewById(R.id.btn_dialog_relogin);
        btnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent relogin = new Intent();
                relogin.setClass(TranslucentActivity.this, RegistActivity.class);
                // Removes the session, profile and driver keys so the app starts signed out;
                // RegistActivity is started only after all of them are removed.
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_customer_id");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_telephone");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_name");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_photo");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_searchAddress");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_token");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_searchfromAddress");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"is_version_checked");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_customer_id");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_isLogin");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"isdrivermodel");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_carlicense");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_carno");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_driver_name");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_driver_id");
                SharedPreferencesUtils.remove(TranslucentActivity.this,"user_cartype");

                startActivity(relogin);
                noticeDialog.dismiss();
                // Finishing ends this screen, so returning from RegistActivity does not show the
                // dialog again.
                finish();
            }
        });
        noticeDialog.setCancelable(false);
    }

    /**
     * Left empty: this screen has no header of its own.
     */
    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {

    }

    /**
     * Left empty so the back key does nothing and the relogin button stays the only exit.
     */
    @Override
    protected void handlerBackKeyDown() {

    }
}
