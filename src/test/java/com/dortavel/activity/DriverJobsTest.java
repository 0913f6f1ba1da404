package com.dortavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.dortavel.AppTestCase;
import com.dortavel.R;
import com.dortavel.bean.DriverAcceptOrderMessage;
import com.dortavel.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The driver side: driver home, orders, trips, profile and certification, and the push receiver. */
public class DriverJobsTest extends AppTestCase {
    private static final Map<String, String> PICKUP = Map.of("lat", "39.916", "lon", "116.405");
    private String orderId;
    private MainActivity main;

    /** An account logged in on another phone, whose pushes go to client id "cid-<phone>"; returns its id. */
    private static String pushAccount(String phone) {
        String id = account(phone);
        post("Customer/UpdateClientId", "CustomerId", id, "ClientId", "cid-" + phone);
        return id;
    }

    /** The passenger orders a ride from next to the drivers; the server pushes it (cat 0) to the free ones. */
    private void order(String customerId) {
        orderId = post("Customer/SendOrder", "CustomerId", customerId, "From", "天安门", "FromLoc", PICKUP, "To", "王府井",
                "ToLoc", Map.of("lat", "39.914", "lon", "116.41"), "Distance", 1.2, "TotalPrice", 5.4)
                .getAsJsonObject("Data").get("Id").getAsString();
    }

    /** A driver of another phone; returns the driver id. */
    private static String otherDriver(String phone) {
        pushAccount(phone);
        return post("Customer/GetDriverInfo", "Telephone", phone).getAsJsonObject("Data").get("Id").getAsString();
    }

    private JsonObject serverOrder() {
        return server.orders().stream().filter(o -> o.get("Id").getAsString().equals(orderId)).findFirst().get();
    }

    private String driverId() {
        return SharedPreferencesUtils.getString(app, "user_driver_id");
    }

    /** Personal centre → 我的爱车 of a logged-in user; the screen loads (and the server makes) the driver record. */
    private SettingActivity myCar(String phone) {
        main = login(phone);
        main.findViewById(R.id.bt_top_head).performClick();
        follow(UserInfoActivity.class).findViewById(R.id.userinfo_user_car_enter).performClick();
        SettingActivity setting = follow(SettingActivity.class);
        waitFor("the driver record", () -> SharedPreferencesUtils.contains(app, "user_driver_id"));
        return setting;
    }

