/*
 * Signs a user in or registers them with a phone number and verification code, and skips straight
 * to MainActivity when saved preferences already mark the user as logged in. A single isLogin
 * flag, set by the header callback, the switch button and onNewIntent, decides both the on-screen
 * labels and which endpoint Submit posts to. A successful reply stores the phone, customer id,
 * name, photo and a login flag in SharedPreferences, fills the shared Regist instance, and uploads
 * any stored client id through updateClientId.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.dortavel.app.AppManage;
import com.dortavel.bean.Regist;
import com.dortavel.bean.UpdateClient;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity {
	/**
	 * Header button and title handed in by setHeadView; they stay null until that callback runs,
	 * and the bt_register branch of onClick relies on them.
	 */
	private Button button_top;
	private TextView text_top;

	private EditText edit_telephone;// 输入电话
	private EditText edit_validationCode;// 输入验证码

	private Button login_lost_password;// 获取密码
	private TextView login_no_accout;// 立即注册
	private Button bt_register;
	// true 为登录， flase 为注册
	private boolean isLogin = false;
	/**
	 * Back presses seen so far; it is never reset, so after the first warning every later press
	 * clears the app.
	 */
	private int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogCat.e("RegisterActivity Create");
		setContentView(R.layout.activity_regsiter);
		edit_telephone = (EditText) findViewById(R.id.regsiter_rel);
		edit_validationCode = (EditText) findViewById(R.id.regsiter_verification_code);

		login_lost_password = (Button) findViewById(R.id.login_lost_password);
		login_no_accout = (TextView) findViewById(R.id.login_no_accout);
		bt_register = (Button) findViewById(R.id.bt_register);
		// Which branch runs depends on whether setHeadView has already set isLogin to true by this
		// point.
		if (isLogin) {
			login_lost_password.setVisibility(View.INVISIBLE);
			login_no_accout.setVisibility(View.VISIBLE);
			bt_register.setVisibility(View.VISIBLE);
			bt_register.setText("马上注册");
		} else {
			login_lost_password.setVisibility(View.INVISIBLE);
			login_no_accout.setVisibility(View.INVISIBLE);
			bt_register.setText("返回登录");
		}

		// All three keys must exist and user_isLogin must equal "1"; Submit writes exactly these
		// keys after a reply with rst "OK", so a later launch skips the form.
		if (SharedPreferencesUtils.contains(this, "user_customer_id") && SharedPreferencesUtils.contains(this, "user_telephone")
				&& SharedPreferencesUtils.contains(this, "user_isLogin")
				&& TextUtils.equals(SharedPreferencesUtils.getString(this, "user_isLogin"), "1")) {
			// 如果本地手机号存在,则自动登陆
			Regist.getRegist().Id = SharedPreferencesUtils.getString(this, "user_customer_id");
			Regist.getRegist().setTelephone(SharedPreferencesUtils.getString(this, "user_telephone"));
			jumpToActitiy(this, MainActivity.class);
		}

	}

	@Override
	protected void setHeadView(Button button, TextView tv_label) throws Exception {
		button_top = button;
		text_top = tv_label;
		button_top.setVisibility(View.INVISIBLE);
		text_top.setText("登\u2000录");
		isLogin = true;
	}

	@Override
	protected void handlerBackKeyDown() {
		// First press only warns and moves count to 1; the second press reaches clearApp.
		if (count == 0) {
			MyToast.show("再按一次，退出应用程序");
			count++;
		} else if (count == 1) {
			AppManage.getAppManager().clearApp();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.immediate_order_confirm:
			// 登录或注册
			Submit();
			break;
		// Only shows a progress dialog here; no request is made for the code.
		case R.id.regsiter_code_send:
			showProgressDialog("发送验证码");
			break;
		case R.id.bt_register:
			// The mode is read from the button's current label, so the label text and isLogin must
			// be kept in step, as both branches do.
			if (TextUtils.equals("马上注册", bt_register.getText().toString())) {
				button_top.setVisibility(View.INVISIBLE);
				text_top.setText("注\u2000册");
				isLogin = false;
				login_lost_password.setVisibility(View.INVISIBLE);
				login_no_accout.setVisibility(View.INVISIBLE);
				bt_register.setText("返回登录");
				edit_validationCode.setText("");// 清空验证码
			} else {
				text_top.setText("登\u2000录");
				isLogin = true;
				// 切换为登录
				login_lost_password.setVisibility(View.VISIBLE);
				login_no_accout.setVisibility(View.VISIBLE);
				bt_register.setText("马上注册");
				edit_validationCode.setText("");// 清空验证码
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogCat.e("Register 退出");
		// Only a relaunch with FLAG_ACTIVITY_CLEAR_TOP resets the header to login mode;
		// bt_register's label is left as it was.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			button_top.setVisibility(View.INVISIBLE);
			text_top.setText("登\u2000录");
			isLogin = true;

		}
	}

	/**
	 * 上传ClientId
	 * 
	 * @param context
	 */
	private void updateClientId(final Context context, final String cid) {
		// Reads the customer id from preferences, so it must run after Submit's success handler
		// has stored user_customer_id.
		UpdateClient bean = new UpdateClient();
		bean.CustomerId = SharedPreferencesUtils.getString(context, "user_customer_id");
		bean.ClientId = cid;
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(bean), "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		// 调用asynchttpclient请求json数据
		asyncHttpClient.post(context, Host.UpdateClientId, entity, "", new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, java.lang.Throwable throwable) {
				throwable.printStackTrace();
			}

		});
	}

	/**
	 * 登录，或注册提交
	 */
	@SuppressLint("NewApi")
	private void Submit() {
		String txt_telephone = edit_telephone.getText().toString();// 获取手机号
		String txt_validationCode = edit_validationCode.getText().toString();// 获取验证码
		// 手机号和验证码不能为空
		if (txt_telephone != null && txt_telephone.equals("") || txt_validationCode != null && txt_validationCode.equals("")) {
			MyToast.show("手机号或验证码必填");
		} else {
			// 封装成json数据
			Regist regist = Regist.getRegist();
			regist.setTelephone(txt_telephone);
			regist.setValidationCode(txt_validationCode);
			StringEntity entity = null;
			try {
				entity = new StringEntity(new Gson().toJson(regist), "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			String url = null;
			// isLogin, not the button label, picks the endpoint.
			if (isLogin) {
				// 登录
				url = Host.Login;
			} else {
				// 注册
				url = Host.Regist;
			}
			// 调用asynchttpclient请求json数据
			asyncHttpClient.post(RegisterActivity.this, url, entity, "", new TextHttpResponseHandler("utf-8") {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						String rstStr = jsonObject.optString("rst");// 获取rst标志
						if (TextUtils.equals(rstStr, "OK")) {// 成功
							// 获取data字段数据
							JSONObject personInfo = new JSONObject(jsonObject.optString("Data"));

							// 保存电话号码
							SharedPreferencesUtils.putString(RegisterActivity.this, "user_telephone", personInfo.optString("Telephone"));
							// 保存id
							SharedPreferencesUtils.putString(RegisterActivity.this, "user_customer_id", personInfo.optString("Id"));
							Regist.getRegist().Id = personInfo.optString("Id");// 保存到寄存实体
							// 保存登录标志
							SharedPreferencesUtils.putString(RegisterActivity.this, "user_isLogin", "1");
							// 如果null保存为空字符串
							String tempPhoto, tempName;
							// optString returns the text "null" for a JSON null, so that literal
							// is turned into an empty string before saving.
							if (TextUtils.equals(personInfo.optString("Name"), "null")) {
								tempName = "";
							} else {
								tempName = personInfo.optString("Name");
							}
							if (TextUtils.equals(personInfo.optString("PortraitUrl"), "null")) {
								tempPhoto = "";
							} else {
								tempPhoto = personInfo.optString("PortraitUrl");
							}

							SharedPreferencesUtils.putString(RegisterActivity.this, "user_name", tempName);
							SharedPreferencesUtils.putString(RegisterActivity.this, "user_photo", tempPhoto);

							// 保存ClientId
							if (SharedPreferencesUtils.contains(RegisterActivity.this, "client_id")) {
								updateClientId(RegisterActivity.this, SharedPreferencesUtils.getString(RegisterActivity.this, "client_id"));
							}
							// Both registration and login end by opening MainActivity; only the
							// toast differs.
							if (!isLogin) {
								MyToast.show("注册成功，请登录");
							} else {
								MyToast.show("登录成功");
							}
							// 跳转到主页面
							jumpToActitiy(RegisterActivity.this, MainActivity.class);
						} else if (TextUtils.equals(rstStr, "Error")) {// 失败
							// 提示错误消息
							MyToast.show(jsonObject.optString("msg"));
						} else {
							// Any rst value other than "OK" or "Error", including a missing one,
							// lands here.
							MyToast.show("注册失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs after every parsed or failed-to-parse reply, since it sits outside the
					// try.
					LogCat.e(response);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response, java.lang.Throwable throwable) {
					throwable.printStackTrace();
					// Called for transport errors or non-success status codes, so the user gets
					// the generic network message rather than the server's text.
					MyToast.show(R.string.net_error);
				}

			});

		}
	}

}
