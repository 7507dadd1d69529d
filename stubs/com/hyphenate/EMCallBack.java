package com.hyphenate;

/** Stand-in for the Hyphenate chat SDK's callback (not the real library). */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
