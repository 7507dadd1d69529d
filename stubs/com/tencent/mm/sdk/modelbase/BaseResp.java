package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's response base (not the real library): 0 ok, -1 error, -2 cancelled. */
public abstract class BaseResp {
    public int errCode;
}
