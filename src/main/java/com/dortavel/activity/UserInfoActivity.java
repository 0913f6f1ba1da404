/*
 * Shows the signed-in user's profile screen: name, phone and photo are filled from stored
 * preferences, then the name is refreshed by a customer lookup request. Taps are dispatched by
 * view id to other screens, and the profile editor is opened for a result that updates the name
 * and photo here. Log-off, after confirmation, posts the stored client id, deletes the stored
 * login and driver keys and opens registration. Both network calls post Gson-built UTF-8 JSON
 * bodies through the inherited asyncHttpClient and act only when the response's "rst" field equals
 * "OK".
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.app.BaseApp;
import com.dortavel.bean.ClearClientIDModel;
import com.dortavel.bean.GetCustomerByIdModel;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    private ImageView userinfo_user_image;
    private TextView userinfo_user_name, userinfo_user_mobile;
    /**
     * Request codes for startActivityForResult: 1 opens UpdateUserInfoActivity from the photo tap,
     * and 2 opens SettingActivity from the car entry.
     */
    private final int PHOTO_UPDATE = 1, UserName_UPDATE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initView();
    }

    private void initView() {
        userinfo_user_image = (ImageView) findViewById(R.id.userinfo_user_image);
        userinfo_user_name = (TextView) findViewById(R.id.userinfo_user_name);
        userinfo_user_mobile = (TextView) findViewById(R.id.userinfo_user_mobile);
        // The request runs asynchronously, so the two text views below are filled from stored
        // preferences right away; the response then replaces the name with the server's.
        getCustomerInfo(SharedPreferencesUtils.getString(this, "user_customer_id"));
        userinfo_user_name.setText(SharedPreferencesUtils.getString(this, "user_name"));
        userinfo_user_mobile.setText(SharedPreferencesUtils.getString(this, "user_telephone"));
        // The photo is loaded only when a URL is stored; with none, the image view keeps what the
        // layout gives it.
        String photo = SharedPreferencesUtils.getString(this, "user_photo");
        if (!TextUtils.isEmpty(photo)) {
            ImageLoader.getInstance().displayImage(photo, userinfo_user_image, BaseApp.getApp().options);
        }

    }

    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        top_button.setBackgroundResource(R.mipmap.back);
        top_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                destoryCurrentActivity();
            }
        });
        top_text.setText("个人中心");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with a non-null Intent updates the name and the photo. The car screen is opened
        // with code 2, so its result falls through and is ignored here.
        if (requestCode == PHOTO_UPDATE && data != null) {
            String photoUrl = data.getStringExtra("PhotoUrl");
            if (!TextUtils.isEmpty(photoUrl)) {
                ImageLoader.getInstance().displayImage(photoUrl, userinfo_user_image, BaseApp.getApp().options);
            }
            // Unlike the photo, the name is applied with no emptiness check, so a result without a
            // "Name" extra (null) leaves the name view empty.
            String userName = data.getStringExtra("Name");
            userinfo_user_name.setText(userName);//修改成功
        }
    }

    /**
     * Dispatches taps by view id; any id not listed falls through with no effect.
     */
    @SuppressLint("NewApi")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userinfo_user_image://修改个人信息
                jumpToActitiyForResult(UpdateUserInfoActivity.class, PHOTO_UPDATE);
                break;
            case R.id.userinfo_user_route_enter://我的行程
                // The driver route list opens only when the isdrivermodel key exists and is true;
                // a missing key or false opens MyRouteActivity.
                if (SharedPreferencesUtils.contains(this, "isdrivermodel") && SharedPreferencesUtils.getBoolean(this, "isdrivermodel")) {
                    jumpToActitiy(this, MyDriverRouteActivity.class);
                } else {
                    jumpToActitiy(this, MyRouteActivity.class);
                }
                break;
            case R.id.userinfo_user_car_enter://我的爱车
                Intent intentSetting = new Intent();
                intentSetting.setClass(this, SettingActivity.class);
                intentSetting.putExtra("type", 2);
                startActivityForResult(intentSetting, UserName_UPDATE);
                break;
            case R.id.userinfo_user_broadcast_enter://我的电台
                jumpToActitiy(this, MyBroadcastActivity.class);
                break;
            case R.id.userinfo_user_income_enter://我的收入
                jumpToActitiy(this, MyInComeActivity.class);

                break;
            case R.id.relative_wx://查看我绑定的微信号
                jumpToActitiy(this, BindWXActivity.class);
                break;
            case R.id.userinfo_user_law_enter://法律条款
                jumpToActitiy(this, LawActivity.class);
                break;
            case R.id.about_enter://关于
                jumpToActitiy(this, AboutActivity.class);
                break;
            case R.id.userinfo_user_logoff_enter://注销账户
                // Nothing is cleared until the positive button is pressed; the negative button
                // only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("注销账户");
                builder.setMessage("确定要注销账户吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // clearClientID runs first and reads client_id while building its request;
                        // client_id is not among the removed keys, so it stays stored. Removing
                        // user_customer_id makes WaitingActivity send the next launch to
                        // RegistActivity, and removing isdrivermodel makes the route entry open
                        // MyRouteActivity.
                        clearClientID();
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_customer_id");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_telephone");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_name");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_photo");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_searchAddress");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_token");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_searchfromAddress");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "is_version_checked");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_customer_id");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_isLogin");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "isdrivermodel");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_carlicense");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_carno");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_driver_name");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_driver_id");
                        SharedPreferencesUtils.remove(UserInfoActivity.this, "user_cartype");
                        jumpToActitiy(UserInfoActivity.this, RegistActivity.class);//注册
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog noticeDialog = builder.create();
                noticeDialog.show();
                break;

        }
    }

    /**
     * Posts the stored client id to Host.ClearClientID only when a client_id key exists; otherwise
     * nothing is sent. Log-off does not wait for the answer: on rst "OK" the Data text is only
     * logged with LogCat.e, parse errors are swallowed, and a failed request shows the
     * network-error toast.
     */
    private void clearClientID() {
        if (SharedPreferencesUtils.contains(UserInfoActivity.this, "client_id")) {
            ClearClientIDModel clearClientIDModel = new ClearClientIDModel();
            clearClientIDModel.setClientID(SharedPreferencesUtils.getString(this, "client_id"));
            Gson gson = new Gson();
            String json = gson.toJson(clearClientIDModel);
            StringEntity entity = null;
            try {
                entity = new StringEntity(json, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            asyncHttpClient.post(UserInfoActivity.this, Host.ClearClientID, entity, "", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        if (!TextUtils.isEmpty(responseString)) {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String rst = jsonObject.optString("rst");
                            String Data = jsonObject.optString("Data");
                            if (TextUtils.equals(rst, "OK")) {
                                LogCat.e(Data);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    throwable.printStackTrace();
                    MyToast.show(R.string.net_error);
                }
            });
        }
    }

    //获取用户信息
    private void getCustomerInfo(final String Id) {
        // Opens a loading dialog that both response handlers close. The id comes from preferences;
        // a missing one is still sent as whatever getString returns.
        CustomProgressDialog.showProgressDialog(UserInfoActivity.this, "加载中……");
        GetCustomerByIdModel getCustomerByIdModel = new GetCustomerByIdModel();
        getCustomerByIdModel.setCustomerId(Id);
        Gson gson = new Gson();
        String json = gson.toJson(getCustomerByIdModel);
        StringEntity entity = null;
        try {
            entity = new StringEntity(json, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The header is added to the shared asyncHttpClient only when a token is stored, and stays
        // on that client for later requests made through it.
        if (SharedPreferencesUtils.contains(UserInfoActivity.this, "user_token")) {
            asyncHttpClient.addHeader("Authorization", SharedPreferencesUtils.getString(UserInfoActivity.this, "user_token"));
        }
        asyncHttpClient.post(UserInfoActivity.this, Host.GetCustomerById, entity, "", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The dialog is closed before parsing, so a malformed body that throws into the
                // empty catch below cannot leave it open.
                CustomProgressDialog.closeProgressDialog();
                try {
                    if (!TextUtils.isEmpty(responseString)) {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String rst = jsonObject.optString("rst");
                        String Data = jsonObject.optString("Data");
                        // Only rst "OK" changes the name; for example, rst "ERROR" or an empty
                        // body keeps the name read from preferences in initView. Data is read as
                        // text and parsed as its own JSON object, so it may arrive either as a
                        // nested object or as a JSON-encoded string.
                        if (TextUtils.equals(rst, "OK")) {
                            JSONObject customer = new JSONObject(Data);
                            // optString gives the text "null" for a JSON null, which is shown as "".
                            String Name = TextUtils.equals(customer.optString("Name"), "null") ? "" : customer.optString("Name");
                            userinfo_user_name.setText(Name);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the name and phone keep their stored values; only the toast and the
                // closed dialog show the error.
                throwable.printStackTrace();
                MyToast.show(R.string.net_error);
                CustomProgressDialog.closeProgressDialog();
            }
        });

    }


    @Override
    protected void handlerBackKeyDown() {
        destoryCurrentActivity();
    }
}
