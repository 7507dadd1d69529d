/*
 * Shows the signed-in user's skills in a list and offers a button that opens the add-skill screen.
 * On creation it builds the views, then issues one authorized GET for the user's skills. The reply
 * is parsed off the main thread and handed to the list adapter on the main thread. The list is
 * loaded only from onCreate.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.SkillListAdapter;
import com.galrobex.huobao.huobaoapplication.model.SkillModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProfessionalCertificationActivity extends AutoLayoutActivity{

    private ImageView iv_back;
    private ListView lv_certification;
    private Button btn_add_certification;
    private SkillListAdapter skillListAdapter;

    //声明okhttp
    private OkHttpClient mOkHttpClient;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_professional_certification);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));

        mSharedPreferences=getSharedPreferences("loginUser", Context.MODE_PRIVATE);

        // One client is created per screen, before initData, which needs it for the request.
        mOkHttpClient=new OkHttpClient();
        initView();
        setListener();
        // initData must run after initView because its callback refreshes skillListAdapter, which
        // initView creates.
        initData();
    }

    private void initData() {

        // Token and userId come from the loginUser preferences. If they are absent, both default
        // to empty strings, which gives an empty bearer token and an empty path segment.
        String token=mSharedPreferences.getString("token","");
        String userId = mSharedPreferences.getString("userId", "");

        Request.Builder requestBuilder=new Request.Builder()
                .header("Authorization","Bearer " + token)
                .url(String.format("https://service.example/api/user/skills/%s",userId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();

        Call mcall= mOkHttpClient.newCall(request);
        // A failed call leaves the list as it was and shows nothing to the user.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure( Call call, IOException e ) {

            }

            @Override
            public void onResponse( Call call, Response response ) throws IOException {
                if (response.code()==Constants.NET_SUCCESS){
                    final Gson gson=new Gson();
                    final SkillModel skillModel = gson.fromJson(response.body().string(), SkillModel.class);
                    // The skills list is extracted before posting, so the main-thread runnable
                    // only hands it to the adapter.
                    final List<SkillModel.SkillsBean> skills = skillModel.getSkills();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            skillListAdapter.refresh(skills);
                        }
                    });
                } else {
                    // Closing the unread response releases its connection.
                    response.close();
                }
            }
        });
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_certification = (ListView) findViewById(R.id.lv_certification);
        btn_add_certification = (Button) findViewById(R.id.btn_add_certification);

        skillListAdapter = new SkillListAdapter(getApplicationContext());
        lv_certification.setAdapter(skillListAdapter);
    }

    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        });

        btn_add_certification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Opens the add-skill screen on top of this one without finishing it.
                startActivity(new Intent(ProfessionalCertificationActivity.this,AddSkillActivity.class));
            }
        });
    }
}
