/*
 * Lets the user set a withdrawal password made of two matching entries plus a verification code,
 * which is requested from the server for the stored customer id and telephone. The captcha button
 * checks the two password fields, disables itself, starts a 60-second countdown on the main-thread
 * handler and asks for a code. The reset button checks all three fields and posts the customer id,
 * password and code as JSON. checkRequiredFields copies the trimmed text into fields that
 * setPassword reads later, so it must run first. On success, if a "from" extra was given, the
 * password goes back to the caller and the screen closes.
 */
package com.dortavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.SendValidationForPasswordModel;
import com.dortavel.bean.TransferPassWordModel;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PressentPasswordActivity extends BaseActivity {
	
	/**
	 * Trimmed input written by checkRequiredFields; setPassword sends mConfirmPassword and
	 * mCaptcha from here, so they hold whatever the last check read.
	 */
	private String mNewPassword,mConfirmPassword,mCaptcha;
	private EditText mNewPasswordEditText,mConfirmPasswordEditText,mCaptchaEditText;
	private Button mGenerateCaptchaButton,button_reset_password;
	/**
	 * Holds -1 when the intent has no "from" extra; any other value makes a successful save return
	 * the password to the caller.
	 */
	private int from;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_presentpassword);
		
		
		from = getIntent().getIntExtra("from", -1);
		
		mGenerateCaptchaButton = (Button) findViewById(R.id.button_captcha);
		mNewPasswordEditText = (EditText) findViewById(R.id.edit_text_password);
		mConfirmPasswordEditText = (EditText) findViewById(R.id.edit_text_confirm_password);
		mCaptchaEditText = (EditText) findViewById(R.id.edit_text_captcha);
		
		
		mGenerateCaptchaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// false skips the captcha check, since the code is only being requested now, but
				// the two passwords must still be filled in and equal.
				if (checkRequiredFields(false)) {
					sendValidationCode();
				}
			}
		});
		button_reset_password=(Button) findViewById(R.id.button_reset_password);
		button_reset_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkRequiredFields(true)) {
					setPassword();
				}
			}
		});
	}	

	/**
	 * 请求发送验证码
	 */
	private void sendValidationCode() {
		// Stays disabled until the countdown runnable passes zero, so repeated taps cannot start a
		// second request or countdown.
		mGenerateCaptchaButton.setEnabled(false);
		// post runs the first tick at once, so the label shows 60 straight away.
		handler.post(runnable);
		SendValidationForPasswordModel  model = new SendValidationForPasswordModel();
		model.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
		model.setTelephone(SharedPreferencesUtils.getString(this, "user_telephone"));
		
		StringEntity entity = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch branch is not
			// expected to run.
			entity = new StringEntity(new Gson().toJson(model),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    
	    asyncHttpClient.post(this, Host.SendValidationForPassword,entity,null, new TextHttpResponseHandler() {
	    	
	    	@Override
	    	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	    		throwable.printStackTrace();
	    		MyToast.show(R.string.net_error);
	    	}
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, String responseString) {
	    		
	    		// An empty body shows nothing, and any "rst" other than "OK" shows the server's msg.
	    		// JSON errors are only printed.
	    		if (!TextUtils.isEmpty(responseString)) {
	    			JSONObject result;
					try {
						result = new JSONObject(responseString);
						String rst = result.optString("rst");
						if (TextUtils.equals(rst, "OK")) {
							MyToast.show("发送成功");
						} else {
							MyToast.show(result.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}
	    	}
	    });
	}
	
	/**
	 * 请求设置提现密码
	 */
	private void setPassword() {
		TransferPassWordModel transferPassWordModel = new TransferPassWordModel();
		transferPassWordModel.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
		// Sending the confirmation is the same as sending the new password, because
		// checkRequiredFields required the two to be equal.
		transferPassWordModel.setTransferPassWord(mConfirmPassword);
		transferPassWordModel.setValidationCode(mCaptcha);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(transferPassWordModel),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    
	    asyncHttpClient.post(this, Host.SetTransferPassWord,entity,null, new TextHttpResponseHandler() {
	    	
	    	@Override
	    	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	    		throwable.printStackTrace();
	    		MyToast.show(R.string.net_error);
	    	}
	    	@Override
	    	public void onSuccess(int statusCode, Header[] headers, String responseString) {
	    		
	    		if (!TextUtils.isEmpty(responseString)) {
	    			JSONObject result;
					try {
						result = new JSONObject(responseString);
						String rst = result.optString("rst");
						if (TextUtils.equals(rst, "OK")) {
							MyToast.show("设置成功");
							mNewPasswordEditText.setText("");
							mConfirmPasswordEditText.setText("");
							mCaptchaEditText.setText("");
							
							// Only callers that passed "from" get the password back with result
							// code 1; otherwise the screen stays open with emptied fields.
							if (from!=-1) {
								Intent intent = new Intent();
								intent.setClass(PressentPasswordActivity.this, MyInComeActivity.class);
								intent.putExtra("password", mConfirmPassword);
								setResult(1, intent);
								finish();
								destoryCurrentActivity();
							}
							
						} else {
							MyToast.show(result.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    		}
	    	}
	    });
	}
	
	/**
	 * 检查输入内容
	 */
	private boolean checkRequiredFields(boolean isRequestVerification) {
		// Checks stop at the first failure in field order, so one error shows per tap; for example
		// "abc" and "abd" with an empty captcha is flagged as a mismatch before the captcha is
		// checked.
		boolean fieldCheck = false;
		
		mNewPassword = mNewPasswordEditText.getText().toString().trim();
		mConfirmPassword = mConfirmPasswordEditText.getText().toString().trim();
		mCaptcha = mCaptchaEditText.getText().toString().trim();
		
		if (mNewPassword.isEmpty()) {
			mNewPasswordEditText.requestFocus();
			mNewPasswordEditText.setError("此项为必填项");
		}else if (mConfirmPassword.isEmpty()) {
			mConfirmPasswordEditText.requestFocus();
			mConfirmPasswordEditText.setError("此项为必填项");
		}else if (!mNewPassword.equals(mConfirmPassword)) {
			mNewPasswordEditText.requestFocus();
			mNewPasswordEditText.setError("两次密码不相同");
		}else if (isRequestVerification && mCaptcha.isEmpty()) {
			mCaptchaEditText.requestFocus();
			mCaptchaEditText.setError("此项为必填项");
		}else {
			fieldCheck = true;
		}
		return fieldCheck;
	}
	
	/**
	 * 发送验证码倒计时
	 */
	int second = 60;
	/**
	 * Built when the activity is constructed on the main thread, so the countdown ticks run on the
	 * UI thread and may change the button.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		
		// Copied from second once, when the runnable is built, and set back to it after each
		// finished countdown.
		int temp = second;
		@Override
		public void run() {
			// Ticks show 60 down to 0, one per second. The tick that shows 0 lowers temp to -1, so
			// the second branch restores the label and button in that same call, and
			// removeCallbacks cancels the tick just posted.
			if (temp>=0) {
				mGenerateCaptchaButton.setText(String.format("%s秒后重新获取", String.valueOf(temp)));
				--temp;
				handler.postDelayed(this, 1000);
			}
			if (temp<0) {
				mGenerateCaptchaButton.setText("获取验证码");
				mGenerateCaptchaButton.setEnabled(true);
				handler.removeCallbacks(this);
				temp = second;
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// temp keeps its value while paused, so the countdown resumes from where it stopped and
		// does not start again from 60.
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The button is disabled only while a countdown runs, so this picks up the ticks that
		// onPause dropped.
		if (!mGenerateCaptchaButton.isEnabled()) {
			handler.postDelayed(runnable, 1000);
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
		top_text.setText("提现密码");		
	}

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}

	
}
