/*
 * Builds the account screen. On every resume it checks the login state through the base class.
 * When the user is logged in, it fetches the profile with its order counts, and the latest
 * certification status when needed, over HTTP, then shows or hides the seller block to match. Both
 * requests read the user id and bearer token from the "loginUser" preferences, parse JSON with
 * Gson on OkHttp's worker thread and post view changes back with runOnUiThread. The certification
 * status stored in those preferences is read by onResume and the click handlers and rewritten by
 * getNewestCertification, while the parsed profile is kept in mineInfoModel for later taps. When
 * logged out, onResume resets the header to default images and hides the buyer badges and the
 * seller block.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.model.CertificationModel;
import com.galrobex.huobao.huobaoapplication.model.MineInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.ImageUtils;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Relies on the base activity for isLogged, setColor, initView/setListener as overridable hooks,
 * and the add/remove message-notice receiver calls, all of which are invoked below.
 */
public class MineActivity extends YYBaseActivity {

    /**
     * iv_msgDot is the unread marker beside iv_msgIcon; onIMMsgReceiver switches it on, and
     * onResume hands it to YYUtils.showRedDot while the user is logged in.
     */
    private ImageView iv_back, iv_msgIcon, iv_msgDot;
    private ImageView iv_background, iv_icon, iv_sex;
    /**
     * tv_login holds the nickname once the profile arrives and the login/register label when
     * logged out; tv_concern_and_fans and tv_tag are hidden in the logged-out state and shown
     * again by the profile response.
     */
    private TextView tv_concern_and_fans, tv_login, tv_tag;
    /**
     * rl_is_seller, together with ll_seller_order_state, seller_bottom_block and line_seller,
     * forms the seller block whose visibility follows the certification status.
     */
    private RelativeLayout rl_is_buyer, rl_is_seller;
    private LinearLayout ll_show_buyerList, ll_show_saleList;
    private RelativeLayout rl_become_server;
    /**
     * Toggled in step with rl_become_server, always to the opposite visibility of the seller
     * block.
     */
    private View become_server_bottom_block;
    private RelativeLayout rl_my_wallet, rl_totalScore;
    private RelativeLayout rl_my_service;
    /**
     * Toggled together with rl_my_service: visible only in the certified state.
     */
    private View line_below_my_service;
    private RelativeLayout rl_my_needs, rl_my_collection, rl_my_attention, rl_help, rl_online_service;

    private View line_seller;

    /**
     * Clickable buyer order rows; the matching tv_buyer_* fields are their count badges, filled
     * from the profile's buyer counts.
     */
    private RelativeLayout ll_buyer_unPay, ll_buyer_unService, ll_buyer_unConfirm, ll_buyer_uncomment, ll_buyer_refund;
    private TextView tv_buyer_unPay, tv_buyer_unService, tv_buyer_unConfirm, tv_buyer_unComment, tv_buyer_refund;

    private LinearLayout ll_seller_order_state;

    private View seller_bottom_block;

    /**
     * Clickable seller order rows and their badges; the badges are filled only when the profile's
     * certification is "pass".
     */
    private RelativeLayout ll_seller_unPay, ll_seller_unService, ll_seller_inService, ll_seller_uncomment, ll_seller_refund;
    private TextView tv_seller_unPay, tv_seller_unService, tv_seller_inService, tv_seller_unComment, tv_seller_refund;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Null until the first successful profile response. It is assigned on OkHttp's worker thread
     * before the UI runnable is posted, so that runnable sees it; click handlers check for null
     * because a tap can come before the response.
     */
    private MineInfoModel mineInfoModel;

    /**
     * Replaced by a new client on each initMineInfo call.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * The "loginUser" preferences: the source of userId, token, the cached profile fields and the
     * certification status shared with getNewestCertification.
     */
    private SharedPreferences sp;

    private String[] interesteds;

