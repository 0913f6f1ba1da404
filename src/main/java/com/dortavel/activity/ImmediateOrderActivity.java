/*
 * Shows one incoming order, delivered as a JSON string in the "data" intent extra, and reads it
 * aloud with the iFlytek speech synthesizer. The driver can then accept or refuse the order over
 * HTTP. onCreate builds the views and then calls getOrderMessage, which parses the JSON into the
 * order fields, fills the four text views, builds the spoken sentence and copies the order into
 * the AcceptPushMessage singleton. Accepting posts to one of two endpoints, chosen by the
 * payload's Version, and a reply of "OK" from either opens CompleteOrderActivity. Refusing, from
 * the refuse button, the header back button or the back key, posts to the refuse endpoint and
 * returns to MainInfoActivity on success. The request methods read the order fields, so they rely
 * on getOrderMessage having run first.
 */
package com.dortavel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.AcceptPushMessage;
import com.dortavel.bean.CustomerFromLoc;
import com.dortavel.bean.CustomerToLoc;
import com.dortavel.bean.ReceiverOrder;
import com.dortavel.bean.RefuseOrder;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;

import java.math.BigDecimal;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class ImmediateOrderActivity extends BaseActivity {


    private TextView immediate_order_distance_cong_name;//订单的始发地
    private TextView immediate_order_distance_dao_name;//订单的目的地
    private TextView immediate_order_text_distance;//订单的总路程
    private TextView immediate_order_text_money;//订单的总花费

    /**
     * The order fields below are written only by getOrderMessage. They stay null when the intent
     * has no "data" extra, and then every request sends a null OrderId.
     */
    private String From;
    private String CustomerId;
    private String Telephone;
    private Double Distance;
    private String To;
    private String TotalPrice;
    private String CustomerMessage;
    private String FromLoc;
    private String ToLoc;
    private String OrderId;
    /**
     * optString gives an empty string when the key is absent. That empty value sends an accept to
     * the old endpoint. A null here, meaning nothing was parsed, sends it to the newer one.
     */
    private String Version;
    private String data;
    /**
     * The sentence to speak, built from From, To, Distance and TotalPrice. It is null when no
     * payload was parsed.
     */
    private String voice;
    private String cid;


    // 语音合成对象
    private SpeechSynthesizer mTts;
    // 默认发音人
    private String voicer = "xiaoyan";
    // 缓冲进度
    private int mPercentForBuffering = 0;
    // 播放进度
    private int mPercentForPlaying = 0;

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A non-zero code means the engine failed to start, and the code is shown in a toast.
            if (code != 0) {
                showTip("初始化失败,错误码：" + code);
            }
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Only a clean finish is reported. A playback error passes without any message.
            if (error == null) {
                showTip("播放完成");
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immediateorder);

        initView();

        // An empty or missing payload skips parsing, so the views keep their layout defaults and
        // the fields stay null.
        Intent passedIntent = getIntent();
        if (null != passedIntent) {
            data = passedIntent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {//解析消息内容
                getOrderMessage();
            }
        }

        // With no synthesizer yet, one is created and nothing is spoken here, and setParam is not
        // applied. An existing synthesizer is configured and speaks the order at once.
        if (SpeechSynthesizer.getSynthesizer() == null) {//闲
            mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
        } else {//忙
            mTts = SpeechSynthesizer.getSynthesizer();
            setParam();
            mTts.startSpeaking(voice, mSynListener);

        }


    }

    /**
     * 初始化UI
     */
    private void initView() {
		/*
		 * 初始化从起始地
		 */
        immediate_order_distance_cong_name = (TextView) findViewById(R.id.immediate_order_distance_cong_name);

		/*
		 * 初始化目的地
		 */
        immediate_order_distance_dao_name = (TextView) findViewById(R.id.immediate_order_distance_dao_name);

        /*
         * 初始化行程
		 */
        immediate_order_text_distance = (TextView) findViewById(R.id.immediate_order_text_distance);


		/*
		 * 初始化费用
		 */
        immediate_order_text_money = (TextView) findViewById(R.id.immediate_order_text_money);
    }


    /**
     * Handles the three buttons by view id. mTts is set on both branches of onCreate, so the
     * replay case can use it.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgVoice://语音播放
                // Replays only when there is text to speak.
                if(!TextUtils.isEmpty(voice)){
                    mTts.startSpeaking(voice, mSynListener);
                }
                break;
            case R.id.immediate_order_refuse://取消

                refuseOrderStr();

                break;
            case R.id.immediate_order_confirm://接受

                // TextUtils.equals is null-tolerant, so a Version that was never parsed (null) is
                // not equal to "" and takes the newer receiveOrder path.
                if (TextUtils.equals("", Version)) {

                    OldVersionReceiveOrder();
                } else {

                    receiveOrder();
                }

                break;
        }
    }


    /**
     * 解析当前于收到的消息
     */
    private void getOrderMessage() {
        try {

            // The whole parse sits in one try block. A bad JSON value stops every later step,
            // which leaves the remaining fields null and the spoken text unbuilt.
            JSONObject jsonObject = new JSONObject(data);
            Version = jsonObject.optString("Version");
            OrderId = jsonObject.optString("OrderId");
            From = jsonObject.optString("From");
            immediate_order_distance_cong_name.setText(From);
            CustomerId = jsonObject.optString("CustomerId");
            Telephone = jsonObject.optString("Telephone");
            // A missing or non-numeric "Distance" counts as 0, so To, TotalPrice, the spoken text
            // and the shared order are still filled in.
            Distance = jsonObject.optDouble("Distance", 0);
            // Rounds half up to two places before the value is shown and stored. For example,
            // 12.3456 becomes 12.35 and shows as "行程：12.35km". 3.5 stays 3.5, because doubleValue
            // drops trailing zeros.
            Distance = (new BigDecimal(Distance).setScale(2,
                    BigDecimal.ROUND_HALF_UP)).doubleValue();
            immediate_order_text_distance.setText("行程：" + Distance
                    + "km");
            To = jsonObject.optString("To");
            immediate_order_distance_dao_name.setText(To);
            TotalPrice = jsonObject.optString("TotalPrice");
            immediate_order_text_money.setText("费用：" + TotalPrice + "元");

            CustomerMessage = jsonObject.optString("CustomerMessage");

            FromLoc = jsonObject.optString("FromLoc");
            ToLoc = jsonObject.optString("ToLoc");

            // With From "A", To "B", Distance 3.5 and TotalPrice "20", this gives
            // 从A,到B,行程3.5千米,费用20元,请及时接单!
            voice = "从" + From + ",到" + To + ",行程" + Distance + "千米,费用"+ TotalPrice + "元,请及时接单!";

            // Copies the parsed order into the shared AcceptPushMessage instance so other screens
            // can read it. FromLoc and ToLoc are not copied, and Distance is stored as its rounded
            // string.
            AcceptPushMessage.getAcceptPushMessage().setOrderId(OrderId);
            AcceptPushMessage.getAcceptPushMessage().setFrom(From);
            AcceptPushMessage.getAcceptPushMessage().setCustomerId(CustomerId);
            AcceptPushMessage.getAcceptPushMessage().setTelephone(Telephone);
            AcceptPushMessage.getAcceptPushMessage().setDistance(
                    Distance.toString());
            AcceptPushMessage.getAcceptPushMessage().setTo(To);
            AcceptPushMessage.getAcceptPushMessage().setTotalPrice(TotalPrice);
            AcceptPushMessage.getAcceptPushMessage().setCustomerMessage(
                    CustomerMessage);

            // FromLoc is itself a JSON string holding lat and lon. Errors here are swallowed so
            // the rest of the parse is unaffected.
            if (!TextUtils.isEmpty(FromLoc)) {
                try {
                    JSONObject fromLocJson = new JSONObject(FromLoc);
                    String lat = fromLocJson.optString("lat");
                    String lon = fromLocJson.optString("lon");
                    CustomerFromLoc customerFromLoc = new CustomerFromLoc();
                    customerFromLoc.setLat(lat);
                    customerFromLoc.setLon(lon);
                } catch (Exception e) {

                }

            }

            // ToLoc is parsed the same way. A failure only prints the trace.
            if (!TextUtils.isEmpty(ToLoc)) {
                try {
                    JSONObject toLocJson = new JSONObject(ToLoc);
                    String lat = toLocJson.optString("lat");
                    String lon = toLocJson.optString("lon");
                    CustomerToLoc customerToLoc = new CustomerToLoc();
                    customerToLoc.setLat(lat);
                    customerToLoc.setLon(lon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拒绝订单http请求
     */
    private void refuseOrderStr() {
        // The progress dialog opened here is closed in both callbacks. The body is the RefuseOrder
        // as JSON, carrying OrderId and the driver id stored under "user_driver_id".
        CustomProgressDialog.showProgressDialog(this,"加载中...");
        RefuseOrder refuseOrder = new RefuseOrder();
        refuseOrder.setOrderId(OrderId);
        refuseOrder.setDriverId(SharedPreferencesUtils.getString(this, "user_driver_id"));
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(refuseOrder), "utf-8");
            // Marks the body as JSON.
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(ImmediateOrderActivity.this, Host.RefuseOrder, entity, "", new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CustomProgressDialog.closeProgressDialog();
                LogCat.e("拒单:" + responseString);
                try {
                    // Success needs a non-empty reply whose "rst" field is "OK". Any other reply,
                    // including one that is not JSON, leaves the screen as it is and shows no
                    // message, because the exception is swallowed.
                    if (!TextUtils.isEmpty(responseString) && TextUtils.equals(new JSONObject(responseString).optString("rst"), "OK")) {
                        MyToast.show("拒单成功！");
                        jumpToActitiy(ImmediateOrderActivity.this, MainInfoActivity.class);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgressDialog.closeProgressDialog();
                // Reached on a transport error or a non-2xx status. The screen stays open and
                // shows the generic network-error toast.
                throwable.printStackTrace();
                MyToast.show(R.string.net_error);
            }
        });
    }


    /**
     * 接单
     * 跳转到查看地址详细页面
     */
    private void receiveOrder() {
        // The accept used when the payload carries a non-empty Version, or was never parsed. It
        // sends the same body shape as the old path but to DriverApplicationOrder.
        CustomProgressDialog.showProgressDialog(this,"加载中...");
        ReceiverOrder receiverOrder = new ReceiverOrder();
        receiverOrder.setDriverId(SharedPreferencesUtils.getString(this, "user_driver_id"));
        receiverOrder.setOrderId(OrderId);
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(receiverOrder), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        asyncHttpClient.post(ImmediateOrderActivity.this, Host.DriverApplicationOrder, entity, "", new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CustomProgressDialog.closeProgressDialog();
                LogCat.e("接单:" + responseString);
                try {
                    if (!TextUtils.isEmpty(responseString) && TextUtils.equals(new JSONObject(responseString).optString("rst"), "OK")) {
                        MyToast.show("接单成功！");



                        // Hands the customer's phone number to the next screen. The same "rst" ==
                        // "OK" test as in the refuse request applies here.
                        Intent dataIntent = new Intent(ImmediateOrderActivity.this, CompleteOrderActivity.class);
                        dataIntent.putExtra("CustomerTelephone", Telephone);

                        // FromLoc holds the pickup point. If it is empty or not JSON,
                        // CompleteOrderActivity is opened without it.
                        try {
                            // Adds the pickup lat and lon. If FromLoc is empty or not JSON, the
                            // exception skips both extras and the screen still opens.
                            JSONObject fromLocJson = new JSONObject(FromLoc);
                            String lat = fromLocJson.optString("lat");
                            String lon = fromLocJson.optString("lon");
                            dataIntent.putExtra("Lat", lat);
                            dataIntent.putExtra("Lon", lon);
                        } catch (Exception e) {
                        }
                        // Wait is 1 here. The old-version path sends 0 and no coordinates, so the
                        // next screen can tell the two paths apart.
                        dataIntent.putExtra("Wait", 1);
                        startActivity(dataIntent);

                    }
                } catch (Exception e) {

                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgressDialog.closeProgressDialog();
                throwable.printStackTrace();
                MyToast.show(R.string.net_error);
            }
        });

    }


    /**
     * 老版接单
     */
    private void OldVersionReceiveOrder() {
        // The accept used when Version parsed as empty. It posts the same body to AcceptOrder and,
        // on "OK", opens CompleteOrderActivity with only the phone number and Wait 0.
        CustomProgressDialog.showProgressDialog(this,"加载中...");
        ReceiverOrder receiverOrder = new ReceiverOrder();
        receiverOrder.setDriverId(SharedPreferencesUtils.getString(this, "user_driver_id"));
        receiverOrder.setOrderId(OrderId);
        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(receiverOrder), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(ImmediateOrderActivity.this, Host.AcceptOrder, entity, "", new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CustomProgressDialog.closeProgressDialog();
                LogCat.e("接单:" + responseString);
                try {
                    if (!TextUtils.isEmpty(responseString) && TextUtils.equals(new JSONObject(responseString).optString("rst"), "OK")) {
                        MyToast.show("接单成功！");
                        Intent dataIntent = new Intent(ImmediateOrderActivity.this, CompleteOrderActivity.class);
                        dataIntent.putExtra("CustomerTelephone", Telephone);
                        dataIntent.putExtra("Wait", 0);
                        startActivity(dataIntent);
                    }
                } catch (Exception e) {

                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CustomProgressDialog.closeProgressDialog();
                throwable.printStackTrace();
                MyToast.show(R.string.net_error);
            }
        });
    }


    /**
     * 参数设置
     */
    private void setParam() {
        // 设置在线合成发音人
        mTts.setParameter("voice_name", voicer);
        // 设置合成语速
        mTts.setParameter("speed", "50");
        // 设置合成音量
        mTts.setParameter("volume", "100");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");
        // Cloud synthesis. setParam runs only when an existing synthesizer is reused in onCreate.
        mTts.setParameter("engine_type", "cloud");
    }


    /**
     * Used by both speech listeners to show their status as a toast.
     */
    private void showTip(final String tip) {
        MyToast.show(tip);
    }

    /**
     * 重写设置头部导航标题
     */
    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        // The header back button does not close the screen. It asks first, and confirming refuses
        // the order through the same request as the refuse button.
        top_text.setText("实时订单");
        top_button.setBackgroundResource(R.mipmap.back);
        top_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ImmediateOrderActivity.this).setTitle("接单提醒").setMessage("是否取消你的订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        refuseOrderStr();

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

    }

    @Override
    protected void handlerBackKeyDown() {
        // The back key shows the same confirmation, so leaving this way refuses the order. "取消"
        // only dismisses the dialog and keeps the order on screen.
        new AlertDialog.Builder(ImmediateOrderActivity.this).setTitle("接单提醒").setMessage("是否取消你的订单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                refuseOrderStr();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


}
