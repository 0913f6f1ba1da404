package com.dortavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServer;
import com.dortavel.activity.MainActivity;
import com.dortavel.activity.RegistActivity;
import com.dortavel.activity.UserInfoActivity;
import com.dortavel.app.AppManage;
import com.dortavel.utils.SharedPreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the app's tests: the API stand-in on the port that surefire's dortavel.host names, the phone's
 * top-task list and position as Android would give them, and helpers to follow the app from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static ApiServer server;
    protected Application app;

    @Before
    public void setUpPhone() {
        if (server == null) {
            server = ApiServer.start(Integer.parseInt(System.getProperty("dortavel.host").replaceAll(".*:(\\d+)/$", "$1")));
        }
        app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPreCreated(Activity a, Bundle b) { top(a); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { top(a); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.915);
        here.setLongitude(116.404);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The phone reports the activity in front as the top of the app's task. */
    private void top(Activity a) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = new ComponentName(a, a.getClass());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(info));
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads), or fails after 15 s. */
    protected void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in on the login screen with the code the server sent to the phone; the app then opens the passenger home. */
    protected void login(String phone) {
        RegistActivity regist = requestCode(phone);
        ((EditText) regist.findViewById(R.id.regist_edit_validation)).setText(server.validationCode(phone));
        submit(regist);
    }

    /** Opens the login screen and has the server send the phone a code. */
    protected RegistActivity requestCode(String phone) {
        RegistActivity regist = launch(RegistActivity.class, new Intent());
        ((EditText) regist.findViewById(R.id.edit_regist_telephone)).setText(phone);
        regist.findViewById(R.id.regsiter_code_send).performClick();
        waitFor("the code", () -> server.validationCode(phone) != null);
        return regist;
    }

    /** Presses 登录 and follows the app to the passenger home. */
    protected void submit(RegistActivity regist) {
        regist.findViewById(R.id.btn_regist_login).performClick();
        waitFor("the login", () -> SharedPreferencesUtils.contains(app, "user_customer_id"));
        follow(MainActivity.class);
    }

    /** Logs in and opens the personal centre with the passenger home's user button. */
    protected UserInfoActivity personalCentre(String phone) {
        login(phone);
        AppManage.getAppManager().currentActivity().findViewById(R.id.bt_top_head).performClick();
        return follow(UserInfoActivity.class);
    }

    /** POSTs a JSON body to the API stand-in as another phone's app would; returns the whole reply. */
    protected static JsonObject postJson(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dortavel.host") + "api/" + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The same with the body given as key, value pairs. */
    protected static JsonObject post(String path, Object... keyValues) {
        return postJson(path, json(keyValues).toString());
    }

    protected static JsonObject json(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], new Gson().toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    /** Logs another phone in on the server and returns its customer id. */
    protected static String account(String phone) {
        post("Customer/RandomValidation", "Telephone", phone);
        return post("Customer/Login", "Telephone", phone, "ValidationCode", server.validationCode(phone))
                .getAsJsonObject("Data").get("Id").getAsString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands a finished screen's result to the screen that started it, under the request code it used. */
    protected static void relay(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for an alert with the message. */
    protected AlertDialog dialog(String message) {
        waitFor(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the dialog's positive button; the dialog hands the click on through the main looper. */
    protected static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** Waits for the app to start the next screen, checks it is the expected one and opens it. */
    protected <T extends Activity> T follow(Class<T> cls) {
        final Intent[] next = new Intent[1];
        waitFor("a screen to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return launch(cls, next[0]);
    }
}
