/*
 * Shows a fixed income screen built from its layout, with a title bar whose back button, like the
 * back key, calls destoryCurrentActivity; it loads no data of its own.
 */
package com.dortavel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavel.R;

/**
 * 我的收入
 */
public class MyInComeCustomerActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myincomecustomer);
	}
	
	@Override
	protected void setHeadView(Button top_button, TextView top_text) throws Exception
	{
		top_text.setText("我的收入");
		top_button.setBackgroundResource(R.mipmap.back);
		top_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				destoryCurrentActivity();
			}
		});
	}
	/**
	 * The back key has the same effect as the title bar's back button.
	 */
	@Override
	protected void handlerBackKeyDown()
	{
		destoryCurrentActivity();
	}
}
