/*
 * Shows the installed app version on the about page and opens the version-details or contact page
 * from its two entries. The header back button and the back key both close the page.
 */
package com.dortavel.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavel.R;

public class AboutActivity extends BaseActivity {
	private TextView txt_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		txt_version = (TextView) findViewById(R.id.txt_version);

		try {

			// Flag 0 asks for no extra package data, since only versionName is read; if the lookup
			// fails, the text is left unset.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(),
					0);
			txt_version.setText(pi.versionName + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes taps by view id, and ids other than the two entries are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_detail_enter://版本介绍
			jumpToActitiy(this, AboutDetailActivity.class);
			break;
		case R.id.about_contact_enter://联系我们
			jumpToActitiy(this, AboutContact.class);
			break;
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
		top_text.setText("关于小车");
	}

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}
}
