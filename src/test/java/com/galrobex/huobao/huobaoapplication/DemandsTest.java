/*
 * Drives the app's demand screens against a server whose in-memory store (server.Store) the tests
 * read directly. The helpers sign in a second user through the HTTP API, publish demands as him,
 * and read list rows as the user sees them. The two tests walk from the home screen's demands tab
 * into category results, a demand's detail page, collections and the all-categories screen. They
 * rely on AppTest's start, click, next, waitFor, settle, signIn and api, and on newPhone to keep
 * each run's data apart. Shared store data is read under the Store class lock.
 */
package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.galrobex.huobao.huobaoapplication.activity.ChatActivity;
import com.galrobex.huobao.huobaoapplication.activity.DemandAllClassiActivity;
import com.galrobex.huobao.huobaoapplication.activity.DemandClassifyResultActivity;
import com.galrobex.huobao.huobaoapplication.activity.DemandDetailActivity;
import com.galrobex.huobao.huobaoapplication.activity.DemandInvalidDetailActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginActivity;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Browsing demands (help requests) from the demands tab. */
public class DemandsTest extends AppTest {
    /**
     * Base of every API path these helpers post to.
     */
    private static final String API = "https://huobao.example/api/";

    /** Another user's app: signs in by SMS code; returns {userId, token, phone}. */
    private static String[] otherUser() throws Exception {
        String phone = newPhone();
        // Requesting a captcha makes the server record a code for the phone, and the code is read
        // straight from server.Store.codes under the Store class lock.
        api("POST", API + "user/captcha", null, "{\"phone\":\"" + phone + "\"}");
        String code;
        synchronized (server.Store.class) {
            code = server.Store.codes.get(phone);
        }
        // Type "1" with the captcha code as password logs in by code, and the response carries the
        // userId and token that publish needs.
        JsonObject r = json(api("POST", API + "user/login", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + code + "\",\"type\":\"1\"}"));
        // Index 2 is the phone: tests append it to demand names so names are unique per run, and
        // derive the owner's nickname from it.
        return new String[]{r.get("userId").getAsString(), r.get("token").getAsString(), phone};
    }

