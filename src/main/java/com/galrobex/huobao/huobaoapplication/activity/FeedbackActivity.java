/*
 * Sends the user's feedback text as a JSON body to the feedback endpoint of the logged-in user and
 * closes the screen on success. The submit click validates the text, makes the button unclickable
 * and calls postFeedback. The OkHttp callback reports to showResult, which moves to the main
 * thread and either finishes or makes the button clickable again.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private EditText et_content;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        initView();
        setListener();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is both checked and sent, so input made only of spaces is
                // rejected.
                String content = et_content.getText().toString().trim();
                if (content.isEmpty()) {
                    Toast.makeText(FeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Repeat taps are blocked while the request is pending; the button is re-enabled
                // only on failure.
                btn_submit.setClickable(false);
                postFeedback(content);
            }
        });
    }

    private void postFeedback(String content) {
        JsonObject jsonObject = new JsonObject();
        // Builds the body {"content": text}; Gson escapes quotes and newlines in the text.
        jsonObject.addProperty("content", content);
        // Url.POST_FEEDBACK is formatted with the logged-in user id, and the token goes in the
        // Authorization header.
        Request request = new Request.Builder()
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(this))
                .url(String.format(Url.POST_FEEDBACK, YYUtils.getLoginUserId(this)))
                .post(RequestBody.create(Url.JSON, jsonObject.toString()))
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showResult(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status is read before close, so the response is released before any UI work
                // is queued.
                boolean ok = response.code() == Constants.NET_SUCCESS;
                response.close();
                showResult(ok);
            }
        });
    }

    private void showResult(final boolean success) {
        // The callback runs on an OkHttp thread, so the toast, finish and button change are posted
        // to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Toast.makeText(FeedbackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, "提交失败请重试", Toast.LENGTH_SHORT).show();
                    btn_submit.setClickable(true);
                }
            }
        });
    }
}
