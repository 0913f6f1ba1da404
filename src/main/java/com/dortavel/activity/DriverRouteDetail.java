/*
 * Shows the details of one trip on the driver side. initView reads a MyRoute and a HasEvaluated
 * flag from the launching Intent and fills the route, price, date and customer views. It then
 * posts the order id to the evaluation endpoint, and the asynchronous reply overwrites the
 * customer name and telephone and lights one star view per rating point. The telephone field is
 * shared state: the call dialog dials whichever value was set last, from the Intent or from the
 * reply.
 */
package com.dortavel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.GetEvaluationByOrderIdModel;
import com.dortavel.bean.MyRoute;
import com.dortavel.net.Host;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司机界面行程详情页类
 *
 */
public class DriverRouteDetail extends BaseActivity {

    /**
     * TextView，路线
     */
    private TextView txt_route;
    /**
     * TextView，开始时间
     */
    private TextView txt_createddate;
    /**
     * TextView，费用
     */
    private TextView txt_check_money;
    /**
     * TextView，从哪里
     */
    private TextView txt_user_from;
    /**
     * TextView，到哪里
     */
    private TextView txt_user_to;

    /**
     * RelativeLayout，评价布局
     */
    private RelativeLayout relative_rating;
    /**
     * TextView，用户电话
     */
    private TextView txt_phone;
    /**
     * TextView，用户名称
     */
    private TextView txt_route_customername;
    /**
     * RelativeLayout，已经评价了
     */
    private RelativeLayout relative_yes_evaluation;
    /**
     * RelativeLayout，没有评价
     */
    private RelativeLayout relative_no_evaluation;
    /**
     * 我的行程
     */
    private MyRoute route;
    /**
     * 用户电话
     */
    private String telephone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there would otherwise
        // return null.
        setContentView(R.layout.activity_driver_route_detail);
        initView();
    }

    /**
     * 设置 标题的话
     *
     * @see Button
     * @see TextView
     */
    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        // The back button and the hardware back key (handlerBackKeyDown) both end this screen
        // through destoryCurrentActivity.
        top_button.setBackgroundResource(R.mipmap.back);
        top_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                destoryCurrentActivity();
            }
        });
        top_text.setText("行程详情");
    }

    @Override
    protected void handlerBackKeyDown() {
        destoryCurrentActivity();
    }

    /**
     * 控件点击事件
     */
    public void onClick(View view) {
        // Only the call icon is handled; any other view id reaches default and does nothing.
        switch (view.getId()) {
            case R.id.img_callcustomer:
                /*
                 * 打电话
				 */
                new AlertDialog.Builder(this).setTitle("电话联系")
                        .setMessage("是否要拨打电话?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog is dismissed before the call starts. The number is
                                // read from the field at click time, so it reflects the evaluation
                                // reply if that has already arrived.
                                Intent intent = new Intent();
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, which on Android needs the CALL_PHONE permission.
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + telephone));
                                startActivity(intent);
                            }

                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            default:
                break;
        }
    }

    /**
     * 处理用户信息显示
     *
     * @param route
     */
    private void initCustomer(MyRoute route) {
        // Sets the shared number from the route; the evaluation reply may replace it later.
        telephone = route.getCustomerTelephone();
        txt_phone.setText(telephone);
        txt_route_customername.setText(route.getCustomerName());
    }

    /**
     * 加载view视图和页面数据
     */
    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            relative_yes_evaluation = (RelativeLayout) findViewById(R.id.relative_yes_evaluation);
            relative_no_evaluation = (RelativeLayout) findViewById(R.id.relative_no_evaluation);
            relative_rating = (RelativeLayout) findViewById(R.id.relative_rating);
            txt_route_customername = (TextView) findViewById(R.id.txt_route_customername);
            // The default -1 means the extra is missing. A value of 0 shows the not-evaluated
            // block and hides the rating, 1 does the opposite, and any other value leaves the
            // visibility from the layout unchanged.
            int evaluationyesorno = intent.getIntExtra("HasEvaluated", -1);
            if (evaluationyesorno == 0) {
                relative_no_evaluation.setVisibility(View.VISIBLE);
                relative_yes_evaluation.setVisibility(View.GONE);
                relative_rating.setVisibility(View.GONE);
            } else if (1 == evaluationyesorno) {
                relative_no_evaluation.setVisibility(View.GONE);
                relative_yes_evaluation.setVisibility(View.VISIBLE);
                relative_rating.setVisibility(View.VISIBLE);
            }

            // route is dereferenced below without a null check, so the launching Intent must carry
            // it under myRoute.
            route = (MyRoute) intent.getSerializableExtra("myRoute");
            txt_user_from = (TextView) findViewById(R.id.txt_user_from);
            txt_user_to = (TextView) findViewById(R.id.txt_user_to);
            txt_route = (TextView) findViewById(R.id.txt_route);
            txt_check_money = (TextView) findViewById(R.id.txt_check_money);
            txt_createddate = (TextView) findViewById(R.id.txt_createddate);
            txt_phone = (TextView) findViewById(R.id.txt_phone);

            txt_user_from.setText(route.getFrom());
            txt_user_to.setText(route.getTo());
            // For a distance of 12.5 this yields 行程：12.5km.
            String distance = "行程：" + route.getDistance() + "km";
            txt_route.setText(distance);
            String checkValue = "费用：" + route.getTotalPrice() + "元";
            SpannableStringBuilder styleCheckValue = new SpannableStringBuilder(checkValue);
            // The span starts at index 3, just after the three-character prefix 费用：, and ends at
            // length minus one, leaving the trailing 元 uncoloured. For a price of 25 the text is
            // 费用：25元 (length 6), and the span covers indices 3 to 5, the digits 25.
            styleCheckValue
                    .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yello)), 3,
                            styleCheckValue.length() - 1,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            txt_check_money.setText(styleCheckValue);
            txt_createddate.setText(route.getCreatedDate());

            initCustomer(route);

            // If the encoding were rejected, entity would stay null and the request would still be
            // sent; UTF-8 is a charset every Java platform supports.
            StringEntity entity = null;
            try {
                GetEvaluationByOrderIdModel model = new GetEvaluationByOrderIdModel();
                model.setOrderId(route.getId());
                entity = new StringEntity(new Gson().toJson(model), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The body is the Gson JSON of the order-id model, the content-type argument is passed
            // as null, and the handler decodes the reply as UTF-8.
            asyncHttpClient.post(DriverRouteDetail.this, Host.GetEvaluationByOrderId, entity,
                    null, new TextHttpResponseHandler("utf-8") {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // A failed request is only logged; the views keep the values taken
                            // from the Intent.
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            // An empty reply body is ignored.
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject result = new JSONObject(responseString);
                                    String rst = result.optString("rst");
                                    // Any rst other than OK leaves the screen unchanged.
                                    if (TextUtils.equals("OK", rst)) {
                                        // Data is read as a string and parsed again. If it is
                                        // missing, optString gives an empty string, the parse
                                        // throws JSONException, and the catch below swallows it.
                                        JSONObject evaluation = new JSONObject(result.optString("Data"));
                                        // A missing CustomerTelephone yields an empty string,
                                        // which replaces both the shown number and the one the
                                        // call dialog uses.
                                        telephone = evaluation.optString("CustomerTelephone");
                                        txt_phone.setText(telephone);
                                        // optInt gives 0 for a missing Rating, so no star is lit.
                                        int rating = evaluation.optInt("Rating");
                                        txt_route_customername.setText(evaluation.optString("CustomerName"));
                                        String imgId;
                                        // 按评分点亮对应数量的星级图标
                                        for (int j = 1; j <= rating; j++) {
                                            // Star views are found by name: a rating of 3 resolves
                                            // img_level_1, img_level_2 and img_level_3 through
                                            // getIdentifier and sets each to the cx image. The
                                            // layout therefore needs an id for every star up to
                                            // the highest rating sent.
                                            imgId = "img_level_" + j;
                                            int resourceId = getResources().getIdentifier(imgId,
                                                    "id", getApplicationContext()
                                                            .getPackageName());
                                            ImageView imageView = (ImageView) findViewById(resourceId);
                                            imageView.setImageResource(R.mipmap.cx);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

}
