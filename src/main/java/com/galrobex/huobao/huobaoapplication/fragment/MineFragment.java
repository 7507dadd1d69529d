/*
 * Builds the "mine" profile page: name, avatar, sex, follow counts and per-state order badges for
 * the buyer role and, once certified, the seller role, plus entry tiles that open other screens.
 * onCreateView binds the views and click handlers once. Each onResume then either resets the page
 * to its logged-out look, or sends a profile GET with the stored bearer token and, when the stored
 * certification is "not" or "wait", a second GET that refreshes that status. The status decides
 * whether the become-a-server entry or the seller sections are shown. Both callbacks run off the
 * main thread and post their view changes through runOnUiThread, while onStart and onStop pair the
 * message-notice receiver that lights the message dot.
 */
package com.galrobex.huobao.huobaoapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.galrobex.huobao.huobaoapplication.R;
import com.galrobex.huobao.huobaoapplication.activity.BecomeServiceFinishActivity;
import com.galrobex.huobao.huobaoapplication.activity.BecomeServiceTypeActivity;
import com.galrobex.huobao.huobaoapplication.activity.BuyerRefundActivity;
import com.galrobex.huobao.huobaoapplication.activity.IAmBuyerActivity;
import com.galrobex.huobao.huobaoapplication.activity.IAmSellerActivity;
import com.galrobex.huobao.huobaoapplication.activity.IMMsgActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyAccountActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyActivityActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyAttentionActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyCollectionActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyDemandActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyServiceActivity;
import com.galrobex.huobao.huobaoapplication.activity.MySettingActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyTotalScoreActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyWalletActivity;
import com.galrobex.huobao.huobaoapplication.activity.SelectTagsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginActivity;
import com.galrobex.huobao.huobaoapplication.model.CertificationModel;
import com.galrobex.huobao.huobaoapplication.model.MineInfoModel;
import com.galrobex.huobao.huobaoapplication.utils.Constants;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.hyphenate.easeui.utils.GlideCircleTransform;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Login state comes from the inherited isLogged(), and the message receiver hooks come from the
 * base class. Session values are read from the "loginUser" preferences on every request, so a
 * token change takes effect on the next onResume without recreating the fragment.
 */
public class MineFragment extends YYBaseFragment {

    /**
     * Message icon opens the message screen, and the dot beside it is lit by onResume and by
     * onIMMsgReceiver.
     */
    private ImageView iv_msgIcon, iv_msgDot;
    private ImageView iv_icon, iv_sex;
    private TextView tv_concern_and_fans, tv_login, tv_tag;
    private RelativeLayout rl_is_buyer;//我是买手卖手模块
    private RelativeLayout rl_is_seller;
    private LinearLayout ll_show_buyerList;
    private LinearLayout ll_show_saleList;
    private RelativeLayout rl_my_wallet, rl_totalScore;
    /**
     * Buyer badge counters, one per order state. Each is hidden when its count is zero and capped
     * at "99+" in initMineInfo.
     */
    private TextView tv_buyer_unPay, tv_buyer_unService, tv_buyer_unConfirm, tv_buyer_unComment, tv_buyer_refund;
    /**
     * Seller badge counters, filled only when the profile's certification is "pass".
     * tv_seller_inService is driven by the seller needConfirm count.
     */
    private TextView tv_seller_unPay, tv_seller_unService, tv_seller_inService, tv_seller_unComment, tv_seller_refund;
    /**
     * Clickable buyer order-state tiles. Each opens the buyer order screen with a position extra
     * from 1 to 4, or the buyer refund screen.
     */
    private RelativeLayout ll_buyer_unPay, ll_buyer_unService, ll_buyer_unConfirm, ll_buyer_uncomment, ll_buyer_refund;
    /**
     * Clickable seller order-state tiles, wired like the buyer ones but opening the seller
     * screens.
     */
    private RelativeLayout ll_seller_unPay, ll_seller_unService, ll_seller_inService, ll_seller_uncomment, ll_seller_refund;
    /**
     * Seller order-state row. It is shown or hidden together with rl_is_seller,
     * seller_bottom_block, line_seller, rl_my_service and line_below_my_service, always as one
     * group.
     */
    private LinearLayout ll_seller_order_state;
    private View seller_bottom_block;
    private RelativeLayout rl_my_service;
    private View line_below_my_service;
    private View line_seller;
    /**
     * The become-server entry and its spacer are always toggled opposite to the seller group.
     */
    private RelativeLayout rl_my_needs, rl_my_activity, rl_my_collection, rl_my_attention, rl_help, rl_online_service, rl_become_server;
    private View become_server_bottom_block;

