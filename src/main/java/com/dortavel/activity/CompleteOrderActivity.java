/*
 * Tracks an accepted order on a Baidu map, showing the driver's own live position and the
 * passenger's polled position, and sends the pickup, finish and cancel steps as JSON POSTs.
 * onCreate reads the intent extras, starts 1 s location updates, sets up one reverse geocoder for
 * the driver and one for the passenger, and prepares the speech engine. Each location fix redraws
 * the driver marker, asks for its address and uploads the coordinates through the shared MapResult
 * object. While the activity is started, a background thread wakes every 5 s and posts to the
 * main-thread handler, which calls getCustomerXY to redraw the passenger marker. The order id
 * comes from the AcceptPushMessage object and the driver id from preferences.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.AcceptPushMessage;
import com.dortavel.bean.CancelOrder;
import com.dortavel.bean.CustomerXY;
import com.dortavel.bean.FinishOrder;
import com.dortavel.bean.MapResult;
import com.dortavel.bean.ReceivedCustomerModel;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.DisplayUtil;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 完成订单
 *
 */
public class CompleteOrderActivity extends BaseActivity {

	/**
	 * Created in initVoiceCompound. It speaks only after a successful pickup, and mSynListener
	 * reports the end of playback as a toast.
	 */
	private SpeechSynthesizer mTts;
	private String voicer = "xiaoyan";

	/**
	 * Comes from the "Wait" extra and defaults to 1 when the extra is missing. With 0, the submit
	 * bar is shown once at setup. With 1, every location fix shows the waiting reminder and hides
	 * the bar.
	 */
	private int Wait;
	/**
	 * Stop flag for the polling loop. onStart sets it to false before it starts a thread, and
	 * onStop and onDestroy set it to true.
	 */
	private boolean isThread = false;
	/**
	 * onStart replaces this with a new thread each time it runs, so onStop interrupts only the
	 * newest one.
	 */
	private Thread customerThread;

	/**
	 * 记录是否为第一次定位
	 */
	private boolean isFirstLocation = true;
	/**
	 * The button's label holds the order stage. onClick compares the text to choose pickup or
	 * finish, and receivedCustomer changes the text once the server accepts the pickup.
	 */
	private Button complete_order_bt;
	/**
	 * Its visibility also decides how a cancel works: when it is visible the driver must confirm
	 * in a dialog, and when it is gone cancelTraffic runs at once.
	 */
	private RelativeLayout rl_submit_order;

	// 取消订单
	private TextView complete_order_layout_cancel;
	// 百度Mapapi，提供所有显示地图相关的接口
	private MapView bmapView;
	public BaiduMap baiduMap;
	// 定位客户端
	public LocationClient locationClient;
	// 司机地图接收器
	public LocationListener locationLisnter;
	// 司机地址解析监听
	private DriverGeoCoderListener driverGeoListener;
	// 司机地址解析数据接口
	private GeoCoder geoCoder;
	private String mapResultCustomer;
	/**
	 * Rebuilt on each fix from city, district and street joined with no separator.
	 */
	private String mapResultDriver;
	// 乘客地图接收器
	private CustomerGeoCoderListener customerGeoCoderListener;
	// 乘客地址解析数据接口
	private GeoCoder geoCoderCustomer;

	/**
	 * Stays null until the first fix. showRemind anchors its window here, so it needs a fix before
	 * it is called.
	 */
	private LatLng driverLatLng = null;
	// 自定义图标
	public BitmapDescriptor bitmapDescriptorCustomer;
	/**
	 * Set by initCarType before the first fix can draw the driver marker.
	 */
	public BitmapDescriptor bitmapDescriptorDriver;
	public MarkerOptions markerOptionsCustomer;
	public MarkerOptions markerOptionsDriver;
	/**
	 * Both markers are kept so that each update can remove the old one before it adds a new one,
	 * which leaves one marker per person. onMarkerClick tells the two apart by reference.
	 */
	public Marker markerLationCustomer;
	public Marker markerLationDriver;
	private LatLng customerLatLng;
	private String CustomerTelephone;// 乘客电话
	/**
	 * Built by the first successful poll and reused by every later one. Tapping the passenger
	 * marker replaces it without showing it.
	 */
	private InfoWindow customerInfoWindow;

