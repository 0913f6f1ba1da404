// Stand-in for the Getui push SDK's PushManager (a push service): gives the app a lasting client id and delivers the
// pushes the API stand-in queued for it (GET {dortavel.host}stub/pushes?clientid=...) to the app's receiver.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private volatile Thread poller;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        final Context app = context.getApplicationContext();
        SharedPreferences sp = app.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
        String id = sp.getString("clientid", null);
        // The client id is a random value made on the device and kept in shared preferences, where
        // Getui's service issues it.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", id).apply();
        }
        final String clientId = id;
        final Handler main = new Handler(Looper.getMainLooper());
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", clientId);
        main.post(() -> deliver(app, extras));
        Thread t = new Thread(() -> poll(app, main, clientId), "getui-stub-poller");
        t.setDaemon(true);
        poller = t; // the previous poller sees it is replaced and ends
        t.start();
    }

    private void poll(Context app, Handler main, String clientId) {
        while (true) {
            try {
                Thread.sleep(1000);
                if (poller != Thread.currentThread()) {
                    return;
                }
                URL url = new URL(System.getProperty("dortavel.host", "http://api.ridehail.example:1014/")
                        + "stub/pushes?clientid=" + clientId);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setConnectTimeout(3000);
                c.setReadTimeout(3000);
                String body;
                try (InputStream in = c.getInputStream()) {
                    body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                } finally {
                    c.disconnect();
                }
                JSONArray pushes = new JSONArray(body);
                for (int i = 0; i < pushes.length() && poller == Thread.currentThread(); i++) {
                    JSONObject p = pushes.getJSONObject(i);
                    Bundle extras = new Bundle();
                    extras.putInt("action", 10001);
                    extras.putByteArray("payload", p.optString("payload").getBytes("UTF-8"));
                    extras.putString("taskid", p.optString("taskid"));
                    extras.putString("messageid", p.optString("messageid"));
                    main.post(() -> deliver(app, extras));
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // network or server not there yet: tried again on the next round
            }
        }
    }

    private static void deliver(Context app, Bundle extras) {
        Intent intent = new Intent("com.igexin.sdk.action." + app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtras(extras);
        app.sendBroadcast(intent);
    }

    /**
     * Only logs and returns true; the Getui SDK sends this feedback on to its servers.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        Log.i("PushManager", "feedback taskid=" + taskid + " messageid=" + messageid + " actionid=" + actionid);
        return true;
    }
}
