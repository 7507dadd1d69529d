/*
 * Exercises the app's events screens, reusing the HTTP, list and row helpers from CirclesTest.
 * Each test instance draws a tag and a device place from System.nanoTime, publishes the place
 * through stub.location.* system properties, and uses the tag in names and addresses so assertions
 * match only its own events. An organiser signs in through the API. His events are built in two
 * requests: a JSON call returns an id, then the form page for that id is submitted. Tests then
 * drive the events tab and its sorting, the detail page with sign-up, members and reporting, the
 * post and edit flows, and the joined and organised lists under "my events".
 */
package com.galrobex.huobao.huobaoapplication;

import static com.galrobex.huobao.huobaoapplication.CirclesTest.HOST;
import static com.galrobex.huobao.huobaoapplication.CirclesTest.list;
import static com.galrobex.huobao.huobaoapplication.CirclesTest.row;
import static com.galrobex.huobao.huobaoapplication.CirclesTest.submitPage;
import static com.galrobex.huobao.huobaoapplication.CirclesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.fragment.ActivityFragment;
import com.galrobex.huobao.huobaoapplication.fragment.MineFragment;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Events. */
public class EventsTest extends AppTest {
    /**
     * Next year, so the fixed June dates and the May dates picked in the tests are always in the
     * future.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;
    /**
     * A value from 0 to 99999 that marks this instance's titles and address.
     */
    private final String tag = String.valueOf(System.nanoTime() % 100000);
    /** A place of this test only: the device is here (location stand-in). */
    private final double lat = 20 + System.nanoTime() % 4000 / 100.0, lng = 100 + System.nanoTime() % 3000 / 100.0;

    private void placeDevice() {
        // Latitude falls in 20 to 59.99 and longitude in 100 to 129.99; for example, a remainder
        // of 1234 from % 4000 gives lat 20 + 12.34 = 32.34.
        System.setProperty("stub.location.lat", String.valueOf(lat));
        System.setProperty("stub.location.lng", String.valueOf(lng));
        System.setProperty("stub.location.city", "测试市");
        // This address is what the place screen must show before it is chosen in
        // createEventAtMyLocationThenEditItsDates.
        System.setProperty("stub.location.address", "测试路" + tag + "号");
    }

    /** Another user signed in through the API as his app does: {userId, token}. */
    private static String[] organiser() throws Exception {
        String phone = newPhone(), code;
        // Captcha then code login, with the code read from the server store under its lock.
        api("POST", HOST + "/api/user/captcha", null, "{\"phone\":\"" + phone + "\"}");
        synchronized (server.Store.class) {
            code = server.Store.codes.get(phone);
        }
        JsonObject o = new JsonParser().parse(api("POST", HOST + "/api/user/login", null,
                "{\"phone\":\"" + phone + "\",\"password\":\"" + code + "\",\"type\":\"1\"}")).getAsJsonObject();
        return new String[]{o.get("userId").getAsString(), o.get("token").getAsString()};
    }

    /** An event of his with both steps done, as his app's screens would send them; returns its id. */
    static String event(String[] u, String title, double lat, double lng, int counts) throws Exception {
        // The first step sends the times (June 1 to 2 of YEAR), the place and the capacity counts;
        // the new id comes back in data.id.
        String id = new JsonParser().parse(api("POST", HOST + "/hb/activity/addActivityFirst", u[1], "{\"userId\":\"" + u[0]
                + "\",\"startTime\":\"" + YEAR + "-6-1 00:00:00\",\"endTime\":\"" + YEAR + "-6-2 23:59:59\",\"lat\":\"" + lat
                + "\",\"lng\":\"" + lng + "\",\"address\":\"某地\",\"counts\":" + counts + "}")).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsString();
        // Title and description go through the first-step form page for that id.
        submitPage(HOST + "/hb/activity/addActivityFirstPage?activityId=" + id, u[1], "title", title, "description", "介绍");
        return id;
    }