    /** Taps the photo and confirms the choice (0 拍照, 1 相册) with the media store answering {@code photo};
     *  returns the request the screen starts. */
    private ShadowActivity.IntentForResult choosePhoto(Activity screen, int imageId, int choice, File photo) {
        Album.photo = photo;
        Robolectric.buildContentProvider(Album.class).create("media");
        screen.findViewById(imageId).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(choice);
        ok(choose);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** How a user becomes a driver: 我的爱车 stores the driver id, then the passenger home's mode switch. */
    private MainInfoActivity driverHome(String phone) {
        myCar(phone);
        main.findViewById(R.id.txt_customeror_driver).performClick();
        assertTrue(SharedPreferencesUtils.getBoolean(app, "isdrivermodel"));
        MainInfoActivity home = follow(MainInfoActivity.class);
        assertEquals("我的", text(home, R.id.bt_top_head));
        return home;
    }

    /** The driver goes online on the home screen, which also uploads the position. */
    private MainInfoActivity onlineDriver(String phone) {
        MainInfoActivity home = driverHome(phone);
        home.findViewById(R.id.maininfo_bt).performClick();
        waitFor("online", () -> server.driver(phone).get("IsFree").getAsBoolean() && server.driver(phone).has("Lat"));
        return home;
    }

    /** J43: the driver home shows the own car with its number and a free car nearby, uploads the position, and goes online and offline. */
    @Test
    public void driverGoesOnlineAndSeesNearbyCars() {
        String otherId = otherDriver("13831000001");
        post("Driver/DriverIsFree", "DriverId", otherId, "IsFree", true);
        post("Driver/UpdateXY", "Id", otherId, "Lat", "39.92", "Lon", "116.41");
        MainInfoActivity home = driverHome("13830000001");
        waitFor("the nearby car", () -> home.baiduMap.overlays.stream()
                .anyMatch(o -> o instanceof Marker && ((Marker) o).getPosition().latitude == 39.92));
        assertEquals(SharedPreferencesUtils.getString(app, "user_carno"),
                ((TextView) home.baiduMap.infoWindow.bitmap.view).getText().toString());
        waitFor("the position", () -> server.driver("13830000001").has("Lat"));
        assertEquals("39.915", server.driver("13830000001").get("Lat").getAsString());
        Button bt = home.findViewById(R.id.maininfo_bt);
        assertEquals("开始接单", bt.getText().toString());
        bt.performClick();
        waitFor("online", () -> bt.getText().toString().equals("停止接单"));
        assertTrue(server.driver("13830000001").get("IsFree").getAsBoolean());
        bt.performClick();
        waitFor("offline", () -> bt.getText().toString().equals("开始接单"));
        assertFalse(server.driver("13830000001").get("IsFree").getAsBoolean());
    }

    /** J43: a driver whose car type is not stored gets the car icon at the first fix. */
    @Test
    public void driverHomeWithoutCarTypeShowsOwnCar() {
        myCar("13830300001");
        SharedPreferencesUtils.remove(app, "user_cartype");
        main.findViewById(R.id.txt_customeror_driver).performClick();
        MainInfoActivity home = follow(MainInfoActivity.class);
        waitFor("the own car", () -> home.markerLation != null);
        assertEquals(R.mipmap.car1_x, home.markerLation.icon.resourceId);
    }

    /** J43: a driver home whose nearby-car lookup failed on a dropped network loads the nearby cars when the driver
     *  comes back to it from another app on a working network. */
    @Test
    public void nearbyCarsLoadAfterFailedLookup() throws Exception {
        String otherId = otherDriver("13831300002");
        post("Driver/DriverIsFree", "DriverId", otherId, "IsFree", true);
        post("Driver/UpdateXY", "Id", otherId, "Lat", "39.921", "Lon", "116.41");
        myCar("13830300002");
        main.findViewById(R.id.txt_customeror_driver).performClick();
        ActivityController<MainInfoActivity> c = Robolectric.buildActivity(MainInfoActivity.class, next(MainInfoActivity.class));
        badLink(c.get().asyncHttpClient, null);
        MainInfoActivity home = c.setup().get();
        waitFor("the own car", () -> home.markerLation != null);
        c.pause().stop();
        goodLink(home.asyncHttpClient);
        c.restart().resume();
        waitFor("the nearby car", () -> home.baiduMap.overlays.stream()
                .anyMatch(o -> o instanceof Marker && ((Marker) o).getPosition().latitude == 39.921));
    }

    /** J44: the driver home's switch turns driver mode off and opens the passenger home. */
    @Test
    public void driverSwitchesToPassengerMode() {
        driverHome("13830000002").findViewById(R.id.txt_customeror_driver).performClick();
        assertFalse(SharedPreferencesUtils.getBoolean(app, "isdrivermodel"));
        follow(MainActivity.class);
    }

    /** J45, J54: a passenger's order reaches the online driver (push cat 0); accepting applies for it and the passenger gets
     *  the driver's card (cat 14); when the passenger picks another driver (cat 12) the driver home opens. */
    @Test
    public void driverAcceptsIncomingOrder() {
        onlineDriver("13830000003");
        order(pushAccount("13831000003"));
        ImmediateOrderActivity screen = follow(ImmediateOrderActivity.class);
        assertEquals("天安门", text(screen, R.id.immediate_order_distance_cong_name));
        assertEquals("费用：5.4元", text(screen, R.id.immediate_order_text_money));
        screen.findViewById(R.id.immediate_order_confirm).performClick();
        CompleteOrderActivity trip = follow(CompleteOrderActivity.class);
        assertEquals(View.GONE, trip.findViewById(R.id.rl_submit_order).getVisibility());
        String card = server.pushes("cid-13831000003").get(0);
        assertTrue(card.contains("\"PushMessageCategory\":14") && card.contains("\"DriverId\":\"" + driverId() + "\""));
        String other = otherDriver("13831000103");
        post("Driver/DriverApplicationOrder", "DriverId", other, "OrderId", orderId);
        post("Customer/AssignDriver", "OrderId", orderId, "DriverId", other, "CustomerTelephone", "13831000003", "TotalPrice", 5.4);
        follow(MainInfoActivity.class);
    }

    /** J46: after the driver leaves the trip screen for another app and comes back, the passenger's position still updates. */
    @Test
    public void tripTracksPassengerAfterReturn() {
        pushOldFormOrder("13830300003", "13831300003");
        follow(ImmediateOrderActivity.class).findViewById(R.id.immediate_order_confirm).performClick();
        ActivityController<CompleteOrderActivity> c = Robolectric.buildActivity(CompleteOrderActivity.class,
                next(CompleteOrderActivity.class)).setup();
        CompleteOrderActivity trip = c.get();
        c.pause().stop();
        c.restart().resume();
        waitFor("the passenger at the pickup", () -> trip.markerLationCustomer != null);
        post("Customer/UpdateXY", "Id", server.customer("13831300003").get("Id").getAsString(), "Lat", "39.917", "Lon", "116.405");
        waitFor("the passenger to move", () -> trip.markerLationCustomer.getPosition().latitude == 39.917);
    }

    /** J46: the passenger picks the driver (push cat 15 opens the trip bar), the passenger shows on the map;
     *  已接到乘客 then 完成订单 finish the order. */
    @Test
    public void driverRunsTheTrip() {
        onlineDriver("13830000004");
        order(pushAccount("13831000004"));
        follow(ImmediateOrderActivity.class).findViewById(R.id.immediate_order_confirm).performClick();
        follow(CompleteOrderActivity.class);
        post("Customer/AssignDriver", "OrderId", orderId, "DriverId", driverId(), "CustomerTelephone", "13831000004", "TotalPrice", 5.4);
        CompleteOrderActivity trip = follow(CompleteOrderActivity.class);
        assertEquals(View.VISIBLE, trip.findViewById(R.id.rl_submit_order).getVisibility());
        waitFor("the passenger on the map", () -> trip.baiduMap.overlays.stream().anyMatch(o -> o instanceof Marker
                && ((Marker) o).icon.resourceId == R.mipmap.customer && ((Marker) o).getPosition().latitude == 39.916));
        Button bt = trip.findViewById(R.id.complete_order_bt);
        bt.performClick();
        waitFor("on board", () -> bt.getText().toString().equals("完成订单"));
        assertTrue(server.pushes("cid-13831000004").get(1).contains("\"PushMessageCategory\":6"));
        bt.performClick();
        follow(MainInfoActivity.class);
        assertEquals(2, serverOrder().get("OrderStatus").getAsInt());
    }

    /** A driver (offline, so the server pushes nothing) gets a passenger's order pushed in the old form (Version ""). */
    private void pushOldFormOrder(String driverPhone, String passengerPhone) {
        driverHome(driverPhone);
        String customerId = pushAccount(passengerPhone);
        order(customerId);
        push(json("PushMessageCategory", 0, "Version", "", "OrderId", orderId, "From", "天安门", "To", "王府井",
                "CustomerId", customerId, "Telephone", passengerPhone, "Distance", 1.2, "TotalPrice", 5.4, "FromLoc", PICKUP));
    }

    /** J45, J54: another order push is ignored while the order screen is on top; leaving it asks and refuses the order. */
    @Test
    public void driverRefusesOrder() {
        pushOldFormOrder("13830000014", "13831000014");
        ImmediateOrderActivity screen = follow(ImmediateOrderActivity.class);
        push(json("PushMessageCategory", 0, "Version", "", "OrderId", orderId, "Distance", 1.2));
        assertNull(shadowOf(app).getNextStartedActivity());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        follow(MainInfoActivity.class);
        assertEquals("拒单成功！", ShadowToast.getTextOfLatestToast());
    }

    /** J45, J46, J54: an order pushed in the old form (Version "") is taken at once; cancelling the trip asks first. */
    @Test
    public void oldFormOrderIsTakenAndCancelled() {
        pushOldFormOrder("13830000005", "13831000005");
        follow(ImmediateOrderActivity.class).findViewById(R.id.immediate_order_confirm).performClick();
        CompleteOrderActivity trip = follow(CompleteOrderActivity.class);
        assertEquals(driverId(), serverOrder().get("DriverId").getAsString());
        assertEquals(View.VISIBLE, trip.findViewById(R.id.rl_submit_order).getVisibility());
        trip.findViewById(R.id.complete_order_layout_cancel).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        follow(MainInfoActivity.class);
        assertEquals(1, serverOrder().get("OrderStatus").getAsInt());
    }

    /** J45: accepting an old-form order on a dead network fails after the client's own retries and sends nothing more. */
    @Test
    public void acceptOnDeadNetworkGivesUpAfterRetries() throws Exception {
        pushOldFormOrder("13830300004", "13831300004");
        ImmediateOrderActivity screen = follow(ImmediateOrderActivity.class);
        AtomicInteger requests = badLink(screen.asyncHttpClient, null);
        screen.findViewById(R.id.immediate_order_confirm).performClick();
        waitFor("the failure", () -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertGaveUp(requests);
    }

    /** J47: the name is required; name, plate, car type and starting terms are saved on the server and the name is returned. */
    @Test
    public void driverSavesProfile() {
        SettingActivity s = myCar("13830000006");
        s.findViewById(R.id.btn_setting).performClick();
        assertEquals("姓名为空", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.edit_name)).setText("张师傅");
        ((EditText) s.findViewById(R.id.edit_lisence_code)).setText("京A12345");
        ((RadioButton) s.findViewById(R.id.radio_Fuel)).setChecked(true);
        ((Spinner) s.findViewById(R.id.sp_startdistance)).setSelection(1);
        ((Spinner) s.findViewById(R.id.edit_startingprice)).setSelection(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        s.findViewById(R.id.btn_setting).performClick();
        waitFor("the save", s::isFinishing);
        JsonObject d = server.driver("13830000006");
        assertEquals("张师傅|京A12345|4|2000|8", d.get("UserName").getAsString() + "|" + d.get("CarLicense").getAsString() + "|"
                + d.get("CarType").getAsInt() + "|" + d.get("StartDistance").getAsString() + "|" + d.get("StartPrice").getAsString());
        assertEquals(2, shadowOf(s).getResultCode());
        assertEquals("张师傅", shadowOf(s).getResultIntent().getStringExtra("Name"));
    }

    /** J47: a save answered with a page that is not JSON leaves the screen open; saving again without touching the
     *  car type keeps the one the server had (燃油). */
    @Test
    public void saveAfterErrorPageKeepsCarType() throws IOException {
        post("Driver/UpdateUserInfo", "CustomerIdOrDriverId", otherDriver("13830000015"), "CarType", 4);
        SettingActivity s = myCar("13830000015");
        assertTrue(((RadioButton) s.findViewById(R.id.radio_Fuel)).isChecked());
        ((EditText) s.findViewById(R.id.edit_name)).setText("李师傅");
        AtomicInteger requests = badLink(s.asyncHttpClient, "<html>error</html>");
        s.findViewById(R.id.btn_setting).performClick();
        waitFor("the error page", () -> requests.get() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(s.isFinishing());
        goodLink(s.asyncHttpClient);
        s.findViewById(R.id.btn_setting).performClick();
        waitFor("the save", s::isFinishing);
        assertEquals("李师傅|4", server.driver("13830000015").get("UserName").getAsString() + "|"
                + server.driver("13830000015").get("CarType").getAsInt());
    }

    /** J48: 我的爱车 shows each certification state and opens the ID and licence screens; leaving unsent changes nothing. */
    @Test
    public void certificationScreensOpenFromMyCar() {
        SettingActivity s = myCar("13830000007");
        assertEquals("去认证", text(s, R.id.txt_Realnameauthen));
        assertEquals("去认证", text(s, R.id.txt_Licensecertfiaction));
        s.findViewById(R.id.line_goto_realnameauth).performClick();
        RealnameAuthActivity id = follow(RealnameAuthActivity.class);
        id.findViewById(R.id.bt_top_head).performClick();
        relay(id, s);
        assertEquals("去认证", text(s, R.id.txt_Realnameauthen));
        s.findViewById(R.id.line_goto_licensecert).performClick();
        follow(LicensecerFicationActivity.class);
    }

    /** J48, J50: 我的爱车 whose load fails gives up after the client's own retries; a licence sent from it then shows 认证中. */
    @Test
    public void licenceAfterFailedLoadShowsPending() throws Exception {
        login("13830000016").findViewById(R.id.bt_top_head).performClick();
        follow(UserInfoActivity.class).findViewById(R.id.userinfo_user_car_enter).performClick();
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class));
        AtomicInteger requests = badLink(c.get().asyncHttpClient, null);
        SettingActivity s = c.setup().get();
        waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertGaveUp(requests);
        s.findViewById(R.id.line_goto_licensecert).performClick();
        LicensecerFicationActivity licence = follow(LicensecerFicationActivity.class);
        pickPhoto(licence, R.id.img_photo_licen);
        licence.findViewById(R.id.bt_submit_data).performClick();
        waitFor("the upload", licence::isFinishing);
        relay(licence, s);
        assertEquals("认证中", text(s, R.id.txt_Licensecertfiaction));
    }

    /** J49, J48: both sides of the ID card are required and uploaded; 我的爱车 then shows 认证中 and no longer opens the screen. */
    @Test
    public void idCardPhotosAreUploaded() throws IOException {
        SettingActivity s = myCar("13830000008");
        s.findViewById(R.id.line_goto_realnameauth).performClick();
        RealnameAuthActivity id = follow(RealnameAuthActivity.class);
        pickPhoto(id, R.id.img_photo_pos);
        id.findViewById(R.id.bt_submit_data).performClick();
        assertEquals("请上传身份证反面照片。", ShadowToast.getTextOfLatestToast());
        pickPhoto(id, R.id.img_photo_rev);
        id.findViewById(R.id.bt_submit_data).performClick();
        waitFor("the upload", id::isFinishing);
        String customerId = SharedPreferencesUtils.getString(app, "user_customer_id");
        assertNotNull(server.file("front", customerId));
        assertNotNull(server.file("opposite", customerId));
        relay(id, s);
        assertEquals("认证中", text(s, R.id.txt_Realnameauthen));
        shadowOf(app).clearNextStartedActivities();
        s.findViewById(R.id.line_goto_realnameauth).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J49: the system recreates the ID screen while the camera is open; the shot then shows on the side it was taken for. */
    @Test
    public void idCardShotSurvivesRecreation() throws IOException {
        myCar("13830000017").findViewById(R.id.line_goto_realnameauth).performClick();
        ActivityController<RealnameAuthActivity> c = Robolectric.buildActivity(RealnameAuthActivity.class,
                next(RealnameAuthActivity.class)).setup();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowActivity.IntentForResult camera = choosePhoto(c.get(), R.id.img_photo_rev, 0, albumPhoto());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        c.recreate();
        ImageView rev = c.get().findViewById(R.id.img_photo_rev);
        Drawable before = rev.getDrawable();
        shadowOf(c.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor("the shot", () -> rev.getDrawable() != before);
    }

    /** J50: the licence photo is picked and uploaded; the server holds it as pending and 我的爱车 shows 认证中. */
    @Test
    public void licencePhotoIsUploaded() throws IOException {
        SettingActivity s = myCar("13830000009");
        s.findViewById(R.id.line_goto_licensecert).performClick();
        LicensecerFicationActivity licence = follow(LicensecerFicationActivity.class);
        pickPhoto(licence, R.id.img_photo_licen);
        licence.findViewById(R.id.bt_submit_data).performClick();
        waitFor("the upload", licence::isFinishing);
        assertNotNull(server.file("carlisence", SharedPreferencesUtils.getString(app, "user_customer_id")));
        assertEquals(2, server.driver("13830000009").get("DriverLicenseApproveStatus").getAsInt());
        relay(licence, s);
        assertEquals("认证中", text(s, R.id.txt_Licensecertfiaction));
    }

    /** J50: a picture that the album has no row for is refused with a message, and its cursor is closed. */
    @Test
    public void licencePhotoWithoutRowIsRefused() {
        myCar("13830000018").findViewById(R.id.line_goto_licensecert).performClick();
        LicensecerFicationActivity licence = follow(LicensecerFicationActivity.class);
        ShadowActivity.IntentForResult pick = choosePhoto(licence, R.id.img_photo_licen, 1, null);
        shadowOf(licence).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(Album.cursor.isClosed());
    }

    /** J51: 车牌信息 renders the plate and saves it as a JPEG in the gallery folder. */
    @Test
    public void plateIsSavedToGallery() {
        myCar("13830000010").findViewById(R.id.rl_license_image).performClick();
        MyLicensePlateActivity plate = follow(MyLicensePlateActivity.class);
        assertNotNull(((ImageView) plate.findViewById(R.id.img_license_image)).getDrawable());
        plate.findViewById(R.id.order_head_save).performClick();
        assertEquals("车牌成功保存到相册", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "dortavel").listFiles();
        assertTrue(saved.length > 0 && saved[0].length() > 0);
    }

    /** J52, J53: the driver's trips list a rated trip; its detail shows the route, the customer and the stars, and calls the customer. */
    @Test
    public void driverSeesTripAndRating() {
        MainInfoActivity home = driverHome("13830000011");
        String customerId = pushAccount("13831000011");
        order(customerId);
        post("Driver/DriverAcceptOrder", "DriverId", driverId(), "OrderId", orderId);
        post("Driver/FinishOrder", "DriverId", driverId(), "OrderId", orderId);
        post("Customer/AddEvaluation", "CustomerId", customerId, "DriverId", driverId(), "OrderId", orderId, "Rating", 4);
        home.findViewById(R.id.bt_top_head).performClick();
        follow(UserInfoActivity.class).findViewById(R.id.userinfo_user_route_enter).performClick();
        MyDriverRouteActivity trips = follow(MyDriverRouteActivity.class);
        ListView list = ((PullToRefreshListView) trips.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor("the trips", () -> count(list) > 0);
        assertEquals(1, count(list));
        assertEquals("已评价", text(row(list, 0), R.id.adapter_myroute_evaluate));
        row(list, 0).findViewById(R.id.line_travel_content).performClick();
        DriverRouteDetail detail = follow(DriverRouteDetail.class);
        assertEquals("王府井", text(detail, R.id.txt_user_to));
        assertEquals("13831000011", text(detail, R.id.txt_phone));
        ImageView fourth = detail.findViewById(R.id.img_level_4);
        waitFor("the rating", () -> shadowOf(fourth.getDrawable()).getCreatedFromResId() == R.mipmap.cx);
        ImageView fifth = detail.findViewById(R.id.img_level_5);
        assertEquals(R.mipmap.hx, shadowOf(fifth.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.img_callcustomer).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13831000011", call.getAction() + " " + call.getData());
    }

    /** J52: a pull-down answered by a page that is not the server's keeps the driver's trips; a pull-up on a dead
     *  network ends its refresh, and the next pull-up brings the page that failed. */
    @Test
    public void driverTripsPullsThatFail() throws Exception {
        MainInfoActivity home = driverHome("13830000019");
        String customerId = account("13831000019");
        for (int n = 0; n < 11; n++) {
            order(customerId);
            post("Driver/DriverAcceptOrder", "DriverId", driverId(), "OrderId", orderId);
        }
        home.findViewById(R.id.bt_top_head).performClick();
        follow(UserInfoActivity.class).findViewById(R.id.userinfo_user_route_enter).performClick();
        MyDriverRouteActivity trips = follow(MyDriverRouteActivity.class);
        PullToRefreshListView view = trips.findViewById(R.id.pull_refresh_list);
        ListView list = view.getRefreshableView();
        waitFor("the first page", () -> count(list) == 10);
        pullsThatFail(view, trips.asyncHttpClient);
        waitFor("the second page", () -> count(list) == 11);
    }

    /** J54: pushes 11 (paid), 2 (passenger cancelled), 9 and 8 (logged in elsewhere) act unless the driver home, resp. the login, is on top. */
    @Test
    public void receiverChecksTheScreenOnTop() {
        launch(AboutActivity.class, new Intent());
        push(json("PushMessageCategory", 11, "Message", "乘客已完成支付"));
        Intent paid = shadowOf(app).getNextStartedActivity();
        assertEquals(MainInfoActivity.class.getName(), paid.getComponent().getClassName());
        push(json("PushMessageCategory", 9));
        assertEquals(TranslucentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        launch(MainInfoActivity.class, paid);
        assertEquals("用户已完成订单并支付", ShadowToast.getTextOfLatestToast());
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(app).clearNextStartedActivities();
        push(json("PushMessageCategory", 11, "Message", "乘客已完成支付"));
        push(json("PushMessageCategory", 2, "OrderId", "1"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(before, ShadowDialog.getLatestDialog());
        launch(RegistActivity.class, new Intent());
        shadowOf(app).clearNextStartedActivities();
        push(json("PushMessageCategory", 9));
        push(json("PushMessageCategory", 8));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J54: pushes 5 and 7 toast on the driver home, 8 ends driver mode on the passenger home, 17 hands the car choice
     *  (opened by 14) on as boarded (6), 18 speaks its message and returns at once. */
    @Test
    public void receiverHandlesOtherCategories() throws Exception {
        push(json("PushMessageCategory", 5));
        launch(MainInfoActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("乘客已经取消行程!", ShadowToast.getTextOfLatestToast());
        push(json("PushMessageCategory", 7));
        launch(MainInfoActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("订单已超时!", ShadowToast.getTextOfLatestToast());
        SharedPreferencesUtils.putBoolean(app, "isdrivermodel", true);
        push(json("PushMessageCategory", 8));
        launch(MainActivity.class, shadowOf(app).getNextStartedActivity());
        assertFalse(SharedPreferencesUtils.getBoolean(app, "isdrivermodel"));
        push(json("PushMessageCategory", 14, "OrderId", "1", "DriverId", "2", "TotalPrice", 5.4));
        follow(SelectCarActivity.class);
        push(json("PushMessageCategory", 17));
        assertEquals(6, ((DriverAcceptOrderMessage) follow(MainActivity.class).getIntent().getSerializableExtra("msg"))
                .getPushMessageCategory());
        long start = System.currentTimeMillis();
        push(json("PushMessageCategory", 18, "Message", "司机已到达"));
        assertTrue("the receiver held the main thread", System.currentTimeMillis() - start < 1500);
        assertEquals("司机已到达", speech().getLastSpokenText());
    }

    /** J54: two order pushes while the app is in the background leave a notification that opens the second order. */
    @Test
    public void backgroundOrderNotificationOpensLatestOrder() {
        onlineDriver("13830300005");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        order(pushAccount("13831300005"));
        waitFor("the first notification", () -> shadowOf(notifications).getNotification(0) != null);
        order(pushAccount("13831300105"));
        waitFor("the second order in the notification", () -> shadowOf(shadowOf(notifications).getNotification(0).contentIntent)
                .getSavedIntent().getStringExtra("data").contains(orderId));
    }

    /** J54: the passenger cancels a taken order (push cat 2); the driver's answer in the dialog is recorded and driver mode goes home. */
    @Test
    public void passengerCancelAsksDriverForCreditFeedback() {
        driverHome("13830000012");
        order(pushAccount("13831000012"));
        post("Driver/DriverAcceptOrder", "DriverId", driverId(), "OrderId", orderId);
        launch(CompleteOrderActivity.class, new Intent().putExtra("Wait", 0));
        post("Customer/CancelOrder", "OrderId", orderId);
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.radioDisAgree).performClick();
        d.findViewById(R.id.btn_sure).performClick();
        waitFor("the record", () -> server.credits().stream().anyMatch(c -> c.get("OrderId").getAsString().equals(orderId)));
        assertEquals(1, server.credits().get(server.credits().size() - 1).get("Feedback").getAsInt());
        follow(MainActivity.class);
        follow(MainInfoActivity.class);
    }

    /** J55: the push client id the service hands over is stored and uploaded for the logged-in account. */
    @Test
    public void receiverStoresAndUploadsClientId() {
        login("13830000013");
        Intent i = new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName());
        i.putExtra("action", 10002);
        i.putExtra("clientid", "cid-13830000013");
        app.sendBroadcast(i);
        waitFor("the upload", () -> server.customer("13830000013").get("ClientId").getAsString().equals("cid-13830000013"));
        assertEquals("cid-13830000013", SharedPreferencesUtils.getString(app, "client_id"));
    }
}
