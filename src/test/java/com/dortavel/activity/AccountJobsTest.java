package com.dortavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavel.AppTestCase;
import com.dortavel.R;
import com.dortavel.app.BaseApp;
import com.dortavel.utils.CrashHandler;
import com.dortavel.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestCase {

    /** The installed app is older than the version the server publishes (1). */
    private void olderAppInstalled() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
    }

    private String title(AlertDialog d) {
        return d == null ? null : String.valueOf(shadowOf(d).getTitle());
    }

    /** J3: the login screen checks the version; a newer one is offered and 立即更新 opens its download. */
    @Test
    public void loginScreenOffersNewerVersion() {
        olderAppInstalled();
        launch(RegistActivity.class, new Intent());
        waitFor("the update offer", () -> "发现新版本".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(SharedPreferencesUtils.getBoolean(app, "is_version_checked"));
    }

    /** J2: the login form refuses a malformed phone, a missing code and a wrong code, and stores no login. */
    @Test
    public void loginFormRefusesBadInput() {
        RegistActivity regist = launch(RegistActivity.class, new Intent());
        EditText phone = (EditText) regist.findViewById(R.id.edit_regist_telephone);
        phone.setText("12345678901");
        regist.findViewById(R.id.regsiter_code_send).performClick();
        assertEquals("请输入合法手机号！", ShadowToast.getTextOfLatestToast());
        assertNull(server.validationCode("12345678901"));
        phone.setText("13810000002");
        regist.findViewById(R.id.btn_regist_login).performClick();
        assertEquals("手机号或验证码必填", ShadowToast.getTextOfLatestToast());
        regist.findViewById(R.id.regsiter_code_send).performClick();
        waitFor("the code", () -> server.validationCode("13810000002") != null);
        ((EditText) regist.findViewById(R.id.regist_edit_validation)).setText("x" + server.validationCode("13810000002"));
        regist.findViewById(R.id.btn_regist_login).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharedPreferencesUtils.contains(app, "user_customer_id"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J4: the old login screen, switched to register, registers the phone with its code and opens the passenger home. */
    @Test
    public void registerScreenRegistersAndOpensHome() {
        String phone = "13810000004";
        RegistActivity regist = launch(RegistActivity.class, new Intent());
        ((EditText) regist.findViewById(R.id.edit_regist_telephone)).setText(phone);
        regist.findViewById(R.id.regsiter_code_send).performClick();
        waitFor("the code", () -> server.validationCode(phone) != null && SharedPreferencesUtils.contains(app, "client_id"));
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        register.findViewById(R.id.bt_register).performClick();
        assertEquals("注\u2000册", ((TextView) register.findViewById(R.id.tv_top_head)).getText().toString());
        ((EditText) register.findViewById(R.id.regsiter_rel)).setText(phone);
        ((EditText) register.findViewById(R.id.regsiter_verification_code)).setText(server.validationCode(phone));
        register.findViewById(R.id.immediate_order_confirm).performClick();
        follow(MainActivity.class);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(server.customer(phone).get("Id").getAsString(), SharedPreferencesUtils.getString(app, "user_customer_id"));
        waitFor("the push id upload", () -> server.customer(phone).has("ClientId"));
        assertEquals(SharedPreferencesUtils.getString(app, "client_id"), server.customer(phone).get("ClientId").getAsString());
    }

    /** J4: registering while the push SDK has given no client id yet still opens the passenger home, once, with the toast. */
    @Test
    public void registerWithoutPushIdOpensHome() {
        String phone = "13810000014";
        waitFor("the push client id", () -> SharedPreferencesUtils.contains(app, "client_id"));
        SharedPreferencesUtils.remove(app, "client_id");
        post("Customer/RandomValidation", "Telephone", phone);
        RegisterActivity register = launch(RegisterActivity.class, new Intent());
        register.findViewById(R.id.bt_register).performClick();
        ((EditText) register.findViewById(R.id.regsiter_rel)).setText(phone);
        ((EditText) register.findViewById(R.id.regsiter_verification_code)).setText(server.validationCode(phone));
        register.findViewById(R.id.immediate_order_confirm).performClick();
        follow(MainActivity.class);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** J5: a forced re-login push shows a notice that no key closes; its button clears the session and opens the login screen. */
    @Test
    public void forcedReloginPushClearsSession() {
        login("13810000005");
        push(json("PushMessageCategory", 9));
        follow(TranslucentActivity.class);
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.btn_dialog_relogin).performClick();
        follow(RegistActivity.class);
        assertFalse(SharedPreferencesUtils.contains(app, "user_customer_id"));
        assertFalse(SharedPreferencesUtils.contains(app, "user_token"));
    }

    /** J6: the login screen's law link shows the law and privacy texts; the privacy button takes the highlight. */
    @Test
    public void lawScreenShowsBothTexts() {
        launch(RegistActivity.class, new Intent()).findViewById(R.id.txt_law).performClick();
        LawActivity law = follow(LawActivity.class);
        assertTrue(((TextView) law.findViewById(R.id.law)).getText().length() > 0);
        assertTrue(((TextView) law.findViewById(R.id.privacy)).getText().length() > 0);
        law.findViewById(R.id.btn_pravicy).performClick();
        int white = law.getResources().getColor(R.color.white);
        assertEquals(white, ((Button) law.findViewById(R.id.btn_pravicy)).getCurrentTextColor());
        assertEquals(law.getResources().getColor(R.color.gray), ((Button) law.findViewById(R.id.btn_law)).getCurrentTextColor());
    }

    /** J7: the personal centre shows the user and each entry opens its screen. */
    @Test
    public void personalCentreEntriesOpenTheirScreens() {
        UserInfoActivity info = personalCentre("13810000007");
        assertEquals("13810000007", ((TextView) info.findViewById(R.id.userinfo_user_mobile)).getText().toString());
        int[] entries = {R.id.userinfo_user_route_enter, R.id.userinfo_user_car_enter, R.id.userinfo_user_broadcast_enter,
                R.id.userinfo_user_income_enter, R.id.relative_wx, R.id.userinfo_user_law_enter, R.id.about_enter,
                R.id.userinfo_user_image};
        Class<?>[] screens = {MyRouteActivity.class, SettingActivity.class, MyBroadcastActivity.class, MyInComeActivity.class,
                BindWXActivity.class, LawActivity.class, AboutActivity.class, UpdateUserInfoActivity.class};
        for (int i = 0; i < entries.length; i++) {
            info.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** J7: the personal centre shows the name the server holds when the phone has stored another. */
    @Test
    public void personalCentreShowsServerName() {
        MainActivity home = login("13810000027");
        post("Customer/UpdateUserInfo", "CustomerIdOrDriverId", SharedPreferencesUtils.getString(app, "user_customer_id"), "UserName", "赵六");
        home.findViewById(R.id.bt_top_head).performClick();
        UserInfoActivity info = follow(UserInfoActivity.class);
        waitFor("the server's name", () -> "赵六".equals(text(info, R.id.userinfo_user_name)));
    }

    /** J7: on a dead network the personal centre asks for the user with the client's own retries, then gives up. */
    @Test
    public void personalCentreOnDeadNetworkGivesUpAfterRetries() throws Exception {
        login("13810000037");
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class, new Intent());
        AtomicInteger requests = badLink(c.get().asyncHttpClient, null);
        c.setup();
        waitFor("the failure", () -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertGaveUp(requests);
    }

    /** J7: home's 我的 opens the personal centre; after 我的爱车 closes on the back key, one tap on 返回 closes the centre. */
    @Test
    public void backButtonClosesCentreAfterSubScreen() {
        MainActivity home = login("13810000017");
        assertEquals("我的", text(home, R.id.bt_top_head));
        home.findViewById(R.id.bt_top_head).performClick();
        UserInfoActivity info = follow(UserInfoActivity.class);
        info.findViewById(R.id.userinfo_user_car_enter).performClick();
        ActivityController<SettingActivity> car = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup();
        car.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        car.pause().stop().destroy();
        assertEquals("返回", text(info, R.id.bt_top_head));
        info.findViewById(R.id.bt_top_head).performClick();
        assertTrue(info.isFinishing());
    }

    /** J8: log off, once confirmed, releases the push id on the server, clears the session and opens the login screen. */
    @Test
    public void logOffClearsSessionAndPushId() {
        String phone = "13810000008";
        UserInfoActivity info = personalCentre(phone);
        waitFor("the push id upload", () -> server.customer(phone).has("ClientId"));
        info.findViewById(R.id.userinfo_user_logoff_enter).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        follow(RegistActivity.class);
        assertFalse(SharedPreferencesUtils.contains(app, "user_customer_id"));
        assertFalse(SharedPreferencesUtils.contains(app, "user_isLogin"));
        waitFor("the push id release", () -> !server.customer(phone).has("ClientId"));
    }

    /** J8: log off on a dead network tries to release the push id with the client's own retries, then gives up. */
    @Test
    public void logOffOnDeadNetworkGivesUpAfterRetries() throws Exception {
        UserInfoActivity info = personalCentre("13810000018");
        AtomicInteger requests = badLink(info.asyncHttpClient, null);
        info.findViewById(R.id.userinfo_user_logoff_enter).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        waitFor("the failure", () -> "网络连接失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertGaveUp(requests);
    }

    /** J9: the user image opens the edit screen; a new name and an album photo are saved and shown in the personal centre,
     *  and the edit screen shows the saved photo. */
    @Test
    public void editNameAndPhoto() throws Exception {
        String phone = "13810000009";
        UserInfoActivity info = personalCentre(phone);
        info.findViewById(R.id.userinfo_user_image).performClick();
        ShadowActivity.IntentForResult open = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(1, open.requestCode);
        UpdateUserInfoActivity edit = launch(UpdateUserInfoActivity.class, open.intent);
        TextView tel = (TextView) edit.findViewById(R.id.update_userinfo_user_tel_tv);
        waitFor("the user", () -> phone.equals(tel.getText().toString()));

        pickPhoto(edit, R.id.update_userinfo_user_image);

        ((EditText) edit.findViewById(R.id.update_userinfo_user_name_tv)).setText("王小明");
        edit.findViewById(R.id.update_userinfo_user_save).performClick();
        waitFor("the save", edit::isFinishing);
        String id = server.customer(phone).get("Id").getAsString();
        assertEquals("王小明", server.customer(phone).get("Name").getAsString());
        assertNotNull(server.file("portrait", id));
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals(server.customer(phone).get("PortraitUrl").getAsString(), result.getStringExtra("PhotoUrl"));
        ImageView photo = info.findViewById(R.id.userinfo_user_image);
        shadowOf(info).receiveResult(open.intent, 1, result);
        assertEquals("王小明", ((TextView) info.findViewById(R.id.userinfo_user_name)).getText().toString());
        assertEquals("王小明", SharedPreferencesUtils.getString(app, "user_name"));
        waitFor("the new photo", () -> showsPhoto(photo));
        ImageView again = launch(UpdateUserInfoActivity.class, new Intent()).findViewById(R.id.update_userinfo_user_image);
        waitFor("the saved photo", () -> showsPhoto(again));
        ImageView reopened = launch(UserInfoActivity.class, new Intent()).findViewById(R.id.userinfo_user_image);
        waitFor("the photo in a reopened personal centre", () -> showsPhoto(reopened));
    }

    /** The image shows a loaded photo, not the layout's placeholder. */
    private static boolean showsPhoto(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.customer;
    }

    /** J9: the edit screen refuses an empty name; cancel, once confirmed, leaves without saving. */
    @Test
    public void editRefusesEmptyNameAndCancels() {
        String phone = "13810000019";
        login(phone);
        UpdateUserInfoActivity edit = launch(UpdateUserInfoActivity.class, new Intent());
        edit.findViewById(R.id.update_userinfo_user_save).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.update_userinfo_user_name_tv)).setText("李四");
        edit.findViewById(R.id.update_userinfo_user_refuse).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(edit.isFinishing());
        assertEquals("", server.customer(phone).get("Name").getAsString());
    }

    /** J10, J11, J12: About shows the version and opens the contact page and the version page, whose check offers a newer version. */
    @Test
    public void aboutOpensContactAndVersionCheck() {
        UserInfoActivity info = personalCentre("13810000010");
        info.findViewById(R.id.about_enter).performClick();
        AboutActivity about = follow(AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        about.findViewById(R.id.about_contact_enter).performClick();
        AboutContact contact = follow(AboutContact.class);
        assertEquals("联系我们", ((TextView) contact.findViewById(R.id.tv_top_head)).getText().toString());
        about.findViewById(R.id.about_detail_enter).performClick();
        AboutDetailActivity detail = follow(AboutDetailActivity.class);
        assertEquals("1.0\u2000版本", ((TextView) detail.findViewById(R.id.txt_version)).getText().toString());
        olderAppInstalled();
        detail.findViewById(R.id.btn_update).performClick();
        waitFor("the update offer", () -> "发现新版本".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
    }

    /** J56: the Application registers itself, the crash handler, the image loader and the push SDK, whose client id reaches the app. */
    @Test
    public void applicationInitialisesSdks() {
        assertSame(app, BaseApp.getApp());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(ImageLoader.getInstance().isInited());
        waitFor("the push client id", () -> SharedPreferencesUtils.contains(app, "client_id"));
    }

    /** J57: on the login screen the first back only warns; the second finishes every screen on the stack and ends the process. */
    @Test
    public void doubleBackExitsApp() {
        AboutContact other = launch(AboutContact.class, new Intent());
        RegistActivity regist = launch(RegistActivity.class, new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        regist.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次，退出应用程序", ShadowToast.getTextOfLatestToast());
        assertFalse(regist.isFinishing());
        regist.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(regist.isFinishing() && other.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
