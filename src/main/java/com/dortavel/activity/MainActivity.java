/*
 * Passenger home screen that tracks one ride order at a time. Location fixes feed the map and,
 * while idle, the default pickup. Search screens and common routes set the two ends, and once both
 * exist showAddresses asks for a quote, which gates sendOrder. Pushes arrive as intents through
 * handlePush. setState is the only place that assigns state: it resets order data on IDLE, starts
 * or stops the five-second driver polling and updates the buttons. Every server call goes through
 * post, which unwraps the rst/Data/msg envelope.
 */
package com.dortavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.CancelOrderModel;
import com.dortavel.bean.CheckedMoneyModel;
import com.dortavel.bean.CommonAddress;
import com.dortavel.bean.DriverAcceptOrderMessage;
import com.dortavel.bean.GetDriverXYModel;
import com.dortavel.bean.GetTotalPriceByDistanceModel;
import com.dortavel.bean.Loc;
import com.dortavel.bean.SearchAddress;
import com.dortavel.bean.SendOrder;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 乘客主页: map with the device position, pickup and destination, price, placing the order, and
 * the order's progress as the pushes report it:
 * IDLE → (SendOrder) WAITING → (cat 1) DRIVER_COMING → (cat 6) ON_BOARD → (cat 10) FINISHED →
 * (CompleteActivity result 2, or the server's 订单已支付 when home comes back to the front) IDLE.
 * Cancel (WAITING, DRIVER_COMING) and cats 2, 3, 8, 16, -1 also go back to IDLE.
 */
public class MainActivity extends BaseActivity {

    /**
     * These values double as indexes into STATE_TEXT, so both must keep the same order and length.
     */
    private static final int IDLE = 0, WAITING = 1, DRIVER_COMING = 2, ON_BOARD = 3, FINISHED = 4;
    private static final String[] STATE_TEXT = {"", "正在等待司机应答……", "司机正在赶来", "已上车，行程中", "行程已结束，请支付"};

    private MapView bmapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private Marker driverMarker;
    private TextView txt_main_from, txt_main_to, txt_main_price, txt_main_state;
    private Button btn_main_order, btn_main_cancel;

    /**
     * This is the last location fix and stays null until the first fix. Until then openSearch
     * refuses with a toast and the broadcast entry is ignored.
     */
    private Loc myLoc;
    /**
     * Only the first fix animates the camera; later fixes move the location dot but not the view.
     */
    private boolean isFirstLocation = true;
    /** null pickup = the next location fix becomes the pickup */
    private SearchAddress fromAddress, toAddress;
    /**
     * Set only by a price reply. showAddresses clears it on every change of either end, and
     * sendOrder refuses to send while it is false.
     */
    private boolean isPriced;
    /**
     * Filled from the price reply and sent with the order. When a driver accepts, a totalprice
     * extra in the push can replace price.
     */
    private double distance, price;
    private int state;
    private String orderId;
    /**
     * setState(IDLE) puts an empty message here rather than null, so its getters can be read while
     * idle.
     */
    private DriverAcceptOrderMessage driver;
    /**
     * Counts back presses since the activity last stopped; handlerBackKeyDown leaves to the
     * launcher on the second one.
     */
    private int count = 0;

    private Handler handler = new Handler();
    /** 司机来接及行程中每5秒刷新司机位置 */
    private Runnable driverPoll = new Runnable() {
        @Override
        public void run() {
            getDriverXY();
            // The runnable reschedules itself, so the loop only ends through removeCallbacks in
            // setState or onDestroy.
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bmapView = (MapView) findViewById(R.id.bmapView);
        txt_main_from = (TextView) findViewById(R.id.txt_main_from);
        txt_main_to = (TextView) findViewById(R.id.txt_main_to);
        txt_main_price = (TextView) findViewById(R.id.txt_main_price);
        txt_main_state = (TextView) findViewById(R.id.txt_main_state);
        btn_main_order = (Button) findViewById(R.id.btn_main_order);
        btn_main_cancel = (Button) findViewById(R.id.btn_main_cancel);
        initLocation();
        // Starts idle, then applies any push carried by the launching intent.
        setState(IDLE);
        handlePush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return the newest intent rather than the one that
        // created the activity.
        setIntent(intent);
        handlePush(intent);
    }

    /**
     * `msg` (DriverAcceptOrderMessage) from GeTuiReceiver, SelectCarActivity and WXPayEntryActivity,
     * or the int `PushMessageCategory` (16) from SelectCarActivity's cancel.
     */
    private void handlePush(Intent intent) {
        DriverAcceptOrderMessage msg = (DriverAcceptOrderMessage) intent.getSerializableExtra("msg");
        // A msg object takes precedence, and the int extra is read only when none is attached.
        // With neither, the category is 0, falls to default and nothing changes.
        int category = msg != null ? msg.getPushMessageCategory() : intent.getIntExtra("PushMessageCategory", 0);
        // A push with an empty order id keeps the id already known.
        if (msg != null && !TextUtils.isEmpty(msg.getOrderId())) {
            orderId = msg.getOrderId();
        }
        switch (category) {
            case 1: // 司机已经接单
                driver = msg;
                // The quoted price is kept when the push has no totalprice extra.
                price = intent.getDoubleExtra("totalprice", price);
                setState(DRIVER_COMING);
                // Shows the position reported in the push at once instead of waiting five seconds
                // for the first poll.
                showDriver(msg.getCurrentLoc());
                break;
            case 6: // 已经上车
                setState(ON_BOARD);
                break;
            case 10: // 行程结束, 结算
                setState(FINISHED);
                // Opens payment immediately. If the user backs out, FINISHED keeps the 去支付 button,
                // which reopens it.
                openComplete();
                break;
            case 2:
            case 3: // 司机端: 乘客取消了行程
                setState(IDLE);
                if (SharedPreferencesUtils.getBoolean(this, "isdrivermodel")) {
                    jumpToActitiy(this, MainInfoActivity.class);
                }
                break;
            case 8: // 司机账号在其他手机登录, 本机回到乘客模式
                SharedPreferencesUtils.putBoolean(this, "isdrivermodel", false);
                MyToast.show("司机账号已在其他手机登录");
                setState(IDLE);
                break;
            case 16: // 订单已取消
            case -1: // 支付结束
                setState(IDLE);
                break;
            default:
                break;
        }
    }

    /**
     * Every state change passes through here. Entering IDLE clears the order id, the driver, both
     * addresses and the driver marker, and showAddresses then clears the quote; the next location
     * fix refills the pickup. Example: a cat 1 push with a driver id sets DRIVER_COMING, adds the
     * driver line and schedules a poll five seconds later.
     */
    private void setState(int newState) {
        state = newState;
        // The pending poll is always removed first, so repeated calls never leave two polling
        // loops running.
        handler.removeCallbacks(driverPoll);
        if (state == IDLE) {
            orderId = null;
            driver = new DriverAcceptOrderMessage();
            fromAddress = null;
            toAddress = null;
            if (driverMarker != null) {
                driverMarker.remove();
                driverMarker = null;
            }
            showAddresses();
        }
        String text = STATE_TEXT[state];
        // Polling and the driver line need a driver id; the empty message set on IDLE has none, so
        // only the state text shows.
        if ((state == DRIVER_COMING || state == ON_BOARD) && !TextUtils.isEmpty(driver.getDriverId())) {
            handler.postDelayed(driverPoll, 5000);
            text += "\n司机：" + driver.getName() + "  车号：" + driver.getCarNo() + "  电话：" + driver.getDriverTelephone();
        }
        txt_main_state.setText(text);
        txt_main_state.setVisibility(state == IDLE ? View.GONE : View.VISIBLE);
        btn_main_order.setText(state == FINISHED ? "去支付" : "立即叫车");
        // The order button doubles as the pay button in FINISHED. Cancel is offered only before
        // boarding.
        btn_main_order.setVisibility(state == IDLE || state == FINISHED ? View.VISIBLE : View.GONE);
        btn_main_cancel.setVisibility(state == WAITING || state == DRIVER_COMING ? View.VISIBLE : View.GONE);
    }

    private void initLocation() {
        baiduMap = bmapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18).build()));
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null) {
                    return;
                }
                baiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build());
                myLoc = new Loc();
                myLoc.setLat(String.valueOf(location.getLatitude()));
                myLoc.setLon(String.valueOf(location.getLongitude()));
                if (isFirstLocation) {
                    isFirstLocation = false;
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(
                            new LatLng(location.getLatitude(), location.getLongitude())), 500);
                }
                // 默认上车地点为当前位置
                if (fromAddress == null && state == IDLE) {
                    // Runs only while idle with no pickup chosen. Fixes arrive every second, and
                    // this check stops them from overwriting a pickup taken from search or a
                    // common route.
                    fromAddress = new SearchAddress();
                    // Falls back to a fixed label when the fix carries no address text.
                    fromAddress.Name = TextUtils.isEmpty(location.getAddrStr()) ? "我的位置" : location.getAddrStr();
                    fromAddress.setLoc(myLoc);
                    showAddresses();
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(true);
        option.SetIgnoreCacheException(true);
        option.setOpenGps(true);
        // Coordinates come in bd09ll, which is the system the Baidu map overlays expect. The next
        // line asks for a fix every 1000 ms.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * The search openers pass request codes 3 (pickup) and 1 (destination). onActivityResult
     * branches on result codes, not on these request codes.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_main_from:
                openSearch(SearchFromActivity.class, 3, fromAddress);
                break;
            case R.id.txt_main_to:
                openSearch(SearchActivity.class, 1, toAddress);
                break;
            case R.id.txt_main_common:
                // Common routes can only be picked while idle, because picking one replaces both
                // ends.
                if (state == IDLE) {
                    jumpToActitiyForResult(CommonAddressActivity.class, 4);
                }
                break;
            case R.id.btn_main_order:
                if (state == FINISHED) {
                    openComplete();
                } else {
                    sendOrder();
                }
                break;
            case R.id.btn_main_cancel:
                cancelOrder();
                break;
            case R.id.txt_main_broadcast:
                // Ignored until the first fix, since the broadcast screen is given the current
                // lat/lon.
                if (myLoc != null) {
                    Intent intent = new Intent(this, BroadcastActivity.class);
                    intent.putExtra("lat", myLoc.getLat());
                    intent.putExtra("lon", myLoc.getLon());
                    startActivity(intent);
                }
                break;
            // 切换到司机模式, 下次启动也进入司机主页 (WaitingActivity 需要 user_driver_id)
            case R.id.txt_customeror_driver:
                if (!SharedPreferencesUtils.contains(this, "user_driver_id")) {
                    MyToast.show("请先在个人中心“我的爱车”完善司机资料");
                    break;
                }
                SharedPreferencesUtils.putBoolean(this, "isdrivermodel", true);
                jumpToActitiy(this, MainInfoActivity.class);
                break;
            default:
                break;
        }
    }

    private void openSearch(Class<?> toClass, int requestCode, SearchAddress current) {
        // Ends can only change while idle. The search screen needs the current lat/lon, and para
        // carries the current name, or an empty string when that end is unset.
        if (state != IDLE) {
            return;
        }
        if (myLoc == null) {
            MyToast.show("正在定位，请稍候");
            return;
        }
        Intent intent = new Intent(this, toClass);
        intent.putExtra("lat", myLoc.getLat());
        intent.putExtra("lon", myLoc.getLon());
        intent.putExtra("para", current == null ? "" : current.Name);
        jumpToActitiyForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keyed on resultCode: 1 sets the destination, 3 the pickup, 4 a common route and 2 means
        // paid. Results 1, 3 and 4 must carry an address extra.
        if (resultCode == 1 || resultCode == 3) { // 目的地 / 上车地点
            SearchAddress address = (SearchAddress) data.getSerializableExtra("address");
            if (resultCode == 1) {
                toAddress = address;
            } else {
                fromAddress = address;
            }
            showAddresses();
        } else if (resultCode == 4) { // 常用路线
            CommonAddress common = (CommonAddress) data.getSerializableExtra("address");
            // Both ends are replaced together, so only one quote request goes out.
            fromAddress = new SearchAddress();
            fromAddress.Name = common.getFrom();
            fromAddress.setLoc(common.getFromLoc());
            toAddress = new SearchAddress();
            toAddress.Name = common.getTo();
            toAddress.setLoc(common.getToLoc());
            showAddresses();
        } else if (resultCode == 2) { // 已支付
            setState(IDLE);
        }
    }

    /** Shows both ends and, once both are known, asks the server for distance and price. */
    private void showAddresses() {
        txt_main_from.setText(fromAddress == null ? "" : fromAddress.Name);
        txt_main_to.setText(toAddress == null ? "" : toAddress.Name);
        txt_main_price.setText("");
        // Clearing price and isPriced on every call means any change of either end needs a fresh
        // quote before an order can be sent.
        isPriced = false;
        if (fromAddress == null || toAddress == null) {
            return;
        }
        GetTotalPriceByDistanceModel model = new GetTotalPriceByDistanceModel();
        model.setFromLoc(fromAddress.getLoc());
        model.setToLoc(toAddress.getLoc());
        post(Host.GetTotalPriceByDistance, model, false, new Reply() {
            @Override
            public void ok(String data) throws Exception {
                JSONObject quote = new JSONObject(data);
                // A missing Distance or TotalPrice becomes 0 and still marks the quote as done.
                distance = quote.optDouble("Distance", 0);
                price = quote.optDouble("TotalPrice", 0);
                isPriced = true;
                // For example, Distance 5.2 and TotalPrice 18.0 display as 约5.2公里，18.0元.
                txt_main_price.setText("约" + distance + "公里，" + price + "元");
            }
        });
    }

    private void sendOrder() {
        // Requires a completed quote; distance and price are sent exactly as quoted.
        if (!isPriced) {
            MyToast.show("请选择上车地点和目的地");
            return;
        }
        SendOrder order = new SendOrder();
        order.setFrom(fromAddress.Name);
        order.setFromLoc(fromAddress.getLoc());
        order.setTo(toAddress.Name);
        order.setToLoc(toAddress.getLoc());
        order.setDistance(distance);
        order.setTotalPrice(price);
        order.setTelephone(SharedPreferencesUtils.getString(this, "user_telephone"));
        order.setCustomerId(SharedPreferencesUtils.getString(this, "user_customer_id"));
        post(Host.SendOrder, order, false, new Reply() {
            @Override
            public void ok(String data) throws Exception {
                // setState(WAITING) does not touch orderId, so the id assigned afterwards is kept
                // for cancel and payment.
                setState(WAITING);
                orderId = new JSONObject(data).optString("Id");
            }
        });
    }

    /**
     * Returns to IDLE only after the server confirms. A refusal is shown as a toast and the state
     * stays unchanged.
     */
    private void cancelOrder() {
        CancelOrderModel model = new CancelOrderModel();
        model.OrderId = orderId;
        post(Host.CancelOrder, model, false, new Reply() {
            @Override
            public void ok(String data) {
                MyToast.show("订单取消成功！");
                setState(IDLE);
            }
        });
    }

    private void getDriverXY() {
        GetDriverXYModel model = new GetDriverXYModel();
        model.setDriverId(driver.getDriverId());
        // Quiet, so a failed poll does not raise a toast every five seconds.
        post(Host.GetDriverXY, model, true, new Reply() {
            @Override
            public void ok(String data) throws Exception {
                JSONObject position = new JSONObject(data);
                Loc loc = new Loc();
                // A missing lat or lon becomes an empty string, which showDriver ignores.
                loc.setLat(position.optString("lat"));
                loc.setLon(position.optString("lon"));
                showDriver(loc);
            }
        });
    }

    /**
     * Keeps a single driver marker by replacing the old one. A position without both coordinates
     * is ignored and leaves the old marker in place.
     */
    private void showDriver(Loc loc) {
        if (loc == null || TextUtils.isEmpty(loc.getLat()) || TextUtils.isEmpty(loc.getLon())) {
            return;
        }
        if (driverMarker != null) {
            driverMarker.remove();
        }
        driverMarker = (Marker) baiduMap.addOverlay(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.car1_x))
                .position(new LatLng(Double.parseDouble(loc.getLat()), Double.parseDouble(loc.getLon()))));
    }

    /** 结算: CompleteActivity returns result 2 once paid. */
    private void openComplete() {
        Intent intent = new Intent(this, CompleteActivity.class);
        intent.putExtra("driverId", driver.getDriverId());
        intent.putExtra("orderId", orderId);
        intent.putExtra("carNo", driver.getCarNo());
        intent.putExtra("driverName", driver.getName());
        intent.putExtra("from", fromAddress == null ? "" : fromAddress.Name);
        intent.putExtra("to", toAddress == null ? "" : toAddress.Name);
        intent.putExtra("price", price);
        // Request code 2; the paid result also comes back as result code 2.
        jumpToActitiyForResult(intent, 2);
    }

    /**
     * Callback pair for post. ok receives the Data string, and error is optional and does nothing
     * by default. Exceptions thrown from ok are caught and printed inside post.
     */
    private interface Reply {
        void ok(String data) throws Exception;

        default void error(String msg) {
        }
    }

    /** POSTs the bean as JSON; `ok` gets Data when rst is OK, otherwise `error` gets `msg`, also shown unless quiet. */
    private void post(String url, Object bean, final boolean quiet, final Reply reply) {
        StringEntity entity = null;
        try {
            // UTF-8 is always supported, so this catch is not expected to run.
            entity = new StringEntity(new Gson().toJson(bean), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        asyncHttpClient.post(this, url, entity, "", new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogCat.e(responseString);
                try {
                    JSONObject result = new JSONObject(responseString);
                    // Any rst other than the exact string OK counts as an error, including a
                    // missing rst.
                    if (TextUtils.equals("OK", result.optString("rst"))) {
                        reply.ok(result.optString("Data"));
                    } else {
                        reply.error(result.optString("msg"));
                        if (!quiet) {
                            MyToast.show(result.optString("msg"));
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON, or an exception from ok, is only printed; error is not
                    // called and no toast appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                // Transport failures never reach reply.error, so callers that depend on error,
                // such as the paid check in onResume, see nothing when the network is lost.
                error.printStackTrace();
                if (!quiet) {
                    MyToast.show(R.string.net_error);
                }
            }
        });
    }

    @Override
    protected void setHeadView(Button top_button, TextView top_text) throws Exception {
        top_text.setText(R.string.app_name);
        top_button.setBackgroundResource(R.mipmap.main_user);
        top_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToActitiy(MainActivity.this, UserInfoActivity.class);
            }
        });
    }

    @Override
    protected void handlerBackKeyDown() {
        // The first press only warns. The next press sends the user to the launcher instead of
        // finishing, so the activity and its order state stay alive. onStop resets the count.
        if (count++ == 0) {
            MyToast.show("再按一次，退出界面");
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the location updates that onStop stopped.
        locationClient.start();
    }

    @Override
    protected void onResume() {
        bmapView.onResume();
        super.onResume();
        if (state == FINISHED) { // 也许已在“我的行程”里支付
            CheckedMoneyModel model = new CheckedMoneyModel();
            model.setOrderId(orderId);
            post(Host.IsMoneyChecked, model, true, new Reply() {
                @Override
                public void ok(String data) {
                }

                @Override
                public void error(String msg) {
                    // Only this exact server message is taken as paid; any other error keeps
                    // FINISHED.
                    if (TextUtils.equals("订单已支付", msg)) {
                        setState(IDLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        bmapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationClient.stop();
        // Resets the press count, so a new visit needs two presses again.
        count = 0;
    }

    @Override
    protected void onDestroy() {
        // Stops the polling loop before the map view is destroyed.
        handler.removeCallbacks(driverPoll);
        bmapView.onDestroy();
        super.onDestroy();
    }
}