    private boolean isCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before initView looks up views, initView must
        // fill the fields before setListener attaches handlers, and sp must be assigned before
        // onResume, which runs after onCreate, reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // Passes the popup_hide_word color to the base class's setColor.
        setColor(this,getResources().getColor(R.color.popup_hide_word));
        sp = getSharedPreferences("loginUser", MODE_PRIVATE);
        initView();
        setListener();
        // Registered once per instance; removed again in onDestroy.
        addMsgNoticeReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base class's teardown, pairing with addMsgNoticeReceiver in
        // onCreate.
        removeMsgNoticeReceiver();
        super.onDestroy();
    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Only ever turns the dot on; repeated broadcasts leave it visible and do nothing more.
        if (iv_msgDot.getVisibility() == View.GONE) {
            iv_msgDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume(){
        // The dot is refreshed before the base class's onResume and only for a logged-in user;
        // when logged out it is not touched here.
        if(isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
        // onResume runs each time the screen becomes visible again, so returning from login,
        // account or certification screens reloads the profile and status.
        if(isLogged()){
            //登录
            initMineInfo();
            // "not" and "wait" may have changed on the server, so both trigger a fresh status
            // request whose callback sets the seller block. Any other stored value, including the
            // empty string returned when the key is missing, takes the branch below and shows the
            // seller block immediately, with no status request.
            if("not".equals(certificationStatus())){
                //新获取资质，看是否更新状态
                getNewestCertification();
            }else if("wait".equals(certificationStatus())){
                //新获取资质，看是否更新状态
                getNewestCertification();
            }else{
                //资质认证完成
                rl_become_server.setVisibility(View.GONE);
                // Same eight visibility changes as the "pass" runnable in getNewestCertification.
                become_server_bottom_block.setVisibility(View.GONE);
                rl_is_seller.setVisibility(View.VISIBLE);
                ll_seller_order_state.setVisibility(View.VISIBLE);
                seller_bottom_block.setVisibility(View.VISIBLE);
                line_seller.setVisibility(View.VISIBLE);
                rl_my_service.setVisibility(View.VISIBLE);
                line_below_my_service.setVisibility(View.VISIBLE);
            }
        }else{
            //未登录
            tv_login.setText("登录/注册");
            // Logged-out state: header back to the default avatar and background, and no network
            // request is made.
            tv_concern_and_fans.setVisibility(View.GONE);
            iv_icon.setImageResource(R.mipmap.touxiang_home_not);
            iv_sex.setVisibility(View.GONE);
            iv_background.setImageResource(R.mipmap.user_background);
            rl_is_seller.setVisibility(View.GONE);
            ll_seller_order_state.setVisibility(View.GONE);
            seller_bottom_block.setVisibility(View.GONE);
            line_seller.setVisibility(View.GONE);
            // All five buyer badges are hidden, whatever counts an earlier profile may have shown.
            tv_buyer_unPay.setVisibility(View.GONE);
            tv_buyer_unService.setVisibility(View.GONE);
            tv_buyer_unConfirm.setVisibility(View.GONE);
            tv_buyer_unComment.setVisibility(View.GONE);
            tv_buyer_refund.setVisibility(View.GONE);

            // Shown again only by a profile response whose certification is "pass".
            tv_tag.setVisibility(View.GONE);
        }
    }

    //获取用户信息
    private void initMineInfo(){
        // Missing keys fall back to "": an empty userId leaves the request path ending in the
        // slash, and an empty token sends the header "Bearer ".
        final String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");

        // A fresh client for each call; the field keeps the latest one.
        mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://huobao.example/api/user/mine/%s", userId));
        //可以省略，默认是GET请求
        requestBuilder.method("GET",null);
        // The request is a plain GET with the bearer token in the Authorization header and the
        // user id in the path.
        Request request = requestBuilder.build();
        Call mcall= mOkHttpClient.newCall(request);
        // enqueue returns at once, and the callbacks run on OkHttp's worker thread, so views are
        // only touched inside runOnUiThread below.
        mcall.enqueue(new okhttp3.Callback() {
            // On an IOException nothing on screen changes and earlier values stay.
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only a status equal to Constants.NET_SUCCESS is parsed; any other status goes to
                // the else branch, which just closes the body.
                if (response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // string() reads the whole body and closes it. The resulting model is stored
                    // in the field before the UI runnable is posted.
                    mineInfoModel = gson.fromJson(response.body().string(), MineInfoModel.class);

                    // View changes must happen on the main thread, so the whole update is posted
                    // there.
                    MineActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may already be destroyed when the response lands; the
                            // update is skipped then, so views and image loaders are not driven
                            // for a dead screen.
                            if (isDestroyed()) {
                                return;
                            }
                            tv_login.setText(mineInfoModel.getNickName());
                            if (mineInfoModel.getAvtarUrl() != null) {
                                // The avatar path is relative and gets the server origin prefixed.
                                // NO_CACHE makes Picasso skip its cache lookup, so a changed
                                // avatar shows on the next resume; a null path keeps the current
                                // image.
                                Picasso.with(MineActivity.this).load("http://huobao.example" + mineInfoModel.getAvtarUrl())
                                        .placeholder(R.mipmap.touxiang_home_not)
                                        .error(R.mipmap.touxiang_home_not)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .transform(new Transformation() {
                                            @Override
                                            public Bitmap transform(Bitmap source) {
                                                // Picasso requires a transformation that returns a
                                                // new bitmap to recycle the source. When
                                                // getRoundBitmap returns the same instance it is the
                                                // result, so it must not be recycled.
                                                Bitmap roundBitmap = ImageUtils.getRoundBitmap(source);
                                                if (roundBitmap != source) {
                                                    source.recycle();
                                                }
                                                return roundBitmap;
                                            }
                                            @Override
                                            public String key() {
                                                // Picasso adds this key to its cache key for the
                                                // transformed image. Both rounding transformations
                                                // in this class return the same string, so their
                                                // results share cache entries.
                                                return "change";
                                            }
                                        }).into(iv_icon);
                            }
                            // The constant is on the left of equals, so a null sex falls through
                            // to the else branch and hides the icon.
                            if (("男").equals(mineInfoModel.getSex())) {
                                iv_sex.setVisibility(View.VISIBLE);
                                iv_sex.setImageResource(R.mipmap.man_all);
                            } else if (("女").equals(mineInfoModel.getSex())) {
                                iv_sex.setVisibility(View.VISIBLE);
                                iv_sex.setImageResource(R.mipmap.women_all);
                            } else {
                                iv_sex.setVisibility(View.GONE);
                            }
                            // Background loads through Glide with the same origin prefix; a null
                            // path leaves whatever image is already there.
                            if (mineInfoModel.getBackGroundUrl() != null) {
                                Glide.with(MineActivity.this).load("http://huobao.example" + mineInfoModel.getBackGroundUrl())
                                        .placeholder(R.mipmap.user_background)
                                        .error(R.mipmap.user_background)
                                        .into(iv_background);
                            }
                            // Re-shown here because the logged-out branch of onResume hides it.
                            if (tv_concern_and_fans.getVisibility() == View.GONE) {
                                tv_concern_and_fans.setVisibility(View.VISIBLE);
                            }
                            // For example, 12 follows and 3 fans give "关注 12 | 粉丝 3".
                            tv_concern_and_fans.setText("关注 " + mineInfoModel.getAttentionNum() + " | " + "粉丝 " + mineInfoModel.getFansNum());
                            // Badge rule, repeated for every count below: 0 hides the badge, 1 to
                            // 99 shows the number and anything above 99 shows "99+". For example,
                            // 7 shows "7" and 150 shows "99+". This code assumes the response
                            // includes a buyer object.
                            if (mineInfoModel.getBuyer().getNeedPay() != 0) {
                                tv_buyer_unPay.setVisibility(View.VISIBLE);
                                if (mineInfoModel.getBuyer().getNeedPay() > 99) {
                                    tv_buyer_unPay.setText("99+");
                                } else {
                                    tv_buyer_unPay.setText(String.valueOf(mineInfoModel.getBuyer().getNeedPay()));
                                }
                            } else {
                                tv_buyer_unPay.setVisibility(View.GONE);
                            }
                            // Same rule for the buyer's awaiting-service count.
                            if (mineInfoModel.getBuyer().getNeedService() != 0) {
                                tv_buyer_unService.setVisibility(View.VISIBLE);
                                if (mineInfoModel.getBuyer().getNeedService() > 99) {
                                    tv_buyer_unService.setText("99+");
                                } else {
                                    tv_buyer_unService.setText(String.valueOf(mineInfoModel.getBuyer().getNeedService()));
                                }
                            } else {
                                tv_buyer_unService.setVisibility(View.GONE);
                            }
                            // Same rule for the buyer's awaiting-confirmation count.
                            if (mineInfoModel.getBuyer().getNeedConfirm() != 0) {
                                tv_buyer_unConfirm.setVisibility(View.VISIBLE);
                                if (mineInfoModel.getBuyer().getNeedConfirm() > 99) {
                                    tv_buyer_unConfirm.setText("99+");
                                } else {
                                    tv_buyer_unConfirm.setText(String.valueOf(mineInfoModel.getBuyer().getNeedConfirm()));
                                }
                            } else {
                                tv_buyer_unConfirm.setVisibility(View.GONE);
                            }
                            // Same rule for the buyer's awaiting-evaluation count.
                            if (mineInfoModel.getBuyer().getNeedEval() != 0) {
                                tv_buyer_unComment.setVisibility(View.VISIBLE);
                                if (mineInfoModel.getBuyer().getNeedEval() > 99) {
                                    tv_buyer_unComment.setText("99+");
                                } else {
                                    tv_buyer_unComment.setText(String.valueOf(mineInfoModel.getBuyer().getNeedEval()));
                                }
                            } else {
                                tv_buyer_unComment.setVisibility(View.GONE);
                            }
                            // Same rule for the buyer's refund count.
                            if (mineInfoModel.getBuyer().getRefund() != 0) {
                                tv_buyer_refund.setVisibility(View.VISIBLE);
                                if (mineInfoModel.getBuyer().getRefund() > 99) {
                                    tv_buyer_refund.setText("99+");
                                } else {
                                    tv_buyer_refund.setText(String.valueOf(mineInfoModel.getBuyer().getRefund()));
                                }
                            } else {
                                tv_buyer_refund.setVisibility(View.GONE);
                            }

                            // Seller badges and the tag label are updated only for "pass". For any
                            // other value they keep whatever they showed before, and visibility of
                            // the seller block is left to getNewestCertification.
                            if ("pass".equals(mineInfoModel.getCertification())) {
                                // Same badge rule as the buyer counts, applied to the seller
                                // object, which this branch assumes is present.
                                if (mineInfoModel.getSeller().getNeedPay() != 0) {
                                    tv_seller_unPay.setVisibility(View.VISIBLE);
                                    if (mineInfoModel.getSeller().getNeedPay() > 99) {
                                        tv_seller_unPay.setText("99+");
                                    } else {
                                        tv_seller_unPay.setText(String.valueOf(mineInfoModel.getSeller().getNeedPay()));
                                    }
                                } else {
                                    tv_seller_unPay.setVisibility(View.GONE);
                                }
                                if (mineInfoModel.getSeller().getNeedService() != 0) {
                                    tv_seller_unService.setVisibility(View.VISIBLE);
                                    if (mineInfoModel.getSeller().getNeedService() > 99) {
                                        tv_seller_unService.setText("99+");
                                    } else {
                                        tv_seller_unService.setText(String.valueOf(mineInfoModel.getSeller().getNeedService()));
                                    }
                                } else {
                                    tv_seller_unService.setVisibility(View.GONE);
                                }
                                // The seller needConfirm count is shown on tv_seller_inService,
                                // the badge of the row that opens position 3 of IAmSellerActivity.
                                if (mineInfoModel.getSeller().getNeedConfirm() != 0) {
                                    tv_seller_inService.setVisibility(View.VISIBLE);
                                    if (mineInfoModel.getSeller().getNeedConfirm() > 99) {
                                        tv_seller_inService.setText("99+");
                                    } else {
                                        tv_seller_inService.setText(String.valueOf(mineInfoModel.getSeller().getNeedConfirm()));
                                    }
                                } else {
                                    tv_seller_inService.setVisibility(View.GONE);
                                }
                                // Same rule for the seller's awaiting-evaluation count.
                                if (mineInfoModel.getSeller().getNeedEval() != 0) {
                                    tv_seller_unComment.setVisibility(View.VISIBLE);
                                    if (mineInfoModel.getSeller().getNeedEval() > 99) {
                                        tv_seller_unComment.setText("99+");
                                    } else {
                                        tv_seller_unComment.setText(String.valueOf(mineInfoModel.getSeller().getNeedEval()));
                                    }
                                } else {
                                    tv_seller_unComment.setVisibility(View.GONE);
                                }
                                // Same rule for the seller's refund count.
                                if (mineInfoModel.getSeller().getRefund() != 0) {
                                    tv_seller_refund.setVisibility(View.VISIBLE);
                                    if (mineInfoModel.getSeller().getRefund() > 99) {
                                        tv_seller_refund.setText("99+");
                                    } else {
                                        tv_seller_refund.setText(String.valueOf(mineInfoModel.getSeller().getRefund()));
                                    }
                                } else {
                                    tv_seller_refund.setVisibility(View.GONE);
                                }

                                tv_tag.setVisibility(View.VISIBLE);
                                // A null or empty interested string selects the "添加标签" label; any
                                // other value selects "我的标签". Either way the tap opens
                                // SelectTagsActivity.
                                if (mineInfoModel.getInterested() != null && !"".equals(mineInfoModel.getInterested())) {
                                    tv_tag.setText("我的标签");
                                } else {
                                    tv_tag.setText("添加标签");
                                }
                            }

                        }
                    });
                } else {
                    // The body was not read on this path, so it is closed here to release the
                    // connection; the screen is left unchanged.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Fills the header from profile values cached in the preferences rather than from the network;
     * unlike the profile runnable it keeps Picasso's cache and sets no counts.
     */
    private void initUserData() {
        tv_login.setText(sp.getString("nickName", ""));
        // A null default detects a missing key; the second read uses "" but only runs once the key
        // is known to exist.
        if (sp.getString("avtarUrl", null) != null) {
            Picasso.with(this).load("http://huobao.example" + sp.getString("avtarUrl", ""))
                    .placeholder(R.mipmap.touxiang_home_not)
                    .error(R.mipmap.touxiang_home_not)
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // Same recycle rule as the transformation in initMineInfo.
                            Bitmap roundBitmap = ImageUtils.getRoundBitmap(source);
                            if (roundBitmap != source) {
                                source.recycle();
                            }
                            return roundBitmap;
                        }
                        @Override
                        public String key() {
                            return "change";
                        }
                    }).into(iv_icon);
        }
        // Defaulting to "" keeps equals from hitting null; a missing or unrecognised value hides
        // the icon.
        if (sp.getString("sex", "").equals("男")) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.man_all);
        } else if (sp.getString("sex", "").equals("女")) {
            iv_sex.setVisibility(View.VISIBLE);
            iv_sex.setImageResource(R.mipmap.women_all);
        } else{
            iv_sex.setVisibility(View.GONE);
        }
        // The same null-default check as for the avatar; when absent, the background keeps its
        // current image.
        if (sp.getString("backgroundUrl", null) != null) {
            Glide.with(this).load("http://huobao.example" + sp.getString("backgroundUrl", ""))
                    .placeholder(R.mipmap.user_background)
                    .error(R.mipmap.user_background)
                    .into(iv_background);
        }
    }

    @Override
    protected void initView() {
        // Every cast must match the element type in activity_mine, or a ClassCastException is
        // thrown here. An id missing from that layout yields null and fails later, in setListener
        // or onResume.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_msgIcon = (ImageView) findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView)findViewById(R.id.iv_msgDot);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        tv_concern_and_fans = (TextView) findViewById(R.id.tv_concern_and_fans);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        rl_is_buyer = (RelativeLayout) findViewById(R.id.rl_is_buyer);
        rl_is_seller = (RelativeLayout) findViewById(R.id.rl_is_seller);
        ll_show_buyerList = (LinearLayout) findViewById(R.id.ll_show_buyerList);
        ll_show_saleList = (LinearLayout) findViewById(R.id.ll_show_saleList);
        rl_become_server = (RelativeLayout) findViewById(R.id.rl_become_server);
        become_server_bottom_block = findViewById(R.id.become_server_bottom_block);
        rl_my_wallet = (RelativeLayout) findViewById(R.id.rl_my_wallet);
        rl_totalScore = (RelativeLayout) findViewById(R.id.rl_totalScore);
        rl_my_service = (RelativeLayout) findViewById(R.id.rl_my_service);
        line_below_my_service = findViewById(R.id.line_below_my_service);
        rl_my_needs = (RelativeLayout) findViewById(R.id.rl_my_needs);
        rl_my_collection = (RelativeLayout) findViewById(R.id.rl_my_collection);
        rl_my_attention = (RelativeLayout) findViewById(R.id.rl_my_attention);
        rl_help = (RelativeLayout) findViewById(R.id.rl_help);
        rl_online_service = (RelativeLayout) findViewById(R.id.rl_online_service);

        line_seller = findViewById(R.id.line_seller);

        // The buyer row containers; despite the ll_ prefix, they are cast to RelativeLayout.
        ll_buyer_unPay = (RelativeLayout) findViewById(R.id.ll_buyer_unPay);
        ll_buyer_unService = (RelativeLayout) findViewById(R.id.ll_buyer_unService);
        ll_buyer_unConfirm = (RelativeLayout) findViewById(R.id.ll_buyer_unConfirm);
        ll_buyer_uncomment = (RelativeLayout) findViewById(R.id.ll_buyer_uncomment);
        ll_buyer_refund = (RelativeLayout) findViewById(R.id.ll_buyer_refund);

        // Container of the seller status rows, toggled with the rest of the seller block.
        ll_seller_order_state = (LinearLayout) findViewById(R.id.ll_seller_order_state);

        seller_bottom_block = findViewById(R.id.seller_bottom_block);

        // Seller row containers, also RelativeLayout despite the prefix.
        ll_seller_unPay = (RelativeLayout) findViewById(R.id.ll_seller_unPay);
        ll_seller_unService = (RelativeLayout) findViewById(R.id.ll_seller_unService);
        ll_seller_inService = (RelativeLayout) findViewById(R.id.ll_seller_inService);
        ll_seller_uncomment = (RelativeLayout) findViewById(R.id.ll_seller_uncomment);
        ll_seller_refund = (RelativeLayout) findViewById(R.id.ll_seller_refund);

        tv_buyer_unPay = (TextView) findViewById(R.id.tv_buyer_unPay);
        tv_buyer_unService = (TextView) findViewById(R.id.tv_buyer_unService);
        tv_buyer_unConfirm = (TextView) findViewById(R.id.tv_buyer_unConfirm);
        tv_buyer_unComment = (TextView) findViewById(R.id.tv_buyer_unComment);
        tv_buyer_refund = (TextView) findViewById(R.id.tv_buyer_refund);

        tv_seller_unPay = (TextView) findViewById(R.id.tv_seller_unPay);
        tv_seller_unService = (TextView) findViewById(R.id.tv_seller_unService);
        tv_seller_inService = (TextView) findViewById(R.id.tv_seller_inService);
        tv_seller_unComment = (TextView) findViewById(R.id.tv_seller_unComment);
        tv_seller_refund = (TextView) findViewById(R.id.tv_seller_refund);
    }

    @Override
    protected void setListener() {
        // Handlers are attached once in onCreate. Most of them check isLogged at tap time and show
        // the "请先登录" toast instead of navigating when logged out; a few open their screen
        // directly.
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message icon: opens the inbox when logged in, the login screen otherwise.
                if(isLogged()) {
                    startActivity(new Intent(getApplicationContext(), IMMsgActivity.class));
                }else{
                    startActivity(new Intent(getApplicationContext(),YYLoginActivity.class));
                }
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back simply finishes this activity.
                finish();
            }
        });

        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isLogged()){
                    Intent intent = new Intent(MineActivity.this, MyAccountActivity.class);
                    // The certification and userType extras are added only once the profile has
                    // loaded; a tap before that starts the account screen without them.
                    if(mineInfoModel!=null) {
                        intent.putExtra("certification", mineInfoModel.getCertification());
                        intent.putExtra("userType",mineInfoModel.getUserType());
                    }
                    startActivity(intent);
                }else{
                    startActivity(new Intent(MineActivity.this,YYLoginActivity.class));
                }
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    Intent intent = new Intent(MineActivity.this, MyAccountActivity.class);
                    // Same target as the avatar tap, but only the certification extra is passed.
                    if(mineInfoModel!=null) {
                        intent.putExtra("certification", mineInfoModel.getCertification());
                    }
                    startActivity(intent);
                }else{
                    startActivity(new Intent(MineActivity.this,YYLoginActivity.class));
                }
            }
        });

        tv_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No login check; tv_tag is visible only after a profile response with
                // certification "pass".
                Intent intent = new Intent(MineActivity.this,SelectTagsActivity.class);
                startActivity(intent);
            }
        });

        rl_become_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    // Only "not" opens type selection and only "wait" opens the waiting screen;
                    // any other status does nothing on tap. onResume hides this row when the
                    // status is neither.
                    if ("not".equals(certificationStatus())) {
                        //类型选择--页面
                        startActivity(new Intent(MineActivity.this,BecomeServiceTypeActivity.class));
                    }else if("wait".equals(certificationStatus())){
                        //请耐心等待审核--页面
                        startActivity(new Intent(MineActivity.this,BecomeServiceFinishActivity.class));
                    }
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        rl_my_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    // The wallet gate reads certification from the loaded profile, not from the
                    // preferences; before the profile arrives a tap does nothing at all, with no
                    // toast.
                    if(mineInfoModel!=null) {
                        if ("pass".equals(mineInfoModel.getCertification())) {
                            Intent intent = new Intent(MineActivity.this, MyWalletActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MineActivity.this, "审核通过后才可以使用我的钱包", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        rl_totalScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    // Opens the score screen, gated only on login.
                    startActivity(new Intent(MineActivity.this,MyTotalScoreActivity.class));
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_show_buyerList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    // The buyer rows share IAmBuyerActivity and differ only in the "position"
                    // extra: 0 for the whole-list row, then 1 to 4 for the unpaid,
                    // awaiting-service, awaiting-confirmation and awaiting-comment rows below.
                    Intent intent = new Intent(MineActivity.this, IAmBuyerActivity.class);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_buyer_unPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    Intent intent = new Intent(MineActivity.this, IAmBuyerActivity.class);
                    // Position 1 for the unpaid row.
                    intent.putExtra("position", 1);
                    startActivity(intent);
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_buyer_unService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    Intent intent = new Intent(MineActivity.this, IAmBuyerActivity.class);
                    // Position 2 for the awaiting-service row.
                    intent.putExtra("position", 2);
                    startActivity(intent);
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_buyer_unConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    Intent intent = new Intent(MineActivity.this, IAmBuyerActivity.class);
                    // Position 3 for the awaiting-confirmation row.
                    intent.putExtra("position", 3);
                    startActivity(intent);
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_buyer_uncomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    Intent intent = new Intent(MineActivity.this, IAmBuyerActivity.class);
                    // Position 4 for the awaiting-comment row.
                    intent.putExtra("position", 4);
                    startActivity(intent);
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_buyer_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    // Refunds open BuyerRefundActivity instead of a position of the buyer list.
                    startActivity(new Intent(MineActivity.this, BuyerRefundActivity.class));
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_show_saleList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    // Same scheme for the seller side: IAmSellerActivity with position 0 for the
                    // whole list.
                    Intent intent = new Intent(MineActivity.this, IAmSellerActivity.class);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_seller_unPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seller status rows pass positions 1 to 4 and, unlike the buyer rows, open
                // without a login check.
                Intent intent = new Intent(MineActivity.this, IAmSellerActivity.class);
                intent.putExtra("position",1);
                startActivity(intent);
            }
        });

        ll_seller_unService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, IAmSellerActivity.class);
                intent.putExtra("position",2);
                startActivity(intent);
            }
        });

        ll_seller_inService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, IAmSellerActivity.class);
                // Position 3 is reached from the row whose badge shows the seller's needConfirm
                // count.
                intent.putExtra("position",3);
                startActivity(intent);
            }
        });

        ll_seller_uncomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, IAmSellerActivity.class);
                intent.putExtra("position",4);
                startActivity(intent);
            }
        });

        ll_seller_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seller refunds open their own screen, again without a login check.
                startActivity(new Intent(MineActivity.this,SellerRefundActivity.class));
            }
        });

        //我的服务
        rl_my_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    // Opens MyServiceActivity; the row itself is visible only in the certified
                    // state.
                    startActivity(new Intent(MineActivity.this,MyServiceActivity.class));
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //我的需求
        rl_my_needs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    startActivity(new Intent(MineActivity.this, MyDemandActivity.class));
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //设置
        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    // rl_help opens MySettingActivity.
                    startActivity(new Intent(MineActivity.this, MySettingActivity.class));
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //我的收藏
        rl_my_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    startActivity(new Intent(MineActivity.this, MyCollectionActivity.class));
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //我的关注
        rl_my_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    startActivity(new Intent(MineActivity.this, MyAttentionActivity.class));
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //联系在线客服
        rl_online_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogged()) {
                    // Only shows a toast; no screen is opened.
                    Toast.makeText(MineActivity.this, "联系在线客服", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(MineActivity.this,"请先登录",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String certificationStatus(){
        // Re-read on every call, so it sees a status just committed by getNewestCertification.
        // Returns "" when the key was never written.
        return sp.getString("certification","");
    }

    //获取最新资质认证
    private void getNewestCertification(){
        // Same credentials and empty-string fallbacks as initMineInfo.
        final String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");

        // A local client, separate from the mOkHttpClient field, which it shadows.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .header("Authorization", "Bearer " + token)
                .url(String.format("https://huobao.example/api/user/certification/%s", userId));
        //可以省略，默认是GET请求
        requestBuilder.method("GET",null);
        Request request = requestBuilder.build();
        Call mcall= mOkHttpClient.newCall(request);
        mcall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-success statuses skip parsing and go to the else branch, which only closes
                // the body.
                if (response.code() == Constants.NET_SUCCESS){
                    Gson gson = new Gson();
                    // Reading the body with string() also closes it.
                    CertificationModel certificationModel = gson.fromJson(response.body().string(), CertificationModel.class);
                    SharedPreferences.Editor editor = sp.edit();
                    // Status and user type are stored only when the response carries a
                    // certification object. commit writes synchronously, so the read just below
                    // sees the new value; without the object the previously stored status is
                    // reused.
                    if(certificationModel.getCertification()!=null){
                        editor.putString("certification",certificationModel.getCertification().getStatus());
                        editor.putString("userType",certificationModel.getCertification().getUserType());
                        editor.commit();
                    }
                    // For example, a stored "wait" with "pass" returned is committed as "pass",
                    // read back as "pass", and the seller block is shown.
                    String certification = sp.getString("certification","");
                    // "not" and "wait" produce the same view state; a value outside the three
                    // handled strings, including "", changes no views.
                    if("not".equals(certification)){
                        //资质认证，未认证
                        MineActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //显示成为服务者入口，隐藏卖家信息和我的服务
                                rl_become_server.setVisibility(View.VISIBLE);
                                // Shows the become-server entry and hides the seller block and "my
                                // service", the reverse of the "pass" case.
                                become_server_bottom_block.setVisibility(View.VISIBLE);
                                rl_is_seller.setVisibility(View.GONE);
                                ll_seller_order_state.setVisibility(View.GONE);
                                seller_bottom_block.setVisibility(View.GONE);
                                line_seller.setVisibility(View.GONE);
                                rl_my_service.setVisibility(View.GONE);
                                line_below_my_service.setVisibility(View.GONE);

                            }
                        });
                    }else if("wait".equals(certification)){
                        //待审核
                        MineActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //显示成为服务者入口，隐藏卖家信息和我的服务
                                rl_become_server.setVisibility(View.VISIBLE);
                                // Identical to the "not" case: the entry stays visible so a tap
                                // can open the waiting screen.
                                become_server_bottom_block.setVisibility(View.VISIBLE);
                                rl_is_seller.setVisibility(View.GONE);
                                ll_seller_order_state.setVisibility(View.GONE);
                                seller_bottom_block.setVisibility(View.GONE);
                                line_seller.setVisibility(View.GONE);
                                rl_my_service.setVisibility(View.GONE);
                                line_below_my_service.setVisibility(View.GONE);

                            }
                        });
                    }else if("pass".equals(certification)){
                        //资质认证完成
                        MineActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same eight visibility changes as the certified branch of
                                // onResume.
                                rl_become_server.setVisibility(View.GONE);
                                become_server_bottom_block.setVisibility(View.GONE);
                                rl_is_seller.setVisibility(View.VISIBLE);
                                ll_seller_order_state.setVisibility(View.VISIBLE);
                                seller_bottom_block.setVisibility(View.VISIBLE);
                                line_seller.setVisibility(View.VISIBLE);
                                rl_my_service.setVisibility(View.VISIBLE);
                                line_below_my_service.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    // The body is unread on this path, so it is closed to release the connection;
                    // neither the stored status nor the views change.
                    response.body().close();
                }
            }
        });
    }

}
