package com.dortavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.dortavel.AppTestCase;
import com.dortavel.R;
import com.dortavel.bean.DriverAcceptOrderMessage;
import com.dortavel.bean.MyRoute;
import com.dortavel.customer.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The passenger's ordering jobs: home, search, saved routes, choosing a driver, cancelling, paying, trips and ratings. */
public class OrderJobsTest extends AppTestCase {
    private static final String FROM_LOC = "{lat:'39.915',lon:'116.404'}", TO_LOC = "{lat:'39.914',lon:'116.417'}";

    /** What the map search finds: every lookup answers these places. */
    @Before
    public void places() {
        List<Address> list = new ArrayList<>();
        Object[] p = {"天安门", 39.915, 116.404, "王府井", 39.914, 116.417, "东单", 39.908, 116.418, "香山", 39.99, 116.19};
        for (int n = 0; n < p.length; n += 3) {
            Address a = new Address(Locale.CHINA);
            a.setFeatureName((String) p[n]);
            a.setAddressLine(0, "北京市" + p[n]);
            a.setLatitude((Double) p[n + 1]);
            a.setLongitude((Double) p[n + 2]);
            list.add(a);
        }
        shadowOf(SDKInitializer.geocoder).setFromLocation(list);
    }

    /** Issue 7 (MainActivity), J20, J19, J17, J15: from the launcher a passenger picks both ends, orders, gets the driver
     *  the countdown picks, follows him through the pushes and pays cash when the trip ends. */
    @Test
    public void orderFromLauncherToPayment() {
        String driver = driver("13821000001", "39.92", "116.41");
        login("13820000001");
        waitFor("the push id", () -> server.customer("13820000001").has("ClientId"));
        launch(WaitingActivity.class, new Intent(Intent.ACTION_MAIN));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next(MainActivity.class)).setup();
        MainActivity main = c.get();
        waitFor("a location fix", () -> text(main, R.id.txt_main_from).length() > 0);
        main.findViewById(R.id.txt_main_from).performClick();
        SearchFromActivity from = follow(SearchFromActivity.class);
        pick(main, from, R.id.list_address, 0);
        main.findViewById(R.id.txt_main_to).performClick();
        SearchActivity to = follow(SearchActivity.class);
        ((EditText) to.findViewById(R.id.eidt_where)).setText("王府井");
        pick(main, to, R.id.listview_address, 1);
        assertEquals("天安门", text(main, R.id.txt_main_from));
        assertEquals("王府井", text(main, R.id.txt_main_to));
        waitFor("the price", () -> text(main, R.id.txt_main_price).endsWith("元"));
        main.findViewById(R.id.btn_main_order).performClick();
        waitFor("the order", () -> order("13820000001") != null);
        JsonObject order = order("13820000001");
        assertEquals("王府井", order.get("To").getAsString());
        String id = order.get("Id").getAsString();

