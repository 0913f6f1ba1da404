/*
 * Displays the static contact page from its layout. Its only behavior is the header title and back
 * button, which, like the back key, close the page through the base class.
 */
package com.dortavel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavel.R;

public class AboutContact extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutcontact);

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
		top_text.setText("联系我们");
	}

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}
}
