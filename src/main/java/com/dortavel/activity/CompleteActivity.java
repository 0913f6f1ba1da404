/*
 * Shows a finished trip's car, driver, route and fare, and lets the rider add a one-unit reward,
 * choose cash or online payment and give a zero-to-five star rating before settling the order with
 * the backend. In cash mode the pay button posts the settlement at once. In online mode it first
 * checks for the WeChat client and asks the backend through CheckIsMoneyChecked, then posts the
 * settlement. On success it runs GetPrepayIdTask, which builds and posts a signed unified-order
 * XML, parses the reply and hands a signed PayReq to the WeChat SDK. checkedvalue, rating,
 * PayModel, orderId and driverId are shared by every request builder, so initView must fill them
 * first.
 */
package com.dortavel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.CheckedMoneyModel;
import com.dortavel.bean.Evaluation;
import com.dortavel.bean.MyRoute;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MD5;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.utils.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CompleteActivity extends BaseActivity {
	private RadioButton rbtn_standard;
	private CheckBox check_regalar;
	private RadioButton radioButtonOnline;
	private RadioButton radioButtonCash;
	/**
	 * Star rating from 0 (nothing chosen) to 5. Only the star buttons change it; it is sent in the
	 * settlement, the evaluation, the attach field and extData.
	 */
	private int rating = 0;
	private final int Cash = 0;
	private final int Online = 1;
	/**
	 * Holds Cash (0) or Online (1). It starts at the default 0, which matches the cash radio
	 * button checked in initView.
	 */
	private int PayModel;

	PayReq req;
	/**
	 * Shared handle used by genPayReq to send the payment request; isWXAppInstalledAndSupported
	 * builds its own separate handle.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Parsed unified-order reply, stored in GetPrepayIdTask.onPostExecute just before genPayReq
	 * reads its prepay_id.
	 */
	Map<String, String> resultunifiedorder;
	StringBuffer sb;
	private RadioGroup radio_group_stand;
	private RadioGroup radioGroup;

	private String driverId;
	private TextView txt_complete_price;

	/**
	 * Base fare from the price extra, 0 if absent; the shown and cash-settled amount is this plus
	 * 1 while the reward box is checked.
	 */
	private double checkedvalue;
	private String orderId;
	private boolean isReward = false;
	/**
	 * True only when the isRoute extra equals 1; route then holds the MyRoute that finishOrder
	 * hands back to the caller.
	 */
	private boolean isRoute = false;
	private MyRoute route;

	private ImageButton evaluate_evaluate_tv_1;
	private ImageButton evaluate_evaluate_tv_2;
	private ImageButton evaluate_evaluate_tv_3;
	private ImageButton evaluate_evaluate_tv_4;
	private ImageButton evaluate_evaluate_tv_5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra yields -1, which falls into the non-route branch.
			int category = intent.getIntExtra("isRoute", -1);
			if (category == 1) {
				isRoute = true;
				route = (MyRoute) intent.getSerializableExtra("myRoute");
			} else
				isRoute = false;
			driverId = intent.getStringExtra("driverId");
			orderId = intent.getStringExtra("orderId");
			check_regalar = (CheckBox) findViewById(R.id.check_regalar);
			check_regalar.setChecked(false);
			txt_complete_price = (TextView) findViewById(R.id.txt_complete_price);
			((TextView) findViewById(R.id.txt_complete_carno)).setText(intent
					.getStringExtra("carNo"));
			((TextView) findViewById(R.id.txt_complete_drivername))
					.setText(intent.getStringExtra("driverName"));
			((TextView) findViewById(R.id.txt_complete_from)).setText(intent
					.getStringExtra("from"));
			((TextView) findViewById(R.id.txt_complete_to)).setText(intent
					.getStringExtra("to"));
			// Concatenating the double gives labels like "12.5", or "12.0" for a fare of 12;
			// genProductArgs later parses this label back into the charged amount.
			txt_complete_price.setText("" + intent.getDoubleExtra("price", 0d));
			checkedvalue = intent.getDoubleExtra("price", 0d);
		}

		check_regalar
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Example: a fare of 12.5 shows 13.5 while checked and 12.5 again once
						// unchecked; checkedvalue itself never changes.
						if (isChecked) {
							double totalMoney = checkedvalue + 1;
							txt_complete_price.setText("" + totalMoney);
						} else {
							txt_complete_price.setText("" + checkedvalue);
						}
					}
				});

		radioGroup = (RadioGroup) findViewById(R.id.radio_group);

		radioButtonCash = (RadioButton) findViewById(R.id.radioButtonCash);
		radioButtonCash.setChecked(true);
		radioButtonOnline = (RadioButton) findViewById(R.id.radioButtonOnline);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// After switching mode the label is recomputed exactly as the reward
						// checkbox does, so the shown total stays in step with the box.
						if (checkedId == radioButtonCash.getId()) {
							CompleteActivity.this.PayModel = Cash;
						} else if (checkedId == radioButtonOnline.getId()) {
							CompleteActivity.this.PayModel = Online;
						}

						if (check_regalar.isChecked()) {
							double totalMoney = checkedvalue + 1;
							txt_complete_price.setText("" + totalMoney);
						} else {
							txt_complete_price.setText("" + checkedvalue);
						}
					}
				});

		evaluate_evaluate_tv_1 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_1);
		evaluate_evaluate_tv_2 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_2);
		evaluate_evaluate_tv_3 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_3);
		evaluate_evaluate_tv_4 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_4);
		evaluate_evaluate_tv_5 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_5);

		// Tapping star N while rating is not N lights stars 1 to N with the cx image, dims the
		// rest with hx and sets rating to N. Tapping the same star again steps back one: rating 3
		// plus a tap on star 3 gives rating 2 with two lit stars, and star 1 steps back to 0 with
		// all dimmed.
		evaluate_evaluate_tv_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rating != 1) {
					evaluate_evaluate_tv_1
							.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_2.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
					rating = 1;
				} else {
					evaluate_evaluate_tv_1
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_2
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_3
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_4
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_5
							.setImageResource(R.mipmap.hx);
					rating = 0;
				}
			}
		});

		evaluate_evaluate_tv_2 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_2);
		evaluate_evaluate_tv_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rating != 2) {
					evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_2
							.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_3.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
					rating = 2;
				} else {
					evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_2
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_3
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_4
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_5
							.setImageResource(R.mipmap.hx);
					rating = 1;
				}
			}
		});

		evaluate_evaluate_tv_3 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_3);
		evaluate_evaluate_tv_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rating != 3) {
					evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_3
							.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_4.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
					rating = 3;
				} else {
					evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_3
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_4
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_5
							.setImageResource(R.mipmap.hx);
					rating = 2;
				}
			}
		});

		evaluate_evaluate_tv_4 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_4);

		evaluate_evaluate_tv_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rating != 4) {
					evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_4
							.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_5.setImageResource(R.mipmap.hx);
					rating = 4;
				} else {
					evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_4
							.setImageResource(R.mipmap.hx);
					evaluate_evaluate_tv_5
							.setImageResource(R.mipmap.hx);
					rating = 3;
				}
			}
		});

		evaluate_evaluate_tv_5 = (ImageButton) findViewById(R.id.evaluate_evaluate_tv_5);
		evaluate_evaluate_tv_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rating != 5) {
					evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_4.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_5
							.setImageResource(R.mipmap.cx);
					rating = 5;
				} else {
					evaluate_evaluate_tv_1.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_2.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_3.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_4.setImageResource(R.mipmap.cx);
					evaluate_evaluate_tv_5
							.setImageResource(R.mipmap.hx);
					rating = 4;
				}
			}
		});
	}

	/**
	 * Dispatched by view id, and only btn_pay is handled. Cash mode settles at once. Online mode
	 * needs an installed WeChat client that supports the API, then a server-side check; without
	 * the client it only shows a toast.
	 */
	public void onClick(View view) throws UnsupportedEncodingException {
		switch (view.getId()) {
		case R.id.btn_pay:
			if (this.PayModel == Cash) {
				checkMoney();
			} else if (this.PayModel == Online) {
				if (isWXAppInstalledAndSupported())
					CheckIsMoneyChecked();
				else
					MyToast.show("请安装微信客户端");
			}
			break;
		}
	}

	/**
	 * Registers the app id on a fresh handle before querying, so this check does not touch the
	 * shared msgApi field.
	 */
	private boolean isWXAppInstalledAndSupported() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		return msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
	}

	/**
	 * Posts only the order id as JSON to Host.IsMoneyChecked. An rst of OK continues into
	 * checkMoney, and any other rst shows the server's msg. A network failure is only printed as a
	 * stack trace, so the rider sees nothing then.
	 */
	private void CheckIsMoneyChecked() {
		CheckedMoneyModel model = new CheckedMoneyModel();
		model.setOrderId(orderId);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(model), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		asyncHttpClient.post(this, Host.IsMoneyChecked, entity, null,
				new TextHttpResponseHandler("utf-8") {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						throwable.printStackTrace();
					}

					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject json = new JSONObject(responseString);
							if (TextUtils.equals("OK", json.optString("rst"))) {
								checkMoney();
							} else {
								MyToast.show(json.optString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					};
				});
	}

	/**
	 * Builds the settlement from the shared fields. Only cash mode carries a checked value (the
	 * fare, plus 1 if rewarded) and marks the money as checked; online mode leaves the value unset
	 * and unchecked, and the amount then goes through WeChat Pay. An OK reply closes the order and
	 * posts the evaluation in cash mode, or starts GetPrepayIdTask in online mode. Error shows a
	 * toast, and an empty body or any other rst is ignored.
	 */
	private void checkMoney() throws UnsupportedEncodingException {
		CheckedMoneyModel model = new CheckedMoneyModel();
		model.setOrderId(orderId);
		model.setPayModel(PayModel);
		model.setIsReward(check_regalar.isChecked());
		model.setRating(rating);

		if (PayModel == Cash) {
			model.setCheckedValue(check_regalar.isChecked() ? checkedvalue + 1 : checkedvalue);
			model.setIsMoneyChecked(true);
		} else if (PayModel == Online) {
			model.setIsMoneyChecked(false);
		}
		StringEntity entity = new StringEntity(new Gson().toJson(model), "utf-8");
		asyncHttpClient.post(this, Host.CheckedMoney, entity, null,
				new TextHttpResponseHandler("utf-8") {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						throwable.printStackTrace();
					}

					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						if (!TextUtils.isEmpty(responseString))
							try {
								JSONObject json = new JSONObject(responseString);
								if (TextUtils.equals("OK", json.optString("rst"))) {
									if (PayModel == Cash) {
										finishOrder();
										evaluateDriver();
										MyToast.show("完成订单！");
									} else if (PayModel == Online) {
										GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
										getPrepayId.execute();
									}
								} else if (TextUtils.equals("Error",
										json.optString("rst"))) {
									MyToast.show("订单提交失败！");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					};
				});
	}

	/**
	 * For a route trip, marks the MyRoute as paid and evaluated and returns it with RESULT_OK.
	 * Otherwise it returns result code 2 with an intent naming MainActivity and also calls finish.
	 * Both branches end in destoryCurrentActivity.
	 */
	private void finishOrder() {
		if (isRoute) {
			route.setIsMoneyChecked(true);
			route.setHasEvaluated(true);
			Intent intent = new Intent(this, MyRouteActivity.class);
			intent.putExtra("myRoute", route);
			setResult(RESULT_OK, intent);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_right_out);
			destoryCurrentActivity();
		} else {
			Intent intent = new Intent();
			intent.setClass(CompleteActivity.this, MainActivity.class);
			setResult(2, intent);
			this.finish();
			destoryCurrentActivity();
		}
	}

	/**
	 * Posts the customer id stored in shared preferences, plus the driver, order and rating, to
	 * Host.AddEvaluation. A reply whose rst is not OK shows a toast, an empty reply is treated as
	 * success, and a network failure shows the net_error string.
	 */
	private void evaluateDriver() {
		Evaluation evaluation = new Evaluation();
		evaluation.setCustomerId(SharedPreferencesUtils.getString(this,
				"user_customer_id"));
		evaluation.setDriverId(driverId);
		evaluation.setOrderId(orderId);
		evaluation.setRating(rating);
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(evaluation), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		asyncHttpClient.post(this, Host.AddEvaluation, entity, "",
				new TextHttpResponseHandler("utf-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							if (!TextUtils.isEmpty(responseString)) {
								JSONObject json = new JSONObject(responseString);
								if (!TextUtils.equals(json.optString("rst"),
										"OK")) {
									MyToast.show("未完成评价");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						throwable.printStackTrace();
						MyToast.show(R.string.net_error);
					}
				});
	}

	/**
	 * Gives the header a back button that closes the activity and sets the title text.
	 */
	protected void setHeadView(Button top_button, TextView top_text)
			throws Exception {
		top_button.setBackgroundResource(R.mipmap.back);
		top_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				destoryCurrentActivity();
			}
		});
		top_text.setText("完成订单");
	}

	/**
	 * The back key closes the activity the same way as the header button and does not settle the
	 * order.
	 */
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}

	/**
	 * Runs the unified-order call off the main thread: doInBackground builds and posts the XML and
	 * parses the reply, then onPostExecute stores the map and calls genPayReq on the UI thread.
	 * The dialog is dismissed only if one has been set.
	 */
	private class GetPrepayIdTask extends
			AsyncTask<Void, Void, Map<String, String>> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			resultunifiedorder = result;
			// A null map comes from a post that returned no bytes or from a parse exception.
			// Either way a toast is shown and no PayReq is built.
			if (result == null) {
				MyToast.show("支付失败");
				return;
			}
			genPayReq();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {

			String url = String
					.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			// Returns null if building the arguments throws, for example when the price label
			// cannot be parsed.
			String entity = genProductArgs();

			byte[] buf = Util.httpPost(url, entity);
			if (buf == null) {
				return null;
			}

			// new String(byte[]) decodes with the platform default charset.
			String content = new String(buf);
			LogCat.e(content);

			return decodeXml(content);
		}
	}

	/**
	 * Flattens a one-level XML reply into a map from tag name to text. Each start tag except the
	 * root xml is read with nextText, which moves the parser to the matching end tag. For example
	 * <xml><return_code>SUCCESS</return_code><prepay_id>wx1</prepay_id></xml> gives
	 * {return_code=SUCCESS, prepay_id=wx1}. A repeated tag keeps its last value, and any parse
	 * error is logged and returns null.
	 */
	public Map<String, String> decodeXml(String content) {

		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:

					if (!"xml".equals(nodeName)) {
						xml.put(nodeName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}

			return xml;
		} catch (Exception e) {
			LogCat.e(e.toString());
		}
		return null;

	}

	/**
	 * Adds the unified-order parameters in ascending name order, because genPackageSign joins them
	 * in list order and the signing scheme expects the names sorted. The sign is added last and so
	 * is not part of its own input. attach carries the base fare, rating and reward flag as a JSON
	 * string, while total_fee comes from the shown label, which may include the reward.
	 */
	private String genProductArgs() {
		StringBuffer xml = new StringBuffer();

		try {
			String nonceStr = genNonceStr();

			xml.append("</xml>");
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"));
			packageParams
					.add(new BasicNameValuePair(
							"attach",
							"{\"CheckedValue\":\""
									+ checkedvalue
									+ "\",\"Rating\":\""
									+ rating
									+ "\",\"IsReward\":\""
									+ check_regalar.isChecked() + "\"}"));
			packageParams.add(new BasicNameValuePair("body", "weixin"));
			packageParams.add(new BasicNameValuePair("mch_id", "YOUR_WECHAT_MCH_ID"));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url",
					Host.WeChatNotify));
			packageParams.add(new BasicNameValuePair("out_trade_no",
					genOutTradNo()));
			packageParams.add(new BasicNameValuePair("spbill_create_ip",
					"127.0.0.1"));
			// Quotes are stripped before parsing, so a label of 13.5 gives 13.5. A label that is
			// not a number throws, and the method then returns null.
			double price = Double.parseDouble(txt_complete_price.getText()
					.toString().replaceAll("\"", ""));
			// amount in fen
			packageParams.add(new BasicNameValuePair("total_fee", ""
					+ (int) Math.round(price * 100)));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));

			String sign = genPackageSign(packageParams);
			packageParams.add(new BasicNameValuePair("sign", sign));

			return toXml(packageParams);

		} catch (Exception e) {
			LogCat.e("genProductArgs fail, ex = " + e.getMessage());
			return null;
		}

	}

	/**
	 * Takes a random int from 0 to 9999 as decimal text and returns its MD5 digest as the nonce.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Built the same way as the nonce and independent of orderId.
	 */
	private String genOutTradNo() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Joins the parameters as name=value& in list order, then appends key= and the API key and
	 * upper-cases the MD5 digest. For example, [appid=a, body=b] is hashed as appid=a&body=b&key=
	 * followed by the key.
	 */
	private String genPackageSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");

		String packageSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		LogCat.e(packageSign);
		return packageSign;
	}

	/**
	 * Wraps each pair as <name>value</name> inside one xml root with no escaping, so values must
	 * not contain markup characters. The quotes and braces of the attach JSON are allowed as
	 * element text.
	 */
	private String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<" + params.get(i).getName() + ">");
			sb.append((params.get(i).getValue()));
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");

		LogCat.e(sb.toString());
		return sb.toString();
	}

	/**
	 * Builds the client request from the reply's prepay_id, a fresh nonce and a timestamp in
	 * seconds. It signs the six fields under lower-case names in alphabetical order and sends the
	 * request through the shared msgApi. extData carries the order, base fare, reward flag, driver
	 * and rating as JSON alongside the request.
	 */
	private void genPayReq() {
		req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.extData = "{\"category\":1,\"orderId\":\"" + orderId
				+ "\",\"checkedvalue\":" + checkedvalue + ",\"isReward\":"
				+ check_regalar.isChecked() + ",\"driverId\":\"" + driverId
				+ "\",\"rating\":" + rating + "}";
		req.partnerId = "YOUR_WECHAT_MCH_ID";
		req.prepayId = resultunifiedorder.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genAppSign(signParams);
		LogCat.e(signParams.toString());

		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}

	/**
	 * Uses the same name=value&…key= MD5 scheme as genPackageSign, applied to the app-side fields.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");

		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		LogCat.e(appSign);
		return appSign;
	}

	/**
	 * Whole seconds since the epoch; for example, 1700000000500 ms becomes 1700000000.
	 */
	private long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}
}