    /** Taps a bottom tab of the home screen; returns the shown fragment's view. */
    private static View tab(FragmentActivity home, int id, Class<? extends Fragment> cls) throws Exception {
        click(home, id);
        // Polls until a fragment of the wanted class has a view; without this, findFirst().get()
        // below could throw NoSuchElementException.
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> cls.isInstance(f) && f.getView() != null));
        return home.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get().getView();
    }

    private static void pickDate(Activity a, int id, int month, int day) {
        click(a, id);
        // The click opens the date picker as the latest dialog. Month is given 1-based and
        // converted to Calendar's 0-based, so 5 becomes 4 (May); the looper is then idled so the
        // pick is applied.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(YEAR, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String url(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static Activity myEvents(FragmentActivity home) throws Exception {
        // My events are reached through the Mine tab's row.
        tab(home, R.id.tv_mine, MineFragment.class).findViewById(R.id.rl_my_activity).performClick();
        return next(home);
    }

    /** By time the newer event leads, by distance the nearer; signing up raises the count and lists me; a second report is refused. */
    @Test
    public void nearerEventFirstThenSignUpListsMe() throws Exception {
        placeDevice();
        String[] org = organiser();
        String near = "近" + tag, far = "远" + tag;
        // The near event is 0.01 degrees of latitude from the device and the far one 0.05.
        String nearId = event(org, near, lat + 0.01, lng, 5);
        event(org, far, lat + 0.05, lng, 5);
        String phone = newPhone();
        signIn(phone);
        FragmentActivity home = start(YYHomeMainActivity.class);
        // The tab is opened only after the device location is saved, so distance sorting has a
        // position to use.
        waitFor(() -> home.getSharedPreferences("myLocation", Context.MODE_PRIVATE).contains("latitude"));
        View events = tab(home, R.id.tv_activity, ActivityFragment.class);
        ListView l = list(home, R.id.activity_list);
        // Position 0 is not an event, so more than 2 entries means both new events have loaded.
        waitFor(() -> l.getAdapter().getCount() > 2);
        // Sorted by time, the later-created far event leads.
        assertEquals(far, text(row(l, 1), R.id.tv_activity_title));
        events.findViewById(R.id.rl_distance).performClick();
        waitFor(() -> l.getAdapter().getCount() > 2 && near.equals(text(row(l, 1), R.id.tv_activity_title)));
        assertEquals(far, text(row(l, 2), R.id.tv_activity_title));

        shadowOf(l).performItemClick(1);
        Activity detail = next(home);
        // The detail WebView loads the check page for the tapped event's id.
        assertEquals("https://huobao.example/hb/activity/checkActivityDetail?activityId=" + nearId, url(detail));
        TextView count = (TextView) detail.findViewById(R.id.tv_count_of_all);
        waitFor(() -> "0/5".equals(count.getText().toString()));
        click(detail, R.id.rl_apply);
        waitFor(() -> "1/5".equals(count.getText().toString()));
        // After signing up, the apply button becomes "查看成员", and the second tap opens the members
        // screen.
        assertEquals("查看成员", ((TextView) detail.findViewById(R.id.tv_apply)).getText().toString());
        click(detail, R.id.rl_apply);
        Activity members = next(detail);
        GridView g = ((PullToRefreshGridView) members.findViewById(R.id.gv_member)).getRefreshableView();
        waitFor(() -> g.getAdapter().getCount() == 1);
        // The only member shown is me, named "用户" plus my phone from the eighth character on.
        assertEquals("用户" + phone.substring(7), text(g.getAdapter().getView(0, null, g), R.id.tv_name));

        // The report button sits behind the menu; reporting again must be refused.
        click(detail, R.id.iv_menu);
        click(detail, R.id.btn_report);
        waitFor(() -> "举报成功".equals(toast()));
        click(detail, R.id.iv_menu);
        click(detail, R.id.btn_report);
        waitFor(() -> "请不要重复举报".equals(toast()));
    }

    /** The post steps' checks; an event placed at my location is in the tab and in my organised events; its new dates are stored. */
    @Test
    public void createEventAtMyLocationThenEditItsDates() throws Exception {
        placeDevice();
        String address = "测试路" + tag + "号", title = "新活动" + tag, me = signIn(newPhone());
        FragmentActivity home = start(YYHomeMainActivity.class);
        String token = YYUtils.getLoginUserToken(home);
        tab(home, R.id.tv_activity, ActivityFragment.class).findViewById(R.id.iv_post).performClick();
        Activity post = next(home);
        // The checks come in order: place, then time, then number of people.
        click(post, R.id.tv_next_step);
        assertEquals("请选择活动地点", toast());
        click(post, R.id.rl_select_place);
        Activity place = next(post);
        waitFor(() -> address.equals(((TextView) place.findViewById(R.id.tv_location)).getText().toString()));
        click(place, R.id.rl_location);
        // The place screen's result is handed back to the post screen by hand.
        shadowOf(post).receiveResult(place.getIntent(), shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals(address, ((TextView) post.findViewById(R.id.tv_place)).getText().toString());
        click(post, R.id.tv_next_step);
        assertEquals("请选择活动时间", toast());
        // From May 1 to May 3 of YEAR.
        pickDate(post, R.id.rl_select_start_time, 5, 1);
        pickDate(post, R.id.rl_select_end_time, 5, 3);
        click(post, R.id.tv_next_step);
        assertEquals("请输入活动人数", toast());
        type(post, R.id.et_number, "8");
        click(post, R.id.tv_next_step);
        waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
        Activity two = next(post);
        // The id arrives as an int extra; 0 would mean it was absent.
        String id = String.valueOf(two.getIntent().getIntExtra("activityId", 0));
        assertEquals(HOST + "/hb/activity/addActivityFirstPage?activityId=" + id, url(two));
        assertTrue(submitPage(url(two), token, "title", title, "description", "一起来").contains("活动已保存"));

        // A fresh home screen makes the tab load with the new event in it.
        FragmentActivity home2 = start(YYHomeMainActivity.class);
        tab(home2, R.id.tv_activity, ActivityFragment.class);
        ListView l = list(home2, R.id.activity_list);
        waitFor(() -> l.getAdapter().getCount() > 1);
        assertEquals(title, text(row(l, 1), R.id.tv_activity_title));
        assertEquals(address, text(row(l, 1), R.id.tv_place));

        Activity mine = myEvents(home2);
        click(mine, R.id.rl_issue);
        ListView my = list(mine, R.id.pullToRefreshListView);
        waitFor(() -> my.getAdapter().getCount() == 2);
        assertEquals(title, text(row(my, 1), R.id.tv_title));
        shadowOf(my).performItemClick(1);
        Activity edit = next(mine);
        click(edit, R.id.tv_number);
        // Capacity can't be edited after creation.
        assertEquals("活动人数不可修改", toast());
        click(edit, R.id.rl_select_place);
        Activity place2 = next(edit);
        ListView past = (ListView) place2.findViewById(R.id.lv_history_activity_place);
        // Both my past event places and the search history list the chosen address.
        waitFor(() -> past.getAdapter().getCount() == 1);
        assertEquals(address, text(row(past, 0), R.id.tv_name));
        assertEquals(address, text(row((ListView) place2.findViewById(R.id.lv_search_history), 0), R.id.tv_name));
        // Only the end date changes, moving to May 5.
        pickDate(edit, R.id.rl_select_end_time, 5, 5);
        click(edit, R.id.tv_next_step);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(HOST + "/hb/activity/updateActivityFirstPage?activityId=" + id, url(next(edit)));
        String mineJson = api("POST", HOST + "/hb/activity/selectMyCenterActivity", token, "{\"userId\":\"" + me + "\",\"type\":0}");
        long end = new JsonParser().parse(mineJson).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("endTime").getAsLong();
        assertEquals(YEAR + "-05-05", new SimpleDateFormat("yyyy-MM-dd").format(end));
    }

    /** An event I signed up for is under joined and opens its details. */
    @Test
    public void joinedEventShowsUnderJoined() throws Exception {
        String[] org = organiser();
        String title = "参加的" + tag, id = event(org, title, lat, lng, 3);
        String me = signIn(newPhone());
        FragmentActivity home = start(YYHomeMainActivity.class);
        api("POST", HOST + "/hb/activity/signActivity", YYUtils.getLoginUserToken(home), "{\"activityId\":\"" + id + "\",\"userId\":\"" + me + "\"}");
        Activity mine = myEvents(home);
        ListView my = list(mine, R.id.pullToRefreshListView);
        // Without tapping rl_issue, the list shows joined events: one besides position 0.
        waitFor(() -> my.getAdapter().getCount() == 2);
        assertEquals(title, text(row(my, 1), R.id.tv_title));
        assertEquals("1", text(row(my, 1), R.id.tv_join_num));
        shadowOf(my).performItemClick(1);
        Activity detail = next(mine);
        // After my sign-up, one of the event's 3 places is taken.
        waitFor(() -> "1/3".equals(((TextView) detail.findViewById(R.id.tv_count_of_all)).getText().toString()));
        assertEquals("查看成员", ((TextView) detail.findViewById(R.id.tv_apply)).getText().toString());
    }
}
