/*
 * Shows the user's income records in a paged pull-to-refresh list with summary totals, and runs a
 * withdrawal to a WeChat account. getIncomeList posts the customer id and page index. It rebuilds
 * the list on a pull-down and appends on a pull-up, and a pull-down also fills the header amounts,
 * including the balance text that the withdrawal later reads back. The withdraw button calls
 * checkOpenId; on success that calls checkPassword, which opens the amount dialog from
 * popUpWindow, which calls pay, each step starting from the previous server reply. A failed
 * open-id check offers WeChat authorization, and a failed password check offers the
 * password-setting screen.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.CheckOpenIdModel;
import com.dortavel.bean.IncomeResult;
import com.dortavel.bean.ListIncomeModel;
import com.dortavel.bean.PayModel;
import com.dortavel.bean.TransferPassWordModel;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收入
 */
public class MyInComeActivity extends BaseActivity{
	/**
	 * Last page successfully loaded, starting at 1. It only advances inside getIncomeList after a
	 * non-empty page arrives, so an empty or failed pull-up asks for the same next page again.
	 */
	private int CurrentPageIndex = 1;
	/**
	 * Direction flags for getIncomeList: PULLDOWN replaces the list and refreshes the header
	 * totals, and PULLUP appends.
	 */
	private final int PULLDOWN = 0;
	private final int PULLUP = 1;
	private TextView txt_totalmoney,txt_cashmoney,txt_onlinemoney,txt_transferedmoney,txt_balancemoney,txt_platformaward;
	private PullToRefreshListView pull_refresh_list;
	private MyIncomeAdapter myIncomeAdapter;
	/**
	 * Backing list shared by reference with myIncomeAdapter; it stays null until the first
	 * successful load.
	 */
	private List<IncomeResult> incomelist = null;
	private Button btn_getmoney;
	/**
	 * WeChat API handle, registered with the app id in onCreate and used by bindWX.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this,null);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myincome);
		initView();
		// Loads page 1 as a pull-down so that the header totals, including the balance, get
		// filled.
		getIncomeList(CurrentPageIndex,PULLDOWN);
		msgApi.registerApp("YOUR_WECHAT_APP_ID"); // 将该app注册到微信
		btn_getmoney = (Button)findViewById(R.id.btn_getmoney);
		btn_getmoney.setClickable(true);
	}
	
	/**
	 * Dispatched by view id; only the withdraw button is handled.
	 */
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.btn_getmoney:
			btn_getmoney.setClickable(false);
			// Only starts an asynchronous request, so the rest of the withdrawal continues in its
			// callbacks.
			checkOpenId();
			btn_getmoney.setClickable(true);
			break;

