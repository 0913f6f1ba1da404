// Stand-in for the Baidu ApiStore SDK's ApiCallBack (the answer to ApiStoreSDK.execute).
package com.baidu.apistore.sdk;

public class ApiCallBack {
    public void onSuccess(int status, String responseString) {
    }

    public void onError(int status, String responseString, Exception e) {
    }

    public void onComplete() {
    }
}