	/**
	 * Scratch flag for CustomerGeoCoderListener. It is reset for each result.
	 */
	private boolean IsMatch = false;
	private String customerAddressName;
	private String driverAddressName;

	private String Lat, Lon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_order);
		// initView must run first: initBaiduLocation reads Wait, rl_submit_order and bmapView,
		// which initView sets.
		initView();
		initBaiduLocation();

		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		initVoiceCompound();
	}

	/**
	 * 定时获取乘客坐标
	 * 
	 */
	@SuppressLint("HandlerLeak")
	class CustomerThread implements Runnable {

		@Override
		public void run() {
			// onStop sets the flag and interrupts the sleep, which ends this thread at once.
			while (!isThread) {
				try {
					// The loop sleeps before it posts, and the stop flag is checked only between
					// passes. An interrupt during the sleep leaves through the return in the
					// catch.
					Thread.sleep(5 * 1000);
					// Posting through the handler moves getCustomerXY onto the main thread, where
					// it can touch views and the map.
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

	}

	/**
	 * The no-argument Handler is built while the activity object is created, so it binds to that
	 * thread's looper. Only what 0, sent by the poll thread, is handled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getCustomerXY();
				break;
			}
		}
	};

	/**
	 * 初始化语音+
	 */
	private void initVoiceCompound() {
		mTts = SpeechSynthesizer.createSynthesizer(this, null);
		// Keys and values are the speech SDK's string parameters. Speed 50 and volume 100 are
		// given as text, and the engine type asks for cloud synthesis.
		mTts.setParameter("voice_name", voicer);
		mTts.setParameter("speed", "50");
		mTts.setParameter("volume", "100");
		mTts.setParameter("tts_audio_path", "./sdcard/iflytek.pcm");
		mTts.setParameter("engine_type", "cloud");
	}

	/**
	 * 不同车型不同的司机图标
	 * 
	 */
	private void initCarType() {
		// Car types 1, 4 and 3 pick their driver icon. Any other value, including a missing
		// preference, falls back to the car1_x icon, as the nearby cars on the driver home do.
		int cartype = SharedPreferencesUtils.getInt(this, "user_cartype");
		if (1 == cartype) {
			bitmapDescriptorDriver = BitmapDescriptorFactory.fromResource(R.mipmap.car1_x);
		} else if (4 == cartype) {
			bitmapDescriptorDriver = BitmapDescriptorFactory.fromResource(R.mipmap.car2_x);
		} else if (3 == cartype) {
			bitmapDescriptorDriver = BitmapDescriptorFactory.fromResource(R.mipmap.mt_x);
		} else {
			bitmapDescriptorDriver = BitmapDescriptorFactory.fromResource(R.mipmap.car1_x);
		}
	}

	/**
	 * 初始化界面
	 * 
	 */
	private void initView() {
		// May be null when the extra is missing. It is only shown as text in the passenger popups.
		CustomerTelephone = this.getIntent().getStringExtra("CustomerTelephone");
		Wait = this.getIntent().getIntExtra("Wait", 1);

		complete_order_bt = (Button) findViewById(R.id.complete_order_bt);
		rl_submit_order = (RelativeLayout) findViewById(R.id.rl_submit_order);

		bmapView = (MapView) findViewById(R.id.bmapView);

		complete_order_layout_cancel = (TextView) findViewById(R.id.complete_order_layout_cancel);

		// The confirmation dialog appears only while the submit bar is visible. Otherwise the tap
		// cancels straight away.
		complete_order_layout_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rl_submit_order.getVisibility() == View.VISIBLE) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CompleteOrderActivity.this);
					builder.setTitle("小车跑跑");
					builder.setMessage("现在取消订单需要对方确认同意，以免为您带来负面记录，是否继续取消订单?");
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							cancelTraffic();
						}
					});
					builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					Dialog noticeDialog = builder.create();
					noticeDialog.show();
					// With cancelable false, back and outside touches no longer close the dialog,
					// so the driver has to press one of the two buttons.
					noticeDialog.setCancelable(false);
				} else {
					cancelTraffic();
				}
			}
		});

	}

	@Override
	protected void setHeadView(Button top_button, TextView top_text) throws Exception {

	}

	/**
	 * 初始化百度地图控件
	 * 
	 */
	private void initBaiduLocation() {
		// Hidden first so that the Wait check at the end of this method alone decides whether it
		// starts visible.
		rl_submit_order.setVisibility(View.GONE);

		baiduMap = bmapView.getMap();
		// 为了让localizedata更新，需要定位sourcelistener
		locationLisnter = new LocationListener();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		// Fixes zoom 18 before any fix arrives. The first fix then only has to center the map.
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18.0f).build());
		baiduMap.setMapStatus(msu);
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationLisnter); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式:高精度模式
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setIgnoreKillProcess(true); // stop的时候不杀死定位进程
		option.SetIgnoreCacheException(true); // 忽略缓存异常
		option.setOpenGps(true); // 允许GPS
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型：百度经纬度坐标体系bd09ll
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms=1s

		locationClient.setLocOption(option);
		locationClient.start(); // 开始定位

		// 司机
		driverGeoListener = new DriverGeoCoderListener();
		// Two separate GeoCoder instances keep the results apart: each listener gets answers only
		// to its own requests, so driver and passenger names never mix.
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(driverGeoListener);
		// 乘客
		customerGeoCoderListener = new CustomerGeoCoderListener();
		geoCoderCustomer = GeoCoder.newInstance();
		geoCoderCustomer.setOnGetGeoCodeResultListener(customerGeoCoderListener);

		// 不同车型不同图标
		initCarType();
		// 乘客可不同图标
		bitmapDescriptorCustomer = BitmapDescriptorFactory.fromResource(R.mipmap.customer);

		// 隐藏地图的缩放按钮/图标子视图
		View child = bmapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}

		bmapView.showScaleControl(false); // 隐藏比例尺控件
		bmapView.showZoomControls(false); // 隐藏地图+－ 图标

		// Returning true consumes the tap. Returning false leaves taps on other overlays to the
		// map's default handling.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// marker 被点击时回调的方法
			@SuppressLint("ResourceAsColor")
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (marker == markerLationDriver) { // 司机
					LatLng ll = marker.getPosition();
					Point p = baiduMap.getProjection().toScreenLocation(ll);
					// The marker is moved up 60 px in screen space and converted back to map
					// coordinates, so the popup sits above the icon. Example: a marker drawn at
					// (300, 800) anchors the popup at (300, 740), and the -47 y offset lifts it
					// further.
					p.y -= 60;
					LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
					TextView view = new TextView(CompleteOrderActivity.this);
					view.setBackgroundResource(R.mipmap.popup_bg);
					view.setTextColor(getResources().getColor(R.color.black));
					view.setText("当前位置：" + driverAddressName);
					InfoWindow.OnInfoWindowClickListener inOnInfoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							baiduMap.hideInfoWindow();
						}
					};
					// Tapping the popup hides it again.
					InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), llInfo, -47,
							inOnInfoWindowClickListener);
					baiduMap.showInfoWindow(mInfoWindow);
					return true;
				} else if (marker == markerLationCustomer) { // 乘客
					LatLng ll = marker.getPosition();
					Point p = baiduMap.getProjection().toScreenLocation(ll);
					p.y -= 60;
					LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
					TextView view = new TextView(CompleteOrderActivity.this);
					view.setBackgroundResource(R.mipmap.popup_bg);
					view.setTextColor(getResources().getColor(R.color.black));
					view.setText("乘客 \r\n" + CustomerTelephone);
					InfoWindow.OnInfoWindowClickListener inOnInfoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							baiduMap.hideInfoWindow();
						}
					};
					// Unlike the driver branch, this only stores the window. The next successful
					// poll finds it non-null and shows it in its else branch.
					customerInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), llInfo, -47,
							inOnInfoWindowClickListener);
					return true;
				}
				return false;
			}
		});

		// 无需等待时显示提交订单栏
		if (Wait == 0) {
			rl_submit_order.setVisibility(View.VISIBLE);
			hideRemind();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 开启定位
		locationClient.start();
		// The polling thread runs from here until onStop. It sleeps before its first post, so the
		// first passenger poll comes about 5 s after the screen starts.
		isThread = false;
		customerThread = new Thread(new CustomerThread());
		customerThread.start();
	}

	@Override
	protected void onPause() {
		// The map view needs the activity's pause, resume and destroy events forwarded to it.
		bmapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		bmapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Location is stopped here and started again in onStart, so no fixes arrive while the
		// screen is hidden.
		locationClient.stop();
		asyncHttpClient.cancelAllRequests(true);
		// Requests still in flight are cancelled so their callbacks do not touch the map after the
		// activity stops. Setting isThread ends the polling loop; onStart starts a new one.
		isThread = true;
		customerThread.interrupt();
		LogCat.e("onStop");
	}

	@Override
	protected void onDestroy() {
		baiduMap.setMyLocationEnabled(false);
		bmapView.onDestroy(); // 销毁
		isThread = true;
		// LocationListener checks this field for null and drops fixes that arrive after the map is
		// destroyed.
		bmapView = null;
		LogCat.e("onDestroy");
		super.onDestroy();
	}

	/*****************************************************************
	 * ********************乘客地图反向解析类**************************************
	 *****************************************************************/
	public class CustomerGeoCoderListener implements OnGetGeoCoderResultListener {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed or empty lookup returns early, so the previous customerAddressName is kept.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			IsMatch = false;
			if (result.getPoiList() != null && result.getPoiList().size() > 0) {
				for (PoiInfo poiInfo : result.getPoiList()) {
					// The first POI whose address is a prefix of the full address wins. For
					// example, the full address "A B 12" matches a POI with address "A B". A POI
					// with an empty address matches any full address.
					if (result.getAddress().startsWith(poiInfo.address)) {
						IsMatch = true;
						customerAddressName = poiInfo.name;
						break;
					}
				}
			}
			// When no prefix matches, the first POI's name is used. An empty POI list leaves the
			// old name in place.
			if (!IsMatch && result.getPoiList() != null && result.getPoiList().size() > 0) {
				customerAddressName = result.getPoiList().get(0).name;
			}
		}
	}

	/*****************************************************************
	 * ********************司机地图反向解析类**************************************
	 *****************************************************************/
	public class DriverGeoCoderListener implements OnGetGeoCoderResultListener {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			// Unlike the passenger listener, there is no fallback. If no POI matches,
			// driverAddressName keeps its last value, or null, and the popup shows that.
			if (result.getPoiList() != null && result.getPoiList().size() > 0) {
				for (PoiInfo poiInfo : result.getPoiList()) {
					if (result.getAddress().startsWith(poiInfo.address)) {
						driverAddressName = poiInfo.name;
						break;
					}
				}
			}
		}
	}

	/**
	 * Serializes the shared MapResult object, which onReceiveLocation fills just before each call,
	 * so a call uploads the newest fix. With a 1 s scan span this POST runs about once a second.
	 */
	private void getLL() {
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(MapResult.getMapResult()), "utf-8");
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
		}
		// The response is only logged. A failure is only printed, and no retry or message follows.
		asyncHttpClient.post(this, Host.Update_UpdateXY, entity, "", new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogCat.e("经纬度：" + content);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * 地图定位
	 * 
	 */
	public class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null bmapView means onDestroy has run, so the fix is dropped.
			if (location == null || bmapView == null)
				return;
			// Direction is fixed at 100, and the location layer is switched off in
			// initBaiduLocation, so this data is not drawn. The driver appears only as the marker
			// below.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build();

			baiduMap.setMyLocationData(locData);

			// 司机详细地址
			mapResultDriver = location.getCity() + location.getDistrict() + location.getStreet();
			driverLatLng = new LatLng(location.getLatitude(), location.getLongitude());

			if (isFirstLocation) {
				isFirstLocation = false;
				MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18.0f).build());
				baiduMap.setMapStatus(msu);
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(driverLatLng), 500);
			}

			if (driverLatLng != null) {
				// 显示司机位置
				if (markerLationDriver != null) {
					// The old marker is removed first so that one driver marker remains on the
					// map.
					markerLationDriver.remove();
				}
				markerOptionsDriver = new MarkerOptions().icon(bitmapDescriptorDriver).position(driverLatLng); // 图标 位置
				markerLationDriver = (Marker) baiduMap.addOverlay(markerOptionsDriver);

				// 反向解析
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(driverLatLng));

				// 经纬度上传
				MapResult.getMapResult().setId(SharedPreferencesUtils.getString(CompleteOrderActivity.this, "user_driver_id"));
				MapResult.getMapResult().setLat(String.valueOf(location.getLatitude()));
				MapResult.getMapResult().setLon(String.valueOf(location.getLongitude()));
				getLL();

				// Runs on every fix. Zoom returns to 18 and the map pans back to the driver over
				// 500 ms, so manual pans and zooms last about a second.
				baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18.0f).build()));
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(driverLatLng), 500);

				// 等待乘客选择小车
				if (Wait == 1) {
					// Later calls reuse the reminder window built on the first call, which keeps
					// the first text and the first fix's anchor.
					showRemind("请等待乘客选择小车");
					rl_submit_order.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View view) {
		// Dispatches on the view id. Ids other than these two are ignored.
		switch (view.getId()) {
		case R.id.complete_order_layout_bt:
			new AlertDialog.Builder(this).setTitle("订单提醒").setMessage("是否取消你的行程？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming only opens MainInfoActivity. No cancel request is sent to
							// the server.
							jumpToActitiy(CompleteOrderActivity.this, MainInfoActivity.class);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.complete_order_bt:
			// A label matching neither stage text makes the tap do nothing.
			String buttonText = complete_order_bt.getText().toString();
			if (TextUtils.equals(buttonText, "已接到乘客")) {
				receivedCustomer();
			} else if (TextUtils.equals(buttonText, "完成订单")) {
				completeOrder();
			}
			break;
		}

	}

	/**
	 * 已接到乘客
	 */
	private void receivedCustomer() {
		// The progress dialog is closed in both callbacks. Exceptions from parsing the reply are
		// swallowed, and the dialog has already been closed when they happen.
		CustomProgressDialog.showProgressDialog(this, "加载中...");
		ReceivedCustomerModel receivedCustomerModel = new ReceivedCustomerModel();
		receivedCustomerModel.setOrderId(AcceptPushMessage.getAcceptPushMessage().getOrderId());
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(receivedCustomerModel), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		asyncHttpClient.post(this, Host.ReceivedCustomer, entity, "", new TextHttpResponseHandler("utf-8") {
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				CustomProgressDialog.closeProgressDialog();
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject contentJson = new JSONObject(content);
						String rst = contentJson.optString("rst");
						// Only an "OK" rst moves the button to the finish stage. Any other answer
						// leaves the label unchanged and shows nothing.
						if (TextUtils.equals("OK", rst)) {
							mTts.startSpeaking("已接到乘客", mSynListener);
							// setBackground needs API 16, which is why the NewApi suppression is
							// there.
							complete_order_bt.setBackground(getResources().getDrawable(R.drawable.btn_app_blue));
							complete_order_bt.setText("完成订单");
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				CustomProgressDialog.closeProgressDialog();
				throwable.printStackTrace();
				MyToast.show(R.string.net_error);
			}
		});
	}

	/**
	 * 完成订单
	 */
	private void completeOrder() {
		// Sends the driver id and the order id. An "OK" rst returns to MainInfoActivity, another
		// rst shows a "not finished" toast, and an empty body only closes the dialog.
		CustomProgressDialog.showProgressDialog(this, "加载中...");
		FinishOrder finishOrder = new FinishOrder();
		finishOrder.setDriverId(SharedPreferencesUtils.getString(this, "user_driver_id"));
		finishOrder.setOrderId(AcceptPushMessage.getAcceptPushMessage().getOrderId());
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(finishOrder), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		asyncHttpClient.post(this, Host.CompleteOrder, entity, "", new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				CustomProgressDialog.closeProgressDialog();
				LogCat.e("完成订单:" + content);
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject contentJson = new JSONObject(content);
						String rst = contentJson.optString("rst");
						if (TextUtils.equals(rst, "OK")) {
							MyToast.show("完成交易");
							jumpToActitiy(CompleteOrderActivity.this, MainInfoActivity.class);
						} else {
							MyToast.show("交易未完成");
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				CustomProgressDialog.closeProgressDialog();
				throwable.printStackTrace();
				MyToast.show(R.string.net_error);
			}
		});

	}

	/**
	 * 取消行程
	 */
	private void cancelTraffic() {
		// Sends the same pair of ids as completeOrder. Only "OK" shows a toast and leaves the
		// screen, and any other answer just closes the dialog.
		CustomProgressDialog.showProgressDialog(this, "加载中...");
		CancelOrder cancelOrder = new CancelOrder();
		cancelOrder.setOrderId(AcceptPushMessage.getAcceptPushMessage().getOrderId());
		cancelOrder.setDriverId(SharedPreferencesUtils.getString(this, "user_driver_id"));
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(cancelOrder), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		asyncHttpClient.post(this, Host.CancelOrderByDriver, entity, "", new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				CustomProgressDialog.closeProgressDialog();
				LogCat.e("取消行程:" + content);
				try {
					if (!TextUtils.isEmpty(content)) {
						JSONObject contentJson = new JSONObject(content);
						String rst = contentJson.optString("rst");
						if (TextUtils.equals(rst, "OK")) {
							MyToast.show("取消成功");
							jumpToActitiy(CompleteOrderActivity.this, MainInfoActivity.class);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				CustomProgressDialog.closeProgressDialog();
				throwable.printStackTrace();
				MyToast.show(R.string.net_error);
			}
		});
	}

	/**
	 * 获取乘客坐标
	 */
	private void getCustomerXY() {
		// Called on the main thread by the handler each poll. Unlike the other requests, it shows
		// no progress dialog.
		CustomerXY customerXY = new CustomerXY();
		customerXY.setCustomerId(AcceptPushMessage.getAcceptPushMessage().getCustomerId());
		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(customerXY), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		asyncHttpClient.post(this, Host.getCustomerXY, entity, "", new TextHttpResponseHandler("utf-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				LogCat.e("乘客坐标:" + content);
				if (TextUtils.isEmpty(content)) {
					return;
				}
				try {
					JSONObject contentJson = new JSONObject(content);
					String rst = contentJson.optString("rst");
					// "Data" is read as a string and parsed again as JSON. If it is missing,
					// optString gives "", new JSONObject("") throws, and the catch ends the call
					// silently.
					String data = contentJson.optString("Data");
					if (TextUtils.equals(rst, "OK")) {
						JSONObject dataJson = new JSONObject(data);

						String lat = dataJson.optString("lat");
						String lon = dataJson.optString("lon");

						// An empty lat or lon ends the poll and leaves the old passenger marker in
						// place. Text that is not a number makes parseDouble throw, which the
						// catch absorbs.
						if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon))
							return;

						LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
						if (latLng != null) {
							// 刷新乘客当前位置
							if (markerOptionsCustomer != null && markerLationCustomer != null){
								markerLationCustomer.remove();
							}
							markerOptionsCustomer = new MarkerOptions().icon(bitmapDescriptorCustomer).position(latLng);
							markerLationCustomer = (Marker) baiduMap.addOverlay(markerOptionsCustomer);

							// Each poll asks for the passenger's address. CustomerGeoCoderListener
							// stores the answer in customerAddressName.
							geoCoderCustomer.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));

							
							// Built only once, anchored 60 px above the first polled position.
							// Later polls show the same window object again.
							if (customerInfoWindow == null && markerLationCustomer != null) {
								LatLng ll = markerLationCustomer.getPosition();
								Point p = baiduMap.getProjection().toScreenLocation(ll);
								p.y -= 60;
								LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);
								TextView view = new TextView(CompleteOrderActivity.this);
								view.setBackgroundResource(R.mipmap.popup_bg);
								view.setTextColor(getResources().getColor(R.color.black));
								view.setText("\u2000\u2000\u2000\u2000乘客\u2000\u2000\u2000\u2000\r\n" + CustomerTelephone);
								InfoWindow.OnInfoWindowClickListener inOnInfoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
									@Override
									public void onInfoWindowClick() {
										baiduMap.hideInfoWindow();
									}
								};
								customerInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), llInfo, -47,
										inOnInfoWindowClickListener);
								baiduMap.showInfoWindow(customerInfoWindow);
							}else{
								baiduMap.showInfoWindow(customerInfoWindow);
							}
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				// A failed poll shows the network error toast. Because polling repeats every 5 s,
				// an outage repeats the toast each cycle.
				CustomProgressDialog.closeProgressDialog();
				throwable.printStackTrace();
				MyToast.show(R.string.net_error);
			}
		});

	}

	@Override
	protected void handlerBackKeyDown() {
		// Back follows the same rule as the cancel link: confirm while the submit bar is visible,
		// otherwise cancel at once.
		if (rl_submit_order.getVisibility() == View.VISIBLE) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CompleteOrderActivity.this);
			builder.setTitle("小车跑跑");
			builder.setMessage("现在取消订单需要对方确认同意，以免为您带来负面记录，是否继续取消订单?");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					cancelTraffic();
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
			noticeDialog.setCancelable(false);
		} else {
			cancelTraffic();
		}
	}

	public void alert() {
	}

	private void showTip(final String tip) {
		MyToast.show(tip);
	}

	private void showRemind(String strContent) {
		// A new view is built on every call, but only the first call's view ends up in
		// remindWindow.
		TextView textView = new TextView(this);
		textView.setBackgroundResource(R.drawable.black_bg);
		// Height is 40 dp converted to pixels, and the text size is 14 sp.
		textView.setHeight(DisplayUtil.dip2px(40f));
		textView.setTextSize(14.0f);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextColor(Color.WHITE);
		textView.setText(strContent);
		// The window is created only on the first call. strContent and driverLatLng passed in later calls
		// are ignored.
		if (remindWindow == null)
			remindWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textView), driverLatLng, -47, null);
		baiduMap.showInfoWindow(remindWindow);
	}

	private InfoWindow remindWindow;

	/**
	 * hideInfoWindow hides whichever info window the map is showing. The null check only stops
	 * this before the first reminder exists.
	 */
	private void hideRemind() {
		if (remindWindow != null)
			baiduMap.hideInfoWindow();
	}

	/**
	 * Only onCompleted acts: playback that ends without error shows a "playback finished" toast,
	 * and an error shows its description. The other callbacks are left empty.
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		@Override
		public void onCompleted(SpeechError error) {
			if (error == null) {
				showTip("播放完成");
			} else if (error != null) {
				showTip(error.getPlainDescription(true));
			}
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

}
