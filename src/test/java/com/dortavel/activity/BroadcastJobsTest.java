/*
 * Exercises the broadcast features end to end in Robolectric: composing and sending a broadcast
 * with a place and a photo, receiving one by push and playing it aloud, grading it by like, fake
 * mark or WeChat tip, the receive and play switches, the place picker and the tip amount filter.
 * Each test logs a phone in or creates accounts through the shared test base, works on real views,
 * then checks both the screen and what the server stored by posting to its endpoints. The @Before
 * hook seeds the geocoder with one place, so nearby and by-name searches both return it.
 * Asynchronous results are awaited with waitFor rather than asserted at once.
 */
package com.dortavel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import com.baidu.mapapi.SDKInitializer;
import com.dortavel.AppTestCase;
import com.dortavel.R;
import com.dortavel.customer.wxapi.WXPayEntryActivity;
import com.dortavel.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BroadcastJobsTest extends AppTestCase {

    /** The place the Baidu search stand-ins find, near the phone and by name. */
    @Before
    public void placeNearby() {
        // The single place every search in these tests returns; its feature name is what the
        // picker lists and what the composers and history show after a pick.
        Address a = new Address(Locale.CHINA);
        a.setFeatureName("国贸桥");
        a.setAddressLine(0, "建国门外大街");
        a.setLatitude(39.909);
        a.setLongitude(116.461);
        // Every location lookup now answers with this one-element list; the picker test later
        // swaps in an empty list to reach its no-result path.
        shadowOf(SDKInitializer.geocoder).setFromLocation(List.of(a));
    }

    /**
     * Creates a broadcast straight on the server, without the UI, at fixed coordinates, and
     * returns its Data object, whose Id later feeds receipts and comment counts.
     */
    static JsonObject broadcastBy(String customerId, String place, String text) {
        return post("Customer/SendBroadcast", "BroadcastCustomerId", customerId, "LocationName", place,
                "MessageContent", text, "LocationLat", 39.9, "LocationLon", 116.4).getAsJsonObject("Data");
    }

    private MainActivity home(String phone) {
        MainActivity main = login(phone);
        // The start field fills only once a position is known, so screens opened from this home
        // start with a position.
        waitFor("the position", () -> text(main, R.id.txt_main_from).length() > 0);
        return main;
    }

    /** Picks the first place the picker lists and returns it to the composer. */
    private void pickPlace(Activity composer) {
        BroadcastAddressActivity pick = follow(BroadcastAddressActivity.class);
        ListView list = ((PullToRefreshListView) pick.findViewById(R.id.list_address)).getRefreshableView();
        waitFor("places nearby", () -> list.getAdapter() != null);
        // Rows follow the list's header views, so position getHeaderViewsCount() is the first
        // place; position 0 would land on a header.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        relay(pick, composer);
    }

    private static Intent player(JsonObject broadcast) {
        // The extras the player reads when opened directly: the broadcast as JSON text and
        // isReceived set to true.
        return new Intent().putExtra("broadcast", broadcast.toString()).putExtra("isReceived", true);
    }

    /** J34, J37, J35, J39, J40: from the home: text, a place nearby, a gallery photo; sent with the photo, then shown as the latest broadcast, whose player shows the photo. */
    @Test
    public void sendBroadcastWithPhotoThenViewItAsLatest() throws Exception {
        home("13840000001").findViewById(R.id.txt_main_broadcast).performClick();
        BroadcastActivity screen = follow(BroadcastActivity.class);
        ((EditText) screen.findViewById(R.id.exittext_broadcast_content)).setText("停车贴条");
        screen.findViewById(R.id.broadcast_address_rl).performClick();
        pickPlace(screen);
        assertEquals("地点:     国贸桥", text(screen, R.id.broadcast_address));

        // pickPhoto returns the chosen image file, whose bytes are compared below with what the
        // server stored for the upload.
        File jpg = pickPhoto(screen, R.id.img_broadcast_image);

        screen.findViewById(R.id.broadcast_send).performClick();
        waitFor("the upload", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the place label goes back to its bare prefix.
        assertEquals("地点:", text(screen, R.id.broadcast_address));
        JsonObject sent = post("Customer/GetLastestBroadcast").getAsJsonObject("Data");
        assertEquals("停车贴条", sent.get("MessageContent").getAsString());
        assertEquals("国贸桥", sent.get("LocationName").getAsString());
        // The upload must match the picked file byte for byte, stored under the new broadcast's
        // Id.
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), server.file("broadcast", sent.get("Id").getAsString()));

        // The latest-broadcast line shows the place, a space, then the content; startsWith allows
        // for whatever follows.
        waitFor("the latest broadcast", () -> text(screen, R.id.txt_content).startsWith("国贸桥 停车贴条"));
        screen.findViewById(R.id.txt_content).performClick();
        // Opening goes through EmptyActivity first, which then starts the player, so both are
        // followed in that order.
        follow(EmptyActivity.class);
        BroadcastPlayActivity play = follow(BroadcastPlayActivity.class);
        assertEquals("内容： 停车贴条   ", text(play, R.id.broadcast_detail_location_tv));
        waitFor("the photo", () -> play.findViewById(R.id.rl_broad_imagecontent).getVisibility() == View.VISIBLE);
    }

    /** J39, J40: another phone's broadcast arrives by push (cat 13); the trampoline opens the player, which shows it and speaks it. */
    @Test
    public void pushedBroadcastOpensPlayerThatSpeaksIt() throws Exception {
        home("13840000002");
        // The push can reach this phone only once its push client id is on the server, so the
        // broadcast is sent after this wait.
        waitFor("the push id on the server", () -> server.customer("13840000002").has("ClientId"));
        // Sending another account's broadcast is all it takes; the push then opens the trampoline
        // without any tap here.
        broadcastBy(account("13840000003"), "西单路口", "前方事故");
        follow(EmptyActivity.class);
        BroadcastPlayActivity play = follow(BroadcastPlayActivity.class);
        assertEquals("地点： 西单路口   ", text(play, R.id.broadcast_detail_location));
        // The exact time is not fixed, so only the label and the start of the year are checked.
        assertTrue(text(play, R.id.broadcast_detail_time).startsWith("时间： 20"));
        // Clears any earlier speech so the assertion sees only what the voice button speaks.
        speech().clearLastSpokenText();
        play.findViewById(R.id.imgVoice).performClick();
        assertEquals("西单路口附近有前方事故", speech().getLastSpokenText());
        String me = SharedPreferencesUtils.getString(app, "user_customer_id");
        // The receipt is stored asynchronously; once it exists, the first listed broadcast must be
        // this one, flagged IsReceived 1.
        waitFor("the receipt", () -> post("Customer/ListBroadcasts", "CustomerId", me).getAsJsonArray("Data").size() > 0);
        JsonObject mine = post("Customer/ListBroadcasts", "CustomerId", me).getAsJsonArray("Data").get(0).getAsJsonObject();
        assertEquals("前方事故", mine.get("MessageContent").getAsString());
        assertEquals(1, mine.get("IsReceived").getAsInt());
    }

    /** J33, J39, J41: my broadcasts list one I received; opened through the trampoline and liked (grade 0), its row turns 已评价. */
    @Test
    public void likeReceivedBroadcastFromMyBroadcasts() {
        JsonObject bc = broadcastBy(account("13840000005"), "东单", "查酒驾");
        MainActivity main = home("13840000004");
        String me = SharedPreferencesUtils.getString(app, "user_customer_id");
        // Records the receipt on the server directly, giving the list a received row without
        // waiting for a push.
        post("Customer/BroadcastsReceiveAdd", "CustomerId", me, "BroadcastId", bc.get("Id").getAsString());
        main.findViewById(R.id.bt_top_head).performClick();
        follow(UserInfoActivity.class).findViewById(R.id.userinfo_user_broadcast_enter).performClick();
        MyBroadcastActivity mine = follow(MyBroadcastActivity.class);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.broadcast_list)).getRefreshableView();
        waitFor("my broadcasts", () -> list.getAdapter() != null);
        View row = row(list, 0);
        assertEquals("查酒驾", text(row, R.id.adapter_mybroadcast_content_tv));
        assertEquals("未评价", text(row, R.id.adapter_mybroadcast_evaluate));

        row.performClick();
        EmptyActivity empty = follow(EmptyActivity.class);
        BroadcastPlayActivity play = follow(BroadcastPlayActivity.class);
        play.findViewById(R.id.line_broadcast_reward).performClick();
        waitFor("the like", () -> "1".equals(text(play, R.id.txt_reward)));
        assertEquals(1, post("Customer/GetBroadcastCommentCount", "BroadcastId", bc.get("Id").getAsString(), "CustomerId", me)
                .getAsJsonObject("Data").get("AgreeCount").getAsInt());
        play.findViewById(R.id.img_exit).performClick();
        // Results travel back in reverse of the opening order, player to trampoline to list, which
        // lets the list refresh the graded row.
        relay(play, empty);
        relay(empty, mine);
        // The row is fetched again because the refreshed list may have rebuilt its views.
        assertEquals("已评价", text(row(list, 0), R.id.adapter_mybroadcast_evaluate));
    }

    /** J33: a pull-down answered by a page that is not the server's keeps my broadcasts; a pull-up on a dead network
     *  ends its refresh, and the next pull-up brings the page that failed. */
    @Test
    public void myBroadcastsPullsThatFail() throws Exception {
        String me = account("13840000012");
        // Eleven broadcasts make a first page of 10 and a second page of 1.
        for (int n = 0; n < 11; n++) {
            broadcastBy(me, "东单", "查酒驾" + n);
        }
        personalCentre("13840000012").findViewById(R.id.userinfo_user_broadcast_enter).performClick();
        MyBroadcastActivity mine = follow(MyBroadcastActivity.class);
        PullToRefreshListView view = mine.findViewById(R.id.broadcast_list);
        ListView list = view.getRefreshableView();
        waitFor("the first page", () -> count(list) == 10);
        // pullsThatFail drives the failing pull-down and pull-up through the screen's own HTTP
        // client.
        pullsThatFail(view, mine.asyncHttpClient);
        waitFor("the second page", () -> count(list) == 11);
        // The list shows newest first, so the oldest broadcast, number 0, is the eleventh row.
        assertEquals("查酒驾0", text(row(list, 10), R.id.adapter_mybroadcast_content_tv));
    }

    /** J41: marking a broadcast fake stores grade 1 once (a like afterwards is not sent); a tip stops at the missing WeChat. */
    @Test
    public void fakeOnceAndTipNeedsWeChat() {
        JsonObject bc = broadcastBy(account("13840000006"), "王府井", "道路施工");
        login("13840000007");
        BroadcastPlayActivity play = launch(BroadcastPlayActivity.class, player(bc));
        play.findViewById(R.id.line_broadcast_disagree).performClick();
        waitFor("the fake mark", () -> "1".equals(text(play, R.id.txt_disagree)));
        // In this screen line_broadcast_reward sends the like, as in the like test, and
        // line_broadcast_agree starts the tip; the counts below show the like never reached the
        // server.
        play.findViewById(R.id.line_broadcast_reward).performClick();
        play.findViewById(R.id.line_broadcast_agree).performClick();
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Without a CustomerId the counts are totals for the broadcast.
        JsonObject counts = post("Customer/GetBroadcastCommentCount", "BroadcastId", bc.get("Id").getAsString())
                .getAsJsonObject("Data");
        assertEquals(0, counts.get("AgreeCount").getAsInt());
        assertEquals(1, counts.get("NoAgreeCount").getAsInt());
        assertEquals(0, counts.get("RewardCount").getAsInt());
    }

    /** J28: a tip WeChat reports paid (delivered here as WeChat would) is stored as grade 2 and credited to the sender; a failed one is not. */
    @Test
    public void paidTipIsStoredAndCreditedToSender() {
        String sender = account("13840000008");
        JsonObject bc = broadcastBy(sender, "三元桥", "积水");
        login("13840000009");
        launch(BroadcastPlayActivity.class, player(bc));
        PayResp failed = new PayResp();
        // -2 is the WeChat SDK's user-cancel error code.
        failed.errCode = -2;
        // extData carries category 2, the broadcast JSON and an amount of 5, which the entry
        // screen reads back to record the tip.
        failed.extData = "{\"category\":2,\"broadcast\":" + bc + ",\"amount\":5}";
        // onResp is called directly, as the WeChat SDK would call it after payment.
        launch(WXPayEntryActivity.class, new Intent()).onResp(failed);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment still shows this notice; dialog finds the dialog by its message.
        dialog("订单已过期,如未评论成功，请到“我的广播“评论！");

        PayResp paid = new PayResp();
        // A fresh PayResp has errCode 0, the success code, with the same extData.
        paid.extData = failed.extData;
        WXPayEntryActivity pay = launch(WXPayEntryActivity.class, new Intent());
        pay.onResp(paid);
        ok(dialog("广播评论完成，返回！"));
        assertTrue(pay.isFinishing());
        JsonObject income = post("Driver/ListIncome", "CustomerId", sender).getAsJsonObject("Data");
        // OnlineMoney 5.0 is exactly the one paid tip of 5; the failed one added nothing.
        assertEquals(5.0, income.get("OnlineMoney").getAsDouble(), 0);
        assertEquals(5, income.getAsJsonArray("Income").get(0).getAsJsonObject().get("PayModel").getAsInt());
        // A single income row confirms the failed payment was not credited.
        assertEquals(1, income.getAsJsonArray("Income").size());
    }

    /** J36: turning receiving off turns playing off too; leaving the screen saves both on the server and the phone. */
    @Test
    public void switchesAreSavedOnLeaving() {
        home("13840000010").findViewById(R.id.txt_main_broadcast).performClick();
        // Built by hand rather than followed so the test controls pause and stop.
        ActivityController<BroadcastActivity> c = Robolectric.buildActivity(BroadcastActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        Switch receive = c.get().findViewById(R.id.switch_receive_broadcast);
        Switch play = c.get().findViewById(R.id.switch_play_broadcast);
        assertTrue(receive.isChecked() && play.isChecked());
        receive.setChecked(false);
        // The receive switch's listener unchecks play at once, before anything is saved.
        assertFalse(play.isChecked());
        // Leaving the screen is what saves the switches; destroy is not needed.
        c.pause().stop();
        // The save is asynchronous, so this waits for the stored preference before checking the
        // rest.
        waitFor("the saved switches", () -> !SharedPreferencesUtils.getBoolean(app, "is_receive_broadcast"));
        assertFalse(SharedPreferencesUtils.getBoolean(app, "is_play_broadcast"));
        assertFalse(server.customer("13840000010").get("IsReceiveBroadcast").getAsBoolean());
        assertFalse(server.customer("13840000010").get("IsPlayBroadcast").getAsBoolean());
    }

    /** J38, J37: the composer nobody starts, opened with the extras it reads: the given text, no place (refused), a place nearby; sent, it closes. */
    @Test
    public void sendBroadcastComposerSendsGivenText() {
        login("13840000011");
        // Position is passed as strings in the lat and lon extras.
        SendBroadcastActivity send = launch(SendBroadcastActivity.class, new Intent()
                .putExtra("content", "车辆查扣").putExtra("lat", "39.915").putExtra("lon", "116.404"));
        send.findViewById(R.id.txt_send).performClick();
        // Sending without a place is refused before any request.
        assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.txt_address).performClick();
        pickPlace(send);
        assertEquals("国贸桥", text(send, R.id.txt_address));
        send.findViewById(R.id.txt_send).performClick();
        // A successful send finishes the composer.
        waitFor("the sent broadcast", send::isFinishing);
        JsonObject sent = post("Customer/GetLastestBroadcast").getAsJsonObject("Data");
        assertEquals("车辆查扣", sent.get("MessageContent").getAsString());
        assertEquals(SharedPreferencesUtils.getString(app, "user_customer_id"), sent.get("BroadcastCustomerId").getAsString());
    }

    /** J34: a camera photo shows even when the system recreated the composer while the camera was open. */
    @Test
    public void cameraPhotoReachesRecreatedComposer() throws Exception {
        albumPhoto();
        // Registers the Album provider under the media authority, the one MediaStore uses, so the
        // composer's image queries reach it.
        Robolectric.buildContentProvider(Album.class).create("media");
        // Reports external storage as mounted for the composer's camera path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<BroadcastActivity> c = Robolectric.buildActivity(BroadcastActivity.class,
                new Intent().putExtra("lat", "39.915").putExtra("lon", "116.404")).setup();
        c.get().findViewById(R.id.img_broadcast_image).performClick();
        // Accepts the photo-source dialog, which leads to the camera intent checked next.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(c.get()).getNextStartedActivityForResult().intent.getAction());
        // Destroys and rebuilds the composer as the system would while the camera is open; the
        // photo must survive through saved state.
        c.recreate();
        // The result goes to the new instance with null data, as a camera that writes to a given
        // output returns it.
        c.get().onActivityResult(0, Activity.RESULT_OK, null);
        ImageView image = c.get().findViewById(R.id.img_broadcast_image);
        // The placeholder add2 must be replaced by the taken photo.
        waitFor("the photo", () -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.add2);
    }

    /** J37: the place picker finds places by name, says 未找到结果 when there are none, and lists the places picked before
     *  when the box is empty (none before the first pick). */
    @Test
    public void placePickerSearchesAndRemembers() {
        Intent near = new Intent().putExtra("lat", "39.915").putExtra("lon", "116.404");
        BroadcastAddressActivity pick = launch(BroadcastAddressActivity.class, near);
        ListView list = ((PullToRefreshListView) pick.findViewById(R.id.list_address)).getRefreshableView();
        waitFor("places nearby", () -> list.getAdapter() != null);
        // By-name results install a new adapter, so the nearby one is kept to detect the change.
        Object nearby = list.getAdapter();
        EditText box = pick.findViewById(R.id.eidt_where);
        box.setText("国贸");
        waitFor("places by name", () -> list.getAdapter() != nearby);
        box.setText("");
        // An empty box lists past picks, and none exist before the first pick.
        assertEquals(0, count(list));
        box.setText("国贸");
        waitFor("places by name again", () -> count(list) == 1);
        // Picking stores the place in the history and closes the picker.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(pick.isFinishing());

        // Every lookup now returns no places.
        shadowOf(SDKInitializer.geocoder).setFromLocation(List.of());
        BroadcastAddressActivity again = launch(BroadcastAddressActivity.class, near);
        EditText where = again.findViewById(R.id.eidt_where);
        where.setText("无此地");
        waitFor("no result", () -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));
        where.setText("");
        ListView history = ((PullToRefreshListView) again.findViewById(R.id.list_address)).getRefreshableView();
        // The earlier pick survives into a new picker instance and heads the history.
        assertEquals("国贸桥", text(row(history, 0), R.id.address_name));
    }

    /** J42: the tip amount screen (nobody opens it; launched directly): no leading point, two decimals at most, 15 characters at most. */
    @Test
    public void tipAmountFieldFiltersInput() {
        EditText amount = launch(ExceptionalAmount.class, new Intent()).findViewById(R.id.txt_amount_value);
        // Appending one character at a time runs the input filter per keystroke: the leading point
        // is dropped, then 1, 2, point, 3, 4 are kept and 5 is refused as a third decimal, giving
        // 12.34.
        for (char c : ".12.345".toCharArray()) {
            amount.getText().append(String.valueOf(c));
        }
        assertEquals("12.34", amount.getText().toString());
        amount.setText("");
        for (char c : "1234567890123456".toCharArray()) {
            // Sixteen digits are typed; the sixteenth is refused, leaving fifteen.
            amount.getText().append(String.valueOf(c));
        }
        assertEquals("123456789012345", amount.getText().toString());
        // The limit toast appears when the extra character is refused.
        assertEquals("已达到最大字数限制(16个字符)。", ShadowToast.getTextOfLatestToast());
    }
}
