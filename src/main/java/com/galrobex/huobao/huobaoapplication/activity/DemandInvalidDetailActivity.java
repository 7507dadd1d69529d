/*
 * Shows a read-only detail screen for one demand whose data arrives in the launching intent, then
 * loads the poster's profile from the server. onCreate reads the "from" extra to decide which of
 * two model classes the "demandInfo" extra holds. It binds the views, then calls the matching fill
 * method, which writes the demand fields into the text views and starts the profile request. The
 * profile response is parsed off the main thread, and the user views are updated through
 * runOnUiThread. initView must run before either fill method, because both write into the view
 * fields it assigns.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.FindViewPagerAdapter;
import com.galrobex.huobao.huobaoapplication.model.CollectionModel;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
import com.galrobex.huobao.huobaoapplication.model.TaNeedModel;
import com.galrobex.huobao.huobaoapplication.model.UserModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.TypeUtil;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DemandInvalidDetailActivity extends AutoLayoutActivity {
    private ImageView iv_back;
    private RelativeLayout rl_collection;
    private RelativeLayout rl_comment;
    private TextView tv_title;
    private TextView tv_unit_price;
    private TextView tv_service_place;
    private TextView tv_description;
    private TextView tv_type;
    private TextView tv_start_time;
    private ImageView iv_collection;
    private Button btn_contact;

    private SharedPreferences sp;
    private OkHttpClient mOkHttpClient;

    // 传递过来的数据
    private TaNeedModel demandInfo;
    private String userId; // 用户id
    private String demandId; // 帮忙Id
    private UserModel userModel;
    private TextView tv_nickname;
    private TextView tv_fans;
    private TextView tv_grade;
    private TextView tv_skill;

    private TextView tv_company;

    private ImageView iv_icon;
    private ImageView iv_concern;
    private ImageView iv_sex;

    private List<ImageView> imageViews;
    private FindViewPagerAdapter mViewPagerAdapter;

    private boolean isAttentioned = false;
    private boolean isCollected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_invalid_detail);
        // Passes this activity and the popup_hide_word colour to YYBaseActivity.setColor, so the
        // screen's tint matches that colour.
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        mOkHttpClient = new OkHttpClient();

        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);

        // 接收demandInfo
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The constant is on the left so a missing "from" key compares false instead of throwing.
        // Only the exact value "MyCollectionActivity" selects the collection bean, and any other
        // value falls to the ListDemandBean branch. If the extra holds the other class, the cast
        // throws ClassCastException.
        if("MyCollectionActivity".equals(bundle.get("from"))) {
            CollectionModel.CollectionsBean.DemandInfoBean demandInfo = (CollectionModel.CollectionsBean.DemandInfoBean)bundle.get("demandInfo");
            userId = demandInfo.getUserId();
            demandId = demandInfo.getDemandId();

            // Views are bound before the fill call because collectionInitData writes straight into
            // these fields.
            initView();
            setListener();

            collectionInitData(demandInfo);
        } else {
            MyDemandNewModel.ListDemandBean demandInfo = (MyDemandNewModel.ListDemandBean)bundle.get("demandInfo");
            userId = demandInfo.getUserId();
            demandId = demandInfo.getDemandId();

            initView();
            // Same order as the other branch, for the same reason: helpInitData needs the bound
            // views.
            setListener();

            helpInitData(demandInfo);
        }
    }

    /**
     * 初始化from为collection的数据
     */
    private void collectionInitData(CollectionModel.CollectionsBean.DemandInfoBean demandInfo) {
        // Price text is followed directly by units text with no separator. The description gets
        // two full-width spaces so its first line is indented like a Chinese paragraph.
        tv_title.setText(demandInfo.getName());
        tv_unit_price.setText(demandInfo.getPrice() + demandInfo.getUnits());
        tv_service_place.setText(demandInfo.getCityName());
        tv_description.setText("　　" + demandInfo.getDescription());
        // The type label is not set here, and TypeUtil receives the trade id together with
        // tv_type.
        new TypeUtil().initTypeName(this, demandInfo.getTradeId(), tv_type);
        // The start time arrives as a long and is formatted for display by DateHelper.
        tv_start_time.setText(DateHelper.getDDataFromLong(demandInfo.getStartTime()));

        // The poster's views stay at their layout defaults until the asynchronous profile request
        // answers.
        initUserData(demandInfo.getUserId());
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_unit_price = (TextView) findViewById(R.id.tv_unit_price);
        tv_service_place = (TextView) findViewById(R.id.tv_service_place);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
        btn_contact = (Button) findViewById(R.id.btn_contact);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_fans = (TextView) findViewById(R.id.tv_fans);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        tv_skill = (TextView) findViewById(R.id.tv_skill);
        tv_company = (TextView) findViewById(R.id.tv_company);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_concern = (ImageView) findViewById(R.id.iv_concern);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
    }

    /**
     * Only the back arrow gets a listener, and finishing the activity returns to the screen that
     * launched it.
     */
    private void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化from为help的数据
     */
    private void helpInitData(MyDemandNewModel.ListDemandBean demandInfo) {
        // Mirrors collectionInitData field for field for the other model class, so a change to the
        // displayed fields belongs in both.
        tv_title.setText(demandInfo.getName());
        tv_unit_price.setText(demandInfo.getPrice() + demandInfo.getUnits());
        tv_service_place.setText(demandInfo.getCityName());
        tv_description.setText("　　" + demandInfo.getDescription());
        new TypeUtil().initTypeName(this, demandInfo.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(demandInfo.getStartTime()));

        initUserData(demandInfo.getUserId());
    }

    /**
     * Builds a GET request whose path ends with the given user id. enqueue runs the callback on an
     * OkHttp background thread, which is why view updates are posted back to the main thread.
     */
    private void initUserData(String userId) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request.Builder requestBuilder = new Request.Builder().url("http://api.example/api/homepage/" + userId);
        //可以省略，默认是GET请求
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);

        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a status equal to Constants.NET_SUCCESS is parsed. string() reads and
                // closes the body, while the else branch closes it explicitly so the connection is
                // released.
                if(response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // The field is assigned here on the background thread before the Runnable is
                    // posted, so the Runnable always sees the parsed model.
                    userModel = gson.fromJson(response.body().string(),UserModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            tv_nickname.setText(userModel.getNickName());
                            // Counts are appended to fixed labels, "粉丝" (fans) and "综合分" (overall
                            // score). For example, fansNum 12 gives "粉丝12".
                            tv_fans.setText("粉丝" + userModel.getFansNum());
                            tv_grade.setText("综合分" + userModel.getTotalScore());
                            tv_skill.setText(userModel.getCertiSkillName());
                            // The avatar value is a path appended to the server host. Picasso
                            // shows the default head image while loading and also when loading
                            // fails.
                            Picasso.with(DemandInvalidDetailActivity.this).load("http://api.example" + userModel.getAvtarUrl()).placeholder(R.mipmap.touxiang_home_not).error(R.mipmap.touxiang_home_not).into(iv_icon);

                            // Only "男" (male) and "女" (female) change the icon. Any other value,
                            // including null, leaves iv_sex as the layout set it.
                            if("男".equals(userModel.getSex())) {
                                iv_sex.setImageResource(R.mipmap.man_all);
                            } else if("女".equals(userModel.getSex())) {
                                iv_sex.setImageResource(R.mipmap.women_all);
                            }
                        }
                    });
                } else {
                    response.body().close();
                }
            }

        });
    }
}