		default:
			break;
		}
	}
	
	//获取控件
	private TextView txt_income_time,txt_income_price,txt_income_paymodel,txt_income_telephone;
	
	@Override
	protected void onResume() {
		// Makes the withdraw button clickable again whenever the screen returns to the foreground,
		// for example after the password screen or WeChat authorization.
		btn_getmoney = (Button)findViewById(R.id.btn_getmoney);
		btn_getmoney.setClickable(true);
		super.onResume();
	}
	
	/**
	 * Sends the withdrawal: the model, with the customer id from shared preferences, is serialized
	 * by Gson into a UTF-8 JSON body and posted to the transfer endpoint.
	 */
	private void pay(String openId,String amount,String password)
	{
		PayModel model = new PayModel();
		model.setOpenId(openId);
		model.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
        model.setTotalFee(amount);
        model.setTransferPassWord(password);
		StringEntity entity = null;
		Gson gson = new Gson();
		try {
			entity = new StringEntity(gson.toJson(model),"utf-8");
			asyncHttpClient.post(MyInComeActivity.this, Host.WeChatTransfers, entity, null, new TextHttpResponseHandler("utf-8") {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject body = new JSONObject(response);
							// On OK it plays the default notification sound and shows a
							// confirmation; only the rst values OK and Error produce any feedback.
							if (TextUtils.equals("OK", body.optString("rst"))) {
								Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
									ringtone.play();
								new AlertDialog.Builder(MyInComeActivity.this).setTitle("小车跑跑").setMessage("已成功提现到您的微信账号，请到”微信-我-钱包-零钱“查看并进一步操作！")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Reloading page 1 as a pull-down rebuilds the list and
										// recomputes the balance, so the next withdrawal reads the
										// reduced amount.
										CurrentPageIndex = 1;
										getIncomeList(CurrentPageIndex,PULLDOWN);
										
									}
								}).show();
								
							}else if (TextUtils.equals("Error", body.optString("rst"))) {
								// An Error reply shows the server's msg text as the dialog
								// message.
								new AlertDialog.Builder(MyInComeActivity.this).setTitle("小车跑跑").setMessage(body.optString("msg")).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										
									}
								}).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					throwable.printStackTrace();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks the WeChat app for user-info authorization. No reply to this request is handled in this
	 * class, so the user taps withdraw again, and checkOpenId must succeed before withdrawal goes
	 * on.
	 */
	private void bindWX()
	{
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		msgApi.sendReq(req);
	}
	
	/**
	 * Transfer password, set from the server reply in checkPassword or from the password screen's
	 * result in onActivityResult.
	 */
	private String password = "";
	/**
	 * Builds the amount dialog for an already checked balance and open id.
	 */
	private void popUpWindow(final double checkedValueDouble,final String openId)
	{
		View view = LayoutInflater.from(MyInComeActivity.this).inflate(R.layout.alert_pay, null);
		TextView txt_money = (TextView)view.findViewById(R.id.txt_money);
		String temp_txt_moneyString = "可提现余额 "+checkedValueDouble+"元";
		SpannableStringBuilder style = new SpannableStringBuilder(temp_txt_moneyString);
		// The colored span runs from index 5 to just before the last character: for 可提现余额 70.0元
		// (length 11) it covers [5,10), that is the space and 70.0, leaving 元 uncolored.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yello)),5,temp_txt_moneyString.length() -1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_money.setText(style);
		final EditText edit_money = (EditText)view.findViewById(R.id.edit_money);
		final EditText edit_money_password = (EditText)view.findViewById(R.id.edit_money_password);
		EditText edit_setnewpassword = new EditText(MyInComeActivity.this);
		edit_setnewpassword.setFocusable(true);
		final AlertDialog.Builder builder = new AlertDialog.Builder(MyInComeActivity.this);
		builder.setTitle("小车跑跑");
		builder.setView(view);
		builder.setCancelable(false); 
		// A null listener here, replaced after show(), keeps the dialog open when input is
		// rejected. getButton only returns the button once the dialog is shown, so this order is
		// required.
		builder.setPositiveButton("确定", null); 
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog noticeDialog = builder.create();
		noticeDialog.show();
		noticeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String valueString = edit_money.getText().toString();
						// Empty text and a lone dot are ignored, and the dialog stays open.
						if (!TextUtils.isEmpty(valueString) && !TextUtils.equals(valueString, ".")) {
							double inputvalue = Double.parseDouble(valueString);
							// Amounts above the balance, or zero and below, are rejected silently:
							// with a balance of 70.0, 80 and 0 are rejected and 70 is accepted.
							if (checkedValueDouble < inputvalue || inputvalue <= 0) {
								return;
							}
							// The amount is sent as String.valueOf of the parsed double, so an
							// input of 5 goes out as 5.0, together with the password typed in the
							// dialog.
							MyInComeActivity.this.pay(openId,String.valueOf(inputvalue),edit_money_password.getText().toString());
							noticeDialog.dismiss();  
						}
					}
				}
				); 
		
	}
	
	/**
	 * First withdrawal step: asks the server whether this customer id has an open id.
	 */
	private void checkOpenId()
	{
		CheckOpenIdModel model = new CheckOpenIdModel();
		model.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));  
		StringEntity entity = null;
		Gson gson = new Gson();
		try {
			entity = new StringEntity(gson.toJson(model),"utf-8");
			asyncHttpClient.post(MyInComeActivity.this, Host.CheckOpenId, entity, null, new TextHttpResponseHandler("utf-8") {
				
				@SuppressLint("NewApi")
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject body = new JSONObject(response);
							if (TextUtils.equals("OK", body.optString("rst"))) {
								JSONObject Data = new JSONObject(body.optString("Data")); 
								String openId = Data.optString("OpenId");
								// The balance is taken from the header text written by
								// getIncomeList, with the currency sign and unit stripped: ¥70.0元
								// becomes 70.0, and an empty text counts as 0.
								String txt_moneyString = txt_balancemoney.getText().toString().replace("¥", "").replace("元", "");
								double checkedValueDouble =  TextUtils.isEmpty(txt_moneyString) ? 0 : Double.parseDouble(txt_moneyString);
								// A zero or negative balance stops here with a toast; otherwise
								// the password check follows.
								if (checkedValueDouble <= 0) {
									MyToast.show("余额不足！");
								}else {
									checkPassword(checkedValueDouble,openId);
								}
							}else {
								// Any rst other than OK counts as no open id and offers
								// authorization through bindWX.
								AlertDialog.Builder  builder = new AlertDialog.Builder(MyInComeActivity.this);
								builder.setTitle("小车跑跑");
								builder.setMessage("提现需获取微信权限，是否取得微信授权？");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										MyInComeActivity.this.bindWX();
									}
								});
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
								Dialog noticeDialog = builder.create();
								noticeDialog.setCancelable(false);
								noticeDialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					throwable.printStackTrace();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Second step: fetches the customer's transfer password. OK stores it and opens the amount
	 * dialog; any other reply offers to open the password-setting screen.
	 */
	private void checkPassword(final double checkedValueDouble,final String openId)
	{
		TransferPassWordModel model = new TransferPassWordModel();
		model.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
		StringEntity entity = null;
		Gson gson = new Gson();
		try {
			entity = new StringEntity(gson.toJson(model), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		asyncHttpClient.post(MyInComeActivity.this, Host.CheckTransferPassWord, entity, null, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				throwable.printStackTrace();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					try {
						JSONObject body = new JSONObject(responseString);
						if (TextUtils.equals(body.optString("rst"), "OK")) {
							JSONObject passObj = new JSONObject(body.optString("Data"));
							password = passObj.optString("TransferPassWord");
							popUpWindow(checkedValueDouble,openId);
						}else {
							
							AlertDialog.Builder  builder = new AlertDialog.Builder(MyInComeActivity.this);
							builder.setTitle("小车跑跑");
							builder.setMessage("提现需设置提现密码，是否设置？");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent();
									// Started with request code 1 and the extra from=1;
									// onActivityResult takes the password that the screen returns.
									intent.setClass(MyInComeActivity.this, PressentPasswordActivity.class);
									intent.putExtra("from",1);
									startActivityForResult(intent, 1,null);
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
							Dialog noticeDialog = builder.create();
							noticeDialog.setCancelable(false);
							noticeDialog.show();
						
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}
		});
	}
	
	/**
	 * 初始化所有的控件
	 */
	private void initView() 
	{
		txt_totalmoney = (TextView)findViewById(R.id.txt_totalmoney);
		txt_cashmoney = (TextView)findViewById(R.id.txt_cashmoney);
		txt_onlinemoney = (TextView)findViewById(R.id.txt_onlinemoney);
		txt_transferedmoney = (TextView)findViewById(R.id.txt_transferedmoney);
		txt_balancemoney = (TextView)findViewById(R.id.txt_balancemoney);
		txt_platformaward = (TextView)findViewById(R.id.txt_platformaward);
		pull_refresh_list = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// A pull-down resets to page 1. A pull-up requests the page after the last loaded one, and
		// CurrentPageIndex stays unchanged until that page arrives.
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() { 
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				CurrentPageIndex =1;
				getIncomeList(CurrentPageIndex,PULLDOWN);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getIncomeList(CurrentPageIndex + 1,PULLUP);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Only result code 1 with data updates the password; the request code is not checked.
			if (resultCode == 1) {
				if (data != null) {
					password = data.getStringExtra("password");
				}
			}
	}
	
	/**
	 * Loads one page of income records for the stored customer id, updates the list and, on a
	 * pull-down, the header totals.
	 */
	private void getIncomeList(final int pageIndex,final int pullDirection)
	{
		CustomProgressDialog.showProgressDialog(this, "加载中……");
		ListIncomeModel model = new ListIncomeModel();
		model.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
		model.setPageIndex(pageIndex);
		StringEntity entity = null;
		Gson gson = new Gson();
		try 
		{
			entity = new StringEntity(gson.toJson(model),"utf-8");
		} catch (Exception e) 
		{
		}
		asyncHttpClient.post(this, Host.ListIncome, entity,"", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, String response) {
				// The progress dialog and the refresh indicator are closed before parsing, so they
				// end even if parsing throws.
				CustomProgressDialog.closeProgressDialog();
				pull_refresh_list.onRefreshComplete();
				try {
					JSONObject jsonObject = new JSONObject(response);
					String rst = jsonObject.optString("rst");
					String Data = jsonObject.optString("Data");
					String msg = jsonObject.optString("msg");
					if (TextUtils.equals(rst, "OK"))
					{
						// A pull-down, or the first load, replaces both list and adapter, so older
						// pages are dropped.
						if (incomelist == null || pullDirection == PULLDOWN) {
							incomelist = new ArrayList<IncomeResult>();
							myIncomeAdapter = new MyIncomeAdapter(MyInComeActivity.this, incomelist);
							pull_refresh_list.setAdapter(myIncomeAdapter);
						}
						// An empty page arrives as the text [] and is skipped, so CurrentPageIndex
						// stays unchanged.
						if (!TextUtils.equals(Data, "[]")) {
							JSONObject incomeData = new JSONObject(Data);
							List<IncomeResult> pageIncomes = new Gson().fromJson(incomeData.optString("Income"),new TypeToken<List<IncomeResult>>(){}.getType());
							incomelist.addAll(pageIncomes);						
							CurrentPageIndex = pageIndex;
							myIncomeAdapter.notifyDataSetChanged();
							if (pullDirection == PULLDOWN) {
								//显示头部
								double totalMoney = incomeData.optDouble("TotalIncome");
								double onLineMoney = incomeData.optDouble("OnlineMoney");
								double playformAward = incomeData.optDouble("PlatformAward");
								// Cash income is the total minus online money and award, rounded
								// to cents: a total of 150.5 with online 80 and award 20 gives
								// 50.5.
								double cashMoney = Math.round((totalMoney - onLineMoney - playformAward) * 100) /100.0;
								double hasTransferedAmount = incomeData.optDouble("HasTransferedAmount");
								// The withdrawable balance is online money plus award minus the
								// amount already transferred, rounded to cents: 80 + 20 - 30 gives
								// 70.0. checkOpenId later reads this value back from the view.
								double balance = Math.round(((onLineMoney + playformAward)-hasTransferedAmount) * 100) /100.0;
								
								String totalMoneyString = "¥"+totalMoney+"元";
								SpannableString styledText = new SpannableString(totalMoneyString);  
								// The span from 1 to length - 1 styles only the number, leaving
								// the ¥ before it and 元 after it plain.
								styledText.setSpan(new TextAppearanceSpan(MyInComeActivity.this, R.style.fontStyle), 1, totalMoneyString.length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
								txt_totalmoney.setText(styledText);
								
								txt_cashmoney.setText("¥"+cashMoney+"元");
								txt_platformaward.setText("¥"+playformAward+"元");
								txt_onlinemoney.setText("¥"+onLineMoney+"元");
								txt_transferedmoney.setText("¥"+hasTransferedAmount+"元");
								
								String balanceMoneyString = "¥"+balance+"元";
								SpannableString balanceMoneyStyle = new SpannableString(balanceMoneyString);  
								balanceMoneyStyle.setSpan(new TextAppearanceSpan(MyInComeActivity.this, R.style.fontStyle), 1, balanceMoneyString.length() -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
								txt_balancemoney.setText(balanceMoneyStyle);
								
							}
						}
					} else {
							MyToast.show("获取失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] header, String response, Throwable throwable) {
				throwable.printStackTrace();
				MyToast.show(R.string.net_error);
				CustomProgressDialog.closeProgressDialog();
				pull_refresh_list.onRefreshComplete();
			}

		});
	}
	
	/**
	 * 收入记录适配器
	 */
	private class MyIncomeAdapter extends BaseAdapter
	{
		/**
		 * The same list object as incomelist, so records appended there appear after
		 * notifyDataSetChanged.
		 */
		private List<IncomeResult> list = null;
		public Context context;
		private LayoutInflater inflater;
		
		public MyIncomeAdapter(Context context,List<IncomeResult> list)
		{
			this.context  = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled rows reuse the Holder kept in the view tag instead of looking up their
			// views again.
			if(convertView ==null)
			{
				holder = new Holder();
				convertView = inflater.inflate(R.layout.adapter_myincome_list_item, null);
				holder.txt_income_time = (TextView)convertView.findViewById(R.id.txt_income_time);
				holder.txt_income_price =(TextView)convertView.findViewById(R.id.txt_income_price);
				holder.txt_income_paymodel = (TextView)convertView.findViewById(R.id.txt_income_paymodel);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			IncomeResult income = list.get(position);
			// Pay model 4 is a withdrawal and is shown as a negative amount in deep blue; every
			// other model shows a positive amount in yellow.
			if (income.getPayModel() == 4) {
				holder.txt_income_price.setTextColor(getResources().getColor(R.color.deep_blue));
				holder.txt_income_price.setText("-"+String.valueOf(income.getCheckedValue()));
			}else {
				holder.txt_income_price.setTextColor(getResources().getColor(R.color.yello));
				holder.txt_income_price.setText("+"+String.valueOf(income.getCheckedValue()));
			}
			// The T between date and time in the server value is replaced with a space.
			holder.txt_income_time.setText(income.getCreatedDate().replace("T", " "));
			// Models 0 to 6 map to fixed labels; any other value sets no text here, so a recycled
			// row keeps its previous label.
			if (income.getPayModel() == 0) {
				holder.txt_income_paymodel.setText("现金支付");
			}else if (income.getPayModel() == 1) {
				holder.txt_income_paymodel.setText("在线支付");
			}else if (income.getPayModel() == 2) {
				holder.txt_income_paymodel.setText("安全行驶奖励");
			}else if (income.getPayModel() == 3) {
				holder.txt_income_paymodel.setText("接单奖励");
			}else if (income.getPayModel() == 4) {
				holder.txt_income_paymodel.setText("提现");
			}else if (income.getPayModel() == 5) {
				holder.txt_income_paymodel.setText("广播支付");
			}else if (income.getPayModel() == 6) {
				holder.txt_income_paymodel.setText("五星好评奖励");
			}
			
			return convertView;
		}
	}
	
	/**
	 * View holder stored in each row's tag by getView.
	 */
	private class Holder
	{
		public TextView txt_income_time;
		public TextView txt_income_price;
		public TextView txt_income_paymodel;
		public TextView txt_income_telephone;
		
	}

	/**
	 * Sets the title and makes the top button close the screen, the same as the back key below.
	 */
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
	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}
}
