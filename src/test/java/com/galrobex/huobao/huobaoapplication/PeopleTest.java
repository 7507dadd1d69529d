/*
 * Tests the Me tab, another user's page, the user's follows and collections, and the page's
 * refusals and rating display. Users, services, orders, follows and collections are set up through
 * the HTTP API, then screens are opened and their texts, the server Store's rows or the next
 * started activity are checked. other(), service(), token(), text() and API are package-visible
 * and shared with MessagesTest; view() finds a fragment's view once it exists, and rowOf(), list()
 * and removeRow() work on pull-to-refresh lists whose position 0 is a header.
 */
package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.galrobex.huobao.huobaoapplication.activity.HisHomePageREActivity;
import com.galrobex.huobao.huobaoapplication.activity.IAmBuyerActivity;
import com.galrobex.huobao.huobaoapplication.activity.ServiceDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginActivity;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnPayFragment;
import com.galrobex.huobao.huobaoapplication.fragment.HisCommentFragment;
import com.galrobex.huobao.huobaoapplication.fragment.HisServiceFragment;
import com.galrobex.huobao.huobaoapplication.fragment.MineFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab, another user's page, my follows and my collections. */
public class PeopleTest extends AppTest {
    /**
     * Base of every API path used here and in MessagesTest.
     */
    static final String API = "https://app.example/api/";
    private final String tag = "pt" + newPhone().substring(5);

