/*
 * Shows a full-screen waiting screen and, 2.5 seconds later on a Timer, opens the next screen
 * chosen from stored preferences: MainInfoActivity when driver mode is on and a driver id is
 * stored, MainActivity for any other stored customer id, and RegistActivity when no customer id is
 * stored. Each start also resets is_version_checked to false. checkDriverInfo posts the stored
 * phone number and writes the returned driver fields, including user_driver_id, into those
 * preferences.
 */
package com.dortavel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.GetDriverInfo;
import com.dortavel.bean.Login;
import com.dortavel.net.Host;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws; the
        // full-screen flag hides the status bar for the whole wait.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏系统状态栏
        setContentView(R.layout.activity_waiting);
        initView();
    }

    private void initView() {
        // Reset to false at every start; log-off in UserInfoActivity removes the same key.
        SharedPreferencesUtils.putBoolean(WaitingActivity.this, "is_version_checked", false);
        final Timer timer = new Timer();
        // Both tasks run once, on the Timer's own thread, after the delay, and then end that thread.
        final TimerTask taskMain = new TimerTask() {
            @Override
            public void run() {
                // All three checks must pass: the isdrivermodel key exists, it is true, and a
                // user_driver_id is stored; any one failing sends the user to MainActivity.
                if (SharedPreferencesUtils.contains(WaitingActivity.this, "isdrivermodel") && SharedPreferencesUtils.getBoolean(WaitingActivity.this, "isdrivermodel") && SharedPreferencesUtils.contains(WaitingActivity.this, "user_driver_id"))//司机模式
                {
                    jumpToActitiy(WaitingActivity.this, MainInfoActivity.class);
                } else {
                    jumpToActitiy(WaitingActivity.this, MainActivity.class);
                }
                destoryCurrentActivity();
                timer.cancel();
            }
        };
        final TimerTask taskRegist = new TimerTask() {
            @Override
            public void run() {
                jumpToActitiy(WaitingActivity.this, RegistActivity.class);//注册
                destoryCurrentActivity();
                timer.cancel();
            }
        };
        // Only the presence of user_customer_id decides the branch, whatever its value; both
        // branches wait 2500 ms.
        if (SharedPreferencesUtils.contains(WaitingActivity.this, "user_customer_id"))//自动登录
        {
            timer.schedule(taskMain, 2500);
        } else {
            timer.schedule(taskRegist, 2500);//注册
        }
    }

    /**
     * Looks up the driver by the stored phone number and, on rst "OK", copies the returned fields
     * into preferences; failures are only printed, and nothing is shown to the user.
     */
    private void checkDriverInfo() {
        GetDriverInfo getDriverInfo = new GetDriverInfo();
        getDriverInfo.setTelephone(SharedPreferencesUtils.getString(this, "user_telephone"));
        Gson gson = new Gson();
        String json = gson.toJson(getDriverInfo);
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        asyncHttpClient.post(this, Host.GetDriverInfo, entity, null, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String rst = jsonObject.optString("rst");
                        if (TextUtils.equals(rst, "OK")) {
                            // Data is read as text and parsed again, so it may be a nested object
                            // or a JSON-encoded string.
                            JSONObject data = new JSONObject(jsonObject.optString("Data"));
                            String Id = data.optString("Id");
                            String input_tel = data.optString("Telephone");
                            String CarNo = data.optString("CarNo");
                            String UserName = data.optString("UserName");//名字
                            // optBoolean gives false and optInt gives 0 when the field is missing;
                            // the IsFree value is stored under driver_isbusy.
                            boolean IsFree = data.optBoolean("IsFree");
                            int cartype = data.optInt("CarType");

                            String carLicenseString = data.optString("CarLicense");
                            SharedPreferencesUtils.putInt(WaitingActivity.this, "user_cartype", cartype);
                            SharedPreferencesUtils.putString(WaitingActivity.this, "user_driver_id", Id);
                            Login login = new Login();
                            login.setTelephone(input_tel);
                            SharedPreferencesUtils.putString(WaitingActivity.this, "user_carno", CarNo);
                            SharedPreferencesUtils.putBoolean(WaitingActivity.this, "driver_isbusy", IsFree);
                            // Car licence and driver name are written only when the text is
                            // non-empty and not the literal "null" that optString returns for JSON
                            // null; otherwise any earlier stored value stays.
                            if (!TextUtils.isEmpty(carLicenseString) && !TextUtils.equals("null", carLicenseString)) {
                                SharedPreferencesUtils.putString(WaitingActivity.this, "user_carlicense", carLicenseString);
                            }
                            if (!TextUtils.isEmpty(UserName) && !TextUtils.equals("null", UserName)) {
                                SharedPreferencesUtils.putString(WaitingActivity.this, "user_driver_name", UserName);
                            }
                            // The stored phone number is replaced with the server's value without
                            // checks, so a missing Telephone field stores an empty string.
                            SharedPreferencesUtils.putString(WaitingActivity.this, "user_telephone", input_tel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Left empty: this screen draws no header of its own.
     */
    @Override
    protected void setHeadView(Button top_button, TextView top_text)
            throws Exception {


    }

    /**
     * Left empty, so this screen adds no back-key action of its own during the wait.
     */
    @Override
    protected void handlerBackKeyDown() {
    }
}
