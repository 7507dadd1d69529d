/*
 * Drives the app's posting screens end to end against the server whose store the tests read
 * directly. A service posted by a certified user and a demand posted by a new user are each found
 * again in lists and then edited. The form checks are hit in the order the screens apply them.
 * Each test signs a fresh phone in, starts the home screen and walks from screen to screen with
 * next and awaitNext, handing picker results back to the form with back. Lists are polled with
 * awaitRow until the server's reply has been bound, and server state is read under the Store class
 * lock.
 */
package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.galrobex.huobao.huobaoapplication.activity.EditMyDemandActivity;
import com.galrobex.huobao.huobaoapplication.activity.EditMyServiceActivity;
import com.galrobex.huobao.huobaoapplication.activity.PostDemandFinishActivity;
import com.galrobex.huobao.huobaoapplication.activity.PostDemandStep1Activity;
import com.galrobex.huobao.huobaoapplication.activity.PostServiceFinishActivity;
import com.galrobex.huobao.huobaoapplication.activity.PostServiceStep2Activity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.url.Url;
import com.galrobex.huobao.huobaoapplication.utils.DateHelper;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

/** Post a service and a demand, find them in my lists, the search and the demands tab, and edit them. */
public class PublishTest extends AppTest {
    /**
     * Decoded once and shared: certify sends it as each ID photo, and the tests write it to files
     * for the image pickers.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /** A certified user posts a service with one image (not before its category is picked); it shows in the search and My services, ending after today; a price edit shows there. */
    @Test
    public void certifiedUserPostsServiceFindsAndEditsIt() throws Exception {
        String userId = signIn(newPhone());
        certify(userId);
        String name = "服务" + System.nanoTime();
        FragmentActivity home = start(YYHomeMainActivity.class);
        // Arrays.copyOf pads the image bytes with zeros up to 1 << 21 = 2,097,152 bytes, so the
        // file passes the size the comment names while still starting with the image.
        Files.write(new File(home.getFilesDir(), "a.png").toPath(), Arrays.copyOf(PNG, 1 << 21)); // over 1 MB: sent scaled down
        click(home, R.id.iv_post);
        Activity form = awaitNext(home, PostServiceStep2Activity.class);
        // The form starts its category screen first, so the first queued activity is taken here
        // and kept for pickType; the city and image screens opened below queue after it.
        Activity types = next(form);
        click(form, R.id.rl_city);
        pickCity(form, "杭州");
        ((AdapterView<?>) form.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        Activity picker = next(form);
        // The picker's layout is reached by position inside the content view: child 0 is its list,
        // and an optional second child is the confirm button.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
        if (root.getChildCount() > 1) root.getChildAt(1).performClick(); // multi mode: 完成
        // back asserts the picker has finished, so the pick must already have closed it when its
        // result is fed to the form.
        back(form, picker);

        // The refusals below follow the form's check order: title length, price floor, price
        // ceiling, then category, each reached only once the earlier one passes.
        click(form, R.id.btn_submit);
        assertEquals("标题不能小于三个字符", toast());
        type(form, R.id.et_name, name);
        type(form, R.id.et_description, "十五个字以上的服务说明文字，包含细节");
        click(form, R.id.btn_submit);
        assertEquals("价格不能小于0.01元", toast());
        type(form, R.id.et_price, "60000");
        click(form, R.id.btn_submit);
        assertEquals("价格不能大于50000.00元", toast());
        ((Spinner) form.findViewById(R.id.spinner_util)).setSelection(2);
        // Typing three decimals leaves two in the field: 88.555 reads back as 88.55, cut rather
        // than rounded to 88.56.
        type(form, R.id.et_price, "88.555");
        assertEquals("88.55", text(form, R.id.et_price));
        click(form, R.id.btn_submit);
        assertEquals("请选择分类后提交", toast());
        pickType(form, types);
        assertEquals("网站开发", text(form, R.id.tv_classify));
        // Back after the category is set starts another screen whose intent carries the picked
        // tradeID; getNextStartedActivity removes that intent from the queue, so later next calls
        // skip it.
        form.onBackPressed();
        assertEquals("101", shadowOf(form).getNextStartedActivity().getStringExtra("tradeID"));
        click(form, R.id.rl_city); // picking the category put back the located city
        pickCity(form, "杭州");
        click(form, R.id.btn_submit);
        // The finish screen appears only after the server replies, so awaitNext polls for it
        // instead of taking whatever is queued.
        Activity done = awaitNext(form, PostServiceFinishActivity.class);
        assertEquals("发布成功", toast());
        click(done, R.id.btn_backHome);
        // Going home builds a new home activity, and the reference is replaced so the tab clicks
        // below act on the screen now shown.
        home = (FragmentActivity) next(done);

        click(home, R.id.show_service_list);
        Activity search = next(home);
        type(search, R.id.et_Search, name);
        ((EditText) search.findViewById(R.id.et_Search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Position 1 is the first result row, after the pull-to-refresh header at 0.
        awaitRow(search, R.id.pullToRefreshListView, 1, name);

        View mine = tab(home, R.id.tv_mine);
        mine.findViewById(R.id.rl_my_service).performClick();
        Activity mySvc = next(home);
        // The unit picked at index 2 and the cut price meet here as 88.55元/天.
        assertTrue(awaitRow(mySvc, R.id.lv_mService, 1, name).contains("88.55元/天"));
        ((PullToRefreshListView) mySvc.findViewById(R.id.lv_mService)).getRefreshableView().performItemClick(null, 1, 0);
        Activity edit = awaitNext(mySvc, EditMyServiceActivity.class);
        assertEquals("杭州", text(edit, R.id.tv_city));
        // compareTo is a string comparison: the shown end date must sort after the string
        // DateHelper gives for this moment.
        assertTrue(text(edit, R.id.tv_endTime).compareTo(DateHelper.getFinishDateFromLong(System.currentTimeMillis())) > 0);
        AdapterView<?> grid = (AdapterView<?>) edit.findViewById(R.id.gridView);
        // Waits for two grid cells, so the service's stored image has loaded before the price is
        // changed.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The edit screen refuses an empty price with its own message, apart from the posting
        // form's floor check.
        type(edit, R.id.et_price, "");
        click(edit, R.id.btn_submit);
        assertEquals("价格不能为空", toast());
        type(edit, R.id.et_price, "66");
        click(edit, R.id.btn_submit);
        // A successful save closes the edit screen, so isFinishing turning true marks that the
        // server reply arrived.
        waitFor(edit::isFinishing);
        assertEquals("修改成功", toast());
        mine.findViewById(R.id.rl_my_service).performClick();
        // Reopened rather than refreshed; the saved 66 reads back as 66.0, while the posted 88.55
        // read back as typed.
        assertTrue(awaitRow(next(home), R.id.lv_mService, 1, name).contains("66.0元/天"));
    }

    /** A demand posted shows in My demands and the demands tab, ending after today; a price edit and taking it off (已失效) show in My demands, a picture added reaches the server. */
    @Test
    public void postedDemandShowsInMyDemandsAndDemandsTab() throws Exception {
        signIn(newPhone());
        String name = "需求" + System.nanoTime();
        FragmentActivity home = start(YYHomeMainActivity.class);
        // The post button belongs to the demands tab's fragment view, so it is found under the
        // view tab returns, not on the activity.
        tab(home, R.id.tv_demand).findViewById(R.id.iv_post).performClick();
        Activity step1 = next(home);
        type(step1, R.id.et_name, name);
        type(step1, R.id.et_description, "帮我做一件事");
        type(step1, R.id.et_price, "120");
        ((Spinner) step1.findViewById(R.id.spinner_util)).setSelection(1);
        click(step1, R.id.rl_city);
        pickCity(step1, "成都");
        assertEquals("成都", text(step1, R.id.tv_city));
        click(step1, R.id.btn_nextStep);
        Activity step2 = next(step1);
        // In the demand flow the category list is on step 2 itself, so pickType gets the same
        // activity twice and skips back.
        pickType(step2, step2);
        click(step2, R.id.btn_submit);
        Activity done = awaitNext(step2, PostDemandFinishActivity.class);
        assertEquals("发布成功", toast());
        click(done, R.id.btn_backHome);
        home = (FragmentActivity) next(done);

        View demands = tab(home, R.id.tv_demand);
        // In the demands tab the new demand is expected at position 2, not 1 as in the user's own
        // lists.
        awaitRow(demands, R.id.pullToRefreshListView, 2, name);
        View mine = tab(home, R.id.tv_mine);
        mine.findViewById(R.id.rl_my_needs).performClick();
        Activity myDem = next(home);
        assertTrue(awaitRow(myDem, R.id.lv_mDemand, 1, name).contains("120.0元/小时"));
        ((PullToRefreshListView) myDem.findViewById(R.id.lv_mDemand)).getRefreshableView().performItemClick(null, 1, 0);
        Activity edit = awaitNext(myDem, EditMyDemandActivity.class);
        assertEquals("成都", text(edit, R.id.tv_city));
        assertTrue(text(edit, R.id.tv_endTime).compareTo(DateHelper.getFinishDateFromLong(System.currentTimeMillis())) > 0);
        File photo = new File(edit.getFilesDir(), "b.png");
        Files.write(photo.toPath(), PNG);
        // Content queries now return this cursor: its first row exists and every column reads as
        // the photo's path, so resolving the picked gallery URI yields b.png.
        shadowOf(edit.getContentResolver()).setCursor(new BaseCursor() { // the gallery's row for the picked picture
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return photo.getPath(); }
            @Override public void close() { }
        });
        ((AdapterView<?>) edit.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // The gallery intent queued by the tap is answered at once with RESULT_OK and a content
        // URI, which the cursor above resolves.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        type(edit, R.id.et_price, "150");
        // Tapping the sold icon takes the demand off, which My demands later shows as 已失效 after
        // the new price.
        click(edit, R.id.iv_sold);
        click(edit, R.id.btn_submit);
        waitFor(edit::isFinishing);
        assertEquals("修改成功", toast());
        mine.findViewById(R.id.rl_my_needs).performClick();
        // The regex fixes the order within the row's texts: the price comes first, then the
        // status.
        assertTrue(awaitRow(next(home), R.id.lv_mDemand, 1, name).matches(".*150.0元/小时.*已失效.*"));
        synchronized (server.Store.class) {
            // The stored demand must have gained imgUrl, so the added picture reached the server
            // and not only the screen.
            assertTrue(server.Store.demands.values().stream().anyMatch(d -> name.equals(d.get("name").getAsString()) && d.has("imgUrl")));
        }
    }

    /** The forms' own checks: empty name or price, and a demand without a category, are refused with the code's toast. */
    @Test
    public void emptyNameOrPriceIsRefused() throws Exception {
        // Step 1 checks the name, then the price, each only once the earlier one passes; the
        // category is checked on step 2.
        Activity step1 = start(PostDemandStep1Activity.class);
        click(step1, R.id.btn_nextStep);
        assertEquals("信息名称不能为空", toast());
        type(step1, R.id.et_name, "修电脑");
        click(step1, R.id.btn_nextStep);
        assertEquals("价格不能为空", toast());
        type(step1, R.id.et_price, "10");
        click(step1, R.id.btn_nextStep);
        Activity step2 = next(step1);
        click(step2, R.id.btn_submit);
        assertEquals("请选择分类后提交", toast());

        Activity form = start(PostServiceStep2Activity.class);
        type(form, R.id.et_name, "ab");
        click(form, R.id.btn_submit);
        assertEquals("标题不能小于三个字符", toast());
        type(form, R.id.et_name, "abc");
        click(form, R.id.btn_submit);
        // With a valid title but no city, the location check fires; in the first test a city was
        // set, so the price check came first there.
        assertEquals("服务位置不能为空", toast());
    }

    /** The app's certification request (ID photos) and the reviewer's pass. */
    private static void certify(String userId) throws Exception {
        // Three form parts, each carrying the same PNG bytes under its own part and file name.
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String part : new String[]{"front_view", "back_view", "hand_view"})
            b.addFormDataPart(part, part + ".png", RequestBody.create(MediaType.parse("image/png"), PNG));
        // Url.AUTHENTICATION is filled with the user id, an already percent-encoded name and the
        // type personal; the bearer token is the one the app stored at sign-in.
        Request r = new Request.Builder().url(String.format(Url.AUTHENTICATION, userId, "%E5%BC%A0%E4%B8%89", "personal"))
                .header("Authorization", "Bearer " + YYUtils.getLoginUserToken(RuntimeEnvironment.getApplication())).post(b.build()).build();
        // The response is only closed to release its connection; the review call below is what
        // passes the certification.
        new OkHttpClient().newCall(r).execute().close();
        api("POST", "https://service.example/review/certification/" + userId + "?result=pass", null, "{}");
    }

    /** Waits until `from` has started an activity of class cls, then builds it. */
    private static Activity awaitNext(Activity from, Class<?> cls) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so next can still build it once it
        // matches; while an intent of another class is at the head, the wait goes on.
        waitFor(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && cls.getName().equals(i.getComponent().getClassName());
        });
        return next(from);
    }