    /** After one unpaid order the Me tab shows my name, 1 unpaid and opens that tab; each row opens its screen. */
    @Test
    public void meTabCountsOrdersAndOpensRows() throws Exception {
        String pid = service(other(), "陪诊" + tag);
        String phone = newPhone(), me = signIn(phone);
        // One order is placed through the API and left unpaid, so the unpaid count should be 1.
        api("POST", API + "user/" + me + "/place/product/" + pid, token(), "{\"quantity\":1}");
        FragmentActivity home = start(YYHomeMainActivity.class);
        View mine = meTab(home);
        // The count must both read "1" and be shown.
        waitFor(() -> text(mine, R.id.tv_buyer_unPay).equals("1") && mine.findViewById(R.id.tv_buyer_unPay).isShown());
        // The display name is "用户" plus the phone from index 7; an 11-digit phone 13800001234
        // gives "用户1234".
        assertEquals("用户" + phone.substring(7) + " 关注 0 | 粉丝 0", text(mine, R.id.tv_login) + " " + text(mine, R.id.tv_concern_and_fans));
        mine.findViewById(R.id.ll_buyer_unPay).performClick();
        FragmentActivity orders = (FragmentActivity) next(home);
        assertTrue(orders instanceof IAmBuyerActivity);
        assertEquals("陪诊" + tag, text(rowOf(orders, BuyListUnPayFragment.class), R.id.tv_name));

        // Each pair maps a view id name to the simple name of the activity it must start.
        String[][] rows = {{"rl_my_wallet", "MyWalletActivity"}, {"rl_totalScore", "MyTotalScoreActivity"},
                {"rl_my_needs", "MyDemandActivity"}, {"rl_my_activity", "MyActivityActivity"},
                {"rl_my_collection", "MyCollectionActivity"}, {"rl_my_attention", "MyAttentionActivity"},
                {"rl_help", "MySettingActivity"}, {"rl_become_server", "BecomeServiceTypeActivity"},
                {"ll_show_buyerList", "IAmBuyerActivity"}, {"iv_msgIcon", "IMMsgActivity"}};
        for (String[] r : rows) {
            // getIdentifier resolves the id name at run time; the class name is cut to its simple
            // name, and r[0] is the assertion message.
            mine.findViewById(home.getResources().getIdentifier(r[0], "id", home.getPackageName())).performClick();
            assertEquals(r[0], r[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", ""));
        }
    }

    /** Signed out, the Me tab offers sign-in and every row leads to it. */
    @Test
    public void signedOutRowsLeadToSignIn() throws Exception {
        // Clearing the loginUser preferences signs the user out before home starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit().clear().commit();
        FragmentActivity home = start(YYHomeMainActivity.class);
        View mine = meTab(home);
        assertEquals("登录/注册", text(mine, R.id.tv_login));
        // Every listed id must start YYLoginActivity while signed out.
        for (int id : new int[]{R.id.tv_login, R.id.iv_msgIcon, R.id.ll_buyer_unPay, R.id.rl_my_wallet, R.id.rl_totalScore,
                R.id.rl_my_collection, R.id.rl_my_attention, R.id.rl_help}) {
            mine.findViewById(id).performClick();
            assertEquals(YYLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** His page shows his card (pages left before they load stay closed), his two services (a row opens its details) and his event count; following him raises his fans. */
    @Test
    public void hisPageListsServicesAndFollowRaisesFans() throws Exception {
        String[] him = other();
        String pid = service(him, "保洁甲" + tag);
        service(him, "保洁乙" + tag);
        // One event for him, so the events tab must count 1.
        EventsTest.event(him, "聚会" + tag, 30, 120, 5);
        String me = signIn(newPhone());
        // his page and a service's page left before they load: the late replies do not touch the closed pages
        Robolectric.buildActivity(HisHomePageREActivity.class, new Intent(RuntimeEnvironment.getApplication(), HisHomePageREActivity.class).putExtra("userId", him[0])).create().destroy();
        Robolectric.buildActivity(ServiceDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ServiceDetailsActivity.class)
                .putExtra("from", "OrderDetails").putExtra("userId", him[0]).putExtra("productId", pid)).create().destroy(); // as an order opens it
        // His page opens only after this call, once both short-lived screens are gone.
        callsAnswered();
        FragmentActivity his = hisPage(him[0]);
        TabLayout tabs = (TabLayout) his.findViewById(R.id.tabLayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTabAt(i).getText()).append(' ');
        // Each title is followed by a space, so the expected string ends with one.
        assertEquals("服务(2) 需求(0) 活动(1) 评论(0) ", titles.toString());
        RecyclerView rv = (RecyclerView) view(his, HisServiceFragment.class).findViewById(R.id.rv_service);
        waitFor(() -> rv.getChildCount() >= 2);
        // Newest first: 乙, published second, is row 0 and 甲 row 1.
        assertEquals("保洁乙" + tag, text(rv.getChildAt(0), R.id.tv_title));
        assertEquals("保洁甲" + tag, text(rv.getChildAt(1), R.id.tv_title));
        rv.getChildAt(1).performClick();
        Activity details = next(his);
        assertTrue(details instanceof ServiceDetailsActivity);
        assertEquals("保洁甲" + tag, text(details.getWindow().getDecorView(), R.id.tv_title));

        // The fan count reads "粉丝 0" before the follow and "粉丝1" after it, and the assertions
        // expect both forms.
        assertEquals("粉丝 0", text(his.getWindow().getDecorView(), R.id.tv_fans_count));
        click(his, R.id.iv_concern);
        waitFor(() -> "粉丝1".equals(text(his.getWindow().getDecorView(), R.id.tv_fans_count)));
        // Store must hold exactly one follow from me to him.
        synchronized (server.Store.class) {
            assertEquals(1, server.Store.where(server.Store.where(server.Store.attentions, "fromUserId", me), "toUserId", him[0]).size());
        }
        click(his, R.id.btn_contact);
        assertEquals(him[0], shadowOf(his).getNextStartedActivity().getStringExtra("userId"));
    }

    /** My follows list him (a row opens his page) and unfollow; my collections list his service and remove it. */
    @Test
    public void myFollowsAndCollectionsListAndRemove() throws Exception {
        String[] him = other();
        String pid = service(him, "搬家" + tag);
        String me = signIn(newPhone());
        // The follow and the collection are created through the API so the lists already hold a
        // row when opened.
        api("POST", API + "attention/" + me + "/add/" + him[0], token(), "{}");
        api("POST", API + "collect/" + me + "/add/" + pid + "?type=product", token(), "{}");
        FragmentActivity home = start(YYHomeMainActivity.class);
        View mine = meTab(home);

        mine.findViewById(R.id.rl_my_attention).performClick();
        Activity follows = next(home);
        ListView fl = list(follows, R.id.lv_attention);
        // Position 1 skips the header; the page started must carry his userId.
        shadowOf(fl).performItemClick(1);
        Activity page = next(follows);
        assertEquals(him[0], page.getIntent().getStringExtra("userId"));
        removeRow(fl, follows, "您还没有关注的人");

        mine.findViewById(R.id.rl_my_collection).performClick();
        Activity collections = next(home);
        ListView cl = list(collections, R.id.lv_collection);
        assertEquals("搬家" + tag, text(cl.getAdapter().getView(1, null, cl), R.id.tv_name));
        removeRow(cl, collections, "您还没有收藏");
        synchronized (server.Store.class) {
            // After both removals Store holds no follow and no collection for me.
            assertEquals(0, server.Store.where(server.Store.attentions, "fromUserId", me).size());
            assertEquals(0, server.Store.where(server.Store.collections, "userId", me).size());
        }
    }

    /** The page's checks: I can't follow or contact myself; his star picture and comments follow a 2-star comment;
     *  signed out, following leads to sign-in. */
    @Test
    public void ownPageRefusedAndRatingShown() throws Exception {
        String[] him = other();
        String pid = service(him, "家教" + tag);
        // tok is kept because the preferences are cleared at the end of this test.
        String me = signIn(newPhone()), tok = token();
        FragmentActivity own = hisPage(me);
        click(own, R.id.iv_concern);
        assertEquals("不能关注自己", toast());
        click(own, R.id.btn_contact);
        assertEquals("无法联系自己", toast());

        // The order goes through placing, a payment notification with TRADE_SUCCESS, his confirm
        // with his token, my finish, then a 2-star evaluation.
        String oid = new JsonParser().parse(api("POST", API + "user/" + me + "/place/product/" + pid, tok, "{\"quantity\":1}"))
                .getAsJsonObject().get("orderID").getAsString();
        api("POST", API + "pay/notify/alipay", null, "{\"out_trade_no\":\"" + oid + "\",\"trade_status\":\"TRADE_SUCCESS\"}");
        api("POST", API + "user/" + him[0] + "/confirm/" + oid, him[1], "{}");
        api("POST", API + "user/" + me + "/finish/" + oid, tok, "{}");
        api("POST", API + "user/" + me + "/evaluation/" + oid, tok, "{\"star\":2,\"evalContent\":\"准时但一般\"}");
        FragmentActivity his = hisPage(him[0]);
        View card = his.getWindow().getDecorView();
        // The star picture must be created from grade_icon_two, matching the 2-star evaluation.
        assertEquals(R.mipmap.grade_icon_two, shadowOf(((ImageView) card.findViewById(R.id.rb_service_lv)).getDrawable()).getCreatedFromResId());
        assertEquals("服务过1人 评论(1)", text(card, R.id.tv_help_count) + " " + ((TabLayout) his.findViewById(R.id.tabLayout)).getTabAt(3).getText());
        ((ViewPager) his.findViewById(R.id.viewPager)).setCurrentItem(3);
        RecyclerView rv = (RecyclerView) view(his, HisCommentFragment.class).findViewById(R.id.rv_service);
        waitFor(() -> rv.getChildCount() >= 1 && "准时但一般".equals(text(rv.getChildAt(0), R.id.tv_comment)));

        // Signed out on his page, following must start YYLoginActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit().clear().commit();
        click(his, R.id.iv_concern);
        assertEquals(YYLoginActivity.class.getName(), shadowOf(his).getNextStartedActivity().getComponent().getClassName());
    }

    /** Another user's app signs in by SMS code: {userId, token}. */
    static String[] other() throws Exception {
        String phone = newPhone();
        // A captcha is requested, the code is read from Store under its class lock, and login
        // sends it as the password with type "1".
        api("POST", API + "user/captcha", null, "{\"phone\":\"" + phone + "\"}");
        String code;
        synchronized (server.Store.class) {
            code = server.Store.codes.get(phone);
        }
        JsonObject o = new JsonParser().parse(api("POST", API + "user/login", null,
                "{\"phone\":\"" + phone + "\",\"password\":\"" + code + "\",\"type\":\"1\"}")).getAsJsonObject();
        return new String[]{o.get("userId").getAsString(), o.get("token").getAsString()};
    }

    /** Publishes a service (one image) as PostServiceStep2Activity sends it; returns its id. */
    static String service(String[] u, String name) throws Exception {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every service is an offline 杭州市 service under tradeID 401, priced 30.
        String[] kv = {"name", name, "description", name + "，欢迎预约", "tradeID", "401", "price", "30", "units", "元/次",
                "type", "offline", "cityName", "杭州市", "estimateFinishTime", "2", "status", "valid"};
        for (int i = 0; i < kv.length; i += 2) b.addFormDataPart(kv[i], kv[i + 1]);
        // One one-byte PNG image; the reply's productID is returned.
        b.addFormDataPart("images", "a.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1}));
        Request r = new Request.Builder().url(API + "user/" + u[0] + "/publish/product")
                .header("Authorization", "Bearer " + u[1]).post(b.build()).build();
        try (Response res = new OkHttpClient().newCall(r).execute()) {
            return new JsonParser().parse(res.body().string()).getAsJsonObject().get("productID").getAsString();
        }
    }

    /**
     * The token of the signed-in user, or "" when signed out.
     */
    static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("token", "");
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the Me tab; returns its view. */
    private static View meTab(FragmentActivity home) throws Exception {
        click(home, R.id.tv_mine);
        return view(home, MineFragment.class);
    }

    /** His page (as a service, a follow or a chat opens it) once his card has loaded. */
    private static FragmentActivity hisPage(String userId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HisHomePageREActivity.class).putExtra("userId", userId);
        FragmentActivity his = start(HisHomePageREActivity.class, i);
        // A tab count above 0 means his card has loaded.
        waitFor(() -> ((TabLayout) his.findViewById(R.id.tabLayout)).getTabCount() > 0);
        return his;
    }

    private static View view(FragmentActivity a, Class<? extends Fragment> cls) throws Exception {
        // A one-element array lets the lambda store the view it finds.
        View[] v = new View[1];
        waitFor(() -> {
            // Every fragment is scanned on each check, so the last one of that class wins; the
            // wait ends once it has a view.
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) v[0] = f.getView();
            return v[0] != null;
        });
        return v[0];
    }

    private static View rowOf(FragmentActivity a, Class<? extends Fragment> cls) throws Exception {
        ListView l = ((PullToRefreshListView) view(a, cls).findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // More than one item means a row after the header, and position 1 is that row.
        waitFor(() -> l.getAdapter().getCount() > 1);
        return l.getAdapter().getView(1, null, l);
    }

    private static ListView list(Activity a, int id) throws Exception {
        ListView l = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        // Waits for a row after the header before returning the list.
        waitFor(() -> l.getAdapter().getCount() > 1);
        return l;
    }

    /** Long-presses the first row, confirms, and waits for the empty list's text; the row is gone from the list. */
    private static void removeRow(ListView l, Activity a, String empty) throws Exception {
        // getCount includes the header, so after one removal it must be one lower.
        int rows = l.getCount();
        // The long-click listener is called directly with position 1 and id 0, then the positive
        // button of the newest dialog confirms the removal.
        l.getOnItemLongClickListener().onItemLongClick(l, l.getAdapter().getView(1, null, l), 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The no-data text shows once the list is empty.
        waitFor(() -> empty.equals(text(a.getWindow().getDecorView(), R.id.tv_noData)));
        assertEquals(rows - 1, l.getCount());
    }
}
