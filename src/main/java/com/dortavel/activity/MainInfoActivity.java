/*
 * Runs the driver's map screen: a Baidu location client sends a fix about once a second, and each
 * fix redraws the driver's own marker with a plate info window, posts the position to the server,
 * asks for nearby drivers and reverse-geocodes the point. A single button switches whether the
 * driver takes orders; the server's answer is saved under driver_isbusy and announced through the
 * iFlytek synthesizer. onResume re-reads that status from the server and the car type from
 * preferences. onStop stops locating, cancels pending requests and resets the back-press counter
 * and the nearby-lookup guard. The isSuccess flag is shared between location callbacks and HTTP
 * handlers, which keeps nearby-driver lookups from overlapping.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.DriverIsFree;
import com.dortavel.bean.DriverMapResult;
import com.dortavel.bean.GetDriverId;
import com.dortavel.bean.Loc;
import com.dortavel.bean.SearchAddress;
import com.dortavel.bean.UpdateClient;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainInfoActivity extends BaseActivity {

	public BaiduMap baiduMap;
	public LocationClient locationClient;
	public GeoCoder geoCoder;
	/**
	 * Icon for the own marker, chosen by initCarType from user_cartype and reloaded on each
	 * onResume, so the next fix draws the current car type.
	 */
	public BitmapDescriptor bitmapDescriptor;
	public MarkerOptions markerOptions;
	/**
	 * The driver's own marker; each location fix removes it and adds a new one, and marker clicks
	 * are consumed only when they hit this one.
	 */
	public Marker markerLation;
	public Overlay textLay;
	public LocationListener myLocationLisnter;
	private MapView bmapView;
	private Button maininfo_bt;
	private TextView txt_customeror_driver;
	private Dialog dialog;
	private String mapResult;
	/**
	 * Cleared by the first fix, so only that fix skips forcing zoom 18 before centring.
	 */
	public boolean isFirstLocation = true;

	private String driverAddressName;

	private DriverOnGetGeoCodeResultListener onGetGeoCodeResultListener;


	/**
	 * Back presses since the last onStop: at 0 a press shows a toast, at 1 it sends the user to
	 * the home screen.
	 */
	private int count = 0;
	private SpeechSynthesizer mTts;
	private String voicer = "xiaoyan";
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;
	/**
	 * Markers for nearby drivers from the latest lookup; each successful response removes all of
	 * them before drawing the new set.
	 */
	List<Marker> AroundMarkers;

	/**
	 * Stays null until the first location fix, so the broadcast click does nothing before then;
	 * afterwards only its Loc is replaced on each fix.
	 */
	private SearchAddress fromAddress = null;

	/**
	 * Guard for LoadAroundCar; true means no nearby lookup is outstanding.
	 */
	boolean isSuccess = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_main);
		initView();
		initBaiduLocation();

		// Reuses the process-wide synthesizer when one exists, so the init listener is attached
		// only when a synthesizer is first created.
		if (null == SpeechSynthesizer.getSynthesizer()) {
			mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		} else {
			mTts = SpeechSynthesizer.getSynthesizer();
		}

		initButton();
		// Runs after initButton; the request is sent only when a client_id is already stored.
		updateClientId(this, SharedPreferencesUtils.getString(this,
				"client_id"));

		Intent intent = this.getIntent();
		if (intent != null) {
			String refuseReceiveOrder = intent.getStringExtra("refuseOrder");
			int code = intent.getIntExtra("PushMessageCategory", -1);
			// A toast shows only when refuseOrder is non-empty and the category is 2, 5, 7 or 11;
			// any other category, including the -1 default, shows nothing.
			if (!TextUtils.isEmpty(refuseReceiveOrder)) {
				if (code == 2 || 5 == code) {
					MyToast.show("\u4e58\u5ba2\u5df2\u7ecf\u53d6\u6d88\u884c\u7a0b!");
				} else if (code == 7) {
					MyToast.show("\u8ba2\u5355\u5df2\u8d85\u65f6!");
				} else if (code == 11) {
					MyToast.show("\u7528\u6237\u5df2\u5b8c\u6210\u8ba2\u5355\u5e76\u652f\u4ed8");
				}
			}
		}

	}


	private void initButton() {
		// "driver_isbusy" holds whether the driver is accepting orders
		boolean driver_isfree = false;
		if (SharedPreferencesUtils.contains(this, "driver_isbusy")) {
			driver_isfree = SharedPreferencesUtils.getBoolean(this,
					"driver_isbusy");
		}
		// A stored true gives the red button with one label, while false or a missing key gives
		// the green one; onClick reads these same labels back to decide which state to request.
		if (driver_isfree) {
			maininfo_bt.setBackgroundResource(R.drawable.red_button_style);
			maininfo_bt.setText("\u505c\u6b62\u63a5\u5355");
		} else {
			maininfo_bt.setBackgroundResource(R.drawable.green_button_style);
			maininfo_bt.setText("\u5f00\u59cb\u63a5\u5355");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is not called, so getIntent keeps returning the first intent and the push
		// extras of a new intent are not shown.
		super.onNewIntent(intent);

	}

	private void initView() {
		maininfo_bt = (Button) findViewById(R.id.maininfo_bt);
		bmapView = (MapView) findViewById(R.id.bmapView);

	}

	@SuppressLint("ResourceAsColor")
	public void onClick(View view) {
		switch (view.getId()) {

		// Turns driver mode off in preferences before switching to MainActivity.
		case R.id.txt_customeror_driver:
			SharedPreferencesUtils
					.putBoolean(this, "isdrivermodel", false);
			jumpToActitiy(this, MainActivity.class);
			break;
		case R.id.relative_broadcast:
			if (fromAddress != null) {
				Intent intent = new Intent();
				intent.setClass(this, BroadcastActivity.class);
				intent.putExtra("lat", fromAddress.getLoc().getLat());
				intent.putExtra("lon", fromAddress.getLoc().getLon());
				startActivity(intent);
			}
			break;
		case R.id.maininfo_bt:

			// The label carries the state: the green-button label asks the server to mark the
			// driver free, and the red-button label asks to mark them not free.
			if (maininfo_bt.getText().toString().equals("\u5f00\u59cb\u63a5\u5355")) {
				setDriverIsFree(true, false);
			} else if (maininfo_bt.getText().toString().equals("\u505c\u6b62\u63a5\u5355")) {
				setDriverIsFree(false, false);
			}


			break;
		default:
			break;
		}
	}


	/**
	 * Posts the driver id and the requested state to Host.IsFree; the preference and the button
	 * change only after the server answers, so on failure the old state stays on screen and in
	 * storage.
	 */
	private void setDriverIsFree(final boolean driver_isfree,
			final boolean isLogin) {

		CustomProgressDialog.showProgressDialog(this, "\u8bbe\u7f6e\u4e2d\u2026\u2026");

		DriverIsFree isFreeEntity = new DriverIsFree();
		isFreeEntity.setIsFree(driver_isfree);
		isFreeEntity.setDriverId(SharedPreferencesUtils.getString(this,
				"user_driver_id"));

		StringEntity strEntity = null;
		try {
			Gson gson = new Gson();
			String param = gson.toJson(isFreeEntity);
			strEntity = new StringEntity(param, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		asyncHttpClient.post(this, Host.IsFree, strEntity, "",
				new TextHttpResponseHandler("utf-8") {

					@Override
					public void onSuccess(int statusCode, Header[] header,
							String responseString) {

						LogCat.e("\u53f8\u673a\u7a7a\u95f2:" + responseString);
						CustomProgressDialog.closeProgressDialog();
						SharedPreferencesUtils.putBoolean(MainInfoActivity.this,
								"driver_isbusy", driver_isfree);


						// Both callers here pass isLogin false, so the button flips from whichever
						// label it shows to the other.
						if (!isLogin) {
							if (maininfo_bt.getText().toString()
									.equals("\u5f00\u59cb\u63a5\u5355")) {
								maininfo_bt
										.setBackgroundResource(R.drawable.red_button_style);
								maininfo_bt.setText("\u505c\u6b62\u63a5\u5355");
							} else if (maininfo_bt.getText().toString()
									.equals("\u505c\u6b62\u63a5\u5355")) {
								maininfo_bt
										.setBackgroundResource(R.drawable.green_button_style);
								maininfo_bt.setText("\u5f00\u59cb\u63a5\u5355");
							}
						}

						// setParam runs before each utterance, so the voice settings are applied
						// whichever state was chosen.
						if (driver_isfree) {
							setParam();
							mTts.startSpeaking("\u5f00\u59cb\u63a5\u5355\u4e86", mSynListener);
						} else {
							setParam();
							mTts.startSpeaking("\u505c\u6b62\u63a5\u5355\u4e86", mSynListener);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] header,
							String t, Throwable error) {
						error.printStackTrace();
						MyToast.show(R.string.net_error);
						CustomProgressDialog.closeProgressDialog();
					}

				});

	}

	/**
	 * Builds a dialog from userinfo_dialog with the CustomProgressDialog style and keeps it in the
	 * dialog field without showing it.
	 */
	@SuppressLint("InflateParams")
	private void initDialog() {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.userinfo_dialog, null);
		dialog = new Dialog(this, R.style.CustomProgressDialog);
		dialog.setContentView(dialogView);
	}

	private void initBaiduLocation() {
		baiduMap = bmapView.getMap();

		myLocationLisnter = new LocationListener();
		// The built-in location dot stays off; LocationListener draws the driver as a custom
		// marker instead.
		baiduMap.setMyLocationEnabled(false);
		MapStatus mMapStatus = new MapStatus.Builder().zoom(18).build();
		baiduMap
				.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));

		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(myLocationLisnter);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setIgnoreKillProcess(true);
		option.SetIgnoreCacheException(true);
		option.setOpenGps(true);
		// bd09ll is Baidu's own latitude/longitude system, the one its map uses, so fixes are
		// placed without conversion.
		option.setCoorType("bd09ll");
		// A 1000 ms scan span asks for a fix about once a second, and every fix sends an UpdateXY
		// post, so server traffic follows this interval.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();

		// Results from the geocoder go to DriverOnGetGeoCodeResultListener; LocationListener
		// queues one reverse lookup per fix.
		onGetGeoCodeResultListener = new DriverOnGetGeoCodeResultListener();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(onGetGeoCodeResultListener);

		initCarType();

		// hide the map's logo / zoom controls child view
		View child = bmapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}


		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true consumes the click only for the own marker; clicks on
				// nearby-driver markers return false and fall through to the map's default
				// handling.
				return marker == markerLation;
			}
		});
	}

	/**
	 * Types 1, 4 and 3 set their icon. Any other value, including an unset type, falls back to
	 * car1_x, as the nearby cars do.
	 */
	private void initCarType() {

		int carType = SharedPreferencesUtils.getInt(this,
				"user_cartype");
		if (1 == carType) {
			bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.mipmap.car1_x);
		} else if (4 == carType) {
			bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.mipmap.car2_x);
		} else if (3 == carType) {
			bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.mt_x);
		} else {
			bitmapDescriptor = BitmapDescriptorFactory
					.fromResource(R.mipmap.car1_x);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the updates that onStop stopped; on the first start this follows the start
		// already made in initBaiduLocation.
		locationClient.start();
	}

	@Override
	protected void onPause() {
		bmapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		bmapView.onResume();
		// Refreshes the button from the server each time the screen returns, then reloads the car
		// icon for the next fix.
		setUIButton();
		initCarType();

		updateClientId(this, SharedPreferencesUtils.getString(this,
				"client_id"));
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		locationClient.stop();
		// After a return, leaving the screen once again takes two back presses.
		count = 0;
		// Passing true lets requests that are already running be interrupted, so their handlers
		// may never run. A cancelled nearby-car lookup no longer holds isSuccess.
		asyncHttpClient.cancelAllRequests(true);
		isSuccess = true;
	}

	@Override
	protected void onDestroy() {
		try {
			if (baiduMap != null) {
				baiduMap.setMyLocationEnabled(false);
			}
			if (bmapView != null && bmapView.getChildCount() > 0) {
				bmapView.onDestroy();
				// With bmapView null, LocationListener ignores any fix that still arrives after
				// destruction.
				bmapView = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Only reverse-geocode results are used; forward geocode results are ignored.
	 */
	public class DriverOnGetGeoCodeResultListener implements
			OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR
					|| result.getPoiList() == null
					|| result.getPoiList().size() <= 0) {
				return;
			}

			// take the first POI whose address prefixes the resolved address
			for (PoiInfo poiInfo : result.getPoiList()) {
				// If no POI address is a prefix of the resolved address, driverAddressName keeps
				// the value from an earlier fix.
				if (result.getAddress().startsWith(poiInfo.address)) {
					driverAddressName = poiInfo.name;
					break;
				}
			}
		}
	}

	/**
	 * Called by the location client for each fix; it draws the driver, updates the shared
	 * DriverMapResult and posts it, starts a nearby lookup when none is pending, and queues a
	 * reverse geocode.
	 */
	public class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || bmapView == null) {
				return;
			}

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();


			baiduMap.setMyLocationData(locData);

			mapResult = location.getCity() + location.getDistrict()
					+ location.getStreet();
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			LogCat.e("Builder" + new MapStatus.Builder().toString());
			LogCat.e("zoom" + new MapStatus.Builder().zoom(18).toString());
			LogCat.e("build" + new MapStatus.Builder().zoom(18).build()
					.toString());

			// After the first fix, zoom is forced back to 18 before centring, so any zoom the user
			// sets is undone by the next fix, about a second later.
			if (isFirstLocation) {
				isFirstLocation = false;
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll), 500);
			} else {
				MapStatus mMapStatus = new MapStatus.Builder().zoom(18).build();
				baiduMap
						.setMapStatus(MapStatusUpdateFactory
								.newMapStatus(mMapStatus));
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll),
						500);

			}
			if (ll != null) {
				// The previous marker is removed before the new one is added, so the map holds one
				// own marker at a time.
				if (markerLation != null)
					markerLation.remove();
				if (textLay != null)
					textLay.remove();

				markerOptions = new MarkerOptions().icon(bitmapDescriptor)
						.position(ll);
				markerLation = (Marker) baiduMap.addOverlay(markerOptions);

				String CarNo = SharedPreferencesUtils.getString(MainInfoActivity.this,
						"user_carno");
				String carLicense = SharedPreferencesUtils.getString(MainInfoActivity.this,
						"user_carlicense");
				
				LogCat.e("\u5c0f\u8f66\u7f16\u53f7" + carLicense);
				
				
				// The trimmed license wins when it is non-null, non-empty and not the text "null",
				// so "  AB12 " shows as "AB12"; otherwise the stored user_carno is shown.
				if (carLicense != null && !TextUtils.equals("", carLicense) && !TextUtils.equals("null", carLicense)) {
					CarNo = carLicense.trim();
				}

				LogCat.e("\u8bbe\u7f6e\u8f66\u724c");

				LatLng markerPosition = markerOptions.getPosition();
				TextView locationTextTv = new TextView(MainInfoActivity.this);
				locationTextTv.setBackgroundResource(R.mipmap.popup_bg);
				locationTextTv.setTextColor(getResources().getColor(R.color.black));
				locationTextTv.setText(CarNo);
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						baiduMap.hideInfoWindow();
					}
				};

				BitmapDescriptor bd = BitmapDescriptorFactory
						.fromView(locationTextTv);
				// The window sits 47 pixels off the marker's position on the y axis; a click hides
				// it only until the next fix shows a new one.
				InfoWindow mInfoWindow = new InfoWindow(bd, markerPosition, -47,
						listener);
				baiduMap.showInfoWindow(mInfoWindow);


				// DriverMapResult is a shared singleton, and these four fields are what getLL
				// serializes next; String.valueOf turns a null address into the text "null".
				DriverMapResult.getMapResult().setId(
						SharedPreferencesUtils.getString(MainInfoActivity.this,
								"user_driver_id"));
				DriverMapResult.getMapResult().setLat(
						String.valueOf(location.getLatitude()));

				DriverMapResult.getMapResult().setLon(
						String.valueOf(location.getLongitude()));

				DriverMapResult.getMapResult().setLastAddress(
						String.valueOf(location.getAddrStr()));


				if (fromAddress == null)
					fromAddress = new SearchAddress();

				Loc loc = new Loc();
				loc.setLat(String.valueOf(location.getLatitude()));
				loc.setLon(String.valueOf(location.getLongitude()));
				fromAddress.setLoc(loc);


				// The position upload runs on every fix, while the nearby lookup is skipped
				// whenever one is still outstanding.
				getLL();
				try {
					if (isSuccess)
						LoadAroundCar();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The reverse geocode finishes asynchronously and updates driverAddressName through
			// the listener.
			if (ll != null)
				geoCoder.reverseGeoCode((new ReverseGeoCodeOption())
						.location(ll));

		}
	}

	/**
	 * Sends the whole DriverMapResult as JSON to UpdateXY; the reply is only logged, and a failure
	 * is not retried because the next fix sends a fresh position anyway.
	 */
	@SuppressWarnings("deprecation")
	private void getLL() {

		StringEntity strEntity = null;
		try {
			Gson gson = new Gson();
			String param = gson.toJson(DriverMapResult.getMapResult());
			strEntity = new StringEntity(param, "utf-8");
			strEntity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e1) {
		}

		asyncHttpClient.post(this, Host.UpdateXY, strEntity, "",
				new TextHttpResponseHandler("utf-8") {
					@Override
					public void onSuccess(int statusCode, Header[] header,
							String responseString) {
						LogCat.e("\u7ecf\u7eac\u5ea6\uff1a" + responseString);
					}

					@Override
					public void onFailure(int statusCode, Header[] header,
							String t, Throwable error) {
						error.printStackTrace();
					}
				});

	}

	/**
	 * Sets the title text and makes the top button open UserInfoActivity.
	 */
	@Override
	protected void setHeadView(Button top_button, TextView top_text)
			throws Exception {
		top_text.setText("\u5c0f\u8f66\u8dd1\u8dd1");
		top_button.setBackgroundResource(R.mipmap.main_user);
		top_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				jumpToActitiy(MainInfoActivity.this, UserInfoActivity.class);
			}
		});

	}

	/**
	 * isSuccess works as an in-flight guard. It is cleared here and set back when the response
	 * reaches onSuccess or onFailure, when onStop cancels the request, or right away when there is
	 * no own marker yet. Location fixes that arrive while it is false skip the lookup.
	 */
	private void LoadAroundCar() throws JSONException {
		isSuccess = false;
		if (markerLation != null) {
			// The query point is the own marker placed by the current fix, so it matches what the
			// driver sees.
			LatLng ll = markerLation.getPosition();

			JSONObject postCarData = new JSONObject();
			postCarData.put("Lat", ll.latitude);
			postCarData.put("Lon", ll.longitude);
			postCarData.put("Telephone",
					SharedPreferencesUtils.getString(this,
							"user_telephone"));
			StringEntity entity = null;
			try {
				entity = new StringEntity(postCarData.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}

			asyncHttpClient.post(this, Host.listNearbyDrivers, entity, "",
					new TextHttpResponseHandler("utf-8") {
						@Override
						public void onFailure(int statusCode, Header[] header,
								String responseString, Throwable error) {
							isSuccess = true;
						}

						@Override
						public void onSuccess(int statusCode, Header[] header,
								String responseString) {
							LogCat.e("\u5468\u8fb9+" + responseString);
							// Old markers are removed before the reply is checked, so an empty or
							// unparsable reply leaves no nearby drivers on the map.
							if (AroundMarkers != null) {
								for (Marker marker : AroundMarkers) {
									if (marker != null) {
										marker.remove();
									}
								}
							}
							if (!TextUtils.isEmpty(responseString)) {
								AroundMarkers = new ArrayList<Marker>();
								JSONObject resultObj = null;
								try {
									resultObj = new JSONObject(responseString);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								String rst = resultObj != null ? resultObj
										.optString("rst") : null;

								// Only rst equal to OK draws markers; a null resultObj gives a
								// null rst and fails this test.
								if (TextUtils.equals(rst, "OK")) {
									try {
										JSONArray nearbyDrivers = resultObj
												.getJSONArray("Data");

										for (int i = 0; i < nearbyDrivers.length(); i++) {
											final JSONObject nearbyDriver = new JSONObject(
													nearbyDrivers.get(i)
															.toString());
											// Each entry must carry CarType, CarNo, Lat and Lon; a
											// missing one throws JSONException, which ends the
											// loop and keeps the markers already added.
											int CarType = nearbyDriver.getInt("CarType");
											nearbyDriver.getString("CarNo");
											Double lat = nearbyDriver.getDouble("Lat");
											Double lon = nearbyDriver.getDouble("Lon");
											BitmapDescriptor carIcon = null;
											// Uses the same icon choice as initCarType: types 4
											// and 3 get their own icons, and every other type gets
											// car1_x.
											if (1 == CarType) {
												carIcon = BitmapDescriptorFactory
														.fromResource(R.mipmap.car1_x);
											} else if (4 == CarType) {
												carIcon = BitmapDescriptorFactory
														.fromResource(R.mipmap.car2_x);
											} else if (3 == CarType) {
												carIcon = BitmapDescriptorFactory
														.fromResource(R.mipmap.mt_x);
											} else {
												carIcon = BitmapDescriptorFactory
														.fromResource(R.mipmap.car1_x);
											}

											Marker AroundMarker = (Marker) baiduMap
													.addOverlay(new MarkerOptions()
															.icon(carIcon)
															.position(
																	new LatLng(
																			lat,
																			lon)));
											AroundMarkers.add(AroundMarker);
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// Reached on every success path, including the caught parse errors
							// above, so the next fix can start a new lookup.
							isSuccess = true;
						}
					});

		}else{
			
			isSuccess = true;
		}

	}

	@Override
	protected void handlerBackKeyDown() {

		if (count == 0) {
			MyToast.show("\u518d\u6309\u4e00\u6b21\uff0c\u9000\u51fa\u754c\u9762");
			count++;
		} else if (count == 1) {

			// The second press opens the home screen instead of finishing, so the activity stays
			// in the back stack; count stays 1, so later presses also go home until onStop resets
			// it.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

		}
	}

	private void updateClientId(final Context context, String clientid) {
		// Checks the stored key rather than the argument, so the post goes out whenever a
		// client_id exists, pairing it with user_driver_id.
		if (SharedPreferencesUtils.contains(this,
				"client_id")) {
			UpdateClient updateClient = new UpdateClient();
			updateClient.CustomerId = SharedPreferencesUtils.getString(context,
					"user_driver_id");
			updateClient.ClientId = clientid;
			StringEntity strEntity = null;
			try {
				Gson gson = new Gson();
				String param = gson.toJson(updateClient);
				strEntity = new StringEntity(param, "utf-8");
			} catch (UnsupportedEncodingException e1) {
			}
			// addHeader puts the token on the client itself, so later requests from this client
			// carry it as well.
			asyncHttpClient.addHeader(
					"Authorization",
					SharedPreferencesUtils.getString(context,
							"user_token"));
			asyncHttpClient.post(context, Host.UpdateDriverClientId, strEntity,
					"", new TextHttpResponseHandler("utf-8") {

						@Override
						public void onSuccess(int statusCode, Header[] header,
								String responseString) {
							LogCat.e("upload clientid succeed--receiver "
									+ responseString);
						}

						@Override
						public void onFailure(int statusCode, Header[] header,
								String responseString, Throwable error) {
							error.printStackTrace();
						}
					});
		}
	}

	/**
	 * Must run before startSpeaking; both announcements share these settings, so any change here
	 * applies to each of them.
	 */
	private void setParam() {
		mTts.setParameter("voice_name", voicer);
		mTts.setParameter("speed", "50");
		mTts.setParameter("volume", "100");
		mTts.setParameter("tts_audio_path",
				"./sdcard/iflytek.pcm");
		mTts.setParameter("engine_type", "cloud");
	}

	private void showTip(final String str) {
		MyToast.show(str);
	}

	/**
	 * Reads the driver's state from GetDriverStatue and writes its IsFree into driver_isbusy
	 * before redrawing through initButton, so the server's state replaces the last local toggle.
	 */
	private void setUIButton() {
		GetDriverId driverId = new GetDriverId();
		driverId.setDriverId(SharedPreferencesUtils.getString(this,
				"user_driver_id"));

		StringEntity strEntity = null;
		try {
			Gson gson = new Gson();
			String param = gson.toJson(driverId);
			strEntity = new StringEntity(param, "utf-8");
		} catch (Exception e1) {
		}

		asyncHttpClient.post(this, Host.GetDriverStatue, strEntity, "",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] header,
							String responseString) {
						LogCat.e("\u53f8\u673a\u4fe1\u606f:" + responseString);
						CustomProgressDialog.closeProgressDialog();
						try {
							JSONObject resultObj = new JSONObject(responseString);
							String rst = resultObj.optString("rst");
							String data = resultObj.optString("Data");
							if (TextUtils.equals(rst, "OK")) {
								// Data comes back as a string inside the reply and is parsed a
								// second time; any parse error is caught and leaves the button as
								// it was.
								boolean isFree = new JSONObject(data)
										.optBoolean("IsFree");
								SharedPreferencesUtils.putBoolean(
										MainInfoActivity.this,
										"driver_isbusy", isFree);
								initButton();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] header,
							String t, Throwable error) {
						error.printStackTrace();
					}
				});
	}

	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			// Code 0 means init succeeded; any other code is shown to the user.
			if (code != 0) {
				showTip("\u521d\u59cb\u5316\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + code);
			}
		}
	};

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
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			// A tip appears only when playback ends without error; a failed utterance shows
			// nothing.
			if (error == null) {
				showTip("\u64ad\u653e\u5b8c\u6210");
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

}
