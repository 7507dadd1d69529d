package com.alipay.sdk.app;

/** Test-only: the one way to make the Alipay stand-in (PayTask) play a completed payment. */
public class PaidAlipay {
    public static void set(boolean paid) {
        PayTask.paid = paid;
    }
}
