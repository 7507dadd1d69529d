/*
 * Tests chat begun from another user's service details: a typed message appears in the chat and in
 * the conversation list, and the user's own service and demand are sent as cards that open their
 * details screens. PeopleTest's API base, other(), service(), token() and text() create users and
 * content; demand() posts a JSON demand, and find() searches the view tree depth-first for views
 * that have no ids here. The chat activity is built with a controller so it can be paused while a
 * pick screen is in front and resumed after the result is handed back.
 */
package com.galrobex.huobao.huobaoapplication;

import static com.galrobex.huobao.huobaoapplication.PeopleTest.API;
import static com.galrobex.huobao.huobaoapplication.PeopleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.galrobex.huobao.huobaoapplication.activity.ChatActivity;
import com.galrobex.huobao.huobaoapplication.activity.DemandDetailActivity;
import com.galrobex.huobao.huobaoapplication.activity.IMMsgActivity;
import com.galrobex.huobao.huobaoapplication.activity.ServiceDetailsActivity;
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Messages and chat (through the chat stand-in). */
public class MessagesTest extends AppTest {
    /**
     * A per-instance tag made from a fresh phone number keeps this run's names apart from other
     * runs.
     */
    private final String tag = "mt" + newPhone().substring(5);

    /** From his service I chat with him: the text shows in the chat and in the conversations tab, which reopens
     *  it; my service and my demand go out as cards (a pick is needed) that open their details. */
    @Test
    public void chatTextAndCardsShowAndOpen() throws Exception {
        String[] him = PeopleTest.other();
        String name = "修电脑" + tag;
        PeopleTest.service(him, name);
        String me = signIn(newPhone());
        String[] mine = {me, PeopleTest.token()};
        PeopleTest.service(mine, "我的服务" + tag);
        demand(mine, "我的需求" + tag);

        // The search runs through the API, and its first match is passed as the findContentsBean
        // extra, so the details screen opens as it would from a search row.
        String found = api("POST", API + "find/search", null, "{\"searchKey\":\"" + name + "\"}");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailsActivity.class);
        i.putExtra("findContentsBean", new Gson().fromJson(found, ServiceModel.class).getFindContents().get(0));
        Activity details = start(ServiceDetailsActivity.class, i);
        waitFor(() -> !text(details.getWindow().getDecorView(), R.id.tv_nickname).isEmpty());
        click(details, R.id.rl_contact);
        // Chat is built from the intent that details started, through a controller, because the
        // loop below must pause and resume it.
        ActivityController<ChatActivity> cc = Robolectric.buildActivity(ChatActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        Activity chat = cc.get();
        View root = chat.getWindow().getDecorView();
        find(root, EditText.class, null).setText("周六上午有空吗");
        find(root, Button.class, "发送").performClick();
        ListView messages = find(root, ListView.class, null);
        // The typed text must be item 0 of the message list; the cards later land at 1 and 2.
        assertEquals("周六上午有空吗", messages.getAdapter().getItem(0));

        click(details, R.id.iv_msgIcon);
        Activity msg = next(details);
        assertTrue(msg instanceof IMMsgActivity);
        ListView conversations = find(msg.findViewById(R.id.viewpager_yy), ListView.class, null);
        // A conversation row reads as the peer's userId, ": ", then the last text; clicking it
        // must reopen chat with that userId.
        assertEquals(him[0] + ": 周六上午有空吗", conversations.getAdapter().getItem(0));
        shadowOf(conversations).performItemClick(0);
        assertEquals(him[0], shadowOf(msg).getNextStartedActivity().getStringExtra("userId"));
        click(msg, R.id.btn_system_message);
        // The system-message button must switch the pager to page 1.
        assertEquals(1, ((ViewPager) msg.findViewById(R.id.viewpager_yy)).getCurrentItem());

        // Each row holds: chat button label, pick list id, toast expected when sending with
        // nothing picked, card title, and details class the card opens.
        Object[][] cards = {{"服务", R.id.lv_mService, "请选择服务", "我的服务" + tag, ServiceDetailsActivity.class},
                {"需求", R.id.lv_mDemand, "您还没有选择需求", "我的需求" + tag, DemandDetailActivity.class}};
        for (int n = 0; n < 2; n++) {
            Object[] c = cards[n];
            find(root, Button.class, (String) c[0]).performClick();
            Activity pick = next(chat);
            // Chat is paused while the pick screen is in front and resumed only after its result
            // is delivered, as would happen in the app.
            cc.pause();
            // Sending before any row is chosen must be refused with the toast in c[2].
            click(pick, R.id.tv_send);
            assertEquals(c[2], toast());
            ListView l = ((PullToRefreshListView) pick.findViewById((int) c[1])).getRefreshableView();
            waitFor(() -> l.getAdapter().getCount() > 1);
            // Position 1 is the first row after the list's header.
            shadowOf(l).performItemClick(1);
            click(pick, R.id.tv_send);
            shadowOf(chat).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
            cc.resume();
            // Card n lands after the text message, so it is item n + 1: the service at 1, the
            // demand at 2.
            assertEquals(c[3], messages.getAdapter().getItem(n + 1));
            shadowOf(messages).performItemClick(n + 1);
            Activity opened = next(chat);
            assertEquals(c[4], opened.getClass());
            assertEquals(c[3], text(opened.getWindow().getDecorView(), R.id.tv_title));
        }
    }

    /** Publishes a demand with the fields PostDemandStep2Activity sends. */
    private static void demand(String[] u, String name) throws Exception {
        JsonObject o = new JsonObject();
        // Fields are name/value pairs in turn: a 杭州市 demand under tradeID 401, priced 80.
        String[] kv = {"name", name, "description", name + "，请联系我", "tradeID", "401", "price", "80", "units", "元/次",
                "type", "online", "cityName", "杭州市", "status", "valid"};
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        // Posted as JSON with the user's token in u[1].
        api("POST", API + "user/" + u[0] + "/publish/demand/", u[1], o.toString());
    }

    /** The first view of the class (and text, if given) under root. */
    private static <T extends View> T find(View root, Class<T> cls, String label) {
        // The label is compared with the root cast to Button, so passing a label only works when
        // cls is Button or a subclass.
        if (cls.isInstance(root) && (label == null || label.equals(((Button) root).getText().toString()))) return cls.cast(root);
        // Children are searched depth-first in order, so the first match in pre-order wins; null
        // if nothing matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), cls, label);
            if (t != null) return t;
        }
        return null;
    }
}
