/*
 * Lets the rider write a broadcast message tied to a chosen place and send it to the server. The
 * text can be prefilled from the launching intent. The received lat and lon are only passed on to
 * BroadcastAddressActivity, opened for a result with request code 4. The SearchAddress it returns
 * is required before sendBroadcast builds and posts a BroadcastModel, and a reply with rst OK
 * closes the screen.
 */
package com.dortavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.BroadcastModel;
import com.dortavel.bean.SearchAddress;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送广播
 */
public class SendBroadcastActivity extends BaseActivity {
    private TextView txt_address;
    private EditText edit_content;
    private TextView txt_send;
    /**
     * Set only from a picker result; while null, sendBroadcast shows a prompt instead of sending.
     */
    private SearchAddress searchAddress;
    /**
     * Only forwarded to the address picker; the sent message takes its coordinates from
     * searchAddress.
     */
    private String lat;
    private String lon;
    private Button btn_common_address_add_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcastdetail);
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        lat = getIntent().getStringExtra("lat");
        lon = getIntent().getStringExtra("lon");
        txt_address = (TextView) findViewById(R.id.txt_address);
        edit_content = (EditText) findViewById(R.id.edit_content);
        txt_send = (TextView) findViewById(R.id.txt_send);
        String content = getIntent().getStringExtra("content");
        // The content extra may be absent; a null sets empty text.
        edit_content.setText(content);
        txt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast();
            }
        });
        txt_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toIntent = new Intent();
                toIntent.putExtra("lat", lat);
                toIntent.putExtra("lon", lon);
                // enter -> next activity
                toIntent.setClass(SendBroadcastActivity.this,
                        BroadcastAddressActivity.class);
                // Request code 4 must match the case handled in onActivityResult.
                startActivityForResult(toIntent, 4);
            }
        });
        btn_common_address_add_back = (Button) findViewById(R.id.btn_common_address_add_back);
        btn_common_address_add_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destoryCurrentActivity();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any intent returned for request 4 is read for an address, and
        // a newer choice replaces the earlier one.
        switch (requestCode) {
            case 4:
                // 未选择地点返回时没有数据
                if (data != null) {
                    searchAddress = (SearchAddress) data.getSerializableExtra("address");
                    txt_address.setText(searchAddress.getName());
                }
                break;
        }
    }

    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {

    }

    @Override
    protected void handlerBackKeyDown() {
        // The back key closes the screen without confirmation, and unsent text is dropped.
        destoryCurrentActivity();
    }

    private void sendBroadcast() {
        if (searchAddress == null) {
            MyToast.show("请选择地点");
        } else {
            BroadcastModel model = new BroadcastModel();
            model.setLocationName(searchAddress.getName());
            // Coordinates arrive as text and are parsed to double; text that is not a number makes
            // parseDouble throw NumberFormatException.
            model.setLocationLat(Double.parseDouble(searchAddress.getLoc().getLat()));
            model.setLocationLon(Double.parseDouble(searchAddress.getLoc().getLon()));
            // Sender id and phone are read from shared preferences under user_customer_id and
            // user_telephone.
            model.setBroadcastCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
            model.setTelephone(SharedPreferencesUtils.getString(this, "user_telephone"));
            model.setMessageContent(edit_content.getText().toString());
            // 提交内容
            StringEntity entity = null;
            try {
                entity = new StringEntity(new Gson().toJson(model), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            asyncHttpClient.post(this, Host.SendBroadcast, entity, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure shows the network error toast and keeps the screen and its text,
                    // so the rider can press send again.
                    throwable.printStackTrace();
                    MyToast.show(R.string.net_error);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Only rst OK closes the screen. Other replies and bodies that are not JSON leave
                    // it open with no message.
                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            JSONObject result = new JSONObject(responseString);
                            if (TextUtils.equals("OK", result.optString("rst"))) {
                                MyToast.show("发送成功");
                                // 提交成功 关闭当前界面
                                destoryCurrentActivity();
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
