/*
 * Shows one demand's details and the profile of the user who posted it, and lets a logged-in
 * viewer follow that user, collect the demand, or open a chat with them. onCreate reads the "from"
 * extra to decide which model class the "demandInfo" extra holds, or, for the post-finish screen,
 * fetches the demand by id. It records userId and demandId, binds views and listeners, then fills
 * the text fields, and every fill path ends in initUserData, which loads the poster's profile
 * asynchronously. onResume pulls the follow and collect states from the server, and the click
 * handlers send add or cancel requests that update isAttentioned and isCollected together with
 * their icons. Network callbacks run on OkHttp threads and pass every view update to the UI thread
 * through runOnUiThread.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.FindViewPagerAdapter;
import com.galrobex.huobao.huobaoapplication.model.AttentionStateModel;
import com.galrobex.huobao.huobaoapplication.model.CollectionModel;
import com.galrobex.huobao.huobaoapplication.model.CollectionStateModel;
import com.galrobex.huobao.huobaoapplication.model.DemandInfoModel;
import com.galrobex.huobao.huobaoapplication.model.HelpModel;
import com.galrobex.huobao.huobaoapplication.model.HisDemandsModel;
import com.galrobex.huobao.huobaoapplication.model.MyDemandNewModel;
import com.galrobex.huobao.huobaoapplication.model.UserModel;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.galrobex.huobao.huobaoapplication.utils.TypeUtil;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DemandDetailActivity extends YYBaseActivity{
    /**
     * Client created in onCreate and used by the follow and collection requests;
     * initDemandInfoFromNet replaces it with a new instance, and initUserData builds its own local
     * client instead.
     */
    private OkHttpClient mOkHttpClient;
    private FindViewPagerAdapter mViewPagerAdapter;
    private List<ImageView> imageViews;
    /**
     * Id of the user the follow, chat and avatar actions target: the demand's poster, or the
     * logged-in user when opened from the post-finish screen.
     */
    private String userId;
    /**
     * Id of the shown demand, used to query, add and remove its collection entry.
     */
    private String demandId;
    /**
     * "loginUser" preferences holding the logged-in user's "userId" and "token", read by every
     * authenticated request and self-check below.
     */
    private SharedPreferences sp;
    /**
     * Set by initUserData from the profile response; it stays null until that response arrives,
     * which is why the contact handler checks it before caching the nickname.
     */
    private UserModel userModel;

    /**
     * Mirrors the server's follow state and is written only on the UI thread after a state query,
     * follow or unfollow succeeds; it decides whether a tap on iv_concern follows or unfollows.
     */
    private boolean isAttentioned = false;
    /**
     * Mirrors the server's collect state in the same way and decides whether a tap on
     * rl_collection adds or removes the demand.
     */
    private boolean isCollected = false;

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_unit_price;
    private TextView tv_service_place;
    private TextView tv_description;
    private TextView tv_type;
    private TextView tv_start_time;
    private RelativeLayout rl_collection;
    private Button btn_contact;
    private RelativeLayout rl_comment;

    private ImageView iv_collection;
    /**
     * Assigned only in the HisHomePageActivity branch; the other branches use local variables of
     * their own model types with the same name.
     */
    private HisDemandsModel.ListDemandBean demandInfo;

    private TextView tv_nickname;
    private TextView tv_fans;
    private TextView tv_skill;
    private TextView tv_company;
    private ImageView iv_icon;
    private ImageView iv_concern;
    private ImageView iv_sex;

    /**
     * iv_msgIcon opens the message list or the login screen; iv_msgDot is the unread-message dot.
     */
    private ImageView iv_msgIcon, iv_msgDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        setColor(this, getResources().getColor(R.color.popup_hide_word));
        mOkHttpClient = new OkHttpClient();
        sp = getSharedPreferences("loginUser", Activity.MODE_PRIVATE);
        Intent intent = getIntent();
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and the first equals call on the bundle would then throw.
        Bundle bundle = intent.getExtras();
        // Each branch runs the same order: set the ids, initView, setListener, then fill; the
        // listeners and fill methods use view fields that stay null until initView has run.
        if ("HisHomePageActivity".equals(bundle.getString("from"))){
            demandInfo = (HisDemandsModel.ListDemandBean) bundle.get("demandInfo");
            userId = demandInfo.getUserId();
            demandId = demandInfo.getDemandId();
            initView();
            setListener();
            homePageInitData(demandInfo);
        } else if ("MyCollectionActivity".equals(bundle.getString("from"))){
            CollectionModel.CollectionsBean.DemandInfoBean demandInfo =
                (CollectionModel.CollectionsBean.DemandInfoBean) bundle.get("demandInfo");
            userId = demandInfo.getUserId();
            demandId = demandInfo.getDemandId();
            initView();
            setListener();
            collectionInitData(demandInfo);
        } else if ("ChatFragment".equals(bundle.getString("from"))){
            MyDemandNewModel.ListDemandBean demandInfo = (MyDemandNewModel.ListDemandBean) bundle.get("demandInfo");
            userId = demandInfo.getUserId();
            demandId = demandInfo.getDemandId();
            initView();
            setListener();
            chatInitData(demandInfo);
        } else if ("PostDemandFinishActivity".equals(bundle.getString("from"))){
            userId = sp.getString("userId" ,"");
            demandId = bundle.getString("demandId");
            initView();
            setListener();
            initDemandInfoFromNet(demandId);
        } else {
            HelpModel.AskingHelpContentsBean.DemandInfoBean demandInfo =
                (HelpModel.AskingHelpContentsBean.DemandInfoBean) bundle.get("demandInfo");
            userId = demandInfo.getUserId();
            demandId = demandInfo.getDemandId();
            initView();
            setListener();
            helpInitData(demandInfo);
        }
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // A dot that is GONE becomes VISIBLE when a message broadcast arrives; a dot in any other
        // state is left unchanged.
        if(iv_msgDot.getVisibility() == View.GONE) iv_msgDot.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        if (isLogged()){
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
        // Pulled on every resume so a state changed elsewhere, or a login begun from this screen,
        // shows on return; logged-out viewers keep the default icons and both flags stay false.
        if (isLogged()){
            getAttentionState(sp.getString("userId", null), userId);
            getCollectionState(sp.getString("userId", null), demandId);
        }
    }

    /**
     * Fills the detail fields from a HelpModel bean; the three methods below do the same for their
     * own bean types.
     */
    private void helpInitData(HelpModel.AskingHelpContentsBean.DemandInfoBean data){
        tv_title.setText(data.getName());
        // Price and units are joined into one string, e.g. "50" and "/h" give "50/h".
        tv_unit_price.setText(data.getPrice() + data.getUnits());
        tv_service_place.setText(data.getCityName());
        // Two ideographic spaces indent the first line of the description.
        tv_description.setText("　　" + data.getDescription());
        // TypeUtil receives the trade id and the label and fills in the type name itself.
        new TypeUtil().initTypeName(this,data.getTradeId(), tv_type);
        // The start time arrives as a long and DateHelper turns it into display text.
        tv_start_time.setText(DateHelper.getDDataFromLong(data.getStartTime()));
        // Starts the asynchronous profile load for the poster; the fields above are already filled
        // when it returns.
        initUserData(data.getUserId());
    }

    /**
     * Same field mapping as helpInitData, for the chat screen's bean.
     */
    private void chatInitData(MyDemandNewModel.ListDemandBean data){
        tv_title.setText(data.getName());
        tv_unit_price.setText(data.getPrice() + data.getUnits());
        tv_service_place.setText(data.getCityName());
        tv_description.setText("　　" + data.getDescription());
        new TypeUtil().initTypeName(this, data.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(data.getStartTime()));
        initUserData(data.getUserId());
    }

    /**
     * Same field mapping as helpInitData, for the collection screen's bean.
     */
    private void collectionInitData(CollectionModel.CollectionsBean.DemandInfoBean demandInfo) {
        tv_title.setText(demandInfo.getName());
        tv_unit_price.setText(demandInfo.getPrice() + demandInfo.getUnits());
        tv_service_place.setText(demandInfo.getCityName());
        tv_description.setText("　　" + demandInfo.getDescription());
        new TypeUtil().initTypeName(this, demandInfo.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(demandInfo.getStartTime()));
        initUserData(demandInfo.getUserId());
    }

    /**
     * Same field mapping as helpInitData, for the bean passed from the poster's home page.
     */
    private void homePageInitData(HisDemandsModel.ListDemandBean demandInfo) {
        tv_title.setText(demandInfo.getName());
        tv_unit_price.setText(demandInfo.getPrice() + demandInfo.getUnits());
        tv_service_place.setText(demandInfo.getCityName());
        tv_description.setText("　　" + demandInfo.getDescription());
        new TypeUtil().initTypeName(this, demandInfo.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(demandInfo.getStartTime()));
        initUserData(demandInfo.getUserId());
    }

    /**
     * Fetches the poster's public profile with an unauthenticated GET, parses it into userModel,
     * then fills nickname, fan count, skill, avatar and sex icon on the UI thread. An IOException
     * shows a toast; any other status code closes the response and leaves the profile views as
     * laid out.
     */
    private void initUserData(String user_id) {
        // This local client shadows the field, so the profile request never goes through
        // mOkHttpClient.
        OkHttpClient mOkHttpClient = new OkHttpClient();

        Request.Builder requestBuilder = new Request.Builder()
            .url("http://huobao.example/api/homepage/" + user_id);
        // OkHttp rejects a body on GET, so the body argument must be null.
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        Call mcall= mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DemandDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // userModel is written on the OkHttp thread before the UI update is posted;
                    // the contact handler reads it later on the UI thread.
                    userModel =  gson.fromJson(response.body().string(), UserModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_nickname.setText(userModel.getNickName());
                            // Fan count is appended to a fixed label, e.g. 12 gives the label
                            // followed by "12".
                            tv_fans.setText("粉丝" + userModel.getFansNum());
                            tv_skill.setText(userModel.getCertiSkillName());
                            // The avatar path from the profile is relative and is appended to the
                            // server host; the same placeholder is shown while loading and on
                            // error.
                            Picasso.with(DemandDetailActivity.this)
                                .load("http://huobao.example" + userModel.getAvtarUrl())
                                .placeholder(R.mipmap.touxiang_home_not)
                                .error(R.mipmap.touxiang_home_not)
                                .transform(new Transformation() {
                                    @Override
                                    public Bitmap transform(Bitmap source) {
                                        // 处理图片
                                        Bitmap result = ImageUtils.getRoundBitmap(source);
                                        // Picasso requires the source bitmap to be recycled when a
                                        // transformation returns a new bitmap; when getRoundBitmap
                                        // returns the source itself it must not be recycled.
                                        if (result != source) {
                                            source.recycle();
                                        }
                                        return result;
                                    }

                                    @Override
                                    public String key() {
                                        // Picasso adds this key to its cache key for the
                                        // transformed image, so every avatar rounded here uses the
                                        // same constant next to its URL.
                                        return "change";
                                    }
                                }).into(iv_icon);
                            // Only these two sex values set an icon; any other value leaves the
                            // layout's default image in place.
                            if ("男".equals(userModel.getSex())){
                                iv_sex.setImageResource(R.mipmap.man_all);
                            } else if ("女".equals(userModel.getSex())){
                                iv_sex.setImageResource(R.mipmap.women_all);
                            }
                        }
                    });
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Fetches a demand by id with the stored bearer token and fills the detail fields on the UI
     * thread; a token missing from preferences yields a header of just "Bearer ". Failures and
     * non-success codes are silent, so the fields keep their layout text.
     */
    private void initDemandInfoFromNet(String demandId) {
        // Reassigning the field here means the later follow and collection requests go through
        // this new client.
        mOkHttpClient = new OkHttpClient();
        String token = sp.getString("token", "");


        Request.Builder requestBuilder = new Request.Builder()
            .header("Authorization", "Bearer " + token)
            .url(String.format("https://huobao.example/api/demands/%s", demandId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // Declared final so the Runnable below can capture it.
                    final DemandInfoModel demandInfo = gson.fromJson(response.body().string(), DemandInfoModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initDemandInfoData(demandInfo);
                        }
                    });
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Same mapping as the other fill methods, reading through the nested getDemandInfo() object,
     * and it ends by loading the poster's profile.
     */
    private void initDemandInfoData(DemandInfoModel demandInfo){
        tv_title.setText(demandInfo.getDemandInfo().getName());
        tv_unit_price.setText(demandInfo.getDemandInfo().getPrice() + demandInfo.getDemandInfo().getUnits());
        tv_service_place.setText(demandInfo.getDemandInfo().getCityName());
        tv_description.setText("　　" + demandInfo.getDemandInfo().getDescription());
        new TypeUtil().initTypeName(this, demandInfo.getDemandInfo().getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(demandInfo.getDemandInfo().getStartTime()));
        initUserData(demandInfo.getDemandInfo().getUserId());
    }

    @Override
    protected void setListener() {
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to the login screen instead of the message list.
                if (isLogged()){
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()){
                    // Blocks following oneself by comparing the stored user id with the poster's
                    // id.
                    if (sp.getString("userId", "").equals(userId)){
                        Toast.makeText(DemandDetailActivity.this, "不能关注自己", Toast.LENGTH_SHORT).show();
                    } else {
                        // The flag only changes after the server confirms, so a tap before
                        // onResume's state query returns acts on the default false and sends a
                        // follow.
                        if (isAttentioned){
                            unfollow(sp.getString("userId", null), userId);
                        } else {
                            payAttention(sp.getString("userId", null), userId);
                        }
                    }
                } else {
                    startActivity(new Intent(DemandDetailActivity.this, YYLoginActivity.class));
                }
            }
        });

        rl_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()){
                    if (isCollected){ // 已经收藏 取消收藏
                        removeCollection(sp.getString("userId", null), demandId);
                    } else { // 还未收藏 添加收藏
                        // The fixed "demand" value is sent as the type query parameter of the add
                        // request.
                        addCollection(sp.getString("userId", null), demandId, "demand");
                    }
                } else {
                    startActivity(new Intent(DemandDetailActivity.this, YYLoginActivity.class));
                }
            }
        });

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()){
                    // Blocks chatting with oneself, using the same id comparison as the follow
                    // handler.
                    if (sp.getString("userId", "").equals(userId)){
                        Toast.makeText(DemandDetailActivity.this, "无法联系自己", Toast.LENGTH_SHORT).show();
                    } else {
                        // Stores the poster's nickname under their id in "ChatUserInfo" before
                        // opening the chat; if the profile has not loaded yet, nothing is written
                        // for that id.
                        SharedPreferences mSharedPreferences =
                            getSharedPreferences("ChatUserInfo", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        // 存储key-value
                        if (userModel != null) {
                            editor.putString(userId, userModel.getNickName());
                        }
                        // 提交保存
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(DemandDetailActivity.this, YYLoginActivity.class));
                }
            }
        });

        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the poster's home page needs no login and passes only the poster's id.
                Intent intent = new Intent(getApplicationContext(), HisHomePageREActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) findViewById(R.id.iv_msgDot);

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
        tv_skill = (TextView) findViewById(R.id.tv_skill);
        tv_company = (TextView) findViewById(R.id.tv_company);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_concern = (ImageView) findViewById(R.id.iv_concern);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
    }

    /**
     * Asks whether form_user_id follows to_user_id and sets iv_concern and isAttentioned from the
     * answer on the UI thread. Failures and non-success codes are silent and leave the current
     * icon and flag.
     */
    private void getAttentionState(String form_user_id, String to_user_id) {
        String path = String.format("https://huobao.example/api/attention/%s/%s", form_user_id, to_user_id);
        Request.Builder requestBuilder = new Request.Builder()
            .url(path);
        requestBuilder.method("GET",null);
        // A missing token yields "Bearer null"; callers only reach this when isLogged() is true.
        Request request = requestBuilder.header("Authorization", "Bearer " + sp.getString("token", null)).build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // Declared final so the UI-thread Runnable can read the parsed state.
                    final AttentionStateModel attentionStateModel =  gson.fromJson(response.body().string(), AttentionStateModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (attentionStateModel.isAttention()){
                                iv_concern.setImageResource(R.mipmap.yiguanzhu);
                                isAttentioned = true;
                            } else {
                                iv_concern.setImageResource(R.mipmap.guanzhu);
                                isAttentioned = false;
                            }
                        }
                    });
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Follows to_user_id with a POST whose ids sit in the path; OkHttp needs a body for POST, so
     * an empty form body is sent. Success sets the followed icon and flag; an IOException or any
     * other status code shows a retry toast and leaves both unchanged.
     */
    private void payAttention(String form_user_id, String to_user_id) {
        String path = String.format("https://huobao.example/api/attention/%s/add/%s", form_user_id, to_user_id);
        RequestBody requestBodyPost = new FormBody.Builder()
            .build();
        Request requestPost = new Request.Builder()
            .header("Authorization", "Bearer " + sp.getString("token", null))
            .url(path)
            .post(requestBodyPost)
            .build();
        mOkHttpClient.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DemandDetailActivity.this, "关注失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, so the response is closed at once; its status code stays
                // available afterwards.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_concern.setImageResource(R.mipmap.yiguanzhu);
                            isAttentioned = true;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DemandDetailActivity.this, "关注失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Unfollows with a JSON array of ids in the body, e.g. "u7" becomes the body ["u7"], since
     * List.toString wraps the quoted entry in brackets. Success restores the unfollowed icon and
     * clears isAttentioned; failure shows a retry toast.
     */
    private void unfollow(String form_user_id, String to_user_id) {
        String[] attentionUser = new String[1];
        attentionUser[0] = to_user_id;
        List<String> list = new ArrayList<>();
        // The quotes are added by hand so that list.toString() yields a valid JSON string array.
        list.add("\"" + to_user_id + "\"");
        String path = String.format("https://huobao.example/api/attention/%s/cancel/", form_user_id);
        RequestBody requestBody = RequestBody.create(Url.JSON, list.toString());
        Request requestPost = new Request.Builder()
            .header("Authorization", "Bearer " + sp.getString("token", null))
            .url(path)
            .post(requestBody)
            .build();
        mOkHttpClient.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DemandDetailActivity.this, "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closed right away for the same reason as in payAttention; only the status code
                // is used.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_concern.setImageResource(R.mipmap.guanzhu);
                            isAttentioned = false;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DemandDetailActivity.this, "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks whether the user has collected this demand and sets iv_collection and isCollected on
     * the UI thread; failures and non-success codes are silent.
     */
    private void getCollectionState(String form_user_id, String collection_id) {
        String path = String.format("https://huobao.example/api/collect/%s/%s", form_user_id, collection_id);
        Request.Builder requestBuilder = new Request.Builder()
            .url(path);
        requestBuilder.method("GET",null);
        Request request = requestBuilder.header("Authorization", "Bearer " + sp.getString("token", null)).build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // Declared final for capture by the Runnable that applies the state.
                    final CollectionStateModel collectionStateModel =  gson.fromJson(response.body().string(), CollectionStateModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (collectionStateModel.isCollected()){
                                iv_collection.setImageResource(R.mipmap.shoucang_tabbar_h);
                                isCollected = true;
                            } else {
                                iv_collection.setImageResource(R.mipmap.shoucang_tabbar_l);
                                isCollected = false;
                            }
                        }
                    });
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Adds the demand to the user's collection with an empty POST, the item type carried as a
     * query parameter, e.g. user "u1", demand "d9" and type "demand" put both ids in the path and
     * "type=demand" in the query. Success sets the collected icon and flag; failure shows a retry
     * toast.
     */
    private void addCollection(String user_id, String collection_id, String type) {
        String path = String.format("https://huobao.example/api/collect/%s/add/%s?type=%s", user_id, collection_id, type);
        RequestBody requestBodyPost = new FormBody.Builder()
            .build();
        Request requestPost = new Request.Builder()
            .header("Authorization", "Bearer " + sp.getString("token", null))
            .url(path)
            .post(requestBodyPost)
            .build();
        mOkHttpClient.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DemandDetailActivity.this, "收藏失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status code is needed, so the response is closed before it is checked.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_collection.setImageResource(R.mipmap.shoucang_tabbar_h);
                            isCollected = true;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DemandDetailActivity.this, "收藏失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the demand from the user's collection with a JSON array body, e.g. demand "d9" gives
     * ["d9"], the same shape unfollow sends. Success clears isCollected and restores the empty
     * icon; an IOException or other status code shows a retry toast.
     */
    private void removeCollection(String user_id, String collection_id) {
        List<String> list = new ArrayList<>();
        list.add("\"" + collection_id + "\"");
        String path = String.format("https://huobao.example/api/collect/%s/cancel/", user_id);
        RequestBody requestBody = RequestBody.create(Url.JSON, list.toString());
        Request requestPost = new Request.Builder()
            .header("Authorization", "Bearer " + sp.getString("token", null))
            .url(path)
            .post(requestBody)
            .build();
        mOkHttpClient.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DemandDetailActivity.this, "移除收藏失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closed at once; the status code alone decides which UI update is posted.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_collection.setImageResource(R.mipmap.shoucang_tabbar_l);
                            isCollected = false;
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DemandDetailActivity.this, "移除收藏失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
