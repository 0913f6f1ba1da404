/*
 * Handles broadcasts from the GeTui push SDK: action 10001 carries a payload and action 10002
 * carries the client id. A payload is parsed as JSON, and its PushMessageCategory picks one
 * branch. Depending on the branch, it starts an activity, posts a notification, speaks text
 * through the iFlytek synthesizer, calls a method on an activity held in BaseApp, or shows a
 * system-alert dialog. The HTTP calls share one AsyncHttpClient whose Authorization header is set
 * just before each post. initVoiceCompound must run before any branch that speaks, which is why it
 * is called before parsing.
 */
package com.dortavel.receiver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.activity.CompleteOrderActivity;
import com.dortavel.activity.EmptyActivity;
import com.dortavel.activity.ImmediateOrderActivity;
import com.dortavel.activity.MainActivity;
import com.dortavel.activity.MainInfoActivity;
import com.dortavel.activity.SelectCarActivity;
import com.dortavel.activity.TranslucentActivity;
import com.dortavel.app.BaseApp;
import com.dortavel.bean.CreditRecord;
import com.dortavel.bean.DriverAcceptOrderMessage;
import com.dortavel.bean.Loc;
import com.dortavel.bean.ReceiveBroadcastModel;
import com.dortavel.bean.UpdateClient;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GeTuiReceiver extends BroadcastReceiver {
	/**
	 * Shared by all instances because it is static; every payload that reaches the end of the
	 * 10001 case is appended with a trailing newline and never cleared here.
	 */
	public static StringBuilder payloadData = new StringBuilder();

	/**
	 * One client per receiver instance, reused by updateClientId, receiveBroadcast and
	 * createCreditRecord, so any header added to it stays on later requests.
	 */
	protected AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * The retry allow and block lists are static on AsyncHttpClient, so this configures every
	 * client in the process, not just this one.
	 */
	public GeTuiReceiver() {
		AsyncHttpClient.allowRetryExceptionClass(IOException.class);
		AsyncHttpClient.allowRetryExceptionClass(SocketException.class);
		AsyncHttpClient.allowRetryExceptionClass(ConnectException.class);
		AsyncHttpClient.blockRetryExceptionClass(UnknownHostException.class);
		AsyncHttpClient.blockRetryExceptionClass(ConnectionPoolTimeoutException.class);
		// Connection and response timeouts of 3000 ms each, so a slow server makes the post fail
		// after about three seconds rather than hang.
		asyncHttpClient.setTimeout(3000);
		asyncHttpClient.setConnectTimeout(3000);
		asyncHttpClient.addHeader("Content-Type", "application/json");
		asyncHttpClient.setURLEncodingEnabled(true);
	}

	/**
	 * Passed as the voice_name parameter when the synthesizer is first created.
	 */
	private String voicer = "xiaoyan";

	@Override
	public void onReceive(Context context, Intent intent) {

		// The GeTui SDK puts the event kind in the int extra action; an absent key reads as 0 and
		// falls to the default case.
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

			case 10001:
				// 获取透传数据

				byte[] payload = bundle.getByteArray("payload");

				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");

				// 第三方回执调用接口
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
				// The receipt result is only printed, and payload handling goes on whether it
				// succeeded or not.
				System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

				if (payload != null) {
					// Must come before the category dispatch because several branches call
					// mTts.startSpeaking, which needs the synthesizer created here.
					initVoiceCompound(context);
					// Decodes with the platform default charset, which is UTF-8 on Android.
					String data =  new String(payload);
					LogCat.e("推送数据获取");
					LogCat.e(data);

					try {
						JSONObject payloadJson = new JSONObject(data);
						// optInt returns 0 when the key is missing or not numeric, so such a
						// payload is handled as a new-order notification.
						int category = payloadJson.optInt("PushMessageCategory");

						if(category == 1) {
							//司机已经接单
							DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
							msg.setPushMessageCategory(category);
							msg.setCarNo(payloadJson.optString("CarNo"));
							msg.setDriverId(payloadJson.optString("DriverId"));
							msg.setDriverTelephone(payloadJson.optString("DriverTelephone"));
							msg.setName(payloadJson.optString("Name"));
							String loc = payloadJson.optString("CurrentLoc");
							// If CurrentLoc is missing, optString gives an empty string and this
							// constructor throws JSONException; the catch below absorbs it and
							// MainActivity is not started.
							JSONObject jsonObject = new JSONObject(loc);
							String lat = jsonObject.optString("lat");
							String lon = jsonObject.optString("lon");
							Loc currentLoc = new Loc();
							currentLoc.setLat(lat);
							currentLoc.setLon(lon);
							msg.setCurrentLoc(currentLoc);

							// FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not
							// an activity and cannot start one otherwise.
							Intent in = new Intent(context, MainActivity.class);
							in.putExtra("msg", msg);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(in);
						} else if( category == 3) {
							//用户取消订单
							customerDriverCancelOrder(context, category, payloadJson.optString("CustomerId"), payloadJson.optString("DriverId"), payloadJson.optString("OrderId"));
						} else if( category == 6) {
							//订单已经上车
							DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
							msg.setPushMessageCategory(category);
							msg.setOrderId(payloadJson.optString("OrderId"));

							Intent in = new Intent(context, MainActivity.class);
							in.putExtra("msg", msg);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(in);
						} else if( category == 8) {
							//司机登录,踢掉其他手机的登录状态
							ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
							// Reads only the top task, and the class name of its top activity
							// decides the branch below; the same lookup is repeated in several
							// later branches.
							List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
							ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
							String class_name = cinfo.topActivity.getClassName();
							// Category 8 opens MainActivity unless RegistActivity or
							// TranslucentActivity is on top.
							if (! TextUtils.equals(class_name, "com.dortavel.activity.RegistActivity") && ! TextUtils.equals(class_name, "com.dortavel.activity.TranslucentActivity")) {
								DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
								msg.setPushMessageCategory(category);

								Intent in = new Intent(context, MainActivity.class);
								in.putExtra("msg", msg);
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(in);
							}
						} else if( category == 10) {
							ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
							List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
							ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
							String class_name = cinfo.topActivity.getClassName();
							// Category 10 reaches MainActivity only when it is already on top;
							// otherwise the push is dropped.
							if (TextUtils.equals(class_name, "com.dortavel.activity.MainActivity")) {
								DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
								msg.setPushMessageCategory(category);

								Intent in = new Intent(context, MainActivity.class);
								in.putExtra("msg", msg);
								in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(in);
							}
						} else if (category == 0) {
							//新的订单通知
							if(SharedPreferencesUtils.contains(context, "driver_isbusy")) {
								SharedPreferencesUtils.getBoolean(context, "driver_isbusy");
							}

							// No new-order screen is opened while ImmediateOrderActivity is on
							// top.
							ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
							List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
							ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
							String class_name = cinfo.topActivity.getClassName();
							if (! TextUtils.equals(class_name, "com.dortavel.activity.ImmediateOrderActivity")) {
								// In the background a notification is posted instead of opening
								// the screen directly; the raw payload string is passed in both
								// cases as the extra data.
								if(isBackground(context)) {
									NotificationManager mNotificationManager = (NotificationManager) context
											.getSystemService(Context.NOTIFICATION_SERVICE);
									int icon = R.mipmap.logo;
									CharSequence tickerText = "订单通知";
									long when = System.currentTimeMillis();
									// Uses the old Notification constructor and
									// setLatestEventInfo, which only exist on older API levels.
									Notification notification = new Notification(icon, tickerText, when);
									notification.flags = Notification.FLAG_AUTO_CANCEL;

									CharSequence contentTitle = "我的小车跑跑订单";
									CharSequence contentText = "你好，你有一份订单！";
									Intent intentOrder = new Intent(context, ImmediateOrderActivity.class);
									intentOrder.putExtra("data", data);
									intentOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// The intent of the previous order notification is updated with
									// this order's data.
									PendingIntent contentIntent = PendingIntent.getActivity(context,
											0, intentOrder, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
									notification.setLatestEventInfo(context, contentTitle, contentText,
											contentIntent);
									// Always uses id 0, so a newer order notification replaces the
									// earlier one instead of adding a second.
									mNotificationManager.notify(0, notification);

								} else {
									// In the foreground, ImmediateOrderActivity opens at once with
									// the same data extra.
									Intent intentOrder = new Intent(context, ImmediateOrderActivity.class);
									intentOrder.putExtra("data", data);
									intentOrder.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intentOrder);
								}
							}
						} else if(category == 5 || category == 2 || category == 7) {
							// 5 超时未上汽,  2 乘客已经取消行程,  7 订单已超时
							if(category == 2 || 5 == category) {
								mTts.startSpeaking("乘客已经取消行程", mSynListener);
							}
							if(category == 7) {
								mTts.startSpeaking("订单已超时", mSynListener);
							}
							// Speaking has already started for 2, 5 and 7; only category 2 opens
							// the cancel dialog, and only when MainInfoActivity is not on top.
							if(category == 2) {
								//当前页面
								ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
								List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
								ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
								String class_name = cinfo.topActivity.getClassName();
								if (!TextUtils.equals(class_name, "com.dortavel.activity.MainInfoActivity")) {
									customerDriverCancelOrder(context, category, payloadJson.optString("CustomerId"), payloadJson.optString("DriverId"), payloadJson.optString("OrderId"));
								}
							} else {
								// Categories 5 and 7 reach this branch and open MainInfoActivity
								// with refuseOrder set to the literal refuseOrder, unlike
								// categories 11 and 12, which use 1.
								Intent intentMainInfo = new Intent(context, MainInfoActivity.class);
								intentMainInfo.putExtra("refuseOrder", "refuseOrder");
								intentMainInfo.putExtra("PushMessageCategory", category);
								intentMainInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intentMainInfo);
							}
						} else if(category == 9) {
							//另一个手机登录司机账号,强制下线通知
							ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
							// Same guard as category 8: nothing opens while RegistActivity or
							// TranslucentActivity is on top, so the screen is not stacked twice.
							List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
							ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
							String class_name = cinfo.topActivity.getClassName();
							if (! TextUtils.equals(class_name, "com.dortavel.activity.RegistActivity") && ! TextUtils.equals(class_name, "com.dortavel.activity.TranslucentActivity")) {
								Intent intentRelogin = new Intent();
								intentRelogin.setClass(context, TranslucentActivity.class);
								intentRelogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intentRelogin);
							}
						} else if(category == 11) {
							//订单可退回

							//音频播放
							String messageString = payloadJson.optString("Message");
							mTts.startSpeaking(messageString, mSynListener);
							payloadJson.optBoolean("IsOrderFinished");

							ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
							List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
							ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
							String class_name = cinfo.topActivity.getClassName();
							// The message is spoken whatever is on top; MainInfoActivity opens
							// only if it is not already showing.
							if (! TextUtils.equals(class_name, "com.dortavel.activity.MainInfoActivity")) {
								Intent intent_Main = new Intent();
								intent_Main.setClass(context, MainInfoActivity.class);
								intent_Main.putExtra("refuseOrder", "1");
								intent_Main.putExtra("PushMessageCategory", category);
								intent_Main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent_Main);
							}
						} else if(category == 12) {
							//订单已被抢
							mTts.startSpeaking("订单已被抢", mSynListener);

							// Unlike category 11, this opens MainInfoActivity without checking the
							// top activity.
							Intent intentQiang = new Intent();
							intentQiang.setClass(context, MainInfoActivity.class);
							intentQiang.putExtra("PushMessageCategory", category);
							intentQiang.putExtra("refuseOrder", "1");
							intentQiang.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intentQiang);
						} else if(category == 13) {
							// The broadcast is handled only when a customer id is stored and
							// is_receive_broadcast is true.
							if(SharedPreferencesUtils.contains(context, "user_customer_id")) {
								boolean isRecieve = SharedPreferencesUtils.getBoolean(context, "is_receive_broadcast");
								if(!isRecieve) {
									// Returns from onReceive, so this payload is neither logged
									// below nor appended to payloadData.
									return;
								}
								boolean isPlay = SharedPreferencesUtils.getBoolean(context, "is_play_broadcast");

								String broadcast = payloadJson.optString("Broadcast");
								JSONObject broadcastObject = new JSONObject(broadcast);
								// A broadcast whose sender id equals the stored customer id is
								// skipped entirely, so one's own broadcast is neither reported nor
								// played.
								if(!TextUtils.equals(broadcastObject.optString("BroadcastCustomerId"), SharedPreferencesUtils.getString(context, "user_customer_id"))) {
									receiveBroadcast(context, broadcastObject.optString("Id"), SharedPreferencesUtils.getString(context, "user_customer_id"));
									if(isPlay) {
										// Builds the spoken text as LocationName, then a fixed
										// phrase, then MessageContent; with LocationName A and
										// MessageContent B the result is A, the phrase, then B.
										String message = broadcastObject.optString("LocationName") + "附近有" + broadcastObject.optString("MessageContent");
										mTts.startSpeaking(message, mSynListener);
										ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
										List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
										ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
										String class_name = cinfo.topActivity.getClassName();
										// If BroadcastPlayActivity is already on top, the existing
										// instance is refreshed on the UI thread through BaseApp
										// instead of starting a new one.
										if (TextUtils.equals(class_name, "com.dortavel.activity.BroadcastPlayActivity")) {
											BaseApp.getApp();
											// Relies on BaseApp.broadcastPlayActivity being set
											// whenever that activity is on top; runOnUiThread is
											// needed because the call touches views.
											BaseApp.broadcastPlayActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													BaseApp.getApp();
													BaseApp.broadcastPlayActivity.setRefreshCommentCount(false,broadcast);
												}
											});
										} else {
											// EmptyActivity receives the raw broadcast JSON
											// together with isReceived set to true.
											Intent intentPlay = new Intent();
											intentPlay.setClass(context, EmptyActivity.class);
											intentPlay.putExtra("broadcast", broadcast);
											intentPlay.putExtra("isReceived", true);
											intentPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intentPlay);
										}
									}
								}
							}
						} else if(category == 14) {
							ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
							List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
							ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
							String class_name = cinfo.topActivity.getClassName();
							if (TextUtils.equals(class_name, "com.dortavel.activity.SelectCarActivity")) {
								BaseApp.getApp();
								BaseApp.selectCarActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										BaseApp.getApp();
										// Wraps the object in brackets, so a payload such as
										// {"a":1} reaches refreshView as the one-element array
										// [{"a":1}].
										BaseApp.selectCarActivity.refreshView("[" + data + "]");
									}
								});
							} else {
								Intent intentPlay = new Intent();
								intentPlay.setClass(context, SelectCarActivity.class);
								// The extra key PushMessageCategory carries the bracketed payload
								// string here, not the category number.
								intentPlay.putExtra("PushMessageCategory", "[" + data + "]");
								intentPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intentPlay);
							}
						} else if (category == 15) {
							//强制弹起结算页面
							Intent intentCompleteOrderActivity = new Intent(context, CompleteOrderActivity.class);
							intentCompleteOrderActivity.putExtra("CustomerTelephone", payloadJson.optString("CustomerTelephone"));
							intentCompleteOrderActivity.putExtra("Lat", "");
							intentCompleteOrderActivity.putExtra("Lon", "");
							// Lat and Lon are sent as empty strings and Wait as 0; only
							// CustomerTelephone comes from the payload.
							intentCompleteOrderActivity.putExtra("Wait", 0);
							intentCompleteOrderActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intentCompleteOrderActivity);
						} else if(category == 16) {
							// Requires BaseApp.selectCarActivity to be non-null, since no
							// top-activity check is made; an exception here is caught below.
							BaseApp.getApp();
							BaseApp.selectCarActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									BaseApp.getApp();
									BaseApp.selectCarActivity.removeView(payloadJson.optString("DriverId"));
								}
							});
						} else if(category == 17) {
							DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
							BaseApp.getApp();
							// Hands closeActivity a fresh message whose fields are all unset.
							BaseApp.selectCarActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									BaseApp.getApp();
									BaseApp.selectCarActivity.closeActivity(msg);
								}
							});
						} else if (category == 18) {
							//音频播放
							String messageString = payloadJson.optString("Message");
							mTts.startSpeaking(messageString, mSynListener);
						}

					} catch (Exception e) {
						// Any parse or runtime error ends the current branch only; execution
						// continues to the logging and append below.
						e.printStackTrace();
					}

					Log.d("GetuiSdkDemo", "receiver payload : " + data);
					// Reached for every payload except those that return early in category 13,
					// including ones whose parsing failed.
					payloadData.append(data);
					payloadData.append("\n");

				}
				break;

			case 10002:
				// 获取ClientID(CID)

				String cid = bundle.getString("clientid");
				// A null or empty client id is ignored, so the stored value and the server are
				// left unchanged.
				if (cid != null && !cid.equals("")) {
					SharedPreferencesUtils.putString(context, "client_id", cid);
					// Stores the id first so it stays on the device even if the upload below
					// fails.
					updateClientId(context, cid);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 检测程序是否在后台运行
	 */
	public static boolean isBackground(Context context) {
		// Compares the importance of this app's own process; returns true only for
		// IMPORTANCE_BACKGROUND, so other non-foreground levels count as foreground.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// Matches the process whose name equals the package name, which is the app's default
		// process.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(BaseApp.getApp().getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					LogCat.e("后台" + appProcess.processName);
					return true;
				} else {
					LogCat.e("前台" + appProcess.processName);
					return false;
				}
			}
		}
		// Reached when no process entry matches, which is treated as foreground.
		return false;
	}

	private void updateClientId(final Context context, String cid) {
		UpdateClient updateClient = new UpdateClient();
		// Sends the stored customer id with the new client id in one JSON body built from
		// UpdateClient.
		updateClient.CustomerId = SharedPreferencesUtils.getString(context, "user_customer_id");
		updateClient.ClientId = cid;
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(updateClient), "utf-8");
		} catch (UnsupportedEncodingException e) {

		}
		// Unlike the other two posts, this sets the header without first checking that a token is
		// stored.
		asyncHttpClient.addHeader("Authorization", SharedPreferencesUtils.getString(context, "user_token"));
		// The empty content type leaves the client-wide Content-Type header set in the constructor
		// in charge.
		asyncHttpClient.post(context, Host.UpdateClientId, entity, "", new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LogCat.e("upload clientid succeed--receiver " + responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				e.printStackTrace();
			}
		});
	}


	//上报已收到的广播
	private void receiveBroadcast(Context context, String broadcastId, String customerId) {
		// Tells the server that this customer received the broadcast with the given id; the
		// response is only logged.
		ReceiveBroadcastModel model = new ReceiveBroadcastModel();
		model.setBroadcastId(broadcastId);
		model.setCustomerId(customerId);

		// The token header is added only when stored, and it stays on the shared client for later
		// calls.
		if (SharedPreferencesUtils.contains(context, "user_token"))
			asyncHttpClient.addHeader("Authorization", SharedPreferencesUtils.getString(context, "user_token"));

		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(model), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// A null content type defers to the client-wide application/json header; failures are only
		// printed.
		asyncHttpClient.post(
				context,
				Host.BroadcastsReceiveAdd,
				entity,
				null,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {

						LogCat.e(responseString);
					}
				}
		);
	}


	/**
	 * Posts a credit record for the order, with comment taken from the dialog choice.
	 */
	private void createCreditRecord(Context context, String customerId, String driverId, String orderId, int comment) {
		CreditRecord creditRecord = new CreditRecord();
		creditRecord.setCustomerId(customerId);
		creditRecord.setDriverId(driverId);
		creditRecord.setOrderId(orderId);
		// RegretFrom is always 1 for records created here.
		creditRecord.setRegretFrom(1);
		creditRecord.setFeedback(comment);

		if (SharedPreferencesUtils.contains(context, "user_token"))
			asyncHttpClient.addHeader("Authorization", SharedPreferencesUtils.getString(context, "user_token"));

		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(creditRecord), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		asyncHttpClient.post(
				context,
				Host.AddCreditRecord,
				entity,
				null,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						throwable.printStackTrace();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {

						LogCat.e(responseString);
					}
				}
		);
	}

	/**
	 * Shows a blocking dialog from the receiver, and on confirm records the chosen feedback and
	 * opens MainActivity with the category.
	 */
	private void customerDriverCancelOrder(final Context context, final int category, final String customerId, final String driverId, final String orderId) {
		// A receiver context has no activity window, so the dialog is turned into a system alert
		// window, which requires the overlay permission.
		final Dialog noticeDialog = new AlertDialog.Builder(context).create();
		noticeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// The content is set after show because AlertDialog builds its own layout when first
		// shown, and that layout would replace an earlier setContentView.
		noticeDialog.show();
		noticeDialog.setCancelable(false);
		Window window = noticeDialog.getWindow();
		// Not cancelable, so the only way to close it is the confirm button.
		window.setContentView(R.layout.dialog_usercancelorder);
		Button sure = (Button) window.findViewById(R.id.btn_sure);
		final RadioGroup radioCancelOrder = (RadioGroup) window.findViewById(R.id.radioCancelOrder);//获取到布局中的RadioGroup组件
		final RadioButton radioDisAgree = (RadioButton) window.findViewById(R.id.radioDisAgree);//获取RadioGroup中不同意退单
		final RadioButton radioNoContact =(RadioButton) window.findViewById(R.id.radioNoContact);//获取RadioGroup中无人接听
		final RadioButton radioAgree =(RadioButton) window.findViewById(R.id.radioAgree);//获取RadioGroup中同意退单

		// A one-element array lets the anonymous listener write the choice; it starts at 0, so
		// confirming with nothing chosen sends the same value as agree.
		final int[] comment = new int[1];
		// RadioButton的监听事件
		radioCancelOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the choice to feedback values: disagree gives 1, agree gives 0, and no
				// contact gives 2.
				if (checkedId == radioDisAgree.getId()) {
					comment[0] = 1;
				}else if (checkedId == radioAgree.getId()) {
					comment[0] = 0;
				}else if (checkedId == radioNoContact.getId()) {
					comment[0] = 2;
				}

			}
		});

		/* 点击事件监听 */
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is posted before the dialog closes and MainActivity opens; the post
				// is asynchronous, so the screen change does not wait for the server.
				createCreditRecord(context, customerId, driverId, orderId, comment[0]);
				noticeDialog.dismiss();
				DriverAcceptOrderMessage msg = new DriverAcceptOrderMessage();
				msg.setPushMessageCategory(category);

				Intent in = new Intent(context, MainActivity.class);
				in.putExtra("msg", msg);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		});

	}

	//语音合成
	private void initVoiceCompound(Context context)
	{
		// Creates the synthesizer only once per receiver instance; later calls keep the earlier
		// settings.
		if(mTts == null) {
			// 初始化合成对象
			mTts = SpeechSynthesizer.createSynthesizer(context, null);

			// 设置参数
			mTts.setParameter("voice_name", voicer);
			// The synthesizer receives speed, volume and the audio path as strings.
			mTts.setParameter("speed", "50");
			mTts.setParameter("volume", "100");
			mTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");
			mTts.setParameter("engine_type", "cloud");
		}
	}

	/**
	 * Stays null until initVoiceCompound runs; every speaking branch relies on the call at the
	 * start of payload handling.
	 */
	private SpeechSynthesizer mTts;
	/**
	 * Every callback is empty, so nothing waits for speech to finish.
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {

		}

		@Override
		public void onSpeakPaused() {

		}

		@Override
		public void onSpeakResumed() {

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		@Override
		public void onCompleted(SpeechError speechError) {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

		}
	};
}
