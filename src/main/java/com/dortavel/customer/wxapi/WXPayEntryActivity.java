/*
 * Takes the WeChat payment result for a ride fare or a broadcast comment and reports it to the
 * server. onCreate and onNewIntent pass the incoming intent to the SDK, which calls back onResp.
 * onResp parses the PayResp extData JSON into the driverId, rating, orderId and amount fields,
 * then branches on its category. With error code 0 and response type 5, a fare payment calls
 * evaluateDriver and then checkMoney, and a broadcast payment calls saveComments. A nonzero code
 * for either category shows a dialog that closes this screen.
 */
package com.dortavel.customer.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.activity.BaseActivity;
import com.dortavel.activity.CompleteActivity;
import com.dortavel.activity.MainActivity;
import com.dortavel.app.AppManage;
import com.dortavel.app.BaseApp;
import com.dortavel.bean.BroadcastCommentModel;
import com.dortavel.bean.CheckedMoneyModel;
import com.dortavel.bean.DriverAcceptOrderMessage;
import com.dortavel.bean.Evaluation;
import com.dortavel.customer.R;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * SDK handle created in onCreate; onNewIntent reuses it, so onCreate must have run first.
     */
    private IWXAPI api;

    /**
     * Filled from extData in onResp and read later by evaluateDriver, so the parse has to happen
     * before that call.
     */
    private String driverId;

    /**
     * optInt leaves this at 0 when extData has no rating key.
     */
    private int rating;

    private String orderId;

    /**
     * Set by optDouble, which gives NaN when the key is missing; this value is handed to
     * saveComments as an argument.
     */
    private double amount;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // Lets the SDK read the result carried by the launching intent and deliver it to onResp on
        // this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        top_text.setText("小车跑跑");
        top_button.setBackgroundResource(R.mipmap.back);
        top_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXPayEntryActivity.this.destoryCurrentActivity();
                AppManage.getAppManager().finishActivity(CompleteActivity.class);
            }
        });
    }

    @Override
    protected void handlerBackKeyDown() {
        WXPayEntryActivity.this.destoryCurrentActivity();
        AppManage.getAppManager().finishActivity(CompleteActivity.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Code -2 shows a toast and destroys the screen, but execution goes on, so the category
        // dialog below is still built.
        if (resp.errCode == -2) {
            MyToast.show("支付失败");
            this.destoryCurrentActivity();
        }

        // True only for code 0; checkMoney sends it to the server and uses it to decide whether to
        // show the success dialog.
        boolean isMoneyChecked = false;
        if (resp.errCode == 0) {
            isMoneyChecked = true;
        }
        // Assumes the response is a PayResp whose extData holds a JSON object with category and,
        // depending on the category, the order fields or a broadcast string.
        String extData = ((PayResp) resp).extData;
        JSONObject object = null;
        // Stays 0 if parsing fails or the key is absent; 0 matches neither branch below, so
        // nothing more happens.
        int category = 0;
        try {
            object = new JSONObject(extData);
            category = object.optInt("category");    //category表示支付的是1：车费，2：广播
            driverId = object.optString("driverId");
            rating = object.optInt("rating");
            orderId = object.optString("orderId");
            amount = object.optDouble("amount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogCat.e("onPayFinish, errCode = " + resp.errCode);

        if (resp.errCode != 0) {
            if (category == 1) {            //支付车费
                new AlertDialog.Builder(this).setTitle("小车跑跑").setMessage("订单已过期,请返回主页，如订单未付款，请到“我的行程“付款！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WXPayEntryActivity.this.destoryCurrentActivity();
                        AppManage.getAppManager().finishActivity(CompleteActivity.class);
                        DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
                        msg.setPushMessageCategory(-1);
                        // MainActivity gets a DriverAcceptOrderMessage with push category -1 in
                        // the msg extra, started with FLAG_ACTIVITY_NEW_TASK.
                        Intent in = new Intent(WXPayEntryActivity.this, MainActivity.class);
                        in.putExtra("msg", msg);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }
                }).show();
            } else if (category == 2) {   //支付广播
                new AlertDialog.Builder(this).setTitle("小车跑跑").setMessage("订单已过期,如未评论成功，请到“我的广播“评论！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WXPayEntryActivity.this.destoryCurrentActivity();
                    }
                }).show();

            }

        } else {

            // Even with code 0, only type 5 responses lead to any server call.
            if (resp.getType() == 5) {

                if (category == 1) {            //支付车费
                    try {
                        //评论司机
                        evaluateDriver();
                        checkMoney(object, isMoneyChecked);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (category == 2) {   //支付广播
                    try {
                        // The broadcast value is itself a JSON string. It is parsed once for Id
                        // and once for BroadcastCustomerId, and the raw string is passed on for
                        // the later refresh. The grade is fixed at 2.
                        String broadcastId = new JSONObject(object.optString("broadcast")).optString("Id");
                        JSONObject broadcastObject = null;
                        broadcastObject = new JSONObject(object.optString("broadcast"));
                        saveComments(broadcastId, amount, 2, object.optString("broadcast"), broadcastObject.optString("BroadcastCustomerId"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }

    /**
     * Builds the comment from the customer id stored in shared preferences and posts it as UTF-8
     * JSON. Only a reply with rst OK shows the completion dialog. Any other reply and any network
     * failure are only logged.
     */
    private void saveComments(final String broadcastId, double amount, int grades, final String broadcast, String broadcastCustomerId) {
        BroadcastCommentModel model = new BroadcastCommentModel();
        model.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
        model.setBroadcastCustomerId(broadcastCustomerId);
        model.setBroadcastId(broadcastId);
        model.setGrades(grades);
        model.setAmount(amount);
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(model), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(this, Host.BroadcastsCommentAdd, entity, null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject object = new JSONObject(responseString);
                                if (TextUtils.equals("OK", object.optString("rst"))) {
                                    new AlertDialog.Builder(WXPayEntryActivity.this).setTitle("小车跑跑").setMessage("广播评论完成，返回！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming reaches broadcastPlayActivity through
                                            // BaseApp, so that reference must be set by the time
                                            // the dialog is confirmed.
                                            BaseApp.getApp().broadcastPlayActivity.setRefreshCommentCount(false,broadcast);
                                            WXPayEntryActivity.this.destoryCurrentActivity();
                                        }
                                    }).show();


                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }

        );
    }


    /**
     * Posts the fare check: orderId, checkedvalue (-1 when missing), isReward (false when
     * missing), pay model 1 and isMoneyChecked. The entity is built outside a try, so
     * UnsupportedEncodingException goes up to onResp, which catches it.
     */
    private void checkMoney(final JSONObject object, final boolean isMoneyChecked) throws UnsupportedEncodingException {

        CheckedMoneyModel model=new CheckedMoneyModel();
        model.setOrderId(object.optString("orderId"));
        model.setCheckedValue(object.optDouble("checkedvalue",-1));
        model.setPayModel(1);
        model.setIsReward(object.optBoolean("isReward"));
        model.setIsMoneyChecked(isMoneyChecked);


        StringEntity entity = new StringEntity(new Gson().toJson(model), "utf-8");
        asyncHttpClient.post(this, Host.CheckedMoney, entity, null, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        if (TextUtils.equals("OK", object.optString("rst"))) {
                            // onResp calls this only for code 0, so the flag is true on every
                            // current path. An OK reply with the flag false would show nothing.
                            if (isMoneyChecked) {
                                new AlertDialog.Builder(WXPayEntryActivity.this).setTitle("小车跑跑").setMessage("订单已支付结束，返回主页！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        WXPayEntryActivity.this.destoryCurrentActivity();
                                        AppManage.getAppManager().finishActivity(CompleteActivity.class);
                                        DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
                                        msg.setPushMessageCategory(-1);
                                        Intent in = new Intent(WXPayEntryActivity.this, MainActivity.class);
                                        in.putExtra("msg", msg);
                                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(in);
                                    }
                                }).show();
                            }

                        } else if (TextUtils.equals("Error", object.optString("rst"))) {
                            MyToast.show("订单提交失败！");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    private void finishOrder() {
    }

    /**
     * Sends the customer's rating of the driver, using the fields onResp filled. An OK reply stays
     * silent, and any other non-empty rst shows a toast.
     */
    private void evaluateDriver() {
        Evaluation evaluation = new Evaluation();
        evaluation.setCustomerId(SharedPreferencesUtils.getString(WXPayEntryActivity.this, "user_customer_id"));
        evaluation.setDriverId(driverId);
        evaluation.setOrderId(orderId);
        evaluation.setRating(rating);
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(evaluation), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        asyncHttpClient.post(WXPayEntryActivity.this, Host.AddEvaluation, entity, "", new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseString) {
                JSONObject result;
                try {
                    if (!TextUtils.isEmpty(responseString)) {
                        result = new JSONObject(responseString);
                        if (!TextUtils.equals(result.optString("rst"), "OK")) {
                            MyToast.show("未完成评价");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // A network failure also shows the shared net_error message, unlike the two other
                // posts, which only log.
                MyToast.show(R.string.net_error);
            }
        });
    }
}
