// Stand-in for the Baidu ApiStore SDK (an SMS gateway): logs the request it would send and answers on the main looper.
package com.baidu.apistore.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.apistore.sdk.network.Parameters;

public class ApiStoreSDK {
    private static String apiKey;

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void execute(String url, String method, Parameters params, final ApiCallBack callBack) {
        Log.i("ApiStoreSDK", method + " " + url + "?" + params + " (apikey " + apiKey + ")");
        new Handler(Looper.getMainLooper()).post(() -> {
            callBack.onSuccess(200, "{\"errNum\":0,\"retMsg\":\"logged\"}");
            callBack.onComplete();
        });
    }
}
