// Stand-in for the old WeChat SDK's WXAPIFactory: WeChat is not installed, so nothing is sent and no answer comes.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static final IWXAPI NOT_INSTALLED = new IWXAPI() {
        public boolean registerApp(String appId) {
            return false;
        }

        public boolean isWXAppInstalled() {
            return false;
        }

        public boolean isWXAppSupportAPI() {
            return false;
        }

        public boolean sendReq(BaseReq req) {
            Log.i("WXAPI", "WeChat is not installed: " + req.getClass().getSimpleName() + " not sent");
            return false;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    };

    /**
     * The context and appId are ignored, and both overloads hand back the same object, which
     * answers false to every call.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return NOT_INSTALLED;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return NOT_INSTALLED;
    }
}
