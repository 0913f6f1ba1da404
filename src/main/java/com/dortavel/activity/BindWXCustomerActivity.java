/*
 * Shows a static WeChat-account page from its layout, with the same title as the binding page but
 * no server calls. The header back button and the back key both close it through the base class.
 */
package com.dortavel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavel.R;

public class BindWXCustomerActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindwxcustomer);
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

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}
}
