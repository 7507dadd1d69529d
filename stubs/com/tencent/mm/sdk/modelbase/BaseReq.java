package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's request base (not the real library). */
public abstract class BaseReq {
}
