/*
 * Drives the app's browsing screens against a backend reached over HTTP. Another user publishes
 * two services through multipart posts, and the signed-in user then finds them by keyword,
 * category, city and the look-for wizard, opens one service's details to collect, follow, contact
 * and buy, and confirms that actions on their own service are refused. Each test builds a tag from
 * a fresh phone number and puts it in every service name, so rows() can ignore rows published by
 * other tests. other() returns {userId, token}, publish() builds on post(), which returns the
 * parsed JSON reply, and details() chains search() and rows() to reach a single service's screen.
 */
package com.galrobex.huobao.huobaoapplication;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.galrobex.huobao.huobaoapplication.activity.BecomeServerActivity;
import com.galrobex.huobao.huobaoapplication.activity.BigImageActivity;
import com.galrobex.huobao.huobaoapplication.activity.ChatActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyCollectionActivity;
import com.galrobex.huobao.huobaoapplication.activity.OrderFillActivity;
import com.galrobex.huobao.huobaoapplication.activity.ServiceInvalidDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import com.galrobex.huobao.huobaoapplication.sortlistview.SortAdapter;
import com.galrobex.huobao.huobaoapplication.sortlistview.SortModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FindServicesTest extends AppTest {

    /** The home tab (carousel, city), then another user's two services found by keyword (newest, price,
     *  distance from the chosen city), by category (price) and through the look-for wizard. */
    @Test
    public void browseFindsServicesByKeywordCategoryAndCity() throws Exception {
        // The tag goes into every name published below, which lets rows() filter one run's
        // services out of a shared listing.
        String tag = "zq" + newPhone().substring(5);
        String[] b = other();
        // The two names differ only in their city suffix; the cheap one is priced 1 in one city
        // and the dear one 3 in the other.
        String cheap = "育儿" + tag + "北京", dear = "育儿" + tag + "广州";
        publish(b, cheap, "北京", "1");
        // dear is published after cheap, so a newest-first listing shows dear, cheap; the first
        // expected order below rests on this.
        publish(b, dear, "广州", "3");
        signIn(newPhone());
        FragmentActivity home = start(YYHomeMainActivity.class);
        // Carousel dots in dot_layout show that the home tab has loaded before anything is
        // clicked.
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.dot_layout)).getChildCount() > 0);

        // The property is set only around the click that opens the city screen and is cleared
        // right after, so later screens and tests do not see it; tv_localCity is then expected to
        // read 广州.
        System.setProperty("stub.location.city", "广州市");
        click(home, R.id.tv_city);
        Activity city = next(home);
        System.clearProperty("stub.location.city");
        ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
        // The condition waits until the adapter is wrapped in a HeaderViewListAdapter, which the
        // cast on the next lines needs.
        waitFor(() -> cities.getAdapter() instanceof HeaderViewListAdapter);
        assertEquals("广州", ((TextView) city.findViewById(R.id.tv_localCity)).getText().toString());
        SortAdapter sorted = (SortAdapter) ((HeaderViewListAdapter) cities.getAdapter()).getWrappedAdapter();
        // Each pair of neighbouring rows is compared, so the sort letters must be non-decreasing
        // over the whole list.
        for (int i = 1; i < sorted.getCount(); i++)
            assertTrue(letter(sorted, i - 1).compareTo(letter(sorted, i)) <= 0);
        // Typing filters the same adapter in place: "chongqing" must put 重庆 first, and "guang"
        // must leave exactly one row, 广州.
        type(city, R.id.et_Search, "chongqing");
        assertEquals("重庆", ((SortModel) sorted.getItem(0)).getName());
        type(city, R.id.et_Search, "guang");
        assertEquals(1, sorted.getCount());
        assertEquals("广州", ((SortModel) sorted.getItem(0)).getName());
        // Position 1 is used because the wrapped adapter puts a header at position 0, so 1 is the
        // single filtered city row.
        shadowOf(cities).performItemClick(1);
        // The result is not passed to home by itself here, so the city screen's result code and
        // intent are handed to home by hand before the city label is checked.
        shadowOf(home).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("广州", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());

        click(home, R.id.show_service_list);
        Activity search = next(home);
        ListView list = search(search, tag);
        // The default order is newest first: dear (published second), then cheap.
        waitFor(() -> rows(list, tag).equals(asList(dear, cheap)));
        click(search, R.id.rl_price);
        // Sorting by price ascending gives cheap (1) before dear (3).
        waitFor(() -> rows(list, tag).equals(asList(cheap, dear)));
        click(search, R.id.rl_distance);
        // Sorting by distance from the chosen city puts dear, published in 广州, first.
        waitFor(() -> rows(list, tag).equals(asList(dear, cheap)));

        click(search, R.id.show_all_classification);
        Activity all = next(search);
        ListView classes = (ListView) all.findViewById(R.id.myListView);
        waitFor(() -> classes.getAdapter().getCount() > 0);
        int c = 0;
        while (!"母婴".equals(((TradeInfoModel) classes.getAdapter().getItem(c)).getName())) c++;
        // Rows are built fresh from the adapter instead of read from the screen, so the tag grid
        // can be reached whether or not the row is laid out.
        GridView grid = (GridView) classes.getAdapter().getView(c, null, classes).findViewById(R.id.gv_Tag);
        // The second tag in that grid (index 1) opens a screen titled 育儿嫂, the category that
        // publish() posts under tradeID 802.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_type).performClick();
        Activity classify = next(all);
        assertEquals("育儿嫂", ((TextView) classify.findViewById(R.id.titleText)).getText().toString());
        ListView byClass = ((PullToRefreshListView) classify.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Again newest first, then by price ascending.
        waitFor(() -> rows(byClass, tag).equals(asList(dear, cheap)));
        click(classify, R.id.rl_price);
        waitFor(() -> rows(byClass, tag).equals(asList(cheap, dear)));

        // home is still alive, so the wizard starts from it and not from the classification
        // screen.
        click(home, R.id.look_for_service);
        Activity one = next(home);
        // The second flow layout must have children before typing; the first flow layout is then
        // expected to hold the searched tag as its first child.
        waitFor(() -> ((ViewGroup) one.findViewById(R.id.id_flowlayout2)).getChildCount() > 0);
        type(one, R.id.et_Search, tag);
        ((EditText) one.findViewById(R.id.et_Search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View first = ((ViewGroup) one.findViewById(R.id.id_flowlayout)).getChildAt(0);
        assertEquals(tag, ((TextView) first.findViewById(R.id.tv_search_label)).getText().toString());
        Activity two = next(one);
        // bt_all takes every kind of provider, so both services are listed, newest first.
        click(two, R.id.bt_all);
        ListView found = (ListView) next(two).findViewById(R.id.lv_service);
        waitFor(() -> rows(found, tag).equals(asList(dear, cheap)));
    }

    /** Details of another user's service: collect ("已收藏"), follow (fans + 1), contact, buy, full-screen
     *  images; taken down it opens as invalid from the collections; a later visit reads both states back. */
    @Test
    public void detailsCollectFollowContactBuyAndImages() throws Exception {
        String tag = "zq" + newPhone().substring(5);
        String[] b = other();
        String name = "月嫂" + tag;
        // pid is the productID of the published service and is used below to check the collection
        // and to mark the service invalid.
        String pid = publish(b, name, "上海", "8");
        String me = signIn(newPhone());
        Activity details = details(tag);
        TextView fans = (TextView) details.findViewById(R.id.tv_fans);
        TextView collect = (TextView) details.findViewById(R.id.tv_collection);
        // Before any tap the screen must read 0 fans and the plain collect label.
        waitFor(() -> "粉丝0".equals(fans.getText().toString()) && "收藏".equals(collect.getText().toString()));
        assertEquals(name, ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        callsAnswered();
        click(details, R.id.rl_collection);
        waitFor(() -> "已收藏".equals(collect.getText().toString()));
        click(details, R.id.iv_concern);
        waitFor(() -> "粉丝1".equals(fans.getText().toString()));
        // Store is read while holding its class monitor; each pair of filters must match exactly
        // one row, for the collection and for the follow.
        synchronized (server.Store.class) {
            assertEquals(1, server.Store.where(server.Store.where(server.Store.collections, "userId", me), "itemId", pid).size());
            assertEquals(1, server.Store.where(server.Store.where(server.Store.attentions, "fromUserId", me), "toUserId", b[0]).size());
        }

        click(details, R.id.rl_contact);
        // The chat intent is taken straight from the started-activity queue; its userId extra must
        // be the seller's id.
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(b[0], chat.getStringExtra("userId"));
        click(details, R.id.btn_order);
        assertTrue(next(details) instanceof OrderFillActivity);
        settle(3100);
        ViewPager pager = (ViewPager) details.findViewById(R.id.details_viewPager);
        // Only pager children with click listeners are clicked, so pages without a handler are
        // skipped.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        Activity big = next(details);
        assertTrue(big instanceof BigImageActivity);
        // The full-screen pager must have 2 pages, matching the two images that publish() uploads.
        assertEquals(2, ((ViewPager) big.findViewById(R.id.bigImageViewPager)).getAdapter().getCount());

        // The service is marked invalid through the update endpoint while the collection still
        // points at it.
        post(b, "/api/user/" + b[0] + "/update/product/" + pid, false, "status", "invalid");
        Activity mine = start(MyCollectionActivity.class);
        ListView collected = ((PullToRefreshListView) mine.findViewById(R.id.lv_collection)).getRefreshableView();
        // A count above 1 means at least one row after the header, so position 1 is the collected
        // service.
        waitFor(() -> collected.getAdapter().getCount() > 1);
        shadowOf(collected).performItemClick(1);
        Activity invalid = next(mine);
        assertTrue(invalid instanceof ServiceInvalidDetailsActivity);
        assertEquals(name, ((TextView) invalid.findViewById(R.id.tv_title)).getText().toString());

        // Starting the same class with the same intent is a fresh visit, so fans and collect state
        // come back from the backend; the taps after it undo both.
        Activity again = start(details.getClass(), details.getIntent());
        TextView fans2 = (TextView) again.findViewById(R.id.tv_fans);
        TextView collect2 = (TextView) again.findViewById(R.id.tv_collection);
        waitFor(() -> "粉丝1".equals(fans2.getText().toString()) && "已收藏".equals(collect2.getText().toString()));
        callsAnswered();
        click(again, R.id.rl_collection);
        waitFor(() -> "收藏".equals(collect2.getText().toString()));
        click(again, R.id.iv_concern);
        waitFor(() -> "粉丝0".equals(fans2.getText().toString()));
    }

    /** The code's own checks: posting needs certification; one's own service can't be collected, followed,
     *  contacted or bought; a search with no match and the wizard's company filter show the no-data views. */
    @Test
    public void ownServiceRefusedAndEmptyResultsShowNoData() throws Exception {
        String tag = "zq" + newPhone().substring(5);
        String me = signIn(newPhone());
        // The token is read from the loginUser preferences so that publish() posts as the
        // signed-in user; it is "" if none is stored.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("token", "");
        publish(new String[]{me, token}, "保洁" + tag, "上海", "5");
        FragmentActivity home = start(YYHomeMainActivity.class);
        // The user has no certification, so posting must open BecomeServerActivity.
        click(home, R.id.iv_post);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(next(home) instanceof BecomeServerActivity);

        Activity details = details(tag);
        // taps and refusals are parallel arrays: tapping taps[i] must produce the toast
        // refusals[i].
        int[] taps = {R.id.rl_collection, R.id.iv_concern, R.id.rl_contact, R.id.btn_order};
        String[] refusals = {"不能收藏自己的服务", "不能关注自己", "无法联系自己", "不能购买自己的服务"};
        for (int i = 0; i < taps.length; i++) {
            click(details, taps[i]);
            assertEquals(refusals[i], toast());
        }

        click(home, R.id.show_service_list);
        Activity search = next(home);
        // The key is the tag with a prefix, so no published name contains it and the no-data view
        // must show.
        search(search, "无此" + tag);
        waitFor(() -> search.findViewById(R.id.ll_noData).getVisibility() == View.VISIBLE);
        assertEquals("没有相关服务", ((TextView) search.findViewById(R.id.tv_noData)).getText().toString());

        click(home, R.id.look_for_service);
        Activity one = next(home);
        type(one, R.id.et_Search, tag);
        ((EditText) one.findViewById(R.id.et_Search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity two = next(one);
        // bt_company filters to companies; the user's service was published as a person, so the
        // result shows the no-data view and a toast.
        click(two, R.id.bt_company);
        Activity result = next(two);
        waitFor(() -> result.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals("没有更多数据了！", toast());
    }

    /** Home tab, search screen, then the details of the one service found by tag. */
    private static Activity details(String tag) throws Exception {
        // A new home activity is started on every call, so callers get a fresh search screen.
        FragmentActivity home = start(YYHomeMainActivity.class);
        click(home, R.id.show_service_list);
        Activity search = next(home);
        ListView list = search(search, tag);
        // Exactly one row must hold the tag before position 1, the row after the header, is
        // clicked.
        waitFor(() -> rows(list, tag).size() == 1);
        shadowOf(list).performItemClick(1);
        return next(search);
    }

    /** Waits for the first page, then searches for key from the search box. */
    private static ListView search(Activity search, String key) throws Exception {
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // More than one item means the first page (header plus rows) has loaded, so the typed
        // search is sent after the initial load.
        waitFor(() -> list.getAdapter().getCount() > 1);
        type(search, R.id.et_Search, key);
        ((EditText) search.findViewById(R.id.et_Search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return list;
    }

    /** The service names shown, in order, that hold tag. */
    private static List<String> rows(ListView list, String tag) {
        // getView with a null convertView inflates a new row on each call, so rows() reads adapter
        // data, not what is on screen; rows without tv_service_name are skipped, and a null
        // adapter gives an empty list.
        List<String> l = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = (TextView) a.getView(i, null, list).findViewById(R.id.tv_service_name);
            if (t != null && t.getText().toString().contains(tag)) l.add(t.getText().toString());
        }
        return l;
    }

    /**
     * Returns the sort letters of row i, which the city test compares for order.
     */
    private static String letter(SortAdapter a, int i) {
        return ((SortModel) a.getItem(i)).getSortLetters();
    }

    /** Another user's app signs in by SMS code; returns {userId, token}. */
    private static String[] other() throws Exception {
        // A captcha is requested for a new phone, the code is read straight from Store under its
        // class lock, and login then sends that code as the password with type "1".
        String phone = newPhone();
        api("POST", "https://app.example/api/user/captcha", null, "{\"phone\":\"" + phone + "\"}");
        String code;
        synchronized (server.Store.class) {
            code = server.Store.codes.get(phone);
        }
        JsonObject o = new JsonParser().parse(api("POST", "https://app.example/api/user/login", null,
                "{\"phone\":\"" + phone + "\",\"password\":\"" + code + "\",\"type\":\"1\"}")).getAsJsonObject();
        return new String[]{o.get("userId").getAsString(), o.get("token").getAsString()};
    }

    /** Publishes a service (育儿嫂, two images) as PostServiceStep2Activity sends it; returns its id. */
    private static String publish(String[] u, String name, String city, String price) throws Exception {
        // Every service goes under tradeID 802 with empty coordinates; the reply's productID field
        // is returned, and the call throws if it is absent.
        return post(u, "/api/user/" + u[0] + "/publish/product/", true, "name", name, "description",
                name + "：经验丰富，认真负责，欢迎预约", "tradeID", "802", "price", price, "units", "元/次", "type", "online",
                "lng", "", "lat", "", "cityName", city, "estimateFinishTime", "10000", "status", "valid")
                .get("productID").getAsString();
    }

    /** A multipart form post as user u's app sends it. */
    private static JsonObject post(String[] u, String path, boolean images, String... kv) throws Exception {
        // kv holds name/value pairs in turn; an odd length would throw
        // ArrayIndexOutOfBoundsException on kv[i + 1].
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < kv.length; i += 2) b.addFormDataPart(kv[i], kv[i + 1]);
        // When images is true, two two-byte PNG parts, both named "images", are appended after the
        // fields.
        for (int i = 0; images && i < 2; i++)
            b.addFormDataPart("images", i + ".png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2}));
        Request r = new Request.Builder().url("https://service.example" + path)
                .header("Authorization", "Bearer " + u[1]).post(b.build()).build();
        // try-with-resources closes the response once its body is parsed as a JSON object.
        try (Response res = new OkHttpClient().newCall(r).execute()) {
            return new JsonParser().parse(res.body().string()).getAsJsonObject();
        }
    }
}
