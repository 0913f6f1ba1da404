/*
 * Shows the installed version and, when the update button is tapped, asks the server for the
 * published version and hands it to UpdateManager. The request goes through the base class's
 * shared client, and only a reply whose rst field is OK reaches the update check.
 */
package com.dortavel.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.PubVersion;
import com.dortavel.net.Host;
import com.dortavel.utils.UpdateManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutDetailActivity extends BaseActivity {

	private TextView txt_Version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutdetail);

		txt_Version = (TextView) findViewById(R.id.txt_version);
		try {
			// The appended text begins with the Unicode U+2000 spacing character, so a wide space
			// separates the version from the label.
			txt_Version.setText(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName
					+ "\u2000版本");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void setHeadView(Button top_button, TextView top_text)
			throws Exception {
		top_button.setBackgroundResource(R.mipmap.back);
		top_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				destoryCurrentActivity();
			}
		});
		top_text.setText("版本介绍");
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_update:
			checkVersion();
			break;
		}
	}

	private void checkVersion() {
		// Posts with no body and no extra headers, so only the base client's default headers go
		// out; failures are only logged.
		asyncHttpClient.post(AboutDetailActivity.this, Host.GetVersion, null,
				null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							if (!TextUtils.isEmpty(responseString)) {
								JSONObject jsonObject = new JSONObject(
										responseString);
								String rst = jsonObject.optString("rst");
								String data = jsonObject.optString("Data");
								Gson gson = new Gson();
								// Data is decoded before rst is checked, but the decoded object is
								// used only when rst is OK.
								PubVersion pubVersion = gson.fromJson(data,
										new TypeToken<PubVersion>() {}
												.getType());
								// The comparison is case-sensitive, and any other rst, including
								// the empty string optString gives for a missing key, skips the
								// update check.
								if (TextUtils.equals("OK", rst)) {

									UpdateManager manager = new UpdateManager(
											AboutDetailActivity.this,
											pubVersion);
									manager.checkUpdate();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}
}
