/*
 * Exercises circles and articles: joining circles, the tabs of a circle's page, liking, reporting
 * and commenting on an article, and writing, editing and deleting one's own articles. The write
 * and edit screens are WebViews, so submitPage() fetches the same URL with the user's bearer token
 * and posts the page's form, and the test then checks the app's native lists for the result.
 * member() prepares a fresh signed-in user who has joined one circle, optionally with an article
 * already posted, while openCircle() and tab() walk from the home screen into that circle's lists.
 * The row() helpers build single list or RecyclerView rows by hand so their views can be read.
 */
package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.galrobex.huobao.huobaoapplication.activity.ArticleCommentActivity;
import com.galrobex.huobao.huobaoapplication.activity.ArticleDetailActivity;
import com.galrobex.huobao.huobaoapplication.activity.HisHomePageREActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.adapter.FragmentsPagerAdapter;
import com.galrobex.huobao.huobaoapplication.model.MyCircleModel;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Circles and articles. */
public class CirclesTest extends AppTest {
    /**
     * Base of every page and API URL; the form action paths read from pages are appended to it.
     */
    static final String HOST = "https://app-server.example";

    /**
     * What a WebView screen's page does once the user fills it in: loads the page as the WebView
     * does (bearer token), then posts its form (action and hidden "t") with the given fields.
     */
    static String submitPage(String url, String token, String... fields) throws Exception {
        // One client serves both the page load and the form post.
        OkHttpClient c = new OkHttpClient();
        String page;
        try (Response r = c.newCall(new Request.Builder().url(url).header("Authorization", "Bearer " + token).build()).execute()) {
            page = r.body().string();
        }
        // Takes the first action attribute and the first hidden t value after it; "." does not
        // match line breaks by default, so both must sit on the same line of the page.
        Matcher m = Pattern.compile("action=\"([^\"]*)\".*name=\"t\" value=\"([^\"]*)\"").matcher(page);
        assertTrue("no form in " + page, m.find());
        // t goes first, then fields, read as name, value pairs, so fields needs an even count.
        FormBody.Builder b = new FormBody.Builder().add("t", m.group(2));
        for (int i = 0; i < fields.length; i += 2) b.add(fields[i], fields[i + 1]);
        // The action comes HTML-escaped, so "/a?x=1&amp;y=2" is posted as HOST + "/a?x=1&y=2".
        Request post = new Request.Builder().url(HOST + m.group(1).replace("&amp;", "&")).post(b.build()).build();
        try (Response r = c.newCall(post).execute()) {
            return r.body().string();
        }
    }

