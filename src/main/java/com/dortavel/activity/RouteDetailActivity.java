/*
 * Shows the details of one trip, taken as a MyRoute from the launching Intent under "myRoute", and
 * lets the user rate its driver. onCreate inflates the layout and calls initView, which binds the
 * views, fills in the trip text and picks which panels to show from the evaluation flag and the
 * order status. For a route already evaluated, it posts the order id to the GetEvaluationByOrderId
 * endpoint and fills driver and star images from the reply. Five star buttons edit the shared
 * rating field, which evaluateCustomer later posts; the telephone field is shared between the
 * driver setup, the server reply and the call dialog.
 */
package com.dortavel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.Evaluation;
import com.dortavel.bean.GetEvaluationByOrderIdModel;
import com.dortavel.bean.MyRoute;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP client asyncHttpClient, destoryCurrentActivity and the setHeadView and
 * handlerBackKeyDown hooks all come from BaseActivity, since none of them is declared here.
 */
public class RouteDetailActivity extends BaseActivity {
    /**
     * Read once from the Intent in initView. It is changed by setHasEvaluated(true) after a
     * successful submit and sent back to the caller under the same "myRoute" key.
     */
    private MyRoute route;
    private TextView txt_route_carno, // 车辆ID
            txt_route_customername, // 乘客姓名,司机姓名
            txt_orderstatus, // 订单状态
            txt_check_money, // 预计费用
            txt_createddate, // 预约时间,开始时间,结束时间
            txt_user_from, txt_user_to, // 起点终点
            txt_route, // 公里数
            txt_phone, // 联系电话
            txt_status;//已取消
    private ImageButton evaluate_evaluate_tv_1, // 司机,评分
            evaluate_evaluate_tv_2, evaluate_evaluate_tv_3,
            evaluate_evaluate_tv_4, evaluate_evaluate_tv_5;
    private RelativeLayout relative_evaluation, relative_rating, // 已完成,完成评价
            relative_cancel, // 已取消或正在进行中的行程
            relative_level,// 评分星级
            relative_evaluation_content; // 完成评价内容
    /**
     * Stars chosen by the user, kept in 0..5 by the five star listeners; 0 means none chosen.
     * evaluateCustomer submits it exactly as it stands, so a submit with no tap sends 0. The
     * server reply handler declares its own local rating, so a fetched rating never changes this
     * field.
     */
    private int rating = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_routedetail);
        initView();
    }

    /**
     * Number dialed by the call dialog. It stays null on the status-1 branch, which never calls
     * initDriver, and the server reply may later overwrite it.
     */
    private String telephone;

    /**
     * Sets only the name text and the stored number; txt_phone is filled only from the server
     * reply in the evaluated branch.
     */
    private void initDriver(MyRoute route) {
        txt_route_customername.setText(route.getDriverName());
        telephone = route.getDriverTelephone();

    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // The Intent must carry a MyRoute under "myRoute", since route is dereferenced right
            // away with no null check.
            route = (MyRoute) intent.getSerializableExtra("myRoute");
            relative_rating = (RelativeLayout) findViewById(R.id.relative_rating);
            txt_route_carno = (TextView) findViewById(R.id.txt_route_carno);
            // When the car number is null the label is left with whatever text the layout gives
            // it.
            if (route.getCarNo() != null) {
                txt_route_carno.setText("小车编号:" + route.getCarNo());
            }
            relative_evaluation_content = (RelativeLayout) findViewById(R.id.relative_evaluation_content);
            relative_evaluation = (RelativeLayout) findViewById(R.id.relative_evaluation);
            intent.getIntExtra("hasEvaluation", -1);
            txt_user_from = (TextView) findViewById(R.id.txt_user_from);
            txt_user_to = (TextView) findViewById(R.id.txt_user_to);
            txt_route = (TextView) findViewById(R.id.txt_route);
            txt_check_money = (TextView) findViewById(R.id.txt_check_money);
            txt_createddate = (TextView) findViewById(R.id.txt_createddate);
            txt_phone = (TextView) findViewById(R.id.txt_phone);
            txt_orderstatus = (TextView) findViewById(R.id.txt_orderstatus);
            txt_status = (TextView) findViewById(R.id.txt_status);
            relative_cancel = (RelativeLayout) findViewById(R.id.relative_cancel);
            relative_level = (RelativeLayout) findViewById(R.id.relative_level);
            txt_route_customername = (TextView) findViewById(R.id.txt_route_customername);
            txt_user_from.setText(route.getFrom());
            txt_user_to.setText(route.getTo());
            String distance = "行程：" + route.getDistance() + "km";// 几公里
            txt_route.setText(distance);
            // The price label is coloured except for its prefix and suffix. "费用：" is 3 characters,
            // so the span starts at index 3, and it ends at length-1 to leave out the trailing
            // "元". For a price of 12.5 the text "费用：12.5元" has length 8, and the span covers
            // indices 3 to 7, the "12.5".
            String checkValue = "费用：" + route.getTotalPrice() + "元";
            SpannableStringBuilder styleCheckValue = new SpannableStringBuilder(
                    checkValue);
            // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would take the
            // colour, while text inserted at its start would not.
            styleCheckValue.setSpan(new ForegroundColorSpan(getResources()
                            .getColor(R.color.yello)), 3, styleCheckValue.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            txt_check_money.setText(styleCheckValue);
            txt_createddate.setText(route.getCreatedDate());
            // Branches are tried in order. Unevaluated routes with status 2 or 0 get the same
            // panel setup, and status 0 also relabels the header. Status 1 gets the cancel panel.
            // Any evaluated route takes the last branch whatever its status. An unevaluated route
            // with any other status matches none, and the layout's default visibility stays.
            if ((route.isHasEvaluated() == false)
                    && route.getOrderStatus() == 2) {// 已完成
                relative_rating.setVisibility(View.GONE); // 未评价,显示[司机信息,完成评价]
                relative_evaluation_content.setVisibility(View.GONE);
                relative_evaluation.setVisibility(View.VISIBLE);
                initDriver(route);// 初始化司机信息
            } else if ((route.isHasEvaluated() == false)
                    && route.getOrderStatus() == 1) {// 已取消
                // No initDriver call here, so the driver name and the telephone field are left
                // unset for this status.
                txt_orderstatus.setText("行程状态");
                relative_cancel.setVisibility(View.VISIBLE);// 显示已取消
                relative_level.setVisibility(View.GONE);
                txt_status.setText("已取消");
                relative_evaluation.setVisibility(View.GONE);
            } else if ((route.isHasEvaluated() == false)
                    && route.getOrderStatus() == 0) {
                txt_orderstatus.setText("行程状态");
                relative_rating.setVisibility(View.GONE); // 未评价,显示[司机信息,完成评价]
                relative_evaluation_content.setVisibility(View.GONE);
                relative_evaluation.setVisibility(View.VISIBLE);
                initDriver(route);// 初始化司机信息
            } else if (route.isHasEvaluated() == true) {// 已经评价
                txt_orderstatus.setText("我的评价");
                relative_cancel.setVisibility(View.GONE);
                relative_level.setVisibility(View.VISIBLE);
                relative_evaluation.setVisibility(View.GONE);
                initDriver(route);
/**
 * 从服务器查询评分星数
 */
                StringEntity entity = null;
                // The request body is the JSON form of a model that carries only the order id,
                // encoded as UTF-8. If the encoding is rejected, entity stays null and the post
                // below is still sent.
                try {
                    GetEvaluationByOrderIdModel getEvaluationByOrderIdModel = new GetEvaluationByOrderIdModel();
                    getEvaluationByOrderIdModel.setOrderId(route.getId());
                    Gson gson = new Gson();
                    entity = new StringEntity(
                            gson.toJson(getEvaluationByOrderIdModel), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The content-type argument is null. The handler is built here on the UI thread,
                // and loopj delivers its callbacks to that thread's looper by default, which is
                // why onSuccess can write to views directly.
                asyncHttpClient.post(this, Host.GetEvaluationByOrderId, entity,
                        null, new TextHttpResponseHandler("utf-8") {

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                // A failed fetch only logs, so the screen keeps the route's own
                                // driver name and phone and shows no stars from the server.
                                throwable.printStackTrace();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  String responseString) {
                                try {
                                    if (!TextUtils.isEmpty(responseString)) {

                                        // The reply is expected as {"rst":"OK","Data":...}. Data
                                        // is read with optString and parsed again, which works
                                        // whether Data is a nested object or a JSON string. When
                                        // Data is absent, optString gives "" and parsing it throws
                                        // the JSONException caught below.
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        String rst = jsonObject.optString("rst");
                                        if (TextUtils.equals("OK", rst)) {
                                            JSONObject dataObj = new JSONObject(jsonObject
                                                    .optString("Data"));
                                            // optInt returns 0 when Rating is missing or not
                                            // numeric, and the star loop then does nothing.
                                            int rating = dataObj.optInt("Rating");
                                            telephone = dataObj
                                                    .optString("DriverTelephone");
                                            txt_phone.setText(telephone);
                                            txt_route_customername.setText(dataObj
                                                    .optString("DriverName"));
                                            // The star views are found by resource name, not by R
                                            // constants. A rating of 3 looks up img_level_1,
                                            // img_level_2 and img_level_3 through getIdentifier
                                            // and sets the cx image on each. The layout therefore
                                            // has to define an img_level_n view for every n up to
                                            // the highest rating the server can send.
                                            for (int j = 1; j <= rating; j++) {
                                                String imgId = "img_level_" + j;
                                                int resourceId = getResources()
                                                        .getIdentifier(
                                                                imgId,
                                                                "id",
                                                        getApplicationContext()
                                                                .getPackageName());
                                                ImageView img_level = (ImageView) findViewById(resourceId);
                                                img_level.setImageResource(R.mipmap.cx);
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        }


// These bindings sit outside the Intent check and after the status branches, so the star listeners
// are set up for every route, whichever panel is visible.
evaluate_evaluate_tv_1 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_1);
evaluate_evaluate_tv_2 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_2);
evaluate_evaluate_tv_3 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_3);
evaluate_evaluate_tv_4 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_4);
evaluate_evaluate_tv_5 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_5);
evaluate_evaluate_tv_1 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_1);
// Each star listener sets all five images, not only the changed ones. This keeps the display
// matching rating whatever state came before.
evaluate_evaluate_tv_1.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        // Star 1 when the rating is not 1: fills only star 1, clears the others and sets rating 1.
        // When the rating is 1: clears all five and sets rating 0.
        if (rating != 1) {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
            rating = 1;
        } else {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
            rating = 0;
        }
    }
});
evaluate_evaluate_tv_2 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_2);
evaluate_evaluate_tv_2.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        // Stars 2 to 5 follow one pattern. A click on star n when the rating is not n fills stars
        // 1..n, clears the higher ones and sets rating n. When the rating is n it keeps 1..n-1
        // filled, clears n and above, and sets rating n-1.
        if (rating != 2) {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
            rating = 2;
        } else {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
            rating = 1;
        }
    }
});
evaluate_evaluate_tv_3 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_3);
evaluate_evaluate_tv_3.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        // Trace: from rating 1, a tap on star 3 sets the first three buttons to cx and rating to
        // 3. A second tap on star 3 goes to the else branch: stars 1 and 2 stay cx and rating
        // drops to 2.
        if (rating != 3) {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
            rating = 3;
        } else {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
            rating = 2;
        }
    }
});
evaluate_evaluate_tv_4 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_4);
evaluate_evaluate_tv_4.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        if (rating != 4) {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
            rating = 4;
        } else {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
            rating = 3;
        }
    }
});
evaluate_evaluate_tv_5 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_5);
evaluate_evaluate_tv_5.setOnClickListener(new View.OnClickListener() {

    @Override
    public void onClick(View v) {
        if (rating != 5) {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.cx);
            rating = 5;
        } else {
            evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_4.setImageResource(R.mipmap.cx);
            evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
            rating = 4;
        }
    }
});
}

