/*
 * Builds the home page: an auto-rotating advert carousel, a city selector, a message icon with an
 * unread dot, and a post button that checks certification first. onCreateView binds views, starts
 * the advert request and attaches listeners. When adverts arrive, initAdvertsImage creates one
 * image and one indicator dot per advert on the UI thread and starts rotation. ImageHandler moves
 * the carousel by re-posting a delayed update every three seconds; the ViewPager listener pauses
 * it on drag and restarts it on idle. City choices return through onActivityResult and are stored
 * in "myLocation", which onResume reads back into the city label.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.BecomeServerActivity;
import com.galrobex.huobao.huobaoapplication.activity.BecomeServiceFinishActivity;
import com.galrobex.huobao.huobaoapplication.activity.ChangeCityActivity;
import com.galrobex.huobao.huobaoapplication.activity.IMMsgActivity;
import com.galrobex.huobao.huobaoapplication.activity.LookForServiceStepOneActivity;
import com.galrobex.huobao.huobaoapplication.activity.PostServiceStep2Activity;
import com.galrobex.huobao.huobaoapplication.activity.SearchServiceActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginActivity;
import com.galrobex.huobao.huobaoapplication.adapter.FindViewPagerAdapter;
import com.galrobex.huobao.huobaoapplication.model.Advert;
import com.galrobex.huobao.huobaoapplication.model.CertificationModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HomePageREFragment extends YYBaseFragment {
    /**
     * 选择城市的请求码
     */
    private static final int CITY_RESULT = 0x00;
    private List<ImageView> imageViews;
    private ViewPager viewPager;
    /**
     * The handler keeps only a weak reference, so queued delayed messages do not hold a strong
     * reference to the fragment.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<HomePageREFragment>(this));
    private FindViewPagerAdapter mViewPagerAdapter;
    private LinearLayout dot_layout;
    private ImageView iv_msgIcon;
    private TextView tv_city;
    /**
     * Assigned from the advert response on a network thread, then read by initAdvertsImage on the
     * UI thread.
     */
    private List<Advert.AdvertsBean> adverts;
    private OkHttpClient mOkHttpClient;
    private RelativeLayout look_for_service, show_service_list;
    private SharedPreferences locationSP;
    /**
     * "loginUser" preferences, which hold userId, token and the cached certification status.
     */
    private SharedPreferences sp;
    private ImageView iv_post;
    private ImageView iv_msgDot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Opened before setListener, because the post button's listener and getNewestCertification
        // read these values.
        sp = getActivity().getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_home_page_re, container, false);
        initView(view);
        initAdvertisingData();
        setListener();
        return view;
    }

    @Override
    public void onStart() {
        // Pairs with removeMsgNoticeReceiver in onStop, so onIMMsgReceiver runs only between
        // onStart and onStop.
        addMsgNoticeReceiver();
        super.onStart();
    }

    @Override
    public void onStop() {
        removeMsgNoticeReceiver();
        super.onStop();
    }

    @Override
    protected void initView(View view) {
        iv_post = (ImageView) view.findViewById(R.id.iv_post);
        iv_msgIcon = (ImageView) view.findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) view.findViewById(R.id.iv_msgDot);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        dot_layout = (LinearLayout) view.findViewById(R.id.dot_layout);
        look_for_service = (RelativeLayout) view.findViewById(R.id.look_for_service);
        show_service_list = (RelativeLayout) view.findViewById(R.id.show_service_list);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
    }

    @Override
    protected void setListener() {
        look_for_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LookForServiceStepOneActivity.class));
            }
        });
        show_service_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchServiceActivity.class));
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports the new page to the handler, so the next automatic step continues from
                // where a swipe left off rather than from the handler's own count.
                handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
                // The modulo keeps the index inside the dot and image lists. For example, position
                // 7 with 3 adverts lights dot 1.
                for (int i = 0; i < dot_layout.getChildCount(); i++) {
                    dot_layout.getChildAt(i).setEnabled(false);
                }
                dot_layout.getChildAt(position % imageViews.size()).setEnabled(true);
                imageViews.get(position % imageViews.size()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On idle, the next automatic step is scheduled after MSG_DELAY. On dragging,
                // MSG_KEEP_SILENT is sent; handleMessage has no case for it, so its only effect is
                // removing any pending update. That pauses rotation until the next idle.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                        break;
                    default:
                        break;
                }
            }
        });
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getActivity(), ChangeCityActivity.class);
                // The result comes back to onActivityResult under CITY_RESULT.
                startActivityForResult(intent1, CITY_RESULT);
            }
        });

        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        iv_post.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogged()) {//已登录
                    // Any status other than "pass" among the listed ones is refreshed from the
                    // server before navigating; "pass" goes straight to posting. An empty or
                    // unlisted value does nothing.
                    String certification = sp.getString("certification", "");
                    if ("not".equals(certification) || "wait".equals(certification) || "reject".equals(certification)) {//未认证 或认证中或者已被拒绝
                        getNewestCertification();
                    } else if ("pass".equals(certification)) {//通过
                        startActivity(new Intent(getActivity(), PostServiceStep2Activity.class));
                    }
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CITY_RESULT:
                // Names longer than two characters are shown as their first two characters plus
                // "..", so a four-character name becomes two characters and "..". The full name,
                // lng and lat are then saved for onResume.
                if (resultCode == getActivity().RESULT_OK) {
                    if (data != null) {
                        if (data.getStringExtra("cityName").length() > 2) {
                            changeCity(data.getStringExtra("cityName").substring(0, 2) + "..");
                        } else {
                            changeCity(data.getStringExtra("cityName"));
                        }
                        //数据是使用Intent返回
                        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("myLocation", getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        //用putString的方法保存数据
                        editor.putString("longitude", data.getStringExtra("lng"));
                        editor.putString("latitude", data.getStringExtra("lat"));
                        editor.putString("SelectCity", data.getStringExtra("cityName"));
                        // commit writes synchronously, so the saved city is already in place when
                        // onResume reads it after this result.
                        editor.commit();
                    }
                }
                break;


        }

    }

    /**
     * Moves the carousel through its message queue and keeps its own page counter.
     * MSG_UPDATE_IMAGE advances the counter, and MSG_PAGE_CHANGED overwrites it with the page the
     * pager actually shows.
     */
    private static class ImageHandler extends Handler {
        protected static final int MSG_UPDATE_IMAGE = 1;
        protected static final int MSG_KEEP_SILENT = 2;
        protected static final int MSG_BREAK_SILENT = 3;
        protected static final int MSG_PAGE_CHANGED = 4;
        protected static final long MSG_DELAY = 3000;
        private WeakReference<HomePageREFragment> weakReference;
        /**
         * Index of the page the next MSG_UPDATE_IMAGE moves past. It stays in step with manual
         * swipes through MSG_PAGE_CHANGED.
         */
        private int currentItem = 0;

        protected ImageHandler(WeakReference<HomePageREFragment> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomePageREFragment fragment = weakReference.get();
            // Does nothing once the fragment has been garbage collected.
            if (fragment == null) {
                return;
            }
            // Every message first drops any pending update, which keeps at most one delayed update
            // queued. Without this, an idle event plus the self re-post would queue two updates
            // and advance pages twice as often.
            if (fragment.handler.hasMessages(ImageHandler.MSG_UPDATE_IMAGE)) {
                fragment.handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // For example, currentItem 2 becomes 3 and the pager shows page 3.
                    // onPageSelected then sends MSG_PAGE_CHANGED with 3, and the next step is
                    // queued 3000 ms later.
                    currentItem++;
                    fragment.viewPager.setCurrentItem(currentItem);
                    fragment.handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_BREAK_SILENT:
                    fragment.handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    // arg1 carries the position passed by onPageSelected.
                    currentItem = msg.arg1;
                    break;
            }
        }
    }

    /**
     * Runs on the UI thread and relies on adverts being non-empty, because dot 0 is enabled after
     * the loop. Each advert adds one Glide-loaded image, whose relative URL is appended to the
     * host, and one dot that starts disabled.
     */
    private void initAdvertsImage() {
        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < adverts.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this)
                    .load("http://service.example" + adverts.get(i).getImgUrl())
                    .placeholder(R.mipmap.home_placeholder)
                    .error(R.mipmap.home_placeholder)
                    .into(imageView);
            imageViews.add(imageView);
            ImageView dot = new ImageView(getActivity());
            dot.setImageResource(R.drawable.home_viewpager_dot);
            dot.setPadding(2, 0, 21, 2);
            dot.setEnabled(false);
            dot_layout.addView(dot);
        }
        // Lights the first dot for the initial page.
        dot_layout.getChildAt(0).setEnabled(true);
        mViewPagerAdapter = new FindViewPagerAdapter(imageViews);
        viewPager.setAdapter(mViewPagerAdapter);
        // Starts the rotation loop; from here on, handleMessage re-posts the update itself.
        handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
    }

    /**
     * Fetches all adverts once per view creation. A failure or non-success code leaves the
     * carousel without pages.
     */
    private void initAdvertisingData() {
        mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .url("http://service.example/api/advert/all");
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
                    Advert advert = gson.fromJson(response.body().string(), Advert.class);
                    adverts = advert.getAdverts();
                    // Only a non-empty list builds the carousel, and the UI step is skipped when
                    // the fragment is detached.
                    if (adverts.size() > 0) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initAdvertsImage();
                                }
                            });
                        }
                    }
                } else {
                    // Closes the body on this path, since body.string() reads and closes it on the
                    // success path.
                    response.close();
                }
            }
        });
    }

    /**
     * Requests the current certification with the stored bearer token and saves its status and
     * userType to "loginUser". It then navigates from the saved status: "not" opens
     * BecomeServerActivity, "wait" or "reject" opens BecomeServiceFinishActivity, and "pass" opens
     * PostServiceStep2Activity.
     */
    private void getNewestCertification() {
        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://service.example/api/user/certification/%s", userId));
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
                    CertificationModel certificationModel = gson.fromJson(response.body().string(), CertificationModel.class);
                    SharedPreferences.Editor editor = sp.edit();
                    // With no certification object, the stored status is unchanged and navigation
                    // uses the previously cached value.
                    if (certificationModel.getCertification() != null) {
                        editor.putString("certification", certificationModel.getCertification().getStatus());
                        editor.putString("userType", certificationModel.getCertification().getUserType());
                        editor.commit();
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The status is read back from preferences rather than the
                                // response, so the updated and unchanged cases share one path.
                                String certification = sp.getString("certification", "");
                                if ("not".equals(certification)) {//未认证
                                    startActivity(new Intent(getActivity(), BecomeServerActivity.class));
                                } else if ("wait".equals(certification) || "reject".equals(certification)) {//认证中或者已被拒绝
                                    startActivity(new Intent(getActivity(), BecomeServiceFinishActivity.class));
                                } else if ("pass".equals(certification)) {//通过
                                    startActivity(new Intent(getActivity(), PostServiceStep2Activity.class));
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

    @Override
    public void onResume() {
        // Runs on every resume, so a city saved to "myLocation" appears here with the same
        // two-character truncation used in onActivityResult.
        locationSP = getActivity().getSharedPreferences("myLocation", getActivity().MODE_PRIVATE);
        if (isLogged()) {//已登录
            // The unread dot is handled only for logged-in users.
            YYUtils.showRedDot(iv_msgDot);
        }

        if (!"".equals(locationSP.getString("SelectCity", ""))) {
            if (locationSP.getString("SelectCity", "").length() > 2) {
                tv_city.setText(locationSP.getString("SelectCity", "").substring(0, 2) + "..");
            } else {
                tv_city.setText(locationSP.getString("SelectCity", ""));
            }
        }
        super.onResume();
    }


    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Called on a message notice from the receiver registered in onStart; it makes the unread
        // dot visible.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the label as given, so callers shorten long names before calling.
     */
    public void changeCity(String cityName) {
        tv_city.setText(cityName);
    }
}
