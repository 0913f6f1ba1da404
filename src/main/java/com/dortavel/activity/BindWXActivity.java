/*
 * Lets a customer see and change the WeChat account linked to their stored customer id. The page
 * asks the server whether an OpenId is bound, then shows the WeChat name and sets the button text;
 * that text is the only state deciding what a tap does. Binding sends a WeChat OAuth request
 * through the SDK. Unbinding, after a confirmation, posts empty payment details to the server and
 * resets the page on success.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.AddPaymentModel;
import com.dortavel.bean.CheckOpenIdModel;
import com.dortavel.net.Host;
import com.dortavel.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BindWXActivity extends BaseActivity{
	private TextView txt_wechat;
	private Button btn_bind;
	/**
	 * Created in a field initializer, with this activity as context, before onCreate runs;
	 * registration follows in onCreate.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		initView();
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
		top_text.setText("我的微信账号");
	}

	private void initView() {
		txt_wechat = (TextView) findViewById(R.id.txt_wechat);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		// Because onResume also runs this query, it fires on create and on every return to the
		// page, so the first launch sends it twice.
		initOpenId();
	}

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.line_money_secret:
				jumpToActitiy(BindWXActivity.this,
						PressentPasswordActivity.class);
				break;
			case R.id.btn_bind:
				// The button label acts as the mode flag: "绑定" starts OAuth, "解绑" asks for
				// confirmation, and any other text does nothing.
				if (TextUtils.equals(btn_bind.getText(), "绑定")) {
					bindWX();
				} else if (TextUtils.equals(btn_bind.getText(), "解绑")) {
					new AlertDialog.Builder(this)
							.setTitle("小车跑跑")
							.setMessage("确定解除微信绑定帐号！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											clearOpenId();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
				}

				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initOpenId();
	}

	/*绑定微信*/
	private void bindWX(){
		// send oauth request
		final SendAuth.Req req = new SendAuth.Req();
		// The scope snsapi_userinfo requests profile access, not just the OpenId; no callback for
		// the authorization result is handled in this class.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		msgApi.sendReq(req);
	}

	/*查询是否绑定微信*/
	private void initOpenId(){
		CheckOpenIdModel checkOpenIdModel = new CheckOpenIdModel();
		checkOpenIdModel.setCustomerId(SharedPreferencesUtils.getString(
				BindWXActivity.this, "user_customer_id"));
		StringEntity se = null;
		try {
			se = new StringEntity(new Gson().toJson(checkOpenIdModel), "utf-8");
			// The Gson body is sent as a UTF-8 string entity, and because no content type is
			// passed here, the base client's default Content-Type header applies.
			asyncHttpClient.post(this, Host.CheckOpenId, se, null, new TextHttpResponseHandler("utf-8") {
				@SuppressLint("NewApi")
				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  String responseString) {
					if (!TextUtils.isEmpty(responseString)) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							String rst = jsonObject.optString("rst");
							String data = jsonObject.optString("Data");
							// Only an OK rst updates the view; Data holds JSON object text, which
							// is parsed a second time to read OpenId and WeChat.
							if (TextUtils.equals("OK", rst)) {
								jsonObject = new JSONObject(data);
								String openId = jsonObject.optString("OpenId");
								// On Android, optString returns the text null for a JSON null, so
								// that text is mapped to an empty label.
								String wechat = "null".equals(jsonObject.optString("WeChat")) ? "" :jsonObject.optString("WeChat");
								txt_wechat.setText(wechat);
								// Example: an absent OpenId gives an empty string, and a JSON null
								// gives "null"; both show "绑定", while any other value such as abc
								// shows "解绑".
								btn_bind.setText(TextUtils.isEmpty(openId) || "null".equals(openId) ? "绑定" : "解绑");

							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode,
									  Header[] headers, String responseString,
									  Throwable throwable) {
					throwable.printStackTrace();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	//微信解绑
	private void clearOpenId(){
		// Unbinding reuses the add-payment call for this customer, with an empty OpenId and WeChat
		// and payment type 0.
		AddPaymentModel addPaymentModel = new AddPaymentModel();
		addPaymentModel.setCustomerId(SharedPreferencesUtils.getString(
				BindWXActivity.this, "user_customer_id"));
		addPaymentModel.setOpenId("");
		addPaymentModel.setPaymentType(0);
		addPaymentModel.setWeChat("");
		StringEntity se = null;
		try {
			se = new StringEntity(new Gson().toJson(addPaymentModel),
					"utf-8");
			asyncHttpClient.post(BindWXActivity.this, Host.AddPayment, se, null,
					new TextHttpResponseHandler("utf-8") {

						@Override
						public void onSuccess(int statusCode,
											  Header[] headers, String responseString) {
							try {
								JSONObject body = new JSONObject(
										responseString);
								String rst = body.optString("rst");
								if (TextUtils.equals("OK", rst)) {
									// The label and button are reset only when the user taps the
									// success dialog's button; a non-OK rst leaves the page
									// unchanged.
									new AlertDialog.Builder(BindWXActivity.this).setTitle("小车跑跑").setMessage("微信解绑成功！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											txt_wechat.setText("");
											btn_bind.setText("绑定");
										}
									}).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode,
											  Header[] headers, String responseString,
											  Throwable throwable) {
							throwable.printStackTrace();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
