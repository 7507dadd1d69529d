package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stand-in for the Alipay SDK's PayTask (not the real library): every payment answers "cancelled"
 * (6001). Only a test (same package) may set paid; then it plays the payment service: it posts
 * out_trade_no and trade_status=TRADE_SUCCESS to the order's notify_url and answers 9000.
 */
public class PayTask {
    static boolean paid;

    public PayTask(Activity activity) {
    }

    /** Blocks; the app calls it off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            try {
                String outTradeNo = null;
                String notifyUrl = null;
                for (String pair : orderInfo.split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv[0].equals("out_trade_no")) {
                        outTradeNo = URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8");
                    } else if (kv[0].equals("notify_url")) {
                        notifyUrl = URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8");
                    }
                }
                new OkHttpClient().newCall(new Request.Builder().url(notifyUrl).post(new FormBody.Builder()
                        .add("out_trade_no", outTradeNo).add("trade_status", "TRADE_SUCCESS").build()).build()).execute().close();
                return "resultStatus={9000};result={};memo={}";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "resultStatus={6001};result={};memo={用户取消}";
    }
}
