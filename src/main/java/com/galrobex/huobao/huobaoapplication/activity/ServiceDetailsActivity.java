/*
 * Shows one service listing (its images, text, price, owner profile and paged comments) and lets a
 * logged-in user follow the owner, bookmark the listing, open a chat or start an order. onCreate
 * reads the "from" extra to decide where the listing comes from: either a model object passed in
 * the Intent or a fetch by product id. Every path runs initView before setListener and before any
 * data fill, because all of them write to the view fields. Network calls use OkHttp callbacks that
 * parse JSON with Gson on a worker thread, then switch to the main thread with runOnUiThread
 * before touching views. Follow and bookmark state are mirrored in two flags that are refreshed on
 * every onResume and flipped after a successful POST, while a nested Handler drives the image
 * carousel with delayed messages.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.FindViewPagerAdapter;
import com.galrobex.huobao.huobaoapplication.adapter.HisCommentsAdapter;
import com.galrobex.huobao.huobaoapplication.model.AttentionStateModel;
import com.galrobex.huobao.huobaoapplication.model.CollectionModel;
import com.galrobex.huobao.huobaoapplication.model.CollectionStateModel;
import com.galrobex.huobao.huobaoapplication.model.HisCommentModel;
import com.galrobex.huobao.huobaoapplication.model.HisProductModel;
import com.galrobex.huobao.huobaoapplication.model.MyServiceNewModel;
import com.galrobex.huobao.huobaoapplication.model.ProductInfoModel;
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 服务详情
 */
public class ServiceDetailsActivity extends YYBaseActivity {
    private TextView tv_title, tv_unit_price, tv_service_place, tv_description, tv_type,
            tv_start_time, tv_comment, tv_nickname, tv_fans, tv_skill, tv_company,
            tv_collection;
    private ViewPager details_viewPager;
    private ImageView iv_back, details_imageView, iv_collection, iv_showComment, iv_icon,
            iv_concern, iv_sex, iv_msgIcon, iv_msgDot;
    private ListView lv_comment;
    private LinearLayout dot_layout;
    private ScrollView scrollView;

    private RelativeLayout rl_contact, rl_collection, rl_comment;
    private Button btn_order;

    /**
     * Tag of the screen that opened this one. onCreate uses it to choose the data source, and the
     * back paths use it to decide whether to return a result.
     */
    private String from;
    private List<ImageView> imageViews;
    /**
     * All image paths of a multi-image listing, kept so a tapped page can open the full-size
     * viewer with every path and the tapped index.
     */
    private String[] imagePaths;
    private FindViewPagerAdapter mViewPagerAdapter;
    private OkHttpClient mOkHttpClient;
    /**
     * The "loginUser" preferences, which hold the logged-in user's userId and token used by every
     * authorised request and by the self-checks in the click handlers.
     */
    private SharedPreferences sp;