/**
 * Dispatches on the clicked view's id. The call view opens a confirm dialog, the submit view sends
 * the evaluation, and any other id is ignored.
 */
public void onClick(View v) {
    switch (v.getId()) {
        case R.id.img_callcustomer:
        /*
         * 电话联系人
		 */
            new AlertDialog.Builder(this)
                    .setTitle("电话联系")
                    .setMessage("是否要拨打电话?")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer, so the app needs the CALL_PHONE permission. The
                                    // number is whatever telephone holds when the user confirms,
                                    // possibly the value the server reply wrote.
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_CALL);
                                    intent.setData(Uri
                                            .parse("tel:" + telephone));
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
            break;
        case R.id.evaluate_ll_sumbit:
            evaluateCustomer();
            break;
        default:
            break;
    }
}

/**
 * The progress dialog opens before the request and is closed in both callbacks. The body combines
 * the customer id stored in SharedPreferences under "user_customer_id", the route's driver and
 * order ids, and the current rating field.
 */
private void evaluateCustomer() {
    CustomProgressDialog.showProgressDialog(this, "提交中……");
    Evaluation mEvaluation = new Evaluation();
    mEvaluation.setCustomerId(SharedPreferencesUtils.getString(this,
            "user_customer_id"));
    mEvaluation.setDriverId(route.getDriverId());
    mEvaluation.setOrderId(route.getId());
    mEvaluation.setRating(rating);
    LogCat.e("评价星数:" + rating);
    StringEntity entity = null;
    try {
        Gson gson = new Gson();
        entity = new StringEntity(gson.toJson(mEvaluation), "utf-8");
    } catch (Exception e) {
        e.printStackTrace();
    }
    // The content-type argument here is an empty string, unlike the null used for the rating
    // fetch.
    asyncHttpClient.post(this, Host.AddEvaluation, entity, "",
            new TextHttpResponseHandler("utf-8") {

                @Override
                public void onSuccess(int statusCode, Header[] header,
                                      String responseString) {
                    // The dialog is closed before the response is parsed, so it also closes when
                    // the response is empty or parsing throws.
                    CustomProgressDialog.closeProgressDialog();
                    LogCat.e("完成评价:" + responseString);
                    try {
                        if (!TextUtils.isEmpty(responseString)) {
                            JSONObject result = new JSONObject(
                                    responseString);

                            // Only an "OK" in rst counts as success. The route is marked evaluated
                            // and returned with RESULT_OK under the same "myRoute" key, so the
                            // caller can replace its own copy, and then the screen closes. Any
                            // other rst shows a toast and keeps the screen open, so the user can
                            // submit again.
                            if (TextUtils.equals("OK",
                                    result.optString("rst"))) {

                                MyToast.show("完成评价");
                                route.setHasEvaluated(true);
                                Intent intent = new Intent(
                                        RouteDetailActivity.this,
                                        MainActivity.class);
                                intent.putExtra("myRoute", route);
                                setResult(RESULT_OK, intent);
                                overridePendingTransition(
                                        R.anim.base_slide_right_in,
                                        R.anim.base_slide_right_out);
                                destoryCurrentActivity();
                            } else {
                                MyToast.show("未完成评价");// 保存服务器时出错
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header,
                                      String responseString, Throwable throwable) {
                    // On a network failure the dialog closes and an error toast is shown. The
                    // route is left unchanged and no result is set, so the user can retry.
                    CustomProgressDialog.closeProgressDialog();
                    throwable.printStackTrace();
                    MyToast.show(R.string.net_error);
                }
            });
}

/**
 * The top-left button closes the screen without calling setResult, unlike a successful submit.
 */
@Override
protected void setHeadView(Button top_button, TextView top_text)
        throws Exception {
    top_button.setBackgroundResource(R.mipmap.back);
    top_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            destoryCurrentActivity();
        }
    });
    top_text.setText("行程详情");
}

/**
 * The hardware back key ends the screen the same way as the top button, again without setting a
 * result.
 */
@Override
protected void handlerBackKeyDown() {
    destoryCurrentActivity();
}
}
