package com.dortavel.activity;

import static com.dortavel.activity.BroadcastJobsTest.broadcastBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dortavel.AppTestCase;
import com.dortavel.R;
import com.dortavel.customer.wxapi.WXEntryActivity;
import com.dortavel.utils.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class IncomeJobsTest extends AppTestCase {

    private String me() {
        return SharedPreferencesUtils.getString(app, "user_customer_id");
    }

    /** A tip of the given amount on a broadcast of mine: online income (PayModel 5). */
    private void tipped(double amount) {
        String broadcastId = broadcastBy(me(), "国贸", "拥堵").get("Id").getAsString();
        post("Customer/BroadcastsCommentAdd", "BroadcastId", broadcastId, "CustomerId", "1", "Grades", 2, "Amount", amount);
    }

    /** My WeChat account as the WeChat sign-in would have bound it. */
    private void boundToWeChat() {
        post("Driver/AddPayment", "CustomerId", me(), "OpenId", "o-wx-1", "WeChat", "小王", "PaymentType", 0);
    }

    /** Fills in the password screen and asks for the SMS code, then sends it with the code the server texted. */
    private void setPassword(PressentPasswordActivity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.edit_text_password)).setText(password);
        ((EditText) screen.findViewById(R.id.edit_text_confirm_password)).setText(password);
        screen.findViewById(R.id.button_captcha).performClick();
        waitFor("the SMS code", () -> server.validationCode(phone) != null);
        ((EditText) screen.findViewById(R.id.edit_text_captcha)).setText(server.validationCode(phone));
        screen.findViewById(R.id.button_reset_password).performClick();
        waitFor("the password", () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(password, server.customer(phone).get("TransferPassWord").getAsString());
    }

    private MyInComeActivity income(UserInfoActivity centre, String balance) {
        centre.findViewById(R.id.userinfo_user_income_enter).performClick();
        MyInComeActivity income = follow(MyInComeActivity.class);
        waitFor("the balance " + balance, () -> balance.equals(text(income, R.id.txt_balancemoney)));
        return income;
    }

    /** Opens the withdrawal dialog and sends an amount with a password. */
    private AlertDialog withdraw(MyInComeActivity income, String amount, String password) {
        income.findViewById(R.id.btn_getmoney).performClick();
        waitFor("the withdrawal dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit_money) != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit_money)).setText(amount);
        ((EditText) d.findViewById(R.id.edit_money_password)).setText(password);
        ok(d);
        return d;
    }

    /** J24: the WeChat page from the personal centre: binding ends not bound (WeChat is not installed); a bound account is shown and unbound. */
    @Test
    public void bindEndsNotBoundAndUnbindClearsAccount() {
        UserInfoActivity centre = personalCentre("13840000101");
        centre.findViewById(R.id.relative_wx).performClick();
        BindWXActivity wx = follow(BindWXActivity.class);
        wx.findViewById(R.id.btn_bind).performClick();
        assertEquals("绑定", text(wx, R.id.btn_bind));
        assertFalse(server.customer("13840000101").has("OpenId"));

        boundToWeChat();
        centre.findViewById(R.id.relative_wx).performClick();
        BindWXActivity bound = follow(BindWXActivity.class);
        waitFor("the bound account", () -> "解绑".equals(text(bound, R.id.btn_bind)));
        ended(bound.asyncHttpClient);
        assertEquals("小王", text(bound, R.id.txt_wechat));
        bound.findViewById(R.id.btn_bind).performClick();
        ok(dialog("确定解除微信绑定帐号！"));
        ok(dialog("微信解绑成功！"));
        assertEquals("绑定", text(bound, R.id.btn_bind));
        assertEquals("", text(bound, R.id.txt_wechat));
        assertEquals("", server.customer("13840000101").get("OpenId").getAsString());
    }

    /** J24: the WeChat page back in front after the account was unbound offers binding, when the server answers OK
     *  with an empty OpenId. */
    @Test
    public void resumedPageAfterUnbindOffersBinding() throws Exception {
        UserInfoActivity centre = personalCentre("13840000108");
        boundToWeChat();
        centre.findViewById(R.id.relative_wx).performClick();
        ActivityController<BindWXActivity> c = Robolectric.buildActivity(BindWXActivity.class, next(BindWXActivity.class)).setup();
        BindWXActivity wx = c.get();
        waitFor("the bound account", () -> "解绑".equals(text(wx, R.id.btn_bind)));
        ended(wx.asyncHttpClient);
        badLink(wx.asyncHttpClient, "{\"rst\":\"OK\",\"Data\":{\"OpenId\":\"\",\"WeChat\":\"\"}}");
        c.pause().resume();
        waitFor("the offer to bind", () -> "绑定".equals(text(wx, R.id.btn_bind)));
    }

    /** J25, J32: the static WeChat and income pages nobody opens (launched directly) show their titles and close on back. */
    @Test
    public void staticPagesShowTitleAndCloseOnBack() {
        BindWXCustomerActivity wx = launch(BindWXCustomerActivity.class, new Intent());
        assertEquals("我的微信账号", text(wx, R.id.tv_top_head));
        wx.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(wx.isFinishing());
        MyInComeCustomerActivity income = launch(MyInComeCustomerActivity.class, new Intent());
        assertEquals("我的收入", text(income, R.id.tv_top_head));
        income.findViewById(R.id.bt_top_head).performClick();
        assertTrue(income.isFinishing());
    }

    /** J26: the WeChat sign-in answer screen (WeChat never calls it back here; started as WeChat would): a refusal without a code says so and closes. */
    @Test
    public void weChatSignInWithoutCodeFails() {
        WXEntryActivity entry = launch(WXEntryActivity.class, new Intent());
        assertEquals("微信授权结果", text(entry, R.id.tv_top_head));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        entry.onResp(new SendAuth.Resp());
        ok(dialog("微信授权失败！"));
        assertTrue(entry.isFinishing());
    }

    /** J29: the withdrawal password from the WeChat page: the two entries must match before a code is sent, the code is required; then the server keeps it and the screen stays. */
    @Test
    public void setWithdrawalPasswordWithSmsCode() {
        UserInfoActivity centre = personalCentre("13840000102");
        centre.findViewById(R.id.relative_wx).performClick();
        follow(BindWXActivity.class).findViewById(R.id.line_money_secret).performClick();
        PressentPasswordActivity screen = follow(PressentPasswordActivity.class);
        EditText password = screen.findViewById(R.id.edit_text_password);
        password.setText("1357");
        ((EditText) screen.findViewById(R.id.edit_text_confirm_password)).setText("1358");
        screen.findViewById(R.id.button_captcha).performClick();
        assertEquals("两次密码不相同", String.valueOf(password.getError()));
        ((EditText) screen.findViewById(R.id.edit_text_confirm_password)).setText("1357");
        screen.findViewById(R.id.button_reset_password).performClick();
        assertEquals("此项为必填项", String.valueOf(((EditText) screen.findViewById(R.id.edit_text_captcha)).getError()));
        assertNull(server.validationCode("13840000102"));

        setPassword(screen, "13840000102", "1357");
        assertEquals("", password.getText().toString());
        assertFalse(screen.isFinishing());
    }

    /** J29: the code countdown goes on when the user comes back from another screen (e.g. to read the SMS), and the code
     *  button comes back at its end. */
    @Test
    public void passwordCodeCountdownResumesAfterLeaving() {
        login("13840000115");
        ActivityController<PressentPasswordActivity> c = Robolectric.buildActivity(PressentPasswordActivity.class, new Intent()).setup();
        PressentPasswordActivity screen = c.get();
        ((EditText) screen.findViewById(R.id.edit_text_password)).setText("1357");
        ((EditText) screen.findViewById(R.id.edit_text_confirm_password)).setText("1357");
        Button code = screen.findViewById(R.id.button_captcha);
        code.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60秒后重新获取", code.getText().toString());
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isEnabled());
    }

    /** J29: a wrong SMS code gets the server's refusal and a dead network is told; the server keeps no password. */
    @Test
    public void passwordFailuresAreTold() throws Exception {
        String phone = "13840000116";
        login(phone);
        PressentPasswordActivity screen = launch(PressentPasswordActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.edit_text_password)).setText("1357");
        ((EditText) screen.findViewById(R.id.edit_text_confirm_password)).setText("1357");
        screen.findViewById(R.id.button_captcha).performClick();
        waitFor("the SMS code", () -> server.validationCode(phone) != null);
        EditText captcha = screen.findViewById(R.id.edit_text_captcha);
        captcha.setText("x" + server.validationCode(phone));
        screen.findViewById(R.id.button_reset_password).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        badLink(screen.asyncHttpClient, null);
        captcha.setText(server.validationCode(phone));
        screen.findViewById(R.id.button_reset_password).performClick();
        waitFor("the failure", () -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.customer(phone).has("TransferPassWord"));
    }

    /** J30: my income from the personal centre: totals, balance and one row per record (a tip on my broadcast is online income). */
    @Test
    public void incomeShowsTotalsAndRecords() {
        UserInfoActivity centre = personalCentre("13840000103");
        tipped(10);
        tipped(2.5);
        MyInComeActivity income = income(centre, "¥12.5元");
        assertEquals("¥12.5元", text(income, R.id.txt_totalmoney));
        assertEquals("¥12.5元", text(income, R.id.txt_onlinemoney));
        assertEquals("¥0.0元", text(income, R.id.txt_cashmoney));
        assertEquals("¥0.0元", text(income, R.id.txt_transferedmoney));
        ListView list = ((PullToRefreshListView) income.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals("+2.5", text(row(list, 0), R.id.txt_income_price));
        assertEquals("广播支付", text(row(list, 0), R.id.txt_income_paymodel));
        assertEquals(2, count(list));
    }

    /** J30: the cash figure is the total less online income and awards, and the balance is online income and awards
     *  less withdrawals, both to the cent (15.7 - 10.3 is 5.4, 10.3 - 0.1 is 10.2). */
    @Test
    public void incomeFiguresToTheCent() {
        UserInfoActivity centre = personalCentre("13840000106");
        tipped(10.3);
        boundToWeChat();
        post("Customer/SendValidationForPassword", "CustomerId", me());
        post("Customer/SetTransferPassWord", "CustomerId", me(), "TransferPassWord", "1111",
                "ValidationCode", server.validationCode("13840000106"));
        post("Driver/WeChatTransfers", "CustomerId", me(), "OpenId", "o-wx-1", "TotalFee", "0.1", "TransferPassWord", "1111");
        String driver = post("Customer/GetDriverInfo", "Telephone", "13840000106").getAsJsonObject("Data").get("Id").getAsString();
        String order = post("Customer/SendOrder", "CustomerId", account("13840000107"), "TotalPrice", 5.4)
                .getAsJsonObject("Data").get("Id").getAsString();
        post("Driver/DriverAcceptOrder", "OrderId", order, "DriverId", driver);
        post("Customer/CheckedMoney", "OrderId", order, "PayModel", 0, "IsMoneyChecked", true, "CheckedValue", 5.4);
        MyInComeActivity income = income(centre, "¥10.2元");
        assertEquals("¥15.7元", text(income, R.id.txt_totalmoney));
        assertEquals("¥5.4元", text(income, R.id.txt_cashmoney));
        assertEquals("¥0.1元", text(income, R.id.txt_transferedmoney));
    }

    /** J30: a pull-down answered by a page that is not the server's keeps the records; a pull-up on a dead network ends
     *  its refresh, and the next pull-up brings the page that failed. */
    @Test
    public void incomePullsThatFail() throws Exception {
        UserInfoActivity centre = personalCentre("13840000118");
        for (int n = 0; n < 11; n++) {
            tipped(1);
        }
        MyInComeActivity income = income(centre, "¥11.0元");
        PullToRefreshListView view = income.findViewById(R.id.pull_refresh_list);
        ListView list = view.getRefreshableView();
        assertEquals(10, count(list));
        pullsThatFail(view, income.asyncHttpClient);
        waitFor("the second page", () -> count(list) == 11);
    }

    /** J31, J29: withdraw to WeChat: with no password yet the app opens the password screen (result 1), then the amount and password go to WeChat and the withdrawal is listed. */
    @Test
    public void withdrawToWeChatAfterSettingPassword() {
        UserInfoActivity centre = personalCentre("13840000104");
        tipped(10);
        boundToWeChat();
        MyInComeActivity income = income(centre, "¥10.0元");
        income.findViewById(R.id.btn_getmoney).performClick();
        ok(dialog("提现需设置提现密码，是否设置？"));
        PressentPasswordActivity screen = follow(PressentPasswordActivity.class);
        setPassword(screen, "13840000104", "2468");
        relay(screen, income);

        // the phone's notification sound, played on success
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo());
        withdraw(income, "4", "2468");
        ok(dialog("已成功提现到您的微信账号，请到”微信-我-钱包-零钱“查看并进一步操作！"));
        waitFor("the new balance", () -> "¥6.0元".equals(text(income, R.id.txt_balancemoney)));
        assertEquals("¥4.0元", text(income, R.id.txt_transferedmoney));
        ListView list = ((PullToRefreshListView) income.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals("-4.0", text(row(list, 0), R.id.txt_income_price));
        assertEquals("提现", text(row(list, 0), R.id.txt_income_paymodel));
    }

    /** J31: refusals: unbound asks for WeChat authorisation (ending unbound), no balance says 余额不足, more than the balance, a lone point or zero is not sent, a wrong password shows the server's reason. */
    @Test
    public void withdrawalRefusals() {
        UserInfoActivity centre = personalCentre("13840000105");
        MyInComeActivity empty = income(centre, "¥0.0元");
        empty.findViewById(R.id.btn_getmoney).performClick();
        ok(dialog("提现需获取微信权限，是否取得微信授权？"));
        assertFalse(server.customer("13840000105").has("OpenId"));
        boundToWeChat();
        empty.findViewById(R.id.btn_getmoney).performClick();
        waitFor("余额不足！", () -> "余额不足！".equals(ShadowToast.getTextOfLatestToast()));

        tipped(10);
        post("Customer/SendValidationForPassword", "CustomerId", me());
        post("Customer/SetTransferPassWord", "CustomerId", me(), "TransferPassWord", "1111",
                "ValidationCode", server.validationCode("13840000105"));
        MyInComeActivity income = income(centre, "¥10.0元");
        AlertDialog tooMuch = withdraw(income, "20", "1111");
        assertTrue(tooMuch.isShowing());
        for (String amount : new String[] {".", "0"}) {
            ((EditText) tooMuch.findViewById(R.id.edit_money)).setText(amount);
            ok(tooMuch);
            assertTrue(amount, tooMuch.isShowing());
        }
        tooMuch.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withdraw(income, "5", "2222");
        dialog("提现密码错误");
        assertEquals(0.0, post("Driver/ListIncome", "CustomerId", me()).getAsJsonObject("Data")
                .get("HasTransferedAmount").getAsDouble(), 0);
    }

    /** J31: with the income page opened on a dead network (no balance shown), 提现 once the network is back says
     *  余额不足. */
    @Test
    public void withdrawBeforeIncomeLoaded() throws Exception {
        login("13840000109");
        boundToWeChat();
        ActivityController<MyInComeActivity> c = Robolectric.buildActivity(MyInComeActivity.class, new Intent());
        badLink(c.get().asyncHttpClient, null);
        MyInComeActivity income = c.setup().get();
        waitFor("the failure", () -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        goodLink(income.asyncHttpClient);
        income.findViewById(R.id.btn_getmoney).performClick();
        waitFor("余额不足！", () -> "余额不足！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
