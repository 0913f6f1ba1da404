/*
 * Gives every page shared lifecycle plumbing, and most of it happens inside the overridden
 * setContentView rather than onCreate. Calling setContentView binds the header views, configures
 * the HTTP client, lets the subclass fill the header through setHeadView, tints the status bar and
 * builds the loading dialogs. Subclasses must therefore call setContentView after super.onCreate,
 * because the header fields, client headers and dialogs exist only from then on. The back key goes
 * to the subclass's handlerBackKeyDown unless it is turned off. destoryCurrentActivity closes the
 * page through AppManage and cancels its pending requests.
 */
package com.dortavel.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.dortavel.R;
import com.dortavel.app.AppManage;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.utils.StatusBarUtils;
import com.dortavel.view.CustomClipLoading;

/**
 * Base class for every page. It registers the page with AppManage until it is destroyed, sets up the HTTP client and
 * header bar once a layout is set, and routes the back key.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * One client per page, and destoryCurrentActivity cancels everything sent through it.
	 */
	protected AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	protected ProgressDialog progressDialog;
	protected CustomClipLoading customClipLoading;
	protected Dialog dialog;
	protected TextView tv_top_head;
	protected Button bt_top_head;
	/**
	 * True by default, so the back key goes to handlerBackKeyDown unless a subclass calls
	 * setIsHandlerBackKeyDown(false).
	 */
	protected boolean isHandler = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, which holds because
		// subclasses call setContentView only after this super call returns.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManage.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the addActivity call in onCreate.
		AppManage.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	private void initHeadView() {
		tv_top_head = (TextView) findViewById(R.id.tv_top_head);
		bt_top_head = (Button) findViewById(R.id.bt_top_head);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initHeadView();
		// These retry rules are static, so they apply to every AsyncHttpClient in the app, not
		// just to this page's client.
		AsyncHttpClient.allowRetryExceptionClass(java.io.IOException.class);
		AsyncHttpClient.allowRetryExceptionClass(java.net.SocketException.class);
		AsyncHttpClient.allowRetryExceptionClass(java.net.ConnectException.class);
		AsyncHttpClient.blockRetryExceptionClass(java.net.UnknownHostException.class);
		AsyncHttpClient.blockRetryExceptionClass(org.apache.http.conn.ConnectionPoolTimeoutException.class);
		// Both the socket timeout and the connect timeout are 40000 ms, that is 40 seconds.
		asyncHttpClient.setTimeout(40000);
		asyncHttpClient.setConnectTimeout(40000);
		asyncHttpClient.addHeader("Content-Type",
				"application/json; charset=utf-8");
		// The Authorization header is added only if a token is already stored when the layout is
		// set; a token saved later while the page is open is not picked up.
		if (SharedPreferencesUtils.contains(this, "user_token")) {
			asyncHttpClient.addHeader("Authorization", SharedPreferencesUtils
					.getString(this, "user_token"));
		}
		asyncHttpClient.setURLEncodingEnabled(true);
		try {
			// A failing setHeadView is only logged, so the rest of the setup still runs.
			setHeadView(bt_top_head, tv_top_head);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 等待页面不着色状态栏
		ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity of the current task; when that is WaitingActivity, the status bar
		// keeps its default color.
		ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity;
		if (!TextUtils.equals(cn.getClassName(), "com.dortavel.activity.WaitingActivity")) {
			StatusBarUtils.setColor(this,
					getResources().getColor(R.color.top_head_bg));
		}

		// The dialogs exist only after this runs, so the show and close helpers depend on
		// setContentView having been called.
		initDialog();
	}

	private void initDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		customClipLoading = new CustomClipLoading(this);
		dialog = new Dialog(this, R.style.myDialogTheme);
		dialog.setContentView(customClipLoading);
		// The clip animation runs only while the dialog is visible: it starts on show and stops on
		// dismiss.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				customClipLoading.stop();
			}
		});
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			public void onShow(DialogInterface dialog) {
				customClipLoading.show();
			}
		});
	}

	/**
	 * @param isHandler
	 *            是否由基类处理返回按键
	 */
	protected void setIsHandlerBackKeyDown(boolean isHandler) {
		this.isHandler = isHandler;
	}

	/**
	 * 返回按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the default finish does not also run; other
		// keys, and the case where handling is turned off, fall through to the framework.
		if (isHandler && (keyCode == KeyEvent.KEYCODE_BACK)) {
			handlerBackKeyDown();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 页面跳转
	 * 
	 * @param context
	 *            上下文环境
	 * @param toClass
	 *            需要跳转到的Activity
	 */
	protected void jumpToActitiy(Context context, Class<?> toClass) {
		try {
			Intent intent = new Intent(context, toClass);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_right_out);
		} catch (Exception ex) {
			ex.printStackTrace();
			// The exception is logged and then rethrown, so callers still see the failure.
			throw ex;
		}
	}

	// 页面不带参数跳转
	protected void jumpToActitiy(Class<?> toClass) {
		Intent intent = new Intent(this, toClass);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_right_out);
	}

	// 页面带参数跳转
	protected void jumpToActitiy(Intent intent) {
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_right_out);
	}

	// 界面带参数跳转及返回值
	protected void jumpToActitiy(Intent intent, int requestCode) {
		// Unlike the other navigation helpers, this one plays no slide transition.
		this.startActivityForResult(intent, requestCode);
	}

	protected void jumpToActitiyForResult(Intent intent, int requestCode) {
		this.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_right_out);
	}

	protected void jumpToActitiyForResult(Class<?> toClass, int requestCode) {
		Intent intent = new Intent(this, toClass);
		this.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_right_out);
	}

	protected void destoryCurrentActivity() {
		this.closeProgressDialog();
		AppManage.getAppManager().finishActivity(this);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_right_out);
		// Passing true asks the client to interrupt requests that are already running, not only
		// queued ones.
		asyncHttpClient.cancelAllRequests(true);
	}
	
	protected void showProgressDialog(){
		progressDialog.setMessage("加载中……");
		if (progressDialog!=null&&!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}


	protected void showProgressDialog(String msg){
		progressDialog.setMessage(msg);
		if (progressDialog!=null&&!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void closeProgressDialog(){
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	protected void showDialog(){
		if(dialog!=null&&!dialog.isShowing()){
			dialog.show();
		}
	}
	
	protected void closeDialog(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	// 返回按键处理方法
	protected abstract void handlerBackKeyDown();

	// 设置顶部标题栏
	protected abstract void setHeadView(Button top_button, TextView top_text)
			throws Exception;
}
