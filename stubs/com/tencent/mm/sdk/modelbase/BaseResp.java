// Stand-in for the old WeChat SDK's BaseResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    /** 1 = sign-in (SendAuth), 5 = payment. */
    public abstract int getType();
}
