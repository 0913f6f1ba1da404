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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;
import com.dortavel.activity.MainActivity;
import com.dortavel.activity.RegistActivity;
import com.dortavel.activity.UserInfoActivity;
import com.dortavel.utils.SharedPreferencesUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.loopj.android.http.AsyncHttpClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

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

    /** Logs in on the login screen with the code the server sent to the phone; returns the passenger home the app opens. */
    protected MainActivity login(String phone) {
        RegistActivity regist = requestCode(phone);
        ((EditText) regist.findViewById(R.id.regist_edit_validation)).setText(server.validationCode(phone));
        regist.findViewById(R.id.btn_regist_login).performClick();
        waitFor("the login", () -> SharedPreferencesUtils.contains(app, "user_customer_id"));
        return follow(MainActivity.class);
    }

    /** Opens the login screen and has the server send the phone a code. */
    protected RegistActivity requestCode(String phone) {
        RegistActivity regist = launch(RegistActivity.class, new Intent());
        ((EditText) regist.findViewById(R.id.edit_regist_telephone)).setText(phone);
        regist.findViewById(R.id.regsiter_code_send).performClick();
        waitFor("the code", () -> server.validationCode(phone) != null);
        return regist;
    }

    /** Logs in and opens the personal centre with the passenger home's user button. */
    protected UserInfoActivity personalCentre(String phone) {
        login(phone).findViewById(R.id.bt_top_head).performClick();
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

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows of a list, without its header and footer views. */
    protected static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static View row(ListView list, int n) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list);
    }

    /** Sends one screen's requests over a bad link on this machine instead: with a body, each is answered 200 with it;
     *  with null, each connection is closed unanswered, as a dropped network does (the client retries after 10 ms).
     *  Returns the count of requests the link got. */
    protected static AtomicInteger badLink(AsyncHttpClient client, String body) throws IOException {
        ServerSocket link = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        AtomicInteger requests = new AtomicInteger();
        Thread t = new Thread(() -> {
            while (true) {
                Socket s;
                try {
                    s = link.accept();
                } catch (IOException e) {
                    return;
                }
                requests.incrementAndGet();
                try (s) {
                    if (body != null) {
                        readRequest(s.getInputStream());
                        byte[] b = body.getBytes(StandardCharsets.UTF_8);
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nConnection: close\r\nContent-Length: "
                                + b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        s.getOutputStream().write(b);
                    }
                } catch (IOException e) {
                    // the client gave up on this one
                }
            }
        });
        t.setDaemon(true);
        t.start();
        client.setProxy("127.0.0.1", link.getLocalPort());
        client.setMaxRetriesAndTimeout(5, 10);
        return requests;
    }

    /** Checks that a screen which has given up sends nothing more: the link gets no request in half a second. */
    protected static void assertGaveUp(AtomicInteger requests) throws InterruptedException {
        int sent = requests.get();
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("requests after giving up", sent, requests.get());
    }

    /** Waits until every request the screen's client started has ended (a failed payment shows nothing). */
    protected void ended(AsyncHttpClient client) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
        waitFor("the requests to end", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
    }

    /** The screen's requests go straight to the server again. */
    protected static void goodLink(AsyncHttpClient client) {
        client.getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    }

    private static void readRequest(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) return;
            head.append((char) b);
        }
        Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
        if (length.find()) in.readNBytes(Integer.parseInt(length.group(1)));
    }

    /** Lets go of the list pulled past its top (down) or its bottom (up): it shows that it refreshes and calls the
     *  listener the screen registered. */
    @SuppressWarnings("unchecked")
    protected static void pull(PullToRefreshListView view, boolean down) throws ReflectiveOperationException {
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> screen = (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(view);
        view.setRefreshing(false);
        if (down) {
            screen.onPullDownToRefresh(view);
        } else {
            screen.onPullUpToRefresh(view);
        }
    }

    /** On a list that shows its first page: a pull-down answered by a page that is not the server's, then a pull-up on
     *  a dead network, each end their refresh; then a pull-up on a working network, which should bring the second page. */
    protected void pullsThatFail(PullToRefreshListView view, AsyncHttpClient client) throws Exception {
        badLink(client, "<html>系统维护</html>");
        pull(view, true);
        waitFor("the broken page", () -> !view.isRefreshing());
        badLink(client, null);
        pull(view, false);
        waitFor("the failed pull-up to end", () -> !view.isRefreshing());
        goodLink(client);
        pull(view, false);
    }

    /** Delivers a transparent push (action 10001) to the app's receiver as the Getui service does. */
    protected void push(JsonObject payload) {
        Intent i = new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName());
        i.putExtra("action", 10001);
        i.putExtra("payload", payload.toString().getBytes(StandardCharsets.UTF_8));
        i.putExtra("taskid", "t1");
        i.putExtra("messageid", "m1");
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the speech stand-in's TextToSpeech was given. */
    protected static ShadowTextToSpeech speech() throws Exception {
        Field tts = SpeechSynthesizer.class.getDeclaredField("tts");
        tts.setAccessible(true);
        return shadowOf((TextToSpeech) tts.get(SpeechSynthesizer.getSynthesizer()));
    }

    /** The phone's media store: every picked image and camera shot is the one JPEG file (none: no row); keeps the last
     *  cursor it gave. */
    public static class Album extends ContentProvider {
        public static File photo;
        public static Cursor cursor;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (photo != null) c.addRow(new Object[] {photo.getPath()});
            return cursor = c;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 2);
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts one JPEG in the phone's album; returns its file. */
    protected File albumPhoto() throws IOException {
        Album.photo = new File(app.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", Album.photo);
        return Album.photo;
    }

    /** Taps the photo, chooses 相册, picks the album's photo and waits until it shows; returns the photo's file. */
    protected File pickPhoto(Activity screen, int imageId) throws IOException {
        albumPhoto();
        Robolectric.buildContentProvider(Album.class).create("media");
        ImageView image = screen.findViewById(imageId);
        Object before = image.getDrawable();
        image.performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(1);
        ok(choose);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        waitFor("the photo", () -> image.getDrawable() != before);
        return Album.photo;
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
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app to start the next screen, checks it is the expected one and hands over its intent. */
    protected Intent next(Class<?> cls) {
        final Intent[] next = new Intent[1];
        waitFor(cls.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The same, and opens it. */
    protected <T extends Activity> T follow(Class<T> cls) {
        return launch(cls, next(cls));
    }
}