    /** Publishes a demand with the fields PostDemandStep2Activity sends; returns its id. */
    private static String publish(String userId, String token, String name, int trade) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("description", name + "，请联系我");
        // tradeID is the category code as a string, for example 402 or 403, which the tests also
        // put in the recommended tags.
        o.addProperty("tradeID", "" + trade);
        o.addProperty("price", "80");
        o.addProperty("units", "元/次");
        // The demand starts now, and status "valid" is sent explicitly because the tests later
        // take a demand down to make it invalid.
        o.addProperty("startTime", DateHelper.getSDataFromLong(System.currentTimeMillis()));
        o.addProperty("endTime", "2020-11-11 11:11:11");
        o.addProperty("type", "online");
        o.addProperty("lng", "");
        o.addProperty("lat", "");
        o.addProperty("cityName", "北京");
        o.addProperty("status", "valid");
        // The returned demandID lets a test collect or take down that exact demand later.
        return json(api("POST", API + "user/" + userId + "/publish/demand/", token, o.toString())).get("demandID").getAsString();
    }

    private static JsonObject json(String s) {
        // Gson's getAsJsonObject throws IllegalStateException if the body is not a JSON object.
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /** The demands tab of a fresh home screen: its list. */
    private static ListView demandTab(FragmentActivity home) throws Exception {
        // The tab switch gets 100 ms to settle, and the last visible fragment is taken as the tab;
        // if none is visible, tab stays null and findViewById throws.
        click(home, R.id.tv_demand);
        settle(100);
        View tab = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f.isVisible()) tab = f.getView();
        return ((PullToRefreshListView) tab.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    /** Row pos as the user sees it: the demand's name (help_list_item). */
    private static String row(ListView list, int pos) {
        // A position past the end yields "" instead of throwing, so waitFor can poll while the
        // list is still loading.
        if (pos >= list.getAdapter().getCount()) return "";
        // Each call inflates the row afresh with a null convertView; rows without tv_service_name,
        // such as the category header, read as "".
        TextView name = (TextView) list.getAdapter().getView(pos, null, list).findViewById(R.id.tv_service_name);
        return name == null ? "" : name.getText().toString();
    }

    private static boolean has(java.util.List<JsonObject> l, String k1, String v1, String k2, String v2) {
        synchronized (server.Store.class) {
            // True when one entry matches both key/value pairs; an entry missing k1 or k2 throws
            // NullPointerException. The lock is held while iterating because the store lists grow
            // as the app's requests arrive.
            for (JsonObject o : l) if (v1.equals(o.get(k1).getAsString()) && v2.equals(o.get(k2).getAsString())) return true;
        }
        return false;
    }

    /** Two demands of another user: recommended by my tags, found by category and subcategory, opened, collected, followed,
     *  contacted; once he takes it down, my collections open it as taken down. */
    @Test
    public void findDemandByCategoryOpenAndCollect() throws Exception {
        String[] him = otherUser();
        String fix = "修洗衣机" + him[2], run = "代取快递" + him[2];
        String fixId = publish(him[0], him[1], fix, 403);
        publish(him[0], him[1], run, 402);
        // Tags "402,403" are stored before the home screen starts, so the tab recommends both new
        // demands; commit writes synchronously.
        RuntimeEnvironment.getApplication().getSharedPreferences("tagsSP", Context.MODE_PRIVATE).edit().putString("tags", "402,403").commit();
        String me = signIn(newPhone());

        FragmentActivity home = start(YYHomeMainActivity.class);
        ListView recommended = demandTab(home);
        // In the tab's list position 1 is the category header, so demands start at 2; the test
        // expects the errand (402) before the repair (403).
        waitFor(() -> run.equals(row(recommended, 2)));
        assertEquals(fix, row(recommended, 3));

        View head = recommended.getAdapter().getView(1, null, recommended);
        // The click is repeated until a started activity is recorded, instead of assuming the
        // first click is acted on.
        waitFor(() -> {
            head.findViewById(R.id.rl_class4).performClick();
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        Activity life = next(home);
        assertEquals("生活", ((TextView) life.findViewById(R.id.titleText)).getText().toString());
        ListView results = ((PullToRefreshListView) life.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitFor(() -> run.equals(row(results, 1)));
        assertEquals(fix, row(results, 2));
        // Child 3 of the type strip is the repair subcategory; selecting it filters the results so
        // the repair demand moves up to row 1.
        TextView repair = (TextView) ((LinearLayout) life.findViewById(R.id.ll_demand_type)).getChildAt(3);
        assertEquals("维修安装", repair.getText().toString());
        repair.performClick();
        waitFor(() -> fix.equals(row(results, 1)));

        // The results list has no category header, so position 1 is the first demand.
        shadowOf(results).performItemClick(1);
        Activity detail = next(life);
        assertTrue(detail instanceof DemandDetailActivity);
        assertEquals(fix, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The price "80" is shown as a decimal with the unit appended.
        assertEquals("80.0元/次", ((TextView) detail.findViewById(R.id.tv_unit_price)).getText().toString());
        assertEquals("北京", ((TextView) detail.findViewById(R.id.tv_service_place)).getText().toString());
        TextView owner = (TextView) detail.findViewById(R.id.tv_nickname);
        // The owner's default nickname is "用户" followed by his phone from the eighth character on.
        waitFor(() -> owner.getText().toString().equals("用户" + him[2].substring(7)));
        settle(300);

        click(detail, R.id.rl_collection);
        // Collecting and following are checked in the server store, not on screen.
        waitFor(() -> has(server.Store.collections, "userId", me, "itemId", fixId));
        click(detail, R.id.iv_concern);
        waitFor(() -> has(server.Store.attentions, "fromUserId", me, "toUserId", him[0]));
        click(detail, R.id.btn_contact);
        // getNextStartedActivity consumes the recorded intent; the chat screen must be opened with
        // the owner's userId.
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(him[0], chat.getStringExtra("userId"));

        // He takes the demand down with his own token, posting a JSON array of demand ids.
        api("POST", API + "user/" + him[0] + "/invalid/demand", him[1], "[\"" + fixId + "\"]");
        click(home, R.id.tv_mine);
        settle(100);
        click(home, R.id.rl_my_collection);
        Activity mine = next(home);
        ListView collected = ((PullToRefreshListView) mine.findViewById(R.id.lv_collection)).getRefreshableView();
        // The list must hold more than one entry because position 0 is not a demand, and position
        // 1 is the collected one.
        waitFor(() -> collected.getAdapter().getCount() > 1);
        shadowOf(collected).performItemClick(1);
        Activity gone = next(mine);
        assertTrue(gone instanceof DemandInvalidDetailActivity);
        assertEquals(fix, ((TextView) gone.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The tab's post button and footer, my own demand's refusals, and a subcategory without demands. */
    @Test
    public void ownDemandRefusalsAndEmptyResults() throws Exception {
        // No sign-in yet, so the tab's post button must send a guest to the login screen.
        FragmentActivity guest = start(YYHomeMainActivity.class);
        demandTab(guest);
        click(guest, R.id.iv_post);
        assertEquals(YYLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        String me = signIn(newPhone());
        // signIn leaves the token in the loginUser preferences, and it is used to publish as me.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("token", "");
        String mine = "旧书回收" + me;
        publish(me, token, mine, 401);
        FragmentActivity home = start(YYHomeMainActivity.class);
        ListView latest = demandTab(home);
        waitFor(() -> mine.equals(row(latest, 2)));
        // The last position is the list's footer, and tapping it must start nothing.
        shadowOf(latest).performItemClick(latest.getAdapter().getCount() - 1);
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(latest).performItemClick(2);
        Activity detail = next(home);
        assertEquals(mine, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        settle(300);
        click(detail, R.id.iv_concern);
        // On my own demand, following and contacting are refused with toasts.
        assertEquals("不能关注自己", toast());
        click(detail, R.id.btn_contact);
        assertEquals("无法联系自己", toast());

        View head = latest.getAdapter().getView(1, null, latest);
        head.findViewById(R.id.rl_all).performClick();
        Activity all = next(home);
        assertTrue(all instanceof DemandAllClassiActivity);
        ListView cats = (ListView) all.findViewById(R.id.myListView);
        // The all-categories list shows 8 top categories; the last one (index 7) holds a grid of
        // subcategories, and index 2 of that grid has no demands here.
        waitFor(() -> cats.getAdapter().getCount() == 8);
        GridView baby = (GridView) cats.getAdapter().getView(7, null, cats).findViewById(R.id.gv_Tag);
        baby.getAdapter().getView(2, null, baby).findViewById(R.id.tv_type).performClick();
        Activity none = next(all);
        assertTrue(none instanceof DemandClassifyResultActivity);
        TextView noData = (TextView) none.findViewById(R.id.tv_noData);
        // The empty state needs both the message and its layout visible.
        waitFor(() -> "没有相关需求".equals(noData.getText().toString()));
        assertEquals(View.VISIBLE, none.findViewById(R.id.ll_noData).getVisibility());
    }
}