        api("Driver/DriverApplicationOrder", "{OrderId:'" + id + "',DriverId:'" + driver + "'}");
        follow(SelectCarActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        toFront(c, next(MainActivity.class));
        assertEquals(driver, order("13820000001").get("DriverId").getAsString());
        assertTrue(text(main, R.id.txt_main_state).contains("司机：师傅01"));
        assertEquals(39.92, driverMarker(main).getPosition().latitude, 1e-9);
        api("Driver/UpdateXY", "{Id:'" + driver + "',Lat:'39.918',Lon:'116.406'}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("the driver to move", () -> driverMarker(main).getPosition().latitude == 39.918);

        api("Driver/ReceivedCustomer", "{OrderId:'" + id + "',DriverId:'" + driver + "'}");
        toFront(c, next(MainActivity.class));
        assertTrue(text(main, R.id.txt_main_state).startsWith("已上车"));
        api("Driver/FinishOrder", "{OrderId:'" + id + "',DriverId:'" + driver + "'}");
        toFront(c, next(MainActivity.class));
        CompleteActivity pay = follow(CompleteActivity.class);
        assertEquals(order.get("TotalPrice").getAsString(), text(pay, R.id.txt_complete_price));
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor("the payment", pay::isFinishing);
        assertTrue(order("13820000001").get("IsMoneyChecked").getAsBoolean());
        relay(pay, main);
        assertEquals(View.GONE, main.findViewById(R.id.txt_main_state).getVisibility());
        assertEquals("", text(main, R.id.txt_main_to));
    }

    /** Issue 7, J18: home refuses to order until both ends are priced, shows the server's refusal of a far destination,
     *  and cancels a waiting order with its own button. */
    @Test
    public void homeOrderRules() {
        MainActivity main = home("13820000002").get();
        main.findViewById(R.id.btn_main_order).performClick();
        assertEquals("请选择上车地点和目的地", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.txt_main_to).performClick();
        pick(main, follow(SearchActivity.class), R.id.listview_address, 3);
        waitFor("the refusal", () -> "小车的服务范围是5公里之内".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.btn_main_order).performClick();
        assertEquals("请选择上车地点和目的地", ShadowToast.getTextOfLatestToast());
        assertNull(order("13820000002"));

        orderToWangfujing(main);
        main.findViewById(R.id.btn_main_cancel).performClick();
        waitFor("the cancel", () -> main.findViewById(R.id.txt_main_state).getVisibility() == View.GONE);
        assertEquals(1, order("13820000002").get("OrderStatus").getAsInt());
    }

    /** J17, J54 (push 14, 16): applicants are listed as they apply, one who withdraws leaves, the passenger picks one. */
    @Test
    public void pickDriverAmongApplicants() {
        String a = driver("13821000003", "39.92", "116.41"), b = driver("13821000004", "39.93", "116.41");
        String id = waitingOrder("13820000003");
        api("Driver/DriverApplicationOrder", "{OrderId:'" + id + "',DriverId:'" + a + "'}");
        SelectCarActivity select = follow(SelectCarActivity.class);
        ListView list = ((PullToRefreshListView) select.findViewById(R.id.list_order)).getRefreshableView();
        api("Driver/DriverApplicationOrder", "{OrderId:'" + id + "',DriverId:'" + b + "'}");
        waitFor("the second applicant", () -> count(list) == 2);
        api("Driver/RefuseOrder", "{OrderId:'" + id + "',DriverId:'" + a + "'}");
        waitFor("the first to withdraw", () -> count(list) == 1);
        row(list, 0).findViewById(R.id.txt_choose).performClick();
        Intent home = next(MainActivity.class);
        assertEquals(b, order("13820000003").get("DriverId").getAsString());
        DriverAcceptOrderMessage msg = (DriverAcceptOrderMessage) home.getSerializableExtra("msg");
        assertEquals(1, msg.getPushMessageCategory());
        assertEquals("师傅04", msg.getName());
        assertEquals(5.0, home.getDoubleExtra("totalprice", 0), 1e-9);
    }

    /** J17: a choice screen recreated while its countdown runs (as on rotation) sends nothing more; the new screen
     *  assigns the driver when its countdown ends. */
    @Test
    public void recreatedChoiceScreenLeavesAssignmentToNewScreen() throws Exception {
        String d = driver("13821300001", "39.92", "116.41");
        String id = waitingOrder("13820300001");
        api("Driver/DriverApplicationOrder", "{OrderId:'" + id + "',DriverId:'" + d + "'}");
        ActivityController<SelectCarActivity> c = Robolectric.buildActivity(SelectCarActivity.class, next(SelectCarActivity.class)).setup();
        AtomicInteger old = badLink(c.get().asyncHttpClient, null);
        c.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        next(MainActivity.class);
        assertEquals(d, order(id).get("DriverId").getAsString());
        assertGaveUp(old);
        assertEquals("requests of the destroyed screen", 0, old.get());
    }

    /** J18: the passenger cancels while drivers apply; the server drops the order and home goes back to idle. */
    @Test
    public void cancelOrderWhileChoosing() {
        String d = driver("13821000005", "39.92", "116.41");
        ActivityController<MainActivity> c = home("13820000005");
        MainActivity main = c.get();
        orderToWangfujing(main);
        String id = order("13820000005").get("Id").getAsString();
        api("Driver/DriverApplicationOrder", "{OrderId:'" + id + "',DriverId:'" + d + "'}");
        SelectCarActivity select = follow(SelectCarActivity.class);
        select.findViewById(R.id.order_head_cancel).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        Intent home = next(MainActivity.class);
        assertEquals(1, order(id).get("OrderStatus").getAsInt());
        assertEquals(16, home.getIntExtra("PushMessageCategory", 0));
        toFront(c, home);
        assertEquals(View.GONE, main.findViewById(R.id.btn_main_cancel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txt_main_state).getVisibility());
    }

    /** J19, J20: picked destinations and pickups are kept apart, and each search offers its own on an empty field. */
    @Test
    public void searchesKeepTheirHistory() {
        MainActivity main = home("13820000006").get();
        main.findViewById(R.id.txt_main_to).performClick();
        pick(main, follow(SearchActivity.class), R.id.listview_address, 1);
        main.findViewById(R.id.txt_main_from).performClick();
        pick(main, follow(SearchFromActivity.class), R.id.list_address, 2);
        assertEquals("东单", text(main, R.id.txt_main_from));
        main.findViewById(R.id.txt_main_to).performClick();
        assertEquals("王府井", history(follow(SearchActivity.class), R.id.listview_address));
        main.findViewById(R.id.txt_main_from).performClick();
        assertEquals("东单", history(follow(SearchFromActivity.class), R.id.list_address));
    }

    /** J21: a saved route chosen from home fills both ends and is priced. */
    @Test
    public void chooseSavedRoute() {
        api("Customer/AddCommonAddress", "{CustomerId:'" + account("13820000007") + "',From:'天安门',FromLoc:" + FROM_LOC
                + ",To:'王府井',ToLoc:" + TO_LOC + "}");
        MainActivity main = home("13820000007").get();
        main.findViewById(R.id.txt_main_common).performClick();
        CommonAddressActivity saved = follow(CommonAddressActivity.class);
        pick(main, saved, R.id.lv_common_address, 0);
        assertEquals("天安门", text(main, R.id.txt_main_from));
        assertEquals("王府井", text(main, R.id.txt_main_to));
        waitFor("the price", () -> text(main, R.id.txt_main_price).endsWith("元"));
    }

    /** J22, J23: a route is saved from two map picks, edited and deleted, on the server and in the list. */
    @Test
    public void saveEditDeleteRoute() {
        String customer = account("13820000008");
        login("13820000008");
        CommonAddressActivity saved = launch(CommonAddressActivity.class, new Intent());
        ListView list = saved.findViewById(R.id.lv_common_address);
        waitFor("the list", () -> list.getAdapter() != null);
        saved.findViewById(R.id.tv_common_address_add).performClick();
        CommonAddressAddActivity add = follow(CommonAddressAddActivity.class);
        choose(add, R.id.line_common_address_add_from, 0);
        choose(add, R.id.line_common_address_add_to, 1);
        add.findViewById(R.id.txt_common_address_add_save).performClick();
        waitFor("the save", add::isFinishing);
        relay(add, saved);
        assertEquals("王府井", routes(customer).get(0).getAsJsonObject().get("To").getAsString());
        assertEquals(1, count(list));

        row(list, 0).findViewById(R.id.img_common_address_add).performClick();
        CommonAddressAddActivity edit = follow(CommonAddressAddActivity.class);
        choose(edit, R.id.line_common_address_add_to, 2);
        edit.findViewById(R.id.txt_common_address_add_save).performClick();
        waitFor("the update", edit::isFinishing);
        relay(edit, saved);
        assertEquals("东单", text(row(list, 0), R.id.tv_common_address_to));
        assertEquals("东单", routes(customer).get(0).getAsJsonObject().get("To").getAsString());

        row(list, 0).findViewById(R.id.img_common_address_add).performClick();
        CommonAddressAddActivity delete = follow(CommonAddressAddActivity.class);
        delete.findViewById(R.id.line_common_address_delete).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        waitFor("the delete", delete::isFinishing);
        relay(delete, saved);
        assertEquals(0, count(list));
        assertEquals(0, routes(customer).size());
    }

    /** J22: saving asks for both ends, refuses equal ends and a route beyond the service range, and saves nothing. */
    @Test
    public void routeFormChecks() {
        String customer = account("13820000009");
        login("13820000009");
        CommonAddressAddActivity add = launch(CommonAddressAddActivity.class, new Intent());
        add.findViewById(R.id.txt_common_address_add_save).performClick();
        assertEquals("出发地为空！", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.line_common_address_add_from, 0);
        add.findViewById(R.id.txt_common_address_add_save).performClick();
        assertEquals("目的地为空！", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.line_common_address_add_to, 0);
        add.findViewById(R.id.txt_common_address_add_save).performClick();
        assertEquals("出发地与目的地相同", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.line_common_address_add_to, 3);
        add.findViewById(R.id.txt_common_address_add_save).performClick();
        waitFor("the range dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(add.isFinishing());
        assertEquals(0, routes(customer).size());
    }

    /** J13: my trips lists the passenger's trips newest first with their state; an unpaid one opens the payment screen. */
    @Test
    public void myTripsOpenUnpaidTrip() {
        JsonObject trip = trip("13820000010", "13821000010");
        String cancelled = data("Customer/SendOrder", "{CustomerId:'" + trip.get("CustomerId").getAsString() + "',From:'东单',FromLoc:"
                + FROM_LOC + ",To:'王府井',ToLoc:" + TO_LOC + ",TotalPrice:5,Distance:1}").get("Id").getAsString();
        api("Customer/CancelOrder", "{OrderId:'" + cancelled + "'}");
        login("13820000010");
        launch(UserInfoActivity.class, new Intent()).findViewById(R.id.userinfo_user_route_enter).performClick();
        ListView list = trips(follow(MyRouteActivity.class));
        assertEquals("已取消", text(row(list, 0), R.id.adapter_myroute_evaluate));
        assertEquals("未付款", text(row(list, 1), R.id.adapter_myroute_evaluate));
        row(list, 1).findViewById(R.id.line_travel_content).performClick();
        Intent pay = next(CompleteActivity.class);
        assertEquals(trip.get("Id").getAsString(), pay.getStringExtra("orderId"));
        assertEquals(7.5, pay.getDoubleExtra("price", 0), 1e-9);
        assertEquals(1, pay.getIntExtra("isRoute", 0));
    }

    /** J15: settling a trip from my trips: online pay stops for want of WeChat and leaves it unpaid; cash pays the fare
     *  with the ¥1 tip shown and the stars given, and the list shows the trip rated. */
    @Test
    public void settleTripOnlineThenCash() {
        String id = trip("13820000011", "13821000011").get("Id").getAsString();
        login("13820000011");
        MyRouteActivity trips = launch(MyRouteActivity.class, new Intent());
        ListView list = trips(trips);
        row(list, 0).findViewById(R.id.line_travel_content).performClick();
        CompleteActivity pay = follow(CompleteActivity.class);
        pay.findViewById(R.id.radioButtonOnline).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.radioButtonCash).performClick();
        pay.findViewById(R.id.check_regalar).performClick();
        assertEquals("8.5", text(pay, R.id.txt_complete_price));
        pay.findViewById(R.id.evaluate_evaluate_tv_4).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor("the rating", () -> order(id).get("HasEvaluated").getAsBoolean());
        JsonObject o = order(id);
        assertEquals(0, o.get("PayModel").getAsInt());
        assertEquals(8.5, o.get("CheckedValue").getAsDouble(), 1e-9);
        assertEquals(4, o.get("Rating").getAsInt());
        relay(pay, trips);
        assertEquals("已评价", text(row(list, 0), R.id.adapter_myroute_evaluate));
    }

    /** J14: a paid trip not yet rated opens its details; five stars then three show three lit and 3 is saved, the
     *  list shows it rated and its details then show the saved stars. */
    @Test
    public void rateTripFromDetails() {
        String id = paidTrip("13820000012", "13821000012");
        login("13820000012");
        MyRouteActivity trips = launch(MyRouteActivity.class, new Intent());
        ListView list = trips(trips);
        row(list, 0).findViewById(R.id.line_travel_content).performClick();
        RouteDetailActivity detail = follow(RouteDetailActivity.class);
        assertEquals("师傅12", text(detail, R.id.txt_route_customername));
        assertEquals("11100", rate(detail, 5, 3));
        detail.findViewById(R.id.evaluate_ll_sumbit).performClick();
        waitFor("the rating", detail::isFinishing);
        assertEquals(3, order(id).get("Rating").getAsInt());
        relay(detail, trips);
        assertEquals("已评价", text(row(list, 0), R.id.adapter_myroute_evaluate));
        row(list, 0).findViewById(R.id.line_travel_content).performClick();
        RouteDetailActivity rated = follow(RouteDetailActivity.class);
        waitFor("the saved stars", () -> R.mipmap.cx == shadowOf(((ImageView) rated.findViewById(R.id.img_level_3)).getDrawable())
                .getCreatedFromResId());
        assertEquals(R.mipmap.hx, shadowOf(((ImageView) rated.findViewById(R.id.img_level_4)).getDrawable()).getCreatedFromResId());
    }

    /** J13, J14: a pull-down answered by a page that is not the server's keeps my trips, and a trip rated from its
     *  details then shows rated; a pull-up on a dead network ends its refresh and gives up after the client's own
     *  retries, and the next pull-up brings the page that failed. */
    @Test
    public void myTripsPullsThatFail() throws Exception {
        String customer = account("13820000019");
        for (int n = 0; n < 10; n++) {
            api("Customer/SendOrder", "{CustomerId:'" + customer + "',From:'东单',FromLoc:" + FROM_LOC + ",To:'王府井',ToLoc:"
                    + TO_LOC + ",TotalPrice:5,Distance:1}");
        }
        paidTrip("13820000019", "13821000019");
        login("13820000019");
        MyRouteActivity trips = launch(MyRouteActivity.class, new Intent());
        ListView list = trips(trips);
        PullToRefreshListView view = trips.findViewById(R.id.pull_refresh_list);
        badLink(trips.asyncHttpClient, "<html>系统维护</html>");
        pull(view, true);
        waitFor("the broken page", () -> !view.isRefreshing());
        goodLink(trips.asyncHttpClient);
        row(list, 0).findViewById(R.id.line_travel_content).performClick();
        RouteDetailActivity detail = follow(RouteDetailActivity.class);
        detail.findViewById(R.id.evaluate_evaluate_tv_3).performClick();
        detail.findViewById(R.id.evaluate_ll_sumbit).performClick();
        waitFor("the rating", detail::isFinishing);
        relay(detail, trips);
        assertEquals("已评价", text(row(list, 0), R.id.adapter_myroute_evaluate));

        AtomicInteger requests = badLink(trips.asyncHttpClient, null);
        pull(view, false);
        waitFor("the failed pull-up to end", () -> !view.isRefreshing());
        assertGaveUp(requests);
        goodLink(trips.asyncHttpClient);
        pull(view, false);
        waitFor("the second page", () -> count(list) == 11);
    }

    /** J13, J15: home waits with 去支付 while the trip is paid from my trips, and goes idle once it is in front again. */
    @Test
    public void homeIdleAfterTripPaidFromMyTrips() {
        String d = driver("13821000015", "39.92", "116.41");
        ActivityController<MainActivity> c = home("13820000015");
        MainActivity main = c.get();
        orderToWangfujing(main);
        String id = order("13820000015").get("Id").getAsString();
        api("Driver/DriverAcceptOrder", "{OrderId:'" + id + "',DriverId:'" + d + "'}");
        toFront(c, next(MainActivity.class));
        api("Driver/FinishOrder", "{OrderId:'" + id + "',DriverId:'" + d + "'}");
        toFront(c, next(MainActivity.class));
        next(CompleteActivity.class);
        row(trips(launch(MyRouteActivity.class, new Intent())), 0).findViewById(R.id.line_travel_content).performClick();
        CompleteActivity pay = follow(CompleteActivity.class);
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor("the payment", pay::isFinishing);
        assertEquals("去支付", text(main, R.id.btn_main_order));
        c.pause().resume();
        waitFor("home to go idle", () -> main.findViewById(R.id.txt_main_state).getVisibility() == View.GONE);
        assertEquals("立即叫车", text(main, R.id.btn_main_order));
    }

    /** J16: the rating card, started with myRoute, shows the driver and saves the stars tapped (five give 5). */
    @Test
    public void rateDriverOnCard() {
        String id = paidTrip("13820000013", "13821000013");
        login("13820000013");
        MyRoute route = new Gson().fromJson(order(id), MyRoute.class);
        MyEvaluateActivity card = launch(MyEvaluateActivity.class, new Intent().putExtra("myRoute", route));
        waitFor("the driver", () -> text(card, R.id.evaluate_user_name_tv).equals("13821000013"));
        card.findViewById(R.id.evaluate_evaluate_tv_5).performClick();
        card.findViewById(R.id.evaluate_ll_sumbit).performClick();
        waitFor("the rating", card::isFinishing);
        assertEquals(5, order(id).get("Rating").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
    }

    /** J16: on the rating card five stars then two show two lit; the choice outlives leaving the card (for a call or
     *  an SMS) and coming back; a submit on a dead network gives up after the client's own retries, and one on a
     *  working network saves 2. */
    @Test
    public void rateDriverOnCardAfterLeavingIt() throws Exception {
        String id = paidTrip("13820000017", "13821000017");
        login("13820000017");
        MyRoute route = new Gson().fromJson(order(id), MyRoute.class);
        ActivityController<MyEvaluateActivity> c = Robolectric.buildActivity(MyEvaluateActivity.class,
                new Intent().putExtra("myRoute", route)).setup();
        MyEvaluateActivity card = c.get();
        waitFor("the driver", () -> text(card, R.id.evaluate_user_name_tv).equals("13821000017"));
        assertEquals("11000", rate(card, 5, 2));
        c.pause().stop().restart().resume();
        AtomicInteger requests = badLink(card.asyncHttpClient, null);
        card.findViewById(R.id.evaluate_ll_sumbit).performClick();
        waitFor("the failure", () -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertGaveUp(requests);
        goodLink(card.asyncHttpClient);
        assertEquals("11000", rate(card));
        card.findViewById(R.id.evaluate_ll_sumbit).performClick();
        waitFor("the rating", card::isFinishing);
        assertEquals(2, order(id).get("Rating").getAsInt());
    }

    /** J15: cash without the ¥1 tip: five stars then two show two lit; on a dead network the payment gives up after the
     *  client's own retries; on a working one it records the plain fare and 2. */
    @Test
    public void payCashWithoutTip() throws Exception {
        String id = trip("13820000016", "13821000016").get("Id").getAsString();
        login("13820000016");
        row(trips(launch(MyRouteActivity.class, new Intent())), 0).findViewById(R.id.line_travel_content).performClick();
        CompleteActivity pay = follow(CompleteActivity.class);
        assertEquals("11000", rate(pay, 5, 2));
        AtomicInteger requests = badLink(pay.asyncHttpClient, null);
        pay.findViewById(R.id.btn_pay).performClick();
        ended(pay.asyncHttpClient);
        assertGaveUp(requests);
        goodLink(pay.asyncHttpClient);
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor("the rating", () -> order(id).get("HasEvaluated").getAsBoolean());
        JsonObject o = order(id);
        assertEquals(7.5, o.get("CheckedValue").getAsDouble(), 1e-9);
        assertEquals(2, o.get("Rating").getAsInt());
    }

    /** J27: a failed WeChat payment leaves the fare unpaid; a successful one saves the online payment and the rating,
     *  and sends home back to idle. */
    @Test
    public void weChatPaymentResult() {
        JsonObject trip = trip("13820000014", "13821000014");
        String id = trip.get("Id").getAsString();
        login("13820000014");
        PayResp resp = new PayResp();
        resp.extData = "{\"category\":1,\"orderId\":\"" + id + "\",\"checkedvalue\":7.5,\"isReward\":false,\"driverId\":\""
                + trip.get("DriverId").getAsString() + "\",\"rating\":5}";
        resp.errCode = -2;
        launch(WXPayEntryActivity.class, new Intent()).onResp(resp);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(-1, ((DriverAcceptOrderMessage) next(MainActivity.class).getSerializableExtra("msg")).getPushMessageCategory());
        assertFalse(order(id).get("IsMoneyChecked").getAsBoolean());

        resp.errCode = 0;
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        launch(WXPayEntryActivity.class, new Intent()).onResp(resp);
        waitFor("the paid dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        JsonObject o = order(id);
        assertEquals(1, o.get("PayModel").getAsInt());
        assertEquals(7.5, o.get("CheckedValue").getAsDouble(), 1e-9);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(-1, ((DriverAcceptOrderMessage) next(MainActivity.class).getSerializableExtra("msg")).getPushMessageCategory());
        waitFor("the rating", () -> order(id).get("Rating").getAsInt() == 5);
    }

    /** J27: a successful WeChat payment reported on a dead network: the payment and the rating each give up after the
     *  client's own retries. */
    @Test
    public void weChatPaymentOnDeadNetworkGivesUpAfterRetries() throws Exception {
        JsonObject trip = trip("13820000018", "13821000018");
        PayResp resp = new PayResp();
        resp.extData = "{\"category\":1,\"orderId\":\"" + trip.get("Id").getAsString() + "\",\"checkedvalue\":7.5,\"isReward\":false,"
                + "\"driverId\":\"" + trip.get("DriverId").getAsString() + "\",\"rating\":5}";
        WXPayEntryActivity wx = launch(WXPayEntryActivity.class, new Intent());
        AtomicInteger requests = badLink(wx.asyncHttpClient, null);
        wx.onResp(resp);
        waitFor("the failure", () -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        ended(wx.asyncHttpClient);
        assertGaveUp(requests);
        assertFalse(order(trip.get("Id").getAsString()).get("IsMoneyChecked").getAsBoolean());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, waits for the push id to reach the server and opens home; its first location fix is the pickup. */
    private ActivityController<MainActivity> home(String phone) {
        login(phone);
        waitFor("the push id", () -> server.customer(phone).has("ClientId"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        waitFor("a location fix", () -> text(c.get(), R.id.txt_main_from).length() > 0);
        return c;
    }

    /** On home, picks 王府井 as the destination and orders; waits until home waits for a driver. */
    private void orderToWangfujing(MainActivity main) {
        main.findViewById(R.id.txt_main_to).performClick();
        pick(main, follow(SearchActivity.class), R.id.listview_address, 1);
        waitFor("the price", () -> text(main, R.id.txt_main_price).endsWith("元"));
        main.findViewById(R.id.btn_main_order).performClick();
        waitFor("the order", () -> main.findViewById(R.id.btn_main_cancel).getVisibility() == View.VISIBLE);
    }

    /** The passenger logs in and orders from 天安门 to 王府井 (as the home screen sends it); returns the order id. */
    private String waitingOrder(String phone) {
        login(phone);
        waitFor("the push id", () -> server.customer(phone).has("ClientId"));
        return data("Customer/SendOrder", "{CustomerId:'" + server.customer(phone).get("Id").getAsString() + "',From:'天安门',FromLoc:"
                + FROM_LOC + ",To:'王府井',ToLoc:" + TO_LOC + ",TotalPrice:5,Distance:1.1}").get("Id").getAsString();
    }

    /** A trip that a driver took and ended, made before the passenger's phone logs in (so no push reaches it). */
    private JsonObject trip(String phone, String driverPhone) {
        String id = data("Customer/SendOrder", "{CustomerId:'" + account(phone) + "',From:'天安门',FromLoc:" + FROM_LOC
                + ",To:'王府井',ToLoc:" + TO_LOC + ",TotalPrice:7.5,Distance:1.2}").get("Id").getAsString();
        String d = driver(driverPhone, "39.92", "116.41");
        api("Driver/DriverAcceptOrder", "{OrderId:'" + id + "',DriverId:'" + d + "'}");
        api("Driver/FinishOrder", "{OrderId:'" + id + "',DriverId:'" + d + "'}");
        return order(id);
    }

    private String paidTrip(String phone, String driverPhone) {
        String id = trip(phone, driverPhone).get("Id").getAsString();
        api("Customer/CheckedMoney", "{OrderId:'" + id + "',PayModel:0,IsMoneyChecked:true,CheckedValue:7.5}");
        return id;
    }

    /** A free driver named 师傅 + the phone's last two digits, at the position, set up as his client would; returns his id. */
    private String driver(String phone, String lat, String lon) {
        account(phone);
        String id = data("Customer/GetDriverInfo", "{Telephone:'" + phone + "'}").get("Id").getAsString();
        api("Driver/UpdateUserInfo", "{CustomerIdOrDriverId:'" + id + "',UserName:'师傅" + phone.substring(9) + "'}");
        api("Driver/DriverIsFree", "{DriverId:'" + id + "',IsFree:true}");
        api("Driver/UpdateXY", "{Id:'" + id + "',Lat:'" + lat + "',Lon:'" + lon + "'}");
        return id;
    }

    /** The saved routes the server holds for a passenger. */
    private JsonArray routes(String customer) {
        return api("Customer/GetCommonAddressByCustomerId", "{CustomerId:'" + customer + "'}").getAsJsonArray();
    }

    private JsonObject data(String path, String json) {
        return api(path, json).getAsJsonObject();
    }

    /** POSTs the JSON to the stand-in as another client would; fails unless rst is OK; returns Data. */
    private JsonElement api(String path, String json) {
        JsonObject r = postJson(path, json);
        assertEquals(path + ": " + r, "OK", r.get("rst").getAsString());
        return r.has("Data") ? r.get("Data") : new JsonArray();
    }

    /** The server's order by id, or the newest order of a passenger's phone. */
    private JsonObject order(String idOrPhone) {
        JsonObject found = null;
        for (JsonObject o : server.orders()) {
            if (o.get("Id").getAsString().equals(idOrPhone) || o.get("CustomerTelephone").getAsString().equals(idOrPhone)) {
                found = o;
            }
        }
        return found;
    }

    /** Picks row n of a search / list screen once it shows rows, and hands its result to the caller. */
    private void pick(Activity caller, Activity screen, int listId, int n) {
        View v = screen.findViewById(listId);
        ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        waitFor("the places", () -> count(list) > n);
        list.performItemClick(null, list.getHeaderViewsCount() + n, 0);
        relay(screen, caller);
    }

    /** Chooses place n for one end of the route form through the map search, typing its name. */
    private void choose(CommonAddressAddActivity form, int lineId, int n) {
        form.findViewById(lineId).performClick();
        ChooseAddressActivity choose = follow(ChooseAddressActivity.class);
        ((EditText) choose.findViewById(R.id.et_et_common_address_choose)).setText("北京");
        pick(form, choose, R.id.lv_common_address_choose, n);
    }

    /** The name the search shows once its nearby places have come and the field is emptied (its history). */
    private String history(Activity search, int listId) {
        ListView list = ((PullToRefreshListView) search.findViewById(listId)).getRefreshableView();
        waitFor("the places", () -> count(list) == 4);
        EditText field = search.findViewById(R.id.eidt_where);
        field.setText("x");
        field.setText("");
        assertEquals(1, count(list));
        return text(row(list, 0), R.id.address_name);
    }

    private ListView trips(MyRouteActivity trips) {
        ListView list = ((PullToRefreshListView) trips.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor("the trips", () -> count(list) > 0);
        return list;
    }

    /** As Android gives a new intent to the running singleTask home: paused, handed the intent, resumed on top. */
    private static void toFront(ActivityController<MainActivity> c, Intent intent) {
        c.pause().newIntent(intent).resume();
    }

    private static final int[] STARS = {R.id.evaluate_evaluate_tv_1, R.id.evaluate_evaluate_tv_2, R.id.evaluate_evaluate_tv_3,
            R.id.evaluate_evaluate_tv_4, R.id.evaluate_evaluate_tv_5};

    /** Taps the rating stars in turn (1 to 5); returns which stars are lit then, as "11000" for two. */
    private static String rate(Activity screen, int... stars) {
        for (int n : stars) {
            screen.findViewById(STARS[n - 1]).performClick();
        }
        StringBuilder lit = new StringBuilder();
        for (int id : STARS) {
            lit.append(R.mipmap.cx == shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId() ? '1' : '0');
        }
        return lit.toString();
    }

    private static Marker driverMarker(MainActivity main) {
        return (Marker) ((MapView) main.findViewById(R.id.bmapView)).getMap().overlays.get(0);
    }
}