    /** Hands the result that child set back to parent, as the system does when child finishes. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The child's own start intent is passed as the request that the copied result code and
        // intent answer.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Taps the first subcategory on the category screen `types` (started by `form`, or `form` itself). */
    private static void pickType(Activity form, Activity types) throws Exception {
        ListView list = (ListView) types.findViewById(R.id.myListView);
        // More than one row means the server's categories have arrived; row 1 holds the group
        // whose first tag the first test expects to be 网站开发 with tradeID 101.
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Row 1 and its first tag are built straight from the adapters, so the tap does not depend
        // on what is laid out on screen.
        AdapterView<?> grid = (AdapterView<?>) list.getAdapter().getView(1, null, list).findViewById(R.id.gv_Tag);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_type).performClick();
        if (types != form) back(form, types);
    }

    /** On the city screen that `form` just started, searches city and taps it. */
    private static void pickCity(Activity form, String city) throws Exception {
        Activity cities = next(form);
        ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
        // More than two entries means the city list has loaded; until then the adapter may be
        // null.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        type(cities, R.id.et_Search, city);
        // The search must leave exactly two entries, and the city is tapped at position 1.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        back(form, cities);
    }

    /** Clicks a bottom tab and returns the view of the fragment it shows. */
    private static View tab(FragmentActivity home, int tabId) throws Exception {
        click(home, tabId);
        // settle gives the fragment switch started by the click time to apply before visibility is
        // read.
        settle(100);
        // The first visible fragment wins; if none is visible, the test fails here.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f.getView();
        throw new AssertionError("no tab shown");
    }

    private static String awaitRow(Activity a, int listId, int pos, String want) throws Exception {
        return awaitRow(a.getWindow().getDecorView(), listId, pos, want);
    }

    /** Waits until row pos of the pull-to-refresh list listId (inside in) shows want; returns the row's texts. */
    private static String awaitRow(View in, int listId, int pos, String want) throws Exception {
        ListView list = ((PullToRefreshListView) in.findViewById(listId)).getRefreshableView();
        // Each poll rebuilds row pos from the adapter, so it sees new data as soon as the adapter
        // holds it.
        waitFor(() -> list.getAdapter().getCount() > pos && texts(list.getAdapter().getView(pos, null, list)).contains(want));
        return texts(list.getAdapter().getView(pos, null, list));
    }

    /**
     * Joins every TextView below v depth first, each followed by a space: a row with texts a and b
     * gives "a b ". EditText counts as a TextView, and other leaves add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