    static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView l, int pos) {
        return l.getAdapter().getView(pos, null, l);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static View row(RecyclerView rv, int pos) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    /** Home → 圈子 → my first circle's page. */
    static FragmentActivity openCircle(Activity home) throws Exception {
        click(home, R.id.tv_circle);
        Activity mine = next(home);
        ListView circles = (ListView) mine.findViewById(R.id.lv_circle);
        // The circle list loads from the server, so the click waits until the list has at least
        // one row.
        waitFor(() -> circles.getAdapter().getCount() > 0);
        shadowOf(circles).performItemClick(0);
        return (FragmentActivity) next(mine);
    }

    /** The list of the circle page's tab i (0 latest, 1 hot, 2 members) once it shows a row (besides the footer). */
    static RecyclerView tab(FragmentActivity page, int i) throws Exception {
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(i);
        // The current item is set first so the pager creates this tab's fragment; its view arrives
        // later, hence the wait that follows.
        Fragment f = ((FragmentsPagerAdapter) ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter()).getItem(i);
        waitFor(() -> f.getView() != null);
        RecyclerView rv = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        return rv;
    }

    /** A new user joins a circle through the API as his app would; returns {userId, token, home}. */
    static Object[] member(String circleId, String title) throws Exception {
        String me = signIn(newPhone());
        Activity home = start(YYHomeMainActivity.class);
        String token = YYUtils.getLoginUserToken(home);
        // The body is a JSON array of circle ids, for example "[3]".
        api("POST", HOST + "/api/circle/" + me + "/join", token, "[" + circleId + "]");
        // When a title is given, the article is posted through the write page, so the circle's
        // latest tab has a row to open.
        if (title != null) submitPage(HOST + "/article/save_article.html?user_id=" + me + "&t=" + token + "&circle_id=" + circleId,
                token, "title", title, "content", "正文");
        // The array holds, in order, the user id, the token and the home screen.
        return new Object[]{me, token, home};
    }

    /** None chosen is refused; two chosen circles show in my circles; a circle page lists its articles and members. */
    @Test
    public void joinedCirclesListedAndCirclePageShowsArticlesAndMembers() throws Exception {
        String phone = newPhone(), me = signIn(phone);
        Activity home = start(YYHomeMainActivity.class);
        click(home, R.id.tv_circle);
        Activity mine = next(home);
        click(mine, R.id.tv_join_circle);
        Activity choose = next(mine);
        ListView all = list(choose, R.id.pullToRefreshListView);
        // More than two rows plus the end-of-data toast mean the whole circle list has loaded.
        waitFor(() -> all.getAdapter().getCount() > 2 && "没有更多数据了！".equals(toast()));
        click(choose, R.id.tv_save_circle);
        assertEquals("请选择您关注的圈子", toast());
        // Positions 1 and 2 are read as the first two circles; position 0 is not used as a circle
        // row.
        String first = text(row(all, 1), R.id.tv_title), second = text(row(all, 2), R.id.tv_title);
        ((CheckBox) row(all, 1).findViewById(R.id.cb_choose_circle)).setChecked(true);
        ((CheckBox) row(all, 2).findViewById(R.id.cb_choose_circle)).setChecked(true);
        click(choose, R.id.tv_save_circle);
        waitFor(() -> "保存成功".equals(toast()));

        // Saving returns to a home screen, from which my circles is opened again.
        Activity home2 = next(choose);
        click(home2, R.id.tv_circle);
        Activity mine2 = next(home2);
        ListView circles = (ListView) mine2.findViewById(R.id.lv_circle);
        // The user is new, so exactly the two chosen circles are expected, in the order they were
        // chosen.
        waitFor(() -> circles.getAdapter().getCount() == 2);
        assertEquals(first, text(row(circles, 0), R.id.tv_circle_name));
        assertEquals(second, text(row(circles, 1), R.id.tv_circle_name));

        String title = "圈子文章" + System.nanoTime(), token = YYUtils.getLoginUserToken(home);
        // The circle id comes from the adapter's item, so the article goes into the circle shown
        // first.
        int circleId = ((MyCircleModel.CirclesBean) circles.getAdapter().getItem(0)).getCircle().getId();
        submitPage(HOST + "/article/save_article.html?user_id=" + me + "&t=" + token + "&circle_id=" + circleId, token, "title", title, "content", "正文");
        shadowOf(circles).performItemClick(0);
        FragmentActivity page = (FragmentActivity) next(mine2);
        assertEquals(first, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView latest = tab(page, 0);
        assertEquals(title, text(row(latest, 0), R.id.tv_title));
        assertEquals("阅读 0 · 喜欢 0", text(row(latest, 0), R.id.tv_like_count));

        RecyclerView members = tab(page, 2);
        // The last item is the footer, so count − 2 is the last member row, which should be this
        // newest member.
        View meRow = row(members, members.getAdapter().getItemCount() - 2);
        // The default name is 用户 followed by the phone from index 7 on, which for an 11-digit
        // number is its last four digits.
        assertEquals("用户" + phone.substring(7), text(meRow, R.id.tv_name));
        meRow.findViewById(R.id.iv_head).performClick();
        Activity his = next(page);
        assertTrue(his instanceof HisHomePageREActivity);
        assertEquals(me, his.getIntent().getStringExtra("userId"));
    }

    /** Like and unlike change the count; a second report is refused; the input comes back after the screen turns; an empty comment is refused, a written one is listed. */
    @Test
    public void likeReportAndCommentAnArticle() throws Exception {
        String title = "喜欢的文章" + System.nanoTime();
        // Joins circle 3 with an article already posted, so the latest tab's first row is that
        // article.
        Object[] m = member("3", title);
        FragmentActivity page = openCircle((Activity) m[2]);
        row(tab(page, 0), 0).performClick();
        Activity article = next(page);
        assertTrue(article instanceof ArticleDetailActivity);
        assertEquals(title, article.getIntent().getStringExtra("article_title"));
        TextView likes = (TextView) article.findViewById(R.id.tv_likeCount);
        waitFor(() -> "0".equals(likes.getText().toString()));
        // Each tap on like toggles it, so the count goes 0 → 1 → 0.
        click(article, R.id.iv_like);
        waitFor(() -> "1".equals(likes.getText().toString()));
        click(article, R.id.iv_like);
        waitFor(() -> "0".equals(likes.getText().toString()));
        click(article, R.id.iv_report);
        waitFor(() -> "举报成功".equals(toast()));
        // A second report on the same article is refused.
        click(article, R.id.iv_report);
        waitFor(() -> "请不要重复举报".equals(toast()));

        click(article, R.id.tv_writeComment);
        ArticleCommentActivity comments = (ArticleCommentActivity) next(article);
        settle(100);
        comments = (ArticleCommentActivity) recreate(comments); // turned while writing: the screen comes back with its input
        settle(100);
        // The comment input is a DialogFragment tagged "dialog"; finding it in the recreated
        // screen's fragment manager shows it survived the recreation.
        Dialog d = ((DialogFragment) comments.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        d.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入内容", toast());
        ((EditText) d.findViewById(R.id.et_content)).setText("写得好");
        d.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "发表成功".equals(toast()));
        ListView l = list(comments, R.id.plv_comments);
        // Two items are awaited: the new comment is read at position 1.
        waitFor(() -> l.getAdapter().getCount() == 2);
        assertEquals("写得好", text(row(l, 1), R.id.tv_comment));
    }

    /** The write page is loaded for this user and circle; what it saves is in my articles, editable, and deleted after confirming. */
    @Test
    public void writeArticleThenEditAndDeleteInMyArticles() throws Exception {
        // Circle 2 is joined with no article, so my articles holds only the one written below.
        Object[] m = member("2", null);
        String me = (String) m[0], token = (String) m[1], title = "我写的" + System.nanoTime();
        Activity home = (Activity) m[2];
        FragmentActivity page = openCircle(home);
        click(page, R.id.iv_publish);
        Activity write = next(page);
        String url = shadowOf((WebView) write.findViewById(R.id.webView)).getLastLoadedUrl();
        // The write page URL carries the user id, token and circle id, with circle_id=2 from the
        // circle opened.
        assertEquals(HOST + "/article/save_article.html?user_id=" + me + "&t=" + token + "&circle_id=2", url);
        assertTrue(submitPage(url, token, "title", title, "content", "第一段").contains("发布成功"));

        click(home, R.id.tv_circle);
        Activity mine = next(home);
        click(mine, R.id.tv_my_article);
        Activity my = next(mine);
        ListView l = list(my, R.id.lv_article);
        // Two items are awaited, and the written article is read at position 1.
        waitFor(() -> l.getAdapter().getCount() == 2);
        assertEquals(title, text(row(l, 1), R.id.tv_title));

        shadowOf(l).performItemClick(1);
        Activity edit = next(my);
        url = shadowOf((WebView) edit.findViewById(R.id.webView)).getLastLoadedUrl();
        // Opening an article from my articles loads the update page for that article id, not the
        // write page.
        assertTrue(url, url.startsWith(HOST + "/article/update_article.html?article_id="));
        assertTrue(submitPage(url, token, "title", title + "改", "content", "第二段").contains("保存成功"));
        assertTrue(api("GET", HOST + "/api/article/" + me + "/articles", token, null).contains(title + "改"));

        // The long-click listener is called directly; the first dialog's negative button is
        // expected to keep the article, and only the second, confirmed, deletes it.
        l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is asynchronous, so the test waits for both the toast and the shorter list
        // before checking the server.
        waitFor(() -> ShadowToast.showedToast("删除成功") && l.getAdapter().getCount() == 1);
        assertTrue(!api("GET", HOST + "/api/article/" + me + "/articles", token, null).contains(title));
    }
}
