/*
 * Runs the phone-number and SMS-code login screen. onCreate builds the views, wires the clear
 * icons and text watchers, pre-fills the last saved phone number and, once per install, asks the
 * server for a newer version. onStart registers an SMS receiver that copies a bracketed code from
 * an incoming message into the code field. Tapping send starts a 60-second countdown on the button
 * and posts the number. A successful login stores the token and profile in shared preferences,
 * then posts device details and the push client id, and opens MainActivity. The countdown field
 * `time` is shared by the click handler, the SMS listener and the send-code response.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.apistore.sdk.ApiCallBack;
import com.baidu.apistore.sdk.ApiStoreSDK;
import com.baidu.apistore.sdk.network.Parameters;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.app.AppManage;
import com.dortavel.bean.GetVersionModel;
import com.dortavel.bean.PubVersion;
import com.dortavel.bean.Regist;
import com.dortavel.bean.UpdateClient;
import com.dortavel.control.IconTextView;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.receiver.SMSBroadcastReceiver;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.utils.UpdateManager;
import com.dortavel.view.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RegistActivity extends BaseActivity {

    private IconTextView itv_telephone, itv_validation;
    private Button regsiter_code_send;
    private EditText edit_regist_telephone, regist_edit_validation;
    private ImageView img_delete, img_validation_delete;
    /**
     * `telephone` is re-read from the field by checkIsMObile before each use; `validation` is only
     * read once in initView.
     */
    private String telephone, validation;
    /**
     * When true, the send-code response fills the code field itself and ends the countdown, the
     * same steps the SMS listener takes.
     */
    private boolean isTest = false;
    /**
     * Request code passed to startActivityForResult when opening LawActivity.
     */
    private final int Law = 0;

    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String ACTIONCOMPLETED = "android.intent.action.BOOT_COMPLETED";
    /**
     * Null until the first send-code tap; each tap replaces it with a new 60-second timer.
     */
    private TimeCount time;


    /** * 当oncreat的时候就掉这个方法 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();
        // The network check runs on every create, but checkVersion returns at once after a stored
        // flag marks a version as already handled.
        checkVersion();
    }

    /** * 通过findViewbyId的方法获得对应的控件ID */
    private void initView() {
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_validation_delete = (ImageView) findViewById(R.id.img_validation_delete);
        regsiter_code_send = (Button) findViewById(R.id.regsiter_code_send);

        // Both clear icons start hidden; the watchers show them only while their field holds text.
        img_delete.setVisibility(View.INVISIBLE);
        img_validation_delete.setVisibility(View.INVISIBLE);

        edit_regist_telephone = (EditText) findViewById(R.id.edit_regist_telephone);
        img_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_regist_telephone.setText("");

            }
        });
        img_validation_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                regist_edit_validation.setText("");

            }
        });
        // Read before the user types, so it is normally empty; checkIsMObile refreshes it from the
        // field.
        telephone = edit_regist_telephone.getText().toString();
        regist_edit_validation = (EditText) findViewById(R.id.regist_edit_validation);
        validation = regist_edit_validation.getText().toString();

        // The phone watcher restyles the send button by length and toggles the clear icon.
        edit_regist_telephone.addTextChangedListener(watcher);
        edit_regist_telephone.addTextChangedListener(watcher);

        regist_edit_validation.addTextChangedListener(watcherValidation);

        // The saved number is written by a successful login in Submit. It is set after the watcher
        // is attached, so the button style and clear icon update for the pre-filled text.
        if (SharedPreferencesUtils.contains(this, "user_telephone")) {
            edit_regist_telephone.setText(SharedPreferencesUtils.getString(this, "user_telephone"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen comes back, so the null check keeps the receiver
        // from being registered more than once.
        if (mSMSBroadcastReceiver == null) {
            initSMSBroadcast();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single registration made in onStart.
        unregisterReceiver(mSMSBroadcastReceiver);
    }

    /**
     * 监听验证码的变化
     */
    private TextWatcher watcherValidation = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Shows the clear icon only while the code field holds text.
            if (TextUtils.isEmpty(s.toString())) {
                img_validation_delete.setVisibility(View.INVISIBLE);
            } else {
                img_validation_delete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The receiver is registered on the first onStart and stays until onDestroy unregisters it.
     * SMS_RECEIVED and BOOT_COMPLETED both reach the same receiver, and the maximum priority puts
     * it ahead of lower-priority receivers for ordered broadcasts.
     */
    private void initSMSBroadcast() {
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        //注册广播接收
        final IntentFilter filter = new IntentFilter(ACTION);
        filter.addAction(ACTIONCOMPLETED);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, filter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            public void onReceived(String message) {
                // A null result means the message held no code in brackets, so the field and the
                // countdown are left as they are.
                String code = getValidationCode(message);
                if (code == null) {
                    return;
                }
                regist_edit_validation.setText(code);
                // the countdown only exists once a code has been requested
                if (time != null) {
                    time.cancel();
                }
                // Ends the wait early so the user can ask for another code at once.
                regsiter_code_send.setClickable(true);
                regsiter_code_send.setText("发送验证码");
            }
        });
    }

    /**
     * 监听手机号的变化
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // isPhone checks only length, so "12345678901" lights the button even though
            // isMobileNO would reject it; the send itself is still gated by checkIsMObile.
            if (isPhone(s.toString())) {
                regsiter_code_send.setBackgroundResource(R.drawable.regist_button_style);
                regsiter_code_send.setTextColor(getResources().getColor(R.color.white));
            } else {
                regsiter_code_send.setBackgroundResource(R.drawable.bg_button);
                regsiter_code_send.setTextColor(Color.GRAY);
            }
            // Reads the field rather than `s`, but both hold the same text in this callback.
            if (TextUtils.isEmpty(edit_regist_telephone.getText().toString())) {
                img_delete.setVisibility(View.INVISIBLE);
            } else {
                img_delete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Dispatches by view id. Send-code and login both need a valid number first, and the law link
     * opens LawActivity.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.regsiter_code_send:// 获取验证码
                if (checkIsMObile()) {

                    // 60,000 ms in 1,000 ms steps: the button stays disabled and counts down for
                    // about a minute whether or not the request below succeeds.
                    time = new TimeCount(60000, 1000);
                    time.start();
                    getValidationCode();

                }

                break;
            case R.id.btn_regist_login:

                if (checkIsMObile()) {
                    Submit();
                }
                break;
            case R.id.txt_law:
                Intent intent = new Intent();
                intent.setClass(this, LawActivity.class);
                this.startActivityForResult(intent, Law);

                break;
            default:
                break;
        }
    }

    /**
     * 判断手机号是否为空。如果非空判断手机号格式是否正确
     *
     * @return
     */
    private boolean checkIsMObile() {
        // Refreshes `telephone` from the field and shows a toast when the number is not in the
        // accepted format.
        boolean valid = true;
        telephone = edit_regist_telephone.getText().toString();
        if (!isMobileNO(telephone)) {
            MyToast.show("请输入合法手机号！");
            valid = false;
        }
        return valid;
    }

    /**
     * 判断字符是否是手机号或电话号码,并验证长度
     *
     * @param mobiles
     * @return
     */
    public boolean isMobileNO(String mobiles) {
        // 13X,15X,18X等都正确
        String telRegex = "[1][3578]\\d{9}";

        // Null and empty input return false without reaching the regex.
        if (mobiles == null || mobiles.equals("")) {
            return false;
        } else {
            return mobiles.matches(telRegex);
        }
    }

    /**
     * 获取验证码
     */
    private void getValidationCode() {
        final String txt_telephone = edit_regist_telephone.getText().toString();
        // The empty check repeats part of checkIsMObile, which onClick has already passed.
        if (txt_telephone != null && txt_telephone.equals("")) {
            MyToast.show("手机号必填");
            return;
        } else {
            // The same Regist object is reused by Submit, which later also sets the code and Id on
            // it.
            Regist regist = Regist.getRegist();
            regist.setTelephone(txt_telephone);
            StringEntity entity = null;
            try {
                // UTF-8 is a charset every Java platform must support, so the catch is not reached
                // in practice.
                entity = new StringEntity(new Gson().toJson(regist), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            asyncHttpClient.post(this, Host.RandomValidation, entity, null,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseString) {
                            closeProgressDialog();
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    // An "OK" response carries Data as a JSON-encoded string
                                    // holding ValidationCodeValue. An "Error" response carries a
                                    // message that is shown to the user, and any other rst value
                                    // gets a generic failure toast.
                                    if (TextUtils.equals(jsonObject.optString("rst"), "OK")) {
                                        JSONObject msg = new JSONObject(jsonObject.optString("Data"));
                                        msg.optString("ValidationCodeValue");
                                        // `time` is non-null here because onClick creates the
                                        // timer before it starts this request.
                                        if (isTest) {

                                            regist_edit_validation.setText(msg.optString("ValidationCodeValue"));
                                            time.cancel();
                                            regsiter_code_send.setClickable(true);
                                            regsiter_code_send.setText("发送验证码");
                                        }
                                    } else if (TextUtils.equals(jsonObject.optString("rst"), "Error")) {
                                        MyToast.show(jsonObject.optString("msg"));
                                    } else {
                                        MyToast.show("获取验证码失败");
                                    }
                                } catch (JSONException e) {
                                    // A body that is not valid JSON is only printed, so the user
                                    // sees no message.
                                    e.printStackTrace();
                                }


                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable) {
                            // A network failure shows the generic error string, but the countdown
                            // started in onClick keeps running.
                            throwable.printStackTrace();
                            closeProgressDialog();
                            MyToast.show(R.string.net_error);
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            // Each retry closes the progress dialog.
                            super.onRetry(retryNo);
                            closeProgressDialog();
                        }

                    });

        }
    }

    /**
     * 登录
     */
    @SuppressLint("NewApi")
    private void Submit() {
        final String txt_telephone = edit_regist_telephone.getText().toString();
        String txt_validationCode = regist_edit_validation.getText().toString();
        // Both fields are required; the null checks cannot fail because getText().toString() never
        // returns null.
        if ((txt_telephone != null && txt_telephone.equals("")) || (txt_validationCode != null && txt_validationCode.equals(""))) {
            MyToast.show("手机号或验证码必填");
        } else {
            // The dialog is closed on every branch of onSuccess and onFailure below, including the
            // JSON parse error.
            CustomProgressDialog.showProgressDialog(this, "登录中...");
            Regist regist = Regist.getRegist();
            regist.setTelephone(txt_telephone);
            regist.setValidationCode(txt_validationCode);

            StringEntity entity = null;
            try {
                entity = new StringEntity(new Gson().toJson(regist), "utf-8");
            } catch (UnsupportedEncodingException e) {
            }

            asyncHttpClient.post(this, Host.Login, entity, "",
                    new TextHttpResponseHandler("utf-8") {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseString) {
                            String result = null;
                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                result = jsonObject.optString("rst");
                                // The token is stored before rst is checked, so an "Error" reply
                                // also overwrites it; org.json's optString gives "" when the key
                                // is absent.
                                SharedPreferencesUtils.putString(RegistActivity.this, "user_token", jsonObject.optString("token"));
                                if (TextUtils.equals(result, "OK")) {
                                    // Data is a JSON-encoded string, so it is parsed a second time
                                    // to reach the user fields.
                                    JSONObject user_info = new JSONObject(jsonObject.optString("Data"));
                                    SharedPreferencesUtils.putString(RegistActivity.this, "user_telephone", user_info.optString("Telephone"));
                                    SharedPreferencesUtils.putString(RegistActivity.this, "user_customer_id", user_info.optString("Id"));
                                    Regist.getRegist().Id = user_info.optString("Id");
                                    SharedPreferencesUtils.putString(RegistActivity.this, "user_isLogin", "1");
                                    SharedPreferencesUtils.putBoolean(RegistActivity.this, "is_play_broadcast", user_info.optBoolean("IsPlayBroadcast"));
                                    SharedPreferencesUtils.putBoolean(RegistActivity.this, "is_receive_broadcast", user_info.optBoolean("IsReceiveBroadcast"));
                                    // optString turns a JSON null into the text "null", which is
                                    // mapped to "" so that word is never stored as a name or photo
                                    // URL.
                                    String name = TextUtils.equals(user_info.optString("Name"), "null") ? "" : user_info.optString("Name");
                                    String photo = TextUtils.equals(user_info.optString("PortraitUrl"), "null") ? "" : user_info.optString("PortraitUrl");

                                    SharedPreferencesUtils.putString(RegistActivity.this, "user_name", name);
                                    SharedPreferencesUtils.putString(RegistActivity.this, "user_photo", photo);

                                    // These two posts are started without waiting. updateClientId
                                    // reads user_customer_id, so it must run after the Id is
                                    // stored above.
                                    UpdateDevice(user_info.optString("Id"),user_info.optString("Telephone"));
                                    // Also posts the push client id and shows the "login
                                    // succeeded" toast when that post returns.
                                    updateClientId(RegistActivity.this);
                                    CustomProgressDialog.closeProgressDialog();
                                    jumpToActitiy(RegistActivity.this, MainActivity.class);
                                } else if (TextUtils.equals(result, "Error")) {
                                    MyToast.show(jsonObject.optString("msg"));
                                    CustomProgressDialog.closeProgressDialog();
                                } else {
                                    MyToast.show("登录失败！");
                                    CustomProgressDialog.closeProgressDialog();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                CustomProgressDialog.closeProgressDialog();
                            }
                            // the response carries the login token, so only the result code is logged
                            LogCat.e("login rst: " + result);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable) {
                            throwable.printStackTrace();
                            CustomProgressDialog.closeProgressDialog();
                            MyToast.show(R.string.net_error);
                        }
                    });

        }
    }

    /**
     * Collects device and app details and posts them for the given user id and phone number. The
     * response is ignored, so a failure here never affects login.
     */
    private void UpdateDevice(String id,String mobile) {

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        cManager.getActiveNetworkInfo();
        JsonObject object = new JsonObject();
        // Falls back to "" when the telephony manager reports no device id; the same value is also
        // sent under "uuid".
        object.addProperty("imei", ((tm.getDeviceId()) == null || tm.getDeviceId().isEmpty()) ? "" : tm.getDeviceId());
        // The "imsi" key carries the Settings.Secure ANDROID_ID value.
        object.addProperty("imsi", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        object.addProperty("model", Build.MODEL);
        object.addProperty("vendor", Build.MANUFACTURER);
        object.addProperty("uuid", ((tm.getDeviceId()) == null || tm.getDeviceId().isEmpty()) ? "" : tm.getDeviceId());

        object.addProperty("mac_addr", getMacAddress(this));
        // Always sent empty here; the client id is sent separately by updateClientId.
        object.addProperty("push_clientid", "");

        object.addProperty("device_os_language", Locale.getDefault().getLanguage());
        object.addProperty("device_os_version", Build.VERSION.RELEASE);
        object.addProperty("device_os_name", "Android");
        object.addProperty("device_os_vendor", "Google");

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        object.addProperty("app_version", info.versionName);// 当前应用的版本名称
        object.addProperty("user_id", id);
        object.addProperty("app_type", 0);
        object.addProperty("mobile", mobile);
        JsonObject body = new JsonObject();
        // The device object is serialized to a string first, so the body is {"device":"{...}"}
        // with the details JSON-encoded inside a string.
        body.addProperty("device", new Gson().toJson(object));

        StringEntity entity = null;
        try {
            entity = new StringEntity(new Gson().toJson(body), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        asyncHttpClient.post(this, Host.Device, entity, "",
                new TextHttpResponseHandler("utf-8") {

                    @Override
                    public void onSuccess(int statusCode, Header[] header, String responseString) {


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] header,
                                          String responseString, Throwable throwable) {
                    }
                });

    }

    /**
     * Returns the hardware address of the interface named wlan0, matched case-insensitively, as
     * colon-separated hex pairs. When that gives nothing, it falls back to the address WifiManager
     * reports.
     */
    private String getMacAddress(Context context) {
        // wifi mac地址
        String macAddress = null;
        try {
            String strWlan0 = "wlan0";

            NetworkInterface networkInterface = null;
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface candidate = enumeration.nextElement();
                if (candidate.getName().equalsIgnoreCase(strWlan0)) {
                    networkInterface = candidate;
                    break;
                }
            }

            if (networkInterface != null) {
                byte[] addr = networkInterface.getHardwareAddress();
                // An empty or null hardware address leaves macAddress empty, so the WifiManager
                // fallback below is tried.
                if (addr == null) {
                    addr = new byte[0];
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    // Formatter treats a negative byte as unsigned, so 0xAB (stored as -85) prints
                    // "AB". The bytes {0x0A, 0x1B} build "0A:1B:".
                    buf.append(String.format("%02X:", b));
                }

                if (buf.length() > 0) {
                    // Drops the trailing colon, so "0A:1B:" becomes "0A:1B".
                    buf.deleteCharAt(buf.length() - 1);
                }
                macAddress = buf.toString();
            }
        } catch (SocketException e) {
        }
        // Also reached when the interface is missing or listing interfaces throws SocketException.
        if (TextUtils.isEmpty(macAddress)) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();

        }

        return macAddress;

    }

    /**
     * This screen sets nothing in the shared header.
     */
    @Override
    protected void setHeadView(Button top_button, final TextView top_text) throws Exception {

    }

    /**
     * Counts back presses. The first shows a "press again to exit" toast and the second clears the
     * app. It is never reset, so every later press also exits.
     */
    int count = 0;

    @Override
    protected void handlerBackKeyDown() {

        if (count == 0) {
            MyToast.show("再按一次，退出应用程序");
            count++;
        } else if (count == 1) {
            AppManage.getAppManager().clearApp();
        }
    }

    /**
     * Length test only: any text of 11 or more characters counts, whatever the characters are.
     */
    private boolean isPhone(String inputText) {
        if (inputText.length() >= 11) return true;
        return false;
    }


    private void updateClientId(final Context context) {
        // Both keys must already be stored: client_id is not set in this class, and
        // user_customer_id is set by a successful login.
        if (SharedPreferencesUtils.contains(context, "client_id") && SharedPreferencesUtils.contains(context , "user_customer_id")) {
            UpdateClient client = new UpdateClient();
            client.CustomerId = SharedPreferencesUtils.getString(context, "user_customer_id");
            client.ClientId = SharedPreferencesUtils.getString(context, "client_id");
            StringEntity entity = null;

            try {
                entity = new StringEntity(new Gson().toJson(client), "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            // The token is added as a header on the shared client before the post.
            asyncHttpClient.addHeader("Authorization", SharedPreferencesUtils.getString(this, "user_token"));
            asyncHttpClient.post(context, Host.UpdateClientId, entity, "",
                    new TextHttpResponseHandler("utf-8") {
                        @Override
                        public void onRetry(int retryNo) {
                            super.onRetry(retryNo);
                            CustomProgressDialog.closeProgressDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseString) {
                            LogCat.e("upload clientid succeed--regist "+responseString);
                            // This is the only place the login success toast appears, so a login
                            // without a stored client id shows none.
                            MyToast.show("登录成功");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable) {
                            throwable.printStackTrace();
                            CustomProgressDialog.closeProgressDialog();
                        }
                    });
        }else{
            // Logged when either preference is missing; no request is made.
            LogCat.e("upload clientid failed--regist");
        }
    }


    private void sendsms(String code) {
        Parameters para = new Parameters();
        String mobile = edit_regist_telephone.getText().toString();
        // Wraps the code in parentheses, the same form getValidationCode extracts from an incoming
        // SMS.
        String content = "(" + code + ")小车跑跑验证码【小车跑跑】";
        try {
            // Both values are URL-encoded as UTF-8 before being passed as GET parameters to the
            // SMS service.
            para.put("mobile", URLEncoder.encode(new String(mobile.getBytes(), "UTF-8"), "UTF-8"));
            para.put("content", URLEncoder.encode(new String(content.getBytes(), "UTF-8"), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        ApiStoreSDK.execute("http://apis.baidu.com/kingtto_media/106sms/106sms",
                "GET",
                para,
                new ApiCallBack() {
                    @Override
                    public void onSuccess(int status, String responseString) {

                    }

                    @Override
                    public void onError(int status, String responseString, Exception e) {
                        // Shows the exception message, or just the prefix when no exception is
                        // given.
                        MyToast.show("errMsg: " + (e == null ? "" : e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        Log.i("sdkdemo", "onComplete");
                    }
                });
    }

    /**
     * Expects the code between the first '(' and the last ')'. For example, "(4821)..." gives
     * "4821". A message without both brackets in that order gives null.
     */
    public String getValidationCode(String message) {
        int fist = message.indexOf("(");
        int last = message.lastIndexOf(")");
        if (fist < 0 || last < fist) {
            return null;
        }
        // The result excludes both brackets, so "()" gives an empty string rather than null, and
        // ")x(" gives null because the last ')' comes before the first '('.
        return message.substring(fist + 1, last);
    }

    /**
     * Drives the send button during the wait. Each tick disables it and shows the seconds left,
     * and onFinish re-enables it with a style chosen by the current number length.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // The style depends on the field at finish time, not at start. The inactive text color
            // here is top_head_tv_bg, while the phone watcher uses gray.
            if (isPhone(edit_regist_telephone.getText().toString())) {
                regsiter_code_send.setText("发送验证码");
                regsiter_code_send.setBackgroundResource(R.drawable.regist_button_style);
                regsiter_code_send.setTextColor(getResources().getColor(R.color.white));
            } else {
                regsiter_code_send.setText("发送验证码");
                regsiter_code_send.setBackgroundResource(R.drawable.bg_button);
                regsiter_code_send.setTextColor(getResources().getColor(R.color.top_head_tv_bg));
            }
            regsiter_code_send.setClickable(true);// 点击
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程，显示
            regsiter_code_send.setClickable(false);
            regsiter_code_send.setBackgroundResource(R.drawable.bg_button);
            regsiter_code_send.setTextColor(Color.GRAY);
            // Integer division rounds down, so 45,700 ms left shows 45 seconds.
            regsiter_code_send.setText("等待" + millisUntilFinished / 1000 + "秒");
        }

    }

    private void checkVersion() {
        // The flag is set only after an "OK" reply with usable Data, so failed, empty or "null"
        // replies lead to another check on the next create.
        boolean isCheckVersion = SharedPreferencesUtils.getBoolean(this, "is_version_checked");
        if (!isCheckVersion) {
            GetVersionModel model = new GetVersionModel();
            model.setSoftType(0);
            StringEntity entity = null;
            try {
                entity = new StringEntity(new Gson().toJson(model), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            asyncHttpClient.post(this, Host.GetVersion, entity, null,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseString) {
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String rstCode = jsonObject.optString("rst");
                                    String data = jsonObject.optString("Data");
                                    // Gson parses Data before rst is checked; the update runs only
                                    // when rst is "OK" and Data is neither empty nor the text
                                    // "null".
                                    PubVersion pubVersion = new Gson().fromJson(data, new TypeToken<PubVersion>() {
                                    }.getType());
                                    if (TextUtils.equals("OK", rstCode) && !TextUtils.equals("null", data) && !TextUtils.isEmpty(data)) {
                                        UpdateManager manager = new UpdateManager(RegistActivity.this, pubVersion);
                                        // The flag is stored right after checkUpdate is called, so
                                        // later creates skip the version request.
                                        manager.checkUpdate();
                                        SharedPreferencesUtils.putBoolean(RegistActivity.this, "is_version_checked", true);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseString, Throwable throwable) {
                            // A failed version request is only printed and the flag stays unset,
                            // so it is tried again on the next create.
                            throwable.printStackTrace();
                        }
                    });
        }
    }
}
