/*
 * Shows the law and privacy texts, taken from HTML string resources, in one scroll view, with two
 * tab-like buttons that scroll to each section. A pre-draw listener records each text's top offset
 * once. A click scrolls to that offset and moves the highlight to the pressed button. White text
 * marks the highlighted button, and changeStyle flips both buttons together. The header button and
 * the back key both close the screen.
 */
package com.dortavel.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortavel.R;

public class LawActivity extends BaseActivity{

	private Button btn_law,btn_privacy;
	private ScrollView scrollView;
	private LinearLayout linear_content;
	private TextView txt_law,txt_privacy;
	/**
	 * Keeps the offsets from being recorded again on later pre-draw passes.
	 */
	private boolean hasMeasure=false;
	/**
	 * Index 0 holds the law text's top and index 1 the privacy text's top. Both stay 0 until the
	 * first pre-draw.
	 */
	private int[] pointYs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law);
		initView();
	}

	private void initView() {
		
		btn_law = (Button) findViewById(R.id.btn_law);
		btn_privacy = (Button) findViewById(R.id.btn_pravicy);
		scrollView = (ScrollView) findViewById(R.id.scroll);
		linear_content = (LinearLayout) findViewById(R.id.linear_content);
		txt_law = (TextView) findViewById(R.id.law);
		txt_law.setText(Html.fromHtml(getString(R.string.law)));
		txt_privacy = (TextView) findViewById(R.id.privacy);
		txt_privacy.setText(Html.fromHtml(getString(R.string.privacy)));
		pointYs=new int[3];
		
		// The law button starts highlighted, which matches the scroll position at the top.
		btn_law.setTextColor(getResources().getColor(R.color.white));
		btn_law.setBackground(getResources().getDrawable(R.drawable.btn_app_blue));
		btn_privacy.setTextColor(getResources().getColor(R.color.gray));
		btn_privacy.setBackground(getResources().getDrawable(R.drawable.gray_button_style));
		
		// 记录两段条款的位置，供按钮点击时滚动
		ViewTreeObserver observer = txt_law.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// getTop is measured against the view's parent. That value is used directly as the
				// scroll target.
				if (!hasMeasure) {
					txt_law.getMeasuredHeight();
					pointYs[0]=txt_law.getTop();
					pointYs[1]=txt_privacy.getTop();
					hasMeasure = true;
				}
				// Returning true lets the current frame draw.
				return true;
			}
		});
	}
	
	/**
	 * Flips both buttons at once, using white text colour as the sign of the highlighted one. The
	 * click handler calls it only when the pressed button is not the highlighted one.
	 */
	private void changeStyle() {
		if(getResources().getColor(R.color.white)==btn_law.getCurrentTextColor()){
			btn_law.setTextColor(getResources().getColor(R.color.gray));
			btn_law.setBackground(getResources().getDrawable(R.drawable.gray_button_style));
		}else{
			btn_law.setTextColor(getResources().getColor(R.color.white));
			btn_law.setBackground(getResources().getDrawable(R.drawable.btn_app_blue));
		}
		if(getResources().getColor(R.color.white)==btn_privacy.getCurrentTextColor()){
			btn_privacy.setTextColor(getResources().getColor(R.color.gray));
			btn_privacy.setBackground(getResources().getDrawable(R.drawable.gray_button_style));
		}else{
			btn_privacy.setTextColor(getResources().getColor(R.color.white));
			btn_privacy.setBackground(getResources().getDrawable(R.drawable.btn_app_blue));
		}
	}
	
	private void changePrivacyStyle(){
		if(btn_privacy.getBackground()==getResources().getDrawable(R.drawable.gray_button_style)){
			btn_privacy.setTextColor(getResources().getColor(R.color.white));
			btn_privacy.setBackgroundResource(R.drawable.btn_app_blue);
		}else{
			btn_privacy.setTextColor(getResources().getColor(R.color.gray));
			btn_privacy.setBackgroundResource(R.drawable.gray_button_style);
		}
		
	}
	
	
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_law:
			// Flips only when law is not already highlighted, so repeated taps do not toggle the
			// highlight off.
			if (getResources().getColor(R.color.white) != btn_law.getCurrentTextColor()) {
				changeStyle();
			}
			// A tap before the first pre-draw scrolls to 0, because the offsets are still unset.
			scrollView.smoothScrollTo(0, pointYs[0]);
			break;
		case R.id.btn_pravicy:

			// Same guard for the privacy button. Because changeStyle flips both buttons, the law
			// button is dimmed at the same time.
			if (getResources().getColor(R.color.white) != btn_privacy.getCurrentTextColor()) {
				changeStyle();
			}
			scrollView.smoothScrollTo(0, pointYs[1]);
			break;
		}
	}
	
	
	/** 重写设置头部导航标题 */
	@Override
	protected void setHeadView(Button top_button, TextView top_text) throws Exception {
		top_text.setText("法律条款");
		top_button.setBackgroundResource(R.mipmap.back);
		top_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen directly, with no confirmation.
				destoryCurrentActivity();
			}
		});
		
	}

	@Override
	protected void handlerBackKeyDown() {
		// The back key behaves the same as the header button.
		destoryCurrentActivity();
	}
	
	
	
}