    /**
     * Private "loginUser" preferences holding userId, token, certification and userType. They are
     * opened in onCreateView, so every method using them must run after the view is created.
     */
    private SharedPreferences sp;
    /**
     * Last successfully parsed profile, null until the first 200-style response. It is assigned on
     * the OkHttp callback thread and read by the avatar and name click handlers to pass
     * certification and userType along.
     */
    private MineInfoModel mineInfoModel;
    /**
     * Replaced with a new client on each initMineInfo call. getNewestCertification uses its own
     * local client instead.
     */
    private OkHttpClient mOkHttpClient;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Must be set before initView and setListener run, because the handlers they install and
        // every later lifecycle call read session data from sp.
        sp = getActivity().getSharedPreferences("loginUser", Context.MODE_PRIVATE);

        // initView has to run first: setListener attaches handlers to the fields that initView
        // fills, and would hit null fields in the reverse order.
        initView(view);
        setListener();
        return view;
    }

    @Override
    public void onStart() {
        // Registers the message-notice receiver before the base onStart. onStop removes it, so
        // messages light the dot only while the fragment is started.
        addMsgNoticeReceiver();
        super.onStart();
    }

    @Override
    public void onResume() {
        // The dot is shown through YYUtils whenever the user is logged in, before any network data
        // arrives.
        if (isLogged()) {
            YYUtils.showRedDot(iv_msgDot);
        }
        super.onResume();
        if (isLogged()) {//如果已经登录

            // Asynchronous: the name, avatar and badges update later on the main thread, and
            // nothing changes if the request fails.
            initMineInfo();

            // Only a stored "not" or "wait" triggers a server check, because the certification
            // callback is what switches the page between the become-server entry and the seller
            // sections. Example: stored "wait" becomes "pass" on the server, so the callback saves
            // "pass" and shows the seller group.
            if ("not".equals(certificationStatus())) {
                getNewestCertification();
        } else if ("wait".equals(certificationStatus())) {
            getNewestCertification();
            } else {
                rl_become_server.setVisibility(View.GONE);
                become_server_bottom_block.setVisibility(View.GONE);
                rl_is_seller.setVisibility(View.VISIBLE);
                ll_seller_order_state.setVisibility(View.VISIBLE);
                seller_bottom_block.setVisibility(View.VISIBLE);
                line_seller.setVisibility(View.VISIBLE);
                rl_my_service.setVisibility(View.VISIBLE);
                line_below_my_service.setVisibility(View.VISIBLE);
            }

        } else {//未登录
            // Logged out: restore the default name prompt and icon, and hide everything that
            // depends on account data. This covers the follow line, sex, the seller group, buyer
            // badges and the tag button.
            tv_login.setText("登录/注册");
            tv_concern_and_fans.setVisibility(View.GONE);
            iv_icon.setImageResource(R.mipmap.user_icon);
            iv_sex.setVisibility(View.GONE);
            rl_is_seller.setVisibility(View.GONE);
            ll_seller_order_state.setVisibility(View.GONE);
            seller_bottom_block.setVisibility(View.GONE);
            line_seller.setVisibility(View.GONE);

            tv_buyer_unPay.setVisibility(View.GONE);
            tv_buyer_unService.setVisibility(View.GONE);
            tv_buyer_unConfirm.setVisibility(View.GONE);
            tv_buyer_unComment.setVisibility(View.GONE);
            tv_buyer_refund.setVisibility(View.GONE);

            tv_tag.setVisibility(View.GONE);

        }
    }

    @Override
    public void onStop() {
        // Unregisters the receiver registered in onStart, keeping the two calls balanced across
        // start and stop cycles.
        removeMsgNoticeReceiver();
        super.onStop();
    }

    //获取个人主页的数据进行刷新
    private void initMineInfo() {
        // userId is inserted into the URL path and the token into the Authorization header as
        // "Bearer <token>". Missing values fall back to empty strings, so the request is still
        // sent.
        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");
        mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().header("Authorization", "Bearer " + token)
                .url(String.format("https://api.example/api/user/mine/%s", userId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        // enqueue runs the callback on an OkHttp worker thread, which is why every view change
        // below is posted to the activity's UI thread.
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only the status code equal to Constants.NET_SUCCESS is parsed. Any other
                // response is closed without touching the views, so the page keeps its previous
                // values.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    // body().string() reads and closes the body, so the success path needs no
                    // explicit close.
                    mineInfoModel = gson.fromJson(response.body().string(), MineInfoModel.class);
                    // The fragment may already be detached when the response arrives. In that case
                    // the parsed model is kept, but no UI work is posted.
                    if (getActivity() == null) {
                        return;
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the runnable, because the fragment can
                                // detach between posting and running it, and Glide needs a live
                                // activity.
                                if (getActivity() == null) {
                                    return;
                                }
                                tv_login.setText(mineInfoModel.getNickName());
                                if (mineInfoModel.getAvtarUrl() != null) {
                                    // The server returns a path relative to the API host, so the
                                    // host is prefixed. The default user icon is shown while
                                    // loading and on error, and the image is cropped to a circle.
                                    Glide.with(getActivity()).load("https://api.example" + mineInfoModel.getAvtarUrl()).placeholder(R.mipmap.user_icon).error(R.mipmap.user_icon).transform(new GlideCircleTransform(getActivity())).into(iv_icon);
                                }
                                // "男" selects the male icon and "女" the female one. Any other
                                // value, including null, hides the sex icon.
                                if ("男".equals(mineInfoModel.getSex())) {
                                    iv_sex.setVisibility(View.VISIBLE);
                                    iv_sex.setImageResource(R.mipmap.man_all);
                                } else if ("女".equals(mineInfoModel.getSex())) {
                                    iv_sex.setVisibility(View.VISIBLE);
                                    iv_sex.setImageResource(R.mipmap.women_all);
                                } else {
                                    iv_sex.setVisibility(View.GONE);
                                }
                                // Reveals the follow line, which the logged-out branch of onResume
                                // hides.
                                if (tv_concern_and_fans.getVisibility() == View.GONE) {
                                    tv_concern_and_fans.setVisibility(View.VISIBLE);
                                }
                                // Example: 3 followed and 12 fans renders as "关注 3 | 粉丝 12".
                                tv_concern_and_fans.setText("关注 " + mineInfoModel.getAttentionNum() + " | " + "粉丝 " + mineInfoModel.getFansNum());

                                // Badge rule, repeated for every counter below: 0 hides the badge,
                                // 1 to 99 shows the number, and above 99 shows "99+". Example: 7
                                // shows "7" and 150 shows "99+".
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

                                // Seller badges and the tag button are only updated for "pass".
                                // For other statuses they keep whatever visibility and text they
                                // had before.
                                if ("pass".equals(mineInfoModel.getCertification())) {//只有认证通过后才显示卖手订单数和标签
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

                                    // The tag button is made visible only here and hidden when
                                    // logged out, so it appears only for a certified user.
                                    tv_tag.setVisibility(View.VISIBLE);

                                    // A null or empty interest string means no tags are saved yet,
                                    // so the button offers to add one. Otherwise it links to the
                                    // existing tags.
                                    if (mineInfoModel.getInterested() != null && !"".equals(mineInfoModel.getInterested())) {
                                        tv_tag.setText("我的标签");
                                    } else {
                                        tv_tag.setText("+ 添加标签");
                                    }
                                }

                            }
                        });
                    }


                } else {
                    // Non-success responses are closed explicitly so their connection is released.
                    response.close();
                }
            }
        });

    }

    @Override
    protected void onIMMsgReceiver(Context context, Intent intent) {
        // Only shows the dot, never hides it. Hiding happens elsewhere, and onResume re-shows it
        // for a logged-in user.
        if (iv_msgDot.getVisibility() == View.GONE)
            iv_msgDot.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView(View view) {
        // Each lookup assumes R.layout.fragment_mine contains the id. A missing one leaves the
        // field null, and the later setListener or visibility call on it fails.
        iv_msgIcon = (ImageView) view.findViewById(R.id.iv_msgIcon);
        iv_msgDot = (ImageView) view.findViewById(R.id.iv_msgDot);

        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
        tv_concern_and_fans = (TextView) view.findViewById(R.id.tv_concern_and_fans);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_tag = (TextView) view.findViewById(R.id.tv_tag);

        rl_is_buyer = (RelativeLayout) view.findViewById(R.id.rl_is_buyer);
        rl_is_seller = (RelativeLayout) view.findViewById(R.id.rl_is_seller);
        ll_show_buyerList = (LinearLayout) view.findViewById(R.id.ll_show_buyerList);
        ll_show_saleList = (LinearLayout) view.findViewById(R.id.ll_show_saleList);
        rl_become_server = (RelativeLayout) view.findViewById(R.id.rl_become_server);
        become_server_bottom_block = view.findViewById(R.id.become_server_bottom_block);

        rl_my_wallet = (RelativeLayout) view.findViewById(R.id.rl_my_wallet);
        rl_totalScore = (RelativeLayout) view.findViewById(R.id.rl_totalScore);

        rl_my_service = (RelativeLayout) view.findViewById(R.id.rl_my_service);
        line_below_my_service = view.findViewById(R.id.line_below_my_service);
        rl_my_needs = (RelativeLayout) view.findViewById(R.id.rl_my_needs);
        rl_my_activity = (RelativeLayout) view.findViewById(R.id.rl_my_activity);
        rl_my_collection = (RelativeLayout) view.findViewById(R.id.rl_my_collection);
        rl_my_attention = (RelativeLayout) view.findViewById(R.id.rl_my_attention);
        rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
        rl_online_service = (RelativeLayout) view.findViewById(R.id.rl_online_service);

        line_seller = view.findViewById(R.id.line_seller);


        ll_buyer_unPay = (RelativeLayout) view.findViewById(R.id.ll_buyer_unPay);
        ll_buyer_unService = (RelativeLayout) view.findViewById(R.id.ll_buyer_unService);
        ll_buyer_unConfirm = (RelativeLayout) view.findViewById(R.id.ll_buyer_unConfirm);
        ll_buyer_uncomment = (RelativeLayout) view.findViewById(R.id.ll_buyer_uncomment);
        ll_buyer_refund = (RelativeLayout) view.findViewById(R.id.ll_buyer_refund);
        ll_seller_order_state = (LinearLayout) view.findViewById(R.id.ll_seller_order_state);
        seller_bottom_block = view.findViewById(R.id.seller_bottom_block);
        ll_seller_unPay = (RelativeLayout) view.findViewById(R.id.ll_seller_unPay);
        ll_seller_unService = (RelativeLayout) view.findViewById(R.id.ll_seller_unService);
        ll_seller_inService = (RelativeLayout) view.findViewById(R.id.ll_seller_inService);
        ll_seller_uncomment = (RelativeLayout) view.findViewById(R.id.ll_seller_uncomment);
        ll_seller_refund = (RelativeLayout) view.findViewById(R.id.ll_seller_refund);


        tv_buyer_unPay = (TextView) view.findViewById(R.id.tv_buyer_unPay);
        tv_buyer_unService = (TextView) view.findViewById(R.id.tv_buyer_unService);
        tv_buyer_unConfirm = (TextView) view.findViewById(R.id.tv_buyer_unConfirm);
        tv_buyer_unComment = (TextView) view.findViewById(R.id.tv_buyer_unComment);
        tv_buyer_refund = (TextView) view.findViewById(R.id.tv_buyer_refund);

        tv_seller_unPay = (TextView) view.findViewById(R.id.tv_seller_unPay);
        tv_seller_unService = (TextView) view.findViewById(R.id.tv_seller_unService);
        tv_seller_inService = (TextView) view.findViewById(R.id.tv_seller_inService);
        tv_seller_unComment = (TextView) view.findViewById(R.id.tv_seller_unComment);
        tv_seller_refund = (TextView) view.findViewById(R.id.tv_seller_refund);

    }

    @Override
    protected void setListener() {
        // Most handlers below follow one pattern: a logged-in user opens the target screen, and a
        // logged-out user is sent to YYLoginActivity instead.
        iv_msgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), IMMsgActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogged()) {
                    Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                    // The extras are added only after a profile response has been parsed. Before
                    // that, MyAccountActivity is started without certification or userType.
                    if (mineInfoModel != null) {//假如接口请求成功了就传过去
                        intent.putExtra("certification", mineInfoModel.getCertification());
                        intent.putExtra("userType", mineInfoModel.getUserType());//传身份过去
                    }
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        // Same behaviour as tapping the avatar, so the name text and the icon both lead to the
        // account screen.
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                    if (mineInfoModel != null) {
                        intent.putExtra("certification", mineInfoModel.getCertification());
                        intent.putExtra("userType", mineInfoModel.getUserType());
                    }
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        tv_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No login check is made here. The tag button is only made visible by initMineInfo
                // for a "pass" profile.
                Intent intent = new Intent(getActivity(), SelectTagsActivity.class);
                startActivity(intent);
            }
        });

        rl_become_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogged()) {
                    // Routed by the locally stored status, which getNewestCertification keeps up
                    // to date. For any status other than "not" or "wait" the tap does nothing.
                    if ("not".equals(certificationStatus())) {//当前未认证，进入到认证类型选择页面
                        startActivity(new Intent(getActivity(), BecomeServiceTypeActivity.class));
                    } else if ("wait".equals(certificationStatus())) {//当前认证已提交，进入到认证已提交页面
                        startActivity(new Intent(getActivity(), BecomeServiceFinishActivity.class));
                    }
                } else {//未登录就跳转到登录页面
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        rl_my_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }

            }
        });

        rl_totalScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), MyTotalScoreActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        ll_show_buyerList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent intent = new Intent(getActivity(), IAmBuyerActivity.class);
                    // Position 0 opens the whole buyer list, while the state tiles below pass 1 to
                    // 4 in layout order: unpaid, unserviced, unconfirmed, uncommented.
                    intent.putExtra("position", 0);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        ll_buyer_unPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent intent = new Intent(getActivity(), IAmBuyerActivity.class);
                    intent.putExtra("position", 1);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }

            }
        });
        ll_buyer_unService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent intent = new Intent(getActivity(), IAmBuyerActivity.class);
                    intent.putExtra("position", 2);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        ll_buyer_unConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent intent = new Intent(getActivity(), IAmBuyerActivity.class);
                    intent.putExtra("position", 3);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        ll_buyer_uncomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent intent = new Intent(getActivity(), IAmBuyerActivity.class);
                    intent.putExtra("position", 4);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        // Refunds are not a position in IAmBuyerActivity. They open a separate screen instead.
        ll_buyer_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), BuyerRefundActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        // Seller counterpart of ll_show_buyerList. Position 0 is the whole list, and the tiles
        // below use 1 to 4.
        ll_show_saleList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    Intent intent = new Intent(getActivity(), IAmSellerActivity.class);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        // Unlike the buyer tiles, the seller tiles start their screens without a login check.
        ll_seller_unPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IAmSellerActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
            }
        });
        ll_seller_unService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IAmSellerActivity.class);
                intent.putExtra("position", 2);
                startActivity(intent);
            }
        });
        ll_seller_inService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IAmSellerActivity.class);
                intent.putExtra("position", 3);
                startActivity(intent);
            }
        });
        ll_seller_uncomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IAmSellerActivity.class);
                intent.putExtra("position", 4);
                startActivity(intent);
            }
        });
        // Seller refunds open their own screen, mirroring ll_buyer_refund, also without a login
        // check.
        ll_seller_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SellerRefundActivity.class));
            }
        });

        // This row is visible only in the certified layout, yet the handler still checks login.
        rl_my_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), MyServiceActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });

        rl_my_needs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), MyDemandActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });


        rl_my_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), MyActivityActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        // The help row opens MySettingActivity.
        rl_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), MySettingActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        rl_my_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        rl_my_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    startActivity(new Intent(getActivity(), MyAttentionActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
        rl_online_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogged()) {
                    // For a logged-in user this only shows a short toast, with no screen change.
                    Toast.makeText(getActivity(), "联系在线客服", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity(), YYLoginActivity.class));
                }
            }
        });
    }



    //本地保存的认证状态
    private String certificationStatus(){
        // The locally cached status written by getNewestCertification. An absent key gives the
        // default, which matches none of "not", "wait" or "pass".
        return sp.getString("certification","");
    }

    //从服务器同步最新的认证状态，未认证或待审核时显示成为服务者入口
    private void getNewestCertification(){
        String userId = sp.getString("userId", "");
        String token = sp.getString("token", "");
        // Uses a local client rather than the mOkHttpClient field, so this request is independent
        // of initMineInfo's client.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().header("Authorization", "Bearer " + token)
                .url(String.format("https://api.example/api/user/certification/%s", userId));
        requestBuilder.method("GET", null);
        Request request = requestBuilder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Non-success responses are closed without changing preferences or views, so the
                // locally stored status stays in effect.
                if (response.code() == Constants.NET_SUCCESS) {
                    Gson gson = new Gson();
                    CertificationModel certificationModel = gson.fromJson(response.body().string(), CertificationModel.class);
                    SharedPreferences.Editor editor = sp.edit();
                    // When the response has no certification object, nothing is written, and the
                    // status read below is the previously stored one.
                    if (certificationModel.getCertification() != null) {
                    editor.putString("certification", certificationModel.getCertification().getStatus());
                    editor.putString("userType", certificationModel.getCertification().getUserType());
                    // commit writes synchronously on this worker thread, so the read on the next
                    // line sees the new value.
                    editor.commit();
                    }
                    // The status is read back from preferences rather than from the model, so the
                    // null-certification case above still produces a usable status.
                    String certification = sp.getString("certification", "");
                    // "not" and "wait" show the become-a-server entry; "pass" shows the seller
                    // sections, as onResume's else branch does.
                    if ("not".equals(certification)) {//未认证
                        // If the fragment has detached, the preferences are already updated and
                        // only the view change is skipped. The next onResume reflects the saved
                        // status.
                        if (getActivity() == null) {
                            return;
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rl_become_server.setVisibility(View.VISIBLE);
                                    become_server_bottom_block.setVisibility(View.VISIBLE);
                                    rl_is_seller.setVisibility(View.GONE);
                                    ll_seller_order_state.setVisibility(View.GONE);
                                    seller_bottom_block.setVisibility(View.GONE);
                                    line_seller.setVisibility(View.GONE);
                                    rl_my_service.setVisibility(View.GONE);
                                    line_below_my_service.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else if ("wait".equals(certification)) {
                        // Same view changes as the "not" branch: a pending review still shows the
                        // entry, which then leads to the submitted page.
                        if (getActivity() == null) {
                            return;
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    rl_become_server.setVisibility(View.VISIBLE);
                                    become_server_bottom_block.setVisibility(View.VISIBLE);
                                    rl_is_seller.setVisibility(View.GONE);
                                    ll_seller_order_state.setVisibility(View.GONE);
                                    seller_bottom_block.setVisibility(View.GONE);
                                    line_seller.setVisibility(View.GONE);
                                    rl_my_service.setVisibility(View.GONE);
                                    line_below_my_service.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else if ("pass".equals(certification) && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                    // Closed so the unread error response releases its connection.
                    response.close();
                }
            }
        });
    }

}
