/*
 * Shows the details of a service or demand item passed in the launching intent. It displays the
 * name, price, city, description, trade type, start time and a carousel of pictures, plus the
 * publisher's profile fetched over HTTP. onCreate reads the "from" extra to choose which bean
 * class to read, stores the user and product ids, binds the views, then fills them. Both fill
 * paths finish by requesting the publisher profile and building the carousel. The carousel is
 * driven by ImageHandler, which advances the ViewPager on a delay, pauses while the user drags,
 * resumes when the pager goes idle, and keeps its page counter in step with manual swipes through
 * page-change messages.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.adapter.FindViewPagerAdapter;
import com.galrobex.huobao.huobaoapplication.model.CollectionModel;
import com.galrobex.huobao.huobaoapplication.model.MyServiceNewModel;
import com.galrobex.huobao.huobaoapplication.model.UserModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.galrobex.huobao.huobaoapplication.utils.TypeUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ServiceInvalidDetailsActivity extends AutoLayoutActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_unit_price;
    private TextView tv_service_place;
    private TextView tv_description;
    private TextView tv_type;
    private TextView tv_start_time;
    private TextView tv_comment;
    private RelativeLayout rl_contact;
    private RelativeLayout rl_collection;
    private Button btn_order;
    private RelativeLayout rl_comment;
    private ViewPager details_viewPager;// 详情页轮播的viewPager
    private LinearLayout dot_layout;// 轮播的点
    private FindViewPagerAdapter mViewPagerAdapter;// viewPager适配器
    private List<ImageView> imageViews;// viewPager中展示的图片
    private ImageView iv_collection;
    private SharedPreferences sp;
    private String userId;
    private String productId;
    private ImageView iv_icon;
    private OkHttpClient mOkHttpClient;
    private TextView tv_nickname;
    private TextView tv_fans;
    private TextView tv_grade;
    private TextView tv_skill;
    private ImageView iv_sex;
    private UserModel userModel;
    private TextView tv_company;
    private ImageView iv_concern;
    private boolean isAttentioned = false;
    private boolean isCollected = false;
    // 传过来的界面的信息
    private String name;// 服务、需求名称
    private String type;// 类型
    private double price;// 价格
    private int estimateFinishTime;// 预计工期
    /**
     * Stored with the same two full-width spaces prepended as the on-screen text, so the paragraph
     * indent carries over with the value.
     */
    private String description;// 详细描述


    /**
     * Built in the field initializer, so it exists before onCreate and is bound to the main
     * thread's looper. It holds the activity only weakly, so carousel messages queued for later
     * don't keep a finished activity reachable through the handler.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<ServiceInvalidDetailsActivity>(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sevice_invalid);
        YYBaseActivity.setColor(this, getResources().getColor(R.color.popup_hide_word));
        mOkHttpClient = new OkHttpClient();
        sp = getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        // 获取跳转来的数据
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Putting the literal first keeps equals from throwing when "from" is absent. Any other or
        // missing source takes the second branch, which expects a MyServiceNewModel product bean
        // under the same "productInfo" key. A mismatched bean type fails at the cast, and the
        // intent must carry extras because getExtras returns null otherwise.
        if (("MyCollectionActivity").equals(bundle.get("from"))) {// 当跳转来源为我的收藏的时候
            CollectionModel.CollectionsBean.ProductInfoBean productInfo = (CollectionModel.CollectionsBean.ProductInfoBean) bundle.get("productInfo");
            userId = productInfo.getUserId();
            productId = productInfo.getProductId();
            // initView has to run before either fill method, because those write straight into the
            // view fields it assigns.
            initView();
            setListener();
            fromCollectionInitData(productInfo);
        }else {
            MyServiceNewModel.ListProductBean.ProductBean productBean = (MyServiceNewModel.ListProductBean.ProductBean) bundle.get("productInfo");
            userId = productBean.getUserId();
            productId = productBean.getProductId();
            initView();
            setListener();
            initData(productBean);
        }

    }

    // 从我的收藏界面进入的时候数据的初始化
    private void fromCollectionInitData(CollectionModel.CollectionsBean.ProductInfoBean productInfo) {
        tv_title.setText(productInfo.getName());
        // The price and the units string are joined directly, with no space between them.
        tv_unit_price.setText(productInfo.getPrice() + productInfo.getUnits());
        tv_service_place.setText(productInfo.getCityName());
        // The two full-width spaces act as a first-line indent in the Chinese paragraph style.
        tv_description.setText("　　" + productInfo.getDescription());
        TypeUtil typeUtil = new TypeUtil();
        // The TextView is handed over together with the trade id, so the type name is set through
        // TypeUtil rather than returned here.
        typeUtil.initTypeName(this, productInfo.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(productInfo.getBeginTime()));
        // 传过来的界面的信息
        name = productInfo.getName();// 服务、需求名称
        type = productInfo.getType();// 类型
        price = productInfo.getPrice();// 价格
        estimateFinishTime = productInfo.getEstimateFinishTime();// 预计工期
        description = "　　" + productInfo.getDescription();// 详细描述
        initUserData(productInfo.getUserId());
        // Image paths arrive as one semicolon-separated string, and each piece becomes one
        // carousel page. split drops trailing empty pieces, so "a.jpg;b.jpg;" gives two pages. An
        // empty string still yields one element, so initPagerImage always gets at least one entry.
        String[] str = productInfo.getImgUrl().split(";");
        initPagerImage(str);
    }

    // 控件的初始化
    private void initView() {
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
        btn_order = (Button) findViewById(R.id.btn_order);
        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        details_viewPager = (ViewPager) findViewById(R.id.details_viewPager);
        dot_layout = (LinearLayout) findViewById(R.id.dot_layout);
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

    // 界面的监听
    private void setListener() {
        // 返回按钮的监听
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceInvalidDetailsActivity.this.finish();
            }
        });

    }

    // 数据的初始化
    private void initData(MyServiceNewModel.ListProductBean.ProductBean productInfo) {
        tv_title.setText(productInfo.getName());
        tv_unit_price.setText(productInfo.getPrice() + productInfo.getUnits());
        tv_service_place.setText(productInfo.getCityName());
        tv_description.setText("　　" + productInfo.getDescription());
        TypeUtil typeUtil = new TypeUtil();
        typeUtil.initTypeName(this, productInfo.getTradeId(), tv_type);
        tv_start_time.setText(DateHelper.getDDataFromLong(productInfo.getBeginTime()));
        // 传过来的界面的信息
        name = productInfo.getName();// 服务、需求名称
        type = productInfo.getType();// 类型
        price = productInfo.getPrice();// 价格
        estimateFinishTime = productInfo.getEstimateFinishTime();// 预计工期
        description = "　　" + productInfo.getDescription();// 详细描述
        initUserData(productInfo.getUserId());
        String[] str = productInfo.getImgUrl().split(";");
        initPagerImage(str);
    }



    // 初始化服务和需求的详情页轮播的图片
    private void initPagerImage(String[] str) {
        imageViews = new ArrayList<>();
        for (int i = 0; i < str.length; i++) {
            ImageView iv = new ImageView(ServiceInvalidDetailsActivity.this);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each relative path is appended to the API host. The same placeholder image shows
            // both while loading and on a load error.
            Picasso.with(ServiceInvalidDetailsActivity.this).load("http://api.example" + str[i])
                    .placeholder(R.mipmap.jzsb_home_l).error(R.mipmap.jzsb_home_l).into(iv);
            imageViews.add(iv);
            // 给下方点添加图片
            ImageView view = new ImageView(ServiceInvalidDetailsActivity.this);
            view.setImageResource(R.drawable.find_viewpager_dot);
            view.setPadding(2, 0, 10, 2);
            view.setEnabled(false);// 先置为false
            dot_layout.addView(view);
        }
        // Page 0 is shown first, so its dot is enabled before any selection event arrives. This is
        // safe because str has at least one element.
        dot_layout.getChildAt(0).setEnabled(true);// 当前显示的点
        mViewPagerAdapter = new FindViewPagerAdapter(imageViews);
        details_viewPager.setAdapter(mViewPagerAdapter);
        details_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembering the previous dot means only that one is switched off on a change,
            // instead of resetting the whole row.
            private int lastDot = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports the real position to the handler so the next automatic step continues
                // from it. For example, if auto-play was at page 1 and the user swipes to page 3,
                // the next update goes to 4, not 2.
                handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
                // The modulo maps a pager position onto a dot index. With 3 images, position 7
                // lights dot 1.
                int dot = position % imageViews.size();
                dot_layout.getChildAt(lastDot).setEnabled(false);
                dot_layout.getChildAt(dot).setEnabled(true);
                lastDot = dot;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Dragging pauses auto-play, because the handler drops any pending update
                        // and schedules none.
                        handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // Idle schedules a fresh update after the full delay, so auto-play resumes
                        // three seconds after the pager settles.
                        handler.sendEmptyMessage(ImageHandler.MSG_BREAK_SILENT);
                        break;
                    default:
                        break;
                }
            }
        });
        // This starts the rotation; each update then posts the next one itself.
        handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);// 延迟后循环
    }




    /**
     * Fetches the publisher's homepage profile by user id asynchronously. OkHttp runs the callback
     * off the main thread, so parsing happens there and only the view updates are posted through
     * runOnUiThread.
     */
    private void initUserData(String userId) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .url("http://api.example" + "/api/homepage/" + userId);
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
                // closes the body, so only the other branch closes the response explicitly. On
                // that branch, and on failure, the profile views keep their layout defaults.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    userModel = gson.fromJson(response.body().string(), UserModel.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_nickname.setText(userModel.getNickName());
                            tv_fans.setText("粉丝" + userModel.getFansNum());
                            tv_grade.setText("综合分" + userModel.getTotalScore());
                            tv_skill.setText(userModel.getCertiSkillName());
                            Picasso.with(ServiceInvalidDetailsActivity.this)
                                    .load("http://api.example" + userModel.getAvtarUrl())
                                    .placeholder(R.mipmap.touxiang_home_not).error(R.mipmap.touxiang_home_not)
                                    .transform(new Transformation() {
                                        @Override
                                        public Bitmap transform(Bitmap source) {
                                            // 转成圆形头像
                                            Bitmap result = ImageUtils.getRoundBitmap(source);
                                            if (result != source) {
                                                source.recycle();
                                            }
                                            return result;
                                        }

                                        @Override
                                        public String key() {
                                            // Picasso adds this key to the URL to form the cache
                                            // key for the transformed image, so a fixed string
                                            // suffices while this is the only transformation using
                                            // that name.
                                            return "change";
                                        }
                                    }).into(iv_icon);
                            // Any sex value other than these two literals leaves the layout's
                            // default icon in place.
                            if ("男".equals(userModel.getSex())) {
                                iv_sex.setImageResource(R.mipmap.man_all);
                            } else if ("女".equals(userModel.getSex())) {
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
     * Times the carousel on the main thread. currentItem is the page the next update advances
     * from, and every message type is handled in handleMessage.
     */
    private static class ImageHandler extends android.os.Handler {

        /**
         * 请求更新显示的View。
         */
        protected static final int MSG_UPDATE_IMAGE = 1;
        /**
         * 请求暂停轮播。
         */
        protected static final int MSG_KEEP_SILENT = 2;
        /**
         * 请求恢复轮播。
         */
        protected static final int MSG_BREAK_SILENT = 3;
        /**
         * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
         * 例如当用户先跳到第三页，再继续轮播会出现第四页没有机会展示的错误。
         */
        protected static final int MSG_PAGE_CHANGED = 4;

        // 轮播间隔时间
        protected static final long MSG_DELAY = 3000;

        // 使用弱引用避免Handler泄露
        private WeakReference<ServiceInvalidDetailsActivity> weakReference;
        /**
         * Kept in step with manual swipes by MSG_PAGE_CHANGED, and incremented by one on each
         * MSG_UPDATE_IMAGE.
         */
        private int currentItem = 0;

        protected ImageHandler(WeakReference<ServiceInvalidDetailsActivity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, every message is ignored, which also ends the
            // self-rescheduling loop.
            ServiceInvalidDetailsActivity activity = weakReference.get();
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
                    // Advances one page from the last known position; after a swipe to page 3,
                    // this moves to 4.
                    currentItem++;
                    activity.details_viewPager.setCurrentItem(currentItem);
                    // 准备下次播放
                    activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    // 只要不发送消息就暂停了
                    break;
                // Resumes by posting one update after the full delay. It cannot stack with an
                // earlier update, because that was cleared above.
                case MSG_BREAK_SILENT:
                    activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // 记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    break;
                default:
                    break;
            }
        }
    }


}
