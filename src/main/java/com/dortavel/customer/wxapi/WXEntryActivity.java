/*
 * Activity that receives the WeChat authorization result and links the user's WeChat account to
 * their stored customer id. The SDK calls onResp with an auth code. The code is exchanged for an
 * access token and openid, getWeChat fetches the nickname, and SaveOpenId posts openid and
 * nickname to the server. Each step starts the next only from its success callback, so any network
 * or JSON failure ends the chain with nothing but a printed stack trace. A dialog closes the
 * activity either on success or when no code arrives.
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
import com.dortavel.bean.AddPaymentModel;
import com.dortavel.customer.R;
import com.dortavel.net.Host;
import com.dortavel.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	private TextView mTvCode;

	public static BaseResp mResp = null;
	private static String TAG = "WXEntryActivity";

	/**
	 * Template whose uppercase placeholders are swapped by plain String.replace in
	 * getTokenRequest; the URL path contains no matching uppercase text, so only the query
	 * placeholders change.
	 */
	private static String GET_REQUEST_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	private static String GET_REQUEST_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
	public static boolean hasNewAuth = false;

	/**
	 * 获取access token的url
	 */
	private static String getTokenRequest(String code) {
		// Each replace substitutes every occurrence and inserts the value unencoded; for example,
		// code "abc" becomes "code=abc" in the query.
		return GET_REQUEST_ACCESS_TOKEN
				.replace("APPID", "YOUR_WECHAT_APP_ID")
				.replace("SECRET", "YOUR_WECHAT_APP_SECRET").replace("CODE", code);
	}

	/**
	 * Fills the user-info template with the token and openid from the token response, using the
	 * same unencoded replace.
	 */
	private String getRequestUserInfo(String token, String openid) {
		return GET_REQUEST_USER_INFO.replace(
				"ACCESS_TOKEN", token).replace("OPENID", openid);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wxentry);
		// 通过WXAPIFactory工厂，获取IWXAPI的示例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// handleIntent reads the SDK data in the launching intent and calls back onReq or onResp
		// on this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
		// finish runs right after dispatching, before any network callbacks started from onResp
		// have run.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {

	}

	/**
	 * Builds an AddPaymentModel from the customer id in shared preferences, the openid, payment
	 * type 0 and the nickname, then posts it as UTF-8 JSON. Only an "rst" value of "OK" shows the
	 * success dialog; any other reply, or a failed request, shows nothing and only prints a stack
	 * trace.
	 */
	private void SaveOpenId(final String openId, String nickName) {
		AddPaymentModel model = new AddPaymentModel();
		model.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
		model.setOpenId(openId);
		model.setPaymentType(0);
		model.setWeChat(nickName);

		try {
			// This StringEntity constructor declares UnsupportedEncodingException, which is why
			// the request sits inside this try.
			StringEntity params = new StringEntity(new Gson().toJson(model),
					"utf-8");

			asyncHttpClient.post(this, Host.AddPayment, params, null,
					new TextHttpResponseHandler("utf-8") {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							JSONObject res;
							try {
								res = new  JSONObject(responseString);
								// optString returns an empty string when "rst" is missing, so such
								// a reply skips the dialog instead of throwing.
								if (TextUtils.equals("OK",
										res.optString("rst"))) {
									new AlertDialog.Builder(
											WXEntryActivity.this).setTitle(
											"小车跑跑").setMessage("微信授权成功！")
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															destoryCurrentActivity();
														}
													}).show();

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							throwable.printStackTrace();

						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		String code = ((SendAuth.Resp) resp).code;
		if (code != null) {
			String tokenReq = getTokenRequest(code);
			asyncHttpClient.get(this, tokenReq, null, null,
					new TextHttpResponseHandler("utf-8") {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							throwable.printStackTrace();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {

								JSONObject odata = new JSONObject(
										responseString);
								// getString throws JSONException when a key is absent, as in a
								// reply without "access_token", so the chain stops there without
								// fetching the user info.
								String accessToken = odata
										.getString("access_token");
								String openId = odata.getString("openid");
								getWeChat(accessToken, openId);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

		} else {
			new AlertDialog.Builder(this).setTitle(
					"小车跑跑").setMessage("微信授权失败！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							destoryCurrentActivity();
						}
					}).show();
		}
	}

	/**
	 * Fetches the WeChat user profile for the token and openid and forwards the nickname with the
	 * openid to SaveOpenId.
	 */
	private void getWeChat(String accessToken, final String openId) {

		String mGetUserInfoUrl = getRequestUserInfo(accessToken, openId);
		asyncHttpClient.get(this, mGetUserInfoUrl,
				new TextHttpResponseHandler("utf-8") {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// An empty body is ignored. A missing "nickname" yields an empty string
						// from optString, so the openid is still saved.
						if (!TextUtils.isEmpty(responseString)) {
							JSONObject data;
							try {
								data = new JSONObject(responseString);
								String nickName = data.optString("nickname");
								SaveOpenId(openId, nickName);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});

	}

	@Override
	protected void setHeadView(Button top_button, final TextView top_text)
			throws Exception {
		top_button.setBackgroundResource(R.mipmap.back);
		top_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destoryCurrentActivity();
			}
		});
		top_text.setText("微信授权结果");
	}

	@Override
	protected void handlerBackKeyDown() {
		// The back key closes the activity the same way as the header button and the dialogs.
		destoryCurrentActivity();
	}
}
