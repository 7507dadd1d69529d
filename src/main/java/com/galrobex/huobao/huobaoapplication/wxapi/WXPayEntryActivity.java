/*
 * Handles the payment result that WeChat returns to the app and routes the user by outcome.
 * onCreate and onNewIntent both pass the launching intent to the WeChat API, which calls back
 * onResp. A success code opens the payment-success screen with the total read from the "weiXinSP"
 * preferences, while codes -1 and -2 show a toast and close. A private method can also ask a
 * server for an order's payment status using the stored login token, and opens the same success
 * screen when the parsed result is zero.
 */
package com.galrobex.huobao.huobaoapplication.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.OrderPaySuccessActivity;
import com.galrobex.huobao.huobaoapplication.model.WeiChatPayResultModel;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WXPayEntryActivity extends AutoLayoutActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    
    /**
     * 商户APPID
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    /**
     * Holds the "total" and "orderId" values written before payment, used for the success screen
     * and the query URL.
     */
    private SharedPreferences weiXinSP;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(R.layout.activity_wxpay_entry);
		
		// Opened before handleIntent because onResp reads it when the intent is dispatched.
		weiXinSP = getSharedPreferences("weiXinSP", MODE_PRIVATE);
    	
    	api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
        
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent pointing at the newest WeChat callback rather than the one that first
		// started the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Any code other than 0, -1 or -2 neither shows a toast nor closes the activity.
		if (baseResp.errCode == 0) {
			// If no total was saved, an empty string is passed to the success screen.
			final String total = weiXinSP.getString("total", "");
			//支付成功
			Intent intent = new Intent(WXPayEntryActivity.this, OrderPaySuccessActivity.class);
			intent.putExtra("payType", "微信支付");
			intent.putExtra("total", total);
			startActivity(intent);
			// Closing here means going back from the success screen does not return to this page.
			finish();
        } else if (baseResp.errCode == -1) {
        	Toast.makeText(WXPayEntryActivity.this, "支付异常", Toast.LENGTH_SHORT).show();
        	finish();
        } else if (baseResp.errCode == -2) {
        	Toast.makeText(WXPayEntryActivity.this, "尚未支付", Toast.LENGTH_SHORT).show();
        	finish();
        }
	}
	
	/**
	 * 查询支付结果
	 */
	private void queryOrderPayInfo() {
		SharedPreferences sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        String token = sp.getString("token", "");
        
		RequestBody requestBodyPost = new FormBody.Builder()
                .add("order_number", "1")
                .build();
		
		final Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://pay-api.example/api/pay/query/weixin/%s", weiXinSP.getString("orderId", "")))
                .post(requestBodyPost)
                .build();
		
		OkHttpClient client = new OkHttpClient();
		// OkHttp runs these callbacks on a background thread, so toasts and activity starts are
		// posted with runOnUiThread.
		client.newCall(requestPost).enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException exception) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    	finish();
					}
				});
            }
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String resultInfo = response.body().string();
                // Only a non-empty body is parsed, and only a result of 0 acts; other results are
                // silently ignored.
                if (!"".equals(resultInfo)) {
                	Gson gson = new Gson();
                	WeiChatPayResultModel weiChatPayResultModel = gson.fromJson(resultInfo, WeiChatPayResultModel.class);
                	if (weiChatPayResultModel.getResult() == 0) {
                		runOnUiThread(new Runnable() {
	                		
	                		@Override
	                		public void run() {
	                			final String total = weiXinSP.getString("total", "");
	                			//支付成功
	        					Intent intent = new Intent(WXPayEntryActivity.this, OrderPaySuccessActivity.class);
	        					intent.putExtra("payType", "微信支付");
	        					intent.putExtra("total", total);
	        					startActivity(intent);
	                		}
                		});
                	}
                }
			}
		
		});
	}

}