    /**
     * userId is the listing owner's id and productId is the listing's id. name, type and
     * description are cached from whichever source filled the page so the order button can pass
     * them on.
     */
    private String userId, productId, name, type, description;
    /**
     * Mirror the server's follow and bookmark state. The click handlers read them to choose
     * between an add request and a cancel request, so they are only current once the fetches
     * started in onResume have returned.
     */
    private boolean isAttentioned = false, isCollected = false;
    private double price;
    /**
     * fansNum is the owner's follower count as last shown. It is set from the profile response and
     * then adjusted locally by one after each successful follow or unfollow, without a refetch.
     */
    private int collectionState, estimateFinishTime, fansNum;
    /**
     * Owner profile from the homepage request. It is written on an OkHttp worker thread and stays
     * null until that request succeeds, so the contact and order handlers can see null.
     */
    private UserModel userModel;
    /**
     * Created during field initialisation with a weak reference to this activity, so queued
     * carousel messages do not keep a finished activity reachable.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<>(this));
    private HisCommentsAdapter hisCommentsAdapter;
    /**
     * Set by onScroll whenever the last comment row is on screen. onScrollStateChanged reads it to
     * decide whether to fetch the next page.
     */
    private boolean commentIsLastItem;
    /**
     * limits is the page size sent with every comment request. commentStart is the zero-based page
     * index and is incremented before each further fetch.
     */
    private int limits = 5, commentStart = 0;
    /**
     * Every comment page received so far, in arrival order. The adapter is always handed this
     * whole list, not just the newest page.
     */
    private List<HisCommentModel.EvaluationContentsBean> commentTotalData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
        setColor(this, getResources().getColor(R.color.popup_hide_word));
        mOkHttpClient = new OkHttpClient();
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getString returns null when the extra is missing, and "X".equals(null) is false, so a
        // missing tag falls through to the final branch.
        from = bundle.getString("from");
        // These two sources supply only ids, so the listing is loaded over the network. For an
        // order, the owner profile is requested here and again inside initProductInfoData once the
        // listing arrives.
        if ("OrderDetails".equals(from)) {//从订单详情跳转进入
            userId = bundle.getString("userId");
            productId = bundle.getString("productId");
            initView();
            setListener();
            initUserData(userId);
            initProductInfoFromNet(productId);
        } else if ("HisHomePageActivity".equals(from)) {
            HisProductModel.ListProductBean listProductBean = (HisProductModel.ListProductBean) bundle.get("productInfo");
            userId = listProductBean.getProduct().getUserId();
            productId = listProductBean.getProduct().getProductId();
            initView();
            setListener();
            homePageInitData(listProductBean);
        } else if ("MyCollectionActivity".equals(from)) {
            CollectionModel.CollectionsBean collectionsBean = (CollectionModel.CollectionsBean) bundle.get("collectionsBean");
            userId = collectionsBean.getProductInfo().getUserId();
            productId = collectionsBean.getProductInfo().getProductId();
            initView();
            setListener();
            collectionInitData(collectionsBean);
        } else if ("ChatFragment".equals(from)) {
            MyServiceNewModel.ListProductBean ProductBean = (MyServiceNewModel.ListProductBean) bundle.get("ProductBean");
            userId = ProductBean.getProduct().getUserId();
            productId = ProductBean.getProduct().getProductId();
            initView();
            setListener();
            chatInitData(ProductBean);
        } else if ("PostServiceFinishActivity".equals(from)) {
            // After posting a new service the owner is the logged-in user, so the owner id comes
            // from preferences rather than from the extras.
            userId = sp.getString("userId", "");
            productId = bundle.getString("productId");
            initView();
            setListener();
            initProductInfoFromNet(productId);
        } else {
            ServiceModel.FindContentsBean findContentsBean = (ServiceModel.FindContentsBean) bundle.get("findContentsBean");
            userId = findContentsBean.getProductInfo().getUserId();
            productId = findContentsBean.getProductInfo().getProductId();
            initView();
            setListener();
            findInitData(findContentsBean);
        }
        // The adapter must exist before the first comment page arrives, because the callback in
        // initCommentsData calls hisCommentsAdapter.updateData. The message receiver registered
        // here is removed again in onDestroy.
        initServiceCommentList();
        initCommentsData(commentStart);
        addMsgNoticeReceiver();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending carousel message so no delayed MSG_UPDATE_IMAGE reaches the pager
        // after the activity is torn down.
        handler.removeCallbacksAndMessages(null);
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Any incoming chat message reveals the unread dot on the message icon.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one page of comments. With limits 5, page 0 asks for the first five and page 1 for
     * the next five. The parameter hides the field of the same name. Transport failures and
     * non-success codes add nothing, so the list keeps what it already had.
     */
    private void initCommentsData(final int commentStart) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(String.format("http://service.example/api/products/%s/evaluation?page=%s&limits=%s",
                        productId, commentStart, limits));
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
                    final HisCommentModel hisCommentModel = gson.fromJson(response.body().string(), HisCommentModel.class);
                    // Appending and the adapter update both run on the main thread, so
                    // commentTotalData is only changed there and the ListView always sees a
                    // consistent list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commentTotalData.addAll(hisCommentModel.getEvaluationContents());
                            hisCommentsAdapter.updateData(commentTotalData);
                        }
                    });
                } else {
                    // The body is never read on this path, so it is closed to release the
                    // connection.
                    response.close();
                }
            }
        });
    }

    /**
     * Binds an empty comments adapter and keeps the enclosing ScrollView from taking drags while a
     * finger is on the list, so the nested ListView can scroll on its own.
     */
    private void initServiceCommentList() {
        hisCommentsAdapter = new HisCommentsAdapter(getApplicationContext());
        lv_comment.setAdapter(hisCommentsAdapter);
        lv_comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event except the finger lift asks the ScrollView not to intercept, and the
                // lift hands scrolling back to it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the ListView still processes the
                // touch itself.
                return false;
            }
        });
    }

    /**
     * Loads a listing by id with the stored token as a Bearer header. The shared mOkHttpClient is
     * replaced with a fresh client here, and the later follow and bookmark calls then use that new
     * instance.
     */
    private void initProductInfoFromNet(String productId) {
        mOkHttpClient = new OkHttpClient();
        String token = sp.getString("token", "");
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://service.example/api/products/%s", productId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures show the retry toast. The toast is posted to the main
                // thread because OkHttp runs callbacks on its worker threads.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ServiceDetailsActivity.this, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed without checking the status code, and initProductInfoData
                // then reads getProductInfo() from whatever Gson produced.
                Gson gson = new Gson();
                final ProductInfoModel productInfo = gson.fromJson(response.body().string(), ProductInfoModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response can arrive after the user has left the screen. Returning
                        // early keeps it from writing into the views of a destroyed activity.
                        if (isDestroyed()) {
                            return;
                        }
                        initProductInfoData(productInfo);
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        // The dot is refreshed before super.onResume. Follow and bookmark state are refetched on
        // every resume, so coming back from login, chat or another screen picks up changes made
        // there. Both requests use the logged-in id and are sent only when isLogged() is true.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
        if (isLogged()) {
            getAttentionState(sp.getString("userId", null), userId);
            getCollectionState(sp.getString("userId", null), productId);
        }
    }

    /**
     * Fills the page from a listing fetched by id, caches the fields the order form needs, starts
     * the owner request and builds the image area. The comment count comes from the wrapper model
     * rather than the listing itself.
     */
    private void initProductInfoData(ProductInfoModel productInfo) {
        tv_title.setText(productInfo.getProductInfo().getName());
        // A double concatenated with a String keeps its decimal form, so a price of 80.0 with
        // units "/h" shows "80.0/h".
        tv_unit_price.setText(productInfo.getProductInfo().getPrice() + productInfo.getProductInfo().getUnits());
        tv_service_place.setText(productInfo.getProductInfo().getCityName());
        // Two full-width spaces are placed before the text as a first-line indent. The cached
        // description gets the same prefix, so it reaches the order form indented too.
        tv_description.setText("　　" + productInfo.getProductInfo().getDescription());
        TypeUtil typeUtil = new TypeUtil();
        typeUtil.initTypeName(this, productInfo.getProductInfo().getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(productInfo.getProductInfo().getBeginTime()));
        tv_comment.setText("评论(" + productInfo.getEvaluationCount() + ")");
        name = productInfo.getProductInfo().getName();
        type = productInfo.getProductInfo().getType();
        price = productInfo.getProductInfo().getPrice();
        estimateFinishTime = productInfo.getProductInfo().getEstimateFinishTime();
        description = "　　" + productInfo.getProductInfo().getDescription();
        // The owner id is taken from the fetched listing, so the header reflects the listing's
        // owner even when the Intent carried a different id.
        initUserData(productInfo.getProductInfo().getUserId());
        // Image paths arrive as one semicolon-separated string. "a.jpg;b.jpg" gives two entries
        // and a carousel, while "a.jpg" gives a single image. String.split drops trailing empty
        // entries, so "a.jpg;" also counts as one.
        String[] fileSplit = productInfo.getProductInfo().getImgUrl().split(";");
        initPagerImage(fileSplit);
    }

    /**
     * Same filling as initProductInfoData, but from the entry passed by the discovery list; the
     * comment count comes from getEvaluationNum.
     */
    private void findInitData(ServiceModel.FindContentsBean findContentsBean) {
        ServiceModel.FindContentsBean.ProductInfoBean productInfo = findContentsBean.getProductInfo();
        tv_title.setText(productInfo.getName());
        tv_unit_price.setText(productInfo.getPrice() + productInfo.getUnits());
        tv_service_place.setText(productInfo.getCityName());
        tv_description.setText("　　" + productInfo.getDescription());
        TypeUtil typeUtil = new TypeUtil();
        typeUtil.initTypeName(this, productInfo.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(productInfo.getBeginTime()));
        tv_comment.setText("评论(" + findContentsBean.getEvaluationNum() + ")");
        name = productInfo.getName();
        type = productInfo.getType();
        price = productInfo.getPrice();
        estimateFinishTime = productInfo.getEstimateFinishTime();
        description = "　　" + productInfo.getDescription();
        initUserData(productInfo.getUserId());
        String[] fileSplit = productInfo.getImgUrl().split(";");
        initPagerImage(fileSplit);
    }

    /**
     * Same filling from the product wrapper passed by the chat screen; the comment count comes
     * from the wrapper's getEvalCount.
     */
    private void chatInitData(MyServiceNewModel.ListProductBean ProductBean) {
        MyServiceNewModel.ListProductBean.ProductBean productInfo = ProductBean.getProduct();
        tv_title.setText(productInfo.getName());
        tv_unit_price.setText(productInfo.getPrice() + productInfo.getUnits());
        tv_service_place.setText(productInfo.getCityName());
        tv_description.setText("　　" + productInfo.getDescription());
        TypeUtil typeUtil = new TypeUtil();
        typeUtil.initTypeName(this, productInfo.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(productInfo.getBeginTime()));
        tv_comment.setText("评论(" + ProductBean.getEvalCount() + ")");
        name = productInfo.getName();
        type = productInfo.getType();
        price = productInfo.getPrice();
        estimateFinishTime = productInfo.getEstimateFinishTime();
        description = "　　" + productInfo.getDescription();
        initUserData(productInfo.getUserId());
        String[] fileSplit = productInfo.getImgUrl().split(";");
        initPagerImage(fileSplit);
    }

    /**
     * Same filling from a bookmarked entry; the comment count comes from getEvaluationCount on
     * that entry.
     */
    private void collectionInitData(CollectionModel.CollectionsBean collectionsBean) {
        CollectionModel.CollectionsBean.ProductInfoBean productInfo = collectionsBean.getProductInfo();
        tv_title.setText(productInfo.getName());
        tv_unit_price.setText(productInfo.getPrice() + productInfo.getUnits());
        tv_service_place.setText(productInfo.getCityName());
        tv_description.setText("　　" + productInfo.getDescription());
        TypeUtil typeUtil = new TypeUtil();
        typeUtil.initTypeName(this, productInfo.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(productInfo.getBeginTime()));
        tv_comment.setText("评论(" + collectionsBean.getEvaluationCount() + ")");
        name = productInfo.getName();
        type = productInfo.getType();
        price = productInfo.getPrice();
        estimateFinishTime = productInfo.getEstimateFinishTime();
        description = "　　" + productInfo.getDescription();
        initUserData(productInfo.getUserId());
        String[] fileSplit = productInfo.getImgUrl().split(";");
        initPagerImage(fileSplit);
    }

    /**
     * Same filling from a listing on the owner's homepage; the comment count comes from the
     * wrapper's getEvalCount.
     */
    private void homePageInitData(HisProductModel.ListProductBean listProductBean) {
        HisProductModel.ListProductBean.ProductBean productInfo = listProductBean.getProduct();
        tv_title.setText(productInfo.getName());
        tv_unit_price.setText(productInfo.getPrice() + productInfo.getUnits());
        tv_service_place.setText(productInfo.getCityName());
        tv_description.setText("　　" + productInfo.getDescription());
        TypeUtil typeUtil = new TypeUtil();
        typeUtil.initTypeName(this, productInfo.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(productInfo.getBeginTime()));
        tv_comment.setText("评论(" + listProductBean.getEvalCount() + ")");
        name = productInfo.getName();
        type = productInfo.getType();
        price = productInfo.getPrice();
        estimateFinishTime = productInfo.getEstimateFinishTime();
        description = "　　" + productInfo.getDescription();
        initUserData(productInfo.getUserId());
        String[] fileSplit = productInfo.getImgUrl().split(";");
        initPagerImage(fileSplit);
    }

    /**
     * Loads the owner's public profile with its own short-lived client and no token. Only a
     * NET_SUCCESS status together with retCode 0 updates the header, and anything else leaves the
     * layout placeholders in place.
     */
    private void initUserData(String userId) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .url("http://service.example/api/homepage/" + userId);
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
                    // userModel is assigned on the worker thread before retCode is checked, so a
                    // reply with a non-zero retCode still replaces any earlier value.
                    userModel = gson.fromJson(response.body().string(), UserModel.class);
                    if (userModel.getRetCode() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_nickname.setText(userModel.getNickName());
                                // The count is reset from the server here, and this becomes the
                                // base that the follow and unfollow handlers add to or subtract
                                // from.
                                fansNum = userModel.getFansNum();
                                tv_fans.setText("粉丝" + fansNum);
                                tv_skill.setText(userModel.getCertiSkillName());
                                // Avatar paths are relative, so the host is prefixed. The same
                                // placeholder shows while loading and after an error.
                                Picasso.with(ServiceDetailsActivity.this)
                                        .load("http://service.example" + userModel.getAvtarUrl())
                                        .placeholder(R.mipmap.touxiang_home_not)// 占位符
                                        .error(R.mipmap.touxiang_home_not)// 错误占位符
                                        .transform(new Transformation() {
                                            @Override
                                            public Bitmap transform(Bitmap source) {
                                                // Picasso expects a transformation that returns a
                                                // new bitmap to recycle its input. When
                                                // getRoundBitmap returns the same object it must
                                                // stay alive, hence the identity check.
                                                Bitmap result = ImageUtils.getRoundBitmap(source);
                                                if (result != source) {
                                                    source.recycle();
                                                }
                                                return result;
                                            }

                                            @Override
                                            public String key() {
                                                // Picasso uses this key to cache the transformed
                                                // result separately from the raw image. Every avatar
                                                // here shares the same key value.
                                                return "change";
                                            }
                                        })
                                        .into(iv_icon);

                                // Only these two literal values select an icon. Any other value
                                // leaves iv_sex as the layout defined it.
                                if ("男".equals(userModel.getSex())) {
                                    iv_sex.setImageResource(R.mipmap.man_all);
                                } else if ("女".equals(userModel.getSex())) {
                                    iv_sex.setImageResource(R.mipmap.women_all);
                                }
                            }
                        });
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Chooses between a carousel and a single image. With two or more paths, each path gets a
     * cropping ImageView loaded by Glide plus one disabled dot, and the first auto-advance is
     * scheduled MSG_DELAY (3000 ms) later. With one path only the static image is shown and no
     * message is scheduled, so the handler stays idle.
     */
    private void initPagerImage(String[] fileSplit) {
        if (fileSplit.length > 1) {
            details_imageView.setVisibility(View.GONE);
            details_viewPager.setVisibility(View.VISIBLE);
            imagePaths = fileSplit;
            imageViews = new ArrayList<>();
            for (int i = 0; i < fileSplit.length; i++) {
                ImageView view = new ImageView(ServiceDetailsActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(ServiceDetailsActivity.this)
                        .load("http://service.example" + fileSplit[i])
                        .placeholder(R.mipmap.jzsb_home_l)
                        .error(R.mipmap.jzsb_home_l)
                        .into(view);
                imageViews.add(view);
                ImageView dot = new ImageView(ServiceDetailsActivity.this);
                dot.setImageResource(R.drawable.find_viewpager_dot);
                // Uneven padding spaces the dots mainly to their right inside the horizontal dot
                // strip.
                dot.setPadding(2, 0, 10, 2);
                dot.setEnabled(false);
                dot_layout.addView(dot);
            }
            // Page 0 starts selected, so its dot is the one enabled; onPageSelected moves this
            // marker afterwards.
            dot_layout.getChildAt(0).setEnabled(true);
            mViewPagerAdapter = new FindViewPagerAdapter(imageViews);
            details_viewPager.setAdapter(mViewPagerAdapter);
            handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
        } else {
            details_viewPager.setVisibility(View.GONE);
            details_imageView.setVisibility(View.VISIBLE);
            Glide.with(ServiceDetailsActivity.this)
                    .load("http://service.example" + fileSplit[0])
                    .placeholder(R.mipmap.jzsb_home_l)
                    .error(R.mipmap.jzsb_home_l)
                    .into(details_imageView);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from search, the current bookmark flag is returned as "state" so the search
        // list can reflect a change made here. Other callers get no result.
        if ("SearchActivity".equals(from)) {
            Intent intent = new Intent(this, SearchServiceActivity.class);
            intent.putExtra("state", isCollected);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void setListener() {
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here, as in the other action handlers, a tap without a login leads to the login
                // screen instead.
                if (isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), YYLoginActivity.class));
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result handling as onBackPressed, so both exits report the bookmark state
                // back to search.
                if ("SearchActivity".equals(from)) {
                    Intent intent = new Intent(ServiceDetailsActivity.this, SearchServiceActivity.class);
                    intent.putExtra("state", isCollected);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        iv_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    // Users cannot follow themselves, and an empty owner id is refused the same
                    // way. Whether to unfollow or follow depends on isAttentioned, which reflects
                    // the last state fetch or the last successful toggle.
                    if (sp.getString("userId", "").equals(userId) || "".equals(userId)) {
                        Toast.makeText(ServiceDetailsActivity.this, "不能关注自己", Toast.LENGTH_SHORT).show();
                    } else if (isAttentioned) {
                        unfollow(sp.getString("userId", null), userId);
                    } else {
                        payAttention(sp.getString("userId", null), userId);
                    }
                } else {
                    startActivity(new Intent(ServiceDetailsActivity.this, YYLoginActivity.class));
                }
            }
        });
        rl_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    // Same self and empty-id refusal as for following. The add request sends
                    // "product" as the bookmark type.
                    if (sp.getString("userId", "").equals(userId) || "".equals(userId)) {
                        Toast.makeText(ServiceDetailsActivity.this, "不能收藏自己的服务", Toast.LENGTH_SHORT).show();
                    } else if (isCollected) {
                        removeCollection(sp.getString("userId", ""), productId);
                    } else {
                        addCollection(sp.getString("userId", ""), productId, "product");
                    }
                } else {
                    startActivity(new Intent(ServiceDetailsActivity.this, YYLoginActivity.class));
                }
            }
        });
        rl_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    if (sp.getString("userId", "").equals(userId)) {
                        Toast.makeText(ServiceDetailsActivity.this, "无法联系自己", Toast.LENGTH_SHORT).show();
                    } else {
                        // The owner's nickname is stored under the owner's id in "ChatUserInfo"
                        // before ChatActivity starts. commit writes synchronously, so the value is
                        // present when the chat screen reads it. If the profile has not loaded,
                        // nothing is stored and the empty commit still runs.
                        SharedPreferences mSharedPreferences = getSharedPreferences("ChatUserInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        if (userModel != null) {
                            editor.putString(userId, userModel.getNickName());
                        }
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(ServiceDetailsActivity.this, YYLoginActivity.class));
                }
            }
        });
        btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    if (sp.getString("userId", "").equals(userId)) {
                        Toast.makeText(ServiceDetailsActivity.this, "不能购买自己的服务", Toast.LENGTH_SHORT).show();
                    } else {
                        // The order form receives the cached listing fields plus the owner
                        // profile. userModel is null if the profile request has not yet succeeded.
                        Intent intent = new Intent(getApplicationContext(), OrderFillActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userModel", userModel);
                        bundle.putString("name", name);
                        bundle.putString("type", type);
                        bundle.putDouble("price", price);
                        bundle.putInt("estimateFinishTime", estimateFinishTime);
                        bundle.putString("description", description);
                        bundle.putString("productId", productId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(ServiceDetailsActivity.this, YYLoginActivity.class));
                }
            }
        });
        rl_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ServiceDetailsActivity.this, "展开收起评论", Toast.LENGTH_SHORT).show();
            }
        });
        details_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tells the handler which page the user landed on so auto-advance continues from
                // there. For example, a swipe to position 4 makes the next tick show 5.
                handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
                // All dots are cleared first and then only the dot for this image is enabled.
                // Taking the position modulo the image count maps a pager position to an image
                // index, so position 7 with 3 images is image 1.
                for (int i = 0; i < dot_layout.getChildCount(); i++) {
                    dot_layout.getChildAt(i)
                            .setEnabled(false);
                }
                dot_layout.getChildAt(position % imageViews.size())
                        .setEnabled(true);
                // The tap handler is attached when the page is selected. It opens BigImageActivity
                // with every path and the index of the shown image.
                imageViews.get(position % imageViews.size())
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ServiceDetailsActivity.this, BigImageActivity.class);
                                intent.putExtra("bigImagePaths", imagePaths);
                                intent.putExtra("imgPosition", position % imageViews.size());
                                startActivity(intent);
                            }
                        });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle schedules the next tick. Dragging sends MSG_KEEP_SILENT, and because
                // handleMessage first clears any pending MSG_UPDATE_IMAGE, auto-advance pauses
                // until the drag ends. SETTLING sends nothing.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                        break;
                }
            }
        });
        // Toggles the comment list. On opening, it fixes the list height to show at most three
        // rows, measured from the first row, so the ListView has a definite height inside the
        // ScrollView. For example, a 120 px row with five comments gives 360 px, and the remaining
        // rows scroll inside the list.
        rl_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lv_comment.getVisibility() == View.GONE) {
                    switch (commentTotalData.size()) {
                        case 0:
                            // With no comments the list opens at height zero, so visually only the
                            // arrow icon changes.
                            ViewGroup.LayoutParams layoutParams = lv_comment.getLayoutParams();
                            layoutParams.height = 0;
                            lv_comment.setLayoutParams(layoutParams);
                            break;
                        case 1:
                            // The adapter is read back from the list. If it is missing, the toggle
                            // is abandoned without changing visibility or the icon.
                            hisCommentsAdapter = (HisCommentsAdapter) lv_comment.getAdapter();
                            if (hisCommentsAdapter == null) {
                                return;
                            }
                            View view1 = hisCommentsAdapter.getView(0, null, lv_comment);// 获得第1个item布局
                            view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            // measure(0, 0) passes UNSPECIFIED in both directions, so the row
                            // reports its natural height. Every row is taken to be as tall as the
                            // first.
                            view1.measure(0, 0);// 测量该大小只为了获取到item的高度
                            int itemHeight = view1.getMeasuredHeight();
                            ViewGroup.LayoutParams params = lv_comment.getLayoutParams();
                            params.height = itemHeight;
                            lv_comment.setLayoutParams(params);
                            break;
                        case 2:
                            hisCommentsAdapter = (HisCommentsAdapter) lv_comment.getAdapter();
                            if (hisCommentsAdapter == null) {
                                return;
                            }
                            View view2 = hisCommentsAdapter.getView(0, null, lv_comment);// 获得第一个item布局
                            view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            view2.measure(0, 0);
                            int itemHeight2 = view2.getMeasuredHeight();// 获得第一个item的高
                            ViewGroup.LayoutParams params2 = lv_comment.getLayoutParams();
                            // Two comments give twice the first row's height, so both rows fit
                            // without scrolling.
                            params2.height = 2 * itemHeight2;
                            lv_comment.setLayoutParams(params2);
                            break;
                        default:
                            hisCommentsAdapter = (HisCommentsAdapter) lv_comment.getAdapter();
                            if (hisCommentsAdapter == null) {
                                return;
                            }

                            View view3 = hisCommentsAdapter.getView(0, null, lv_comment);// 获得第1个item布局
                            view3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            view3.measure(0, 0);// 测量该大小只为了获取到item的高度
                            int itemHeight3 = view3.getMeasuredHeight();

                            ViewGroup.LayoutParams params3 = lv_comment.getLayoutParams();
                            params3.height = 3 * itemHeight3;// listview的总高度
                            lv_comment.setLayoutParams(params3);
                            break;
                    }
                    lv_comment.setVisibility(View.VISIBLE);
                    iv_showComment.setImageResource(R.mipmap.zhankai_h);
                } else {
                    // Collapsing only hides the list. The height set on opening stays until the
                    // next opening recomputes it from the current comment count.
                    lv_comment.setVisibility(View.GONE);
                    iv_showComment.setImageResource(R.mipmap.zhankai_l);
                }

            }
        });
        lv_comment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests the next page only when scrolling stops with the last row in view. With
                // 5 rows loaded and row index 4 visible, commentStart goes from 0 to 1 and page 1
                // is requested.
                if (commentIsLastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        commentStart++;
                        initCommentsData(commentStart);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is visible when the first visible index plus the visible count
                // reaches the total. For example, first 2, visible 3 and total 5 gives 5 >= 5,
                // which is true.
                commentIsLastItem = (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the owner's homepage, using the owner id chosen in
                // onCreate.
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
        tv_comment = (TextView) findViewById(R.id.tv_comment);
        rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
        rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        btn_order = (Button) findViewById(R.id.btn_order);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        details_viewPager = (ViewPager) findViewById(R.id.details_viewPager);
        details_imageView = (ImageView) findViewById(R.id.details_imageView);
        dot_layout = (LinearLayout) findViewById(R.id.dot_layout);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        lv_comment = (ListView) findViewById(R.id.lv_comment);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        iv_showComment = (ImageView) findViewById(R.id.iv_showComment);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_fans = (TextView) findViewById(R.id.tv_fans);
        tv_skill = (TextView) findViewById(R.id.tv_skill);
        tv_company = (TextView) findViewById(R.id.tv_company);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_concern = (ImageView) findViewById(R.id.iv_concern);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
    }

    /**
     * 获取关注状态
     */
    private void getAttentionState(final String form_user_id, final String to_user_id) {
        // Reads whether form_user_id follows to_user_id, sending the stored token. The body is
        // parsed without a status check, and both the icon and isAttentioned are set from the
        // result on the main thread. A transport failure leaves the current state unchanged.
        String path = String.format("https://service.example/api/attention/%s/%s", form_user_id, to_user_id);
        Request.Builder requestBuilder = new Request.Builder().url(path);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.header("Authorization", "Bearer " + sp.getString("token", null))
                .build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                final AttentionStateModel attentionStateModel = gson.fromJson(response.body().string(), AttentionStateModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (attentionStateModel.isAttention()) {
                            iv_concern.setImageResource(R.mipmap.yiguanzhu);
                            isAttentioned = true;
                        } else {
                            iv_concern.setImageResource(R.mipmap.guanzhu);
                            isAttentioned = false;
                        }
                    }
                });

            }
        });

    }

    /**
     * 关注专家
     */
    private void payAttention(final String form_user_id, final String to_user_id) {
        // Follows the owner with an empty form POST. On success the icon, the flag and the count
        // change locally, so 10 followers become 11 without a refetch.
        String path = String.format("https://service.example/api/attention/%s/add/%s", form_user_id, to_user_id);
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

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is used, so the body is released at once. The code stays
                // readable on the closed response object.
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_concern.setImageResource(R.mipmap.yiguanzhu);
                            isAttentioned = true;
                            fansNum = fansNum + 1;
                            tv_fans.setText("粉丝" + fansNum);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ServiceDetailsActivity.this, "关注失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 取消关注
     */
    private void unfollow(final String form_user_id, final String to_user_id) {
        // Unfollowing sends a JSON array of ids. List.toString wraps the already quoted id in
        // brackets, so id 42 becomes ["42"], sent with the Url.JSON media type. On success the
        // count drops by one, for example from 11 to 10.
        List<String> list = new ArrayList<>();
        list.add("\"" + to_user_id + "\"");
        String path = String.format("https://service.example/api/attention/%s/cancel/", form_user_id);
        RequestBody requestBody = RequestBody.create(Url.JSON, list.toString());
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + sp.getString("token", null))
                .url(path).post(requestBody)
                .build();
        mOkHttpClient.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_concern.setImageResource(R.mipmap.guanzhu);
                            isAttentioned = false;
                            fansNum = fansNum - 1;
                            tv_fans.setText("粉丝" + fansNum);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ServiceDetailsActivity.this, "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取收藏状态
     */
    private void getCollectionState(final String form_user_id, final String collection_id) {
        // Reads whether collection_id is bookmarked by form_user_id. A non-success status returns
        // early and leaves the icon, label and isCollected unchanged.
        String path = String.format("https://service.example/api/collect/%s/%s", form_user_id, collection_id);
        Request.Builder requestBuilder = new Request.Builder().url(path);
        requestBuilder.method("GET", null);
        Request request = requestBuilder.header("Authorization", "Bearer " + sp.getString("token", null))
                .build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed before returning so the connection is released even though it
                // is never parsed.
                if (response.code() != Constants.NET_SUCCESS) {
                    response.close();
                    return;
                }
                Gson gson = new Gson();
                final CollectionStateModel collectionStateModel = gson.fromJson(response.body().string(), CollectionStateModel.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (collectionStateModel.isCollected()) {
                            iv_collection.setImageResource(R.mipmap.shoucang_tabbar_h);
                            isCollected = true;
                            tv_collection.setText("已收藏");
                        } else {
                            iv_collection.setImageResource(R.mipmap.shoucang_tabbar_l);
                            isCollected = false;
                            tv_collection.setText("收藏");
                        }
                    }
                });

            }
        });

    }

    /**
     * 添加收藏
     */
    private void addCollection(String user_id, String collection_id, String type) {
        // Bookmarks collection_id for user_id, passing type as a query parameter. Success updates
        // the icon, the label and isCollected locally.
        String path = String.format("https://service.example/api/collect/%s/add/%s?type=%s", user_id, collection_id,
                type);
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

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_collection.setImageResource(R.mipmap.shoucang_tabbar_h);
                            isCollected = true;
                            tv_collection.setText("已收藏");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ServiceDetailsActivity.this, "收藏失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 移除收藏
     */
    private void removeCollection(String user_id, String collection_id) {
        // Removes a bookmark using the same one-element JSON array body as unfollow, so id 42 is
        // sent as ["42"]. Success resets the icon, the label and isCollected.
        List<String> list = new ArrayList<>();
        list.add("\"" + collection_id + "\"");
        String path = String.format("https://service.example/api/collect/%s/cancel/", user_id);
        RequestBody requestBody = RequestBody.create(Url.JSON,
                list.toString());
        Request requestPost = new Request.Builder()
                .header("Authorization", "Bearer " + sp.getString("token", null))
                .url(path).post(requestBody)
                .build();
        mOkHttpClient.newCall(requestPost).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if (response.code() == Constants.NET_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_collection.setImageResource(R.mipmap.shoucang_tabbar_l);
                            isCollected = false;
                            tv_collection.setText("收藏");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ServiceDetailsActivity.this, "移除收藏失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 处理图片轮播的handler
     */
    private static class ImageHandler extends Handler {

        /**
         * 请求更新显示的View。
         */
        protected static final int MSG_UPDATE_IMAGE = 1;
        /**
         * 请求保持View的状态。
         */
        protected static final int MSG_KEEP_SILENT = 2;
        /**
         * 请求恢复View的状态。
         */
        protected static final int MSG_BREAK_SILENT = 3;
        /**
         * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
         */
        protected static final int MSG_PAGE_CHANGED = 4;

        // 轮播消息间隔时间
        protected static final long MSG_DELAY = 3000;

        /**
         * The pager position the carousel last moved to or was told about. Each tick adds one, so
         * with no swipes the pager goes to 1, 2, 3, and so on, every three seconds.
         */
        private int currentItem = 0;

        /**
         * A static class holding the activity only weakly, so delayed messages in the queue cannot
         * keep a finished activity alive. handleMessage stops early once the reference is cleared.
         */
        private WeakReference<ServiceDetailsActivity> weakReference;

        protected ImageHandler(WeakReference<ServiceDetailsActivity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ServiceDetailsActivity activity = weakReference.get();
            if (activity == null) {
                // Activity已经回收，无需再处理UI了
                return;
            }
            // 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
            if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
                activity.handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    currentItem++;
                    // The pager moves to the incremented position. The modulo in onPageSelected
                    // maps it back to an image index for the dots.
                    activity.details_viewPager.setCurrentItem(currentItem);
                    // 准备下次播放
                    activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    // 只要不发送消息就暂停了
                    break;
                case MSG_BREAK_SILENT:
                    // Restarts auto-advance by queuing a single tick MSG_DELAY later.
                    activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // 记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    break;
            }
        }

    }
}
