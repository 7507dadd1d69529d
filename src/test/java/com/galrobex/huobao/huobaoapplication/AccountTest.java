/*
 * Drives account screens end to end under Robolectric. Each test signs in a fresh phone number,
 * opens the home screen's Me tab, and walks between screens by clicking views and starting
 * whichever activity was launched. Results are checked on three sides: toasts, the Me tab after a
 * pause/resume, and server.Store, which is read while holding the Store class lock. meTab sets the
 * home controller, user id and nickname fields, so it must run before anything that uses them.
 */
package com.galrobex.huobao.huobaoapplication;

import static com.galrobex.huobao.huobaoapplication.SignInTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import com.galrobex.huobao.huobaoapplication.activity.AboutYueYueActivity;
import com.galrobex.huobao.huobaoapplication.activity.AuthenticationIdentityActivity;
import com.galrobex.huobao.huobaoapplication.activity.FeedbackActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyAccountActivity;
import com.galrobex.huobao.huobaoapplication.activity.OrganizingDataActivity;
import com.galrobex.huobao.huobaoapplication.activity.SelectTagsActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.model.TradeInfoModel;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My account, profile, settings, feedback and interest tags, reached from the Me tab. */
public class AccountTest extends AppTest {
    /**
     * Filled by meTab; token() reads preferences through home, so it works only after meTab.
     */
    private ActivityController<YYHomeMainActivity> home;
    private String userId, nick;

    /** Signs a new user in, opens home and its Me tab (showing the user's name). */
    private Activity meTab() throws Exception {
        String phone = newPhone();
        userId = signIn(phone);
        // The expected default nickname is 用户 plus the last four digits of the 11-digit phone, so
        // 13900001234 gives 用户1234.
        nick = "用户" + phone.substring(7);
        home = Robolectric.buildActivity(YYHomeMainActivity.class).setup();
        click(home.get(), R.id.tv_mine);
        // The name arrives asynchronously, so the test waits for it instead of reading it at once.
        waitFor(() -> text(home.get(), R.id.tv_login).equals(nick));
        return home.get();
    }

    private Activity open(Activity from, int row) throws Exception {
        // next fails the test if the click launched no activity.
        click(from, row);
        return next(from);
    }

    private String token() {
        // Returns an empty string when no token is stored.
        return home.get().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString("token", "");
    }

    @Test
    public void signOutClearsUser() throws Exception {
        Activity account = open(meTab(), R.id.tv_login);
        assertTrue(account instanceof MyAccountActivity);
        assertTrue(open(account, R.id.rl_identity_authentication) instanceof AuthenticationIdentityActivity);
        // The token is read before sign-out, which empties the loginUser preferences holding it.
        String token = token();
        click(account, R.id.btn_exit_current_account);
        waitFor(account::isFinishing);
        assertTrue(account.getSharedPreferences("loginUser", Context.MODE_PRIVATE).getAll().isEmpty());
        // Sign-out must also mark the IM state "not" and drop the token on the server.
        assertEquals("not", account.getSharedPreferences("loginIM", Context.MODE_PRIVATE).getString("state", ""));
        synchronized (server.Store.class) {
            assertFalse(server.Store.tokens.containsKey(token));
        }
        // Pause/resume makes home show its Me tab again, which must now offer sign-in.
        home.pause().resume();
        assertEquals("登录/注册", text(home.get(), R.id.tv_login));
    }

    @Test
    public void profileEditShowsOnMeTab() throws Exception {
        Activity edit = open(open(meTab(), R.id.tv_login), R.id.rl_organizing_data);
        assertTrue(edit instanceof OrganizingDataActivity);
        waitFor(() -> text(edit, R.id.et_nickName).equals(nick));
        // Appending the user id keeps the nickname unique, since server memory persists across
        // tests.
        type(edit, R.id.et_nickName, "小红" + userId);
        click(edit, R.id.rb_woman);
        click(edit, R.id.btn_save);
        waitFor(edit::isFinishing);
        assertEquals("保存成功", toast());
        home.pause().resume();
        waitFor(() -> text(home.get(), R.id.tv_login).equals("小红" + userId));
        // Picking a gender makes the sex icon appear on the Me tab.
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.iv_sex).getVisibility());
    }

    @Test
    public void feedbackIsStoredOnServer() throws Exception {
        Activity settings = open(meTab(), R.id.rl_help);
        assertTrue(open(settings, R.id.rl_about_yueyue) instanceof AboutYueYueActivity);
        Activity feedback = open(settings, R.id.rl_feedback);
        assertTrue(feedback instanceof FeedbackActivity);
        // The user id makes the text unique, so exactly one stored feedback should match.
        type(feedback, R.id.et_content, "希望多些家政服务 " + userId);
        click(feedback, R.id.btn_submit);
        waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
        synchronized (server.Store.class) {
            assertEquals(1, server.Store.where(server.Store.feedbacks, "content", "希望多些家政服务 " + userId).size());
        }
    }

    @Test
    public void interestTagsAreSaved() throws Exception {
        Activity me = meTab();
        // certified by the platform: identity photos sent, reviewer passes them
        RequestBody img = RequestBody.create(MediaType.parse("image/png"), new byte[]{1});
        // A direct multipart request with two one-byte PNG parts and the user's bearer token acts
        // as the photo upload; the response is closed unchecked.
        new OkHttpClient().newCall(new Request.Builder().header("Authorization", "Bearer " + token())
                .url("https://app.example/api/user/certification/" + userId + "/add?real_name=张三&type=personal")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("front_view", "f.png", img)
                        .addFormDataPart("back_view", "b.png", img).build()).build()).execute().close();
        // The review call sends no token (null) and an empty JSON body.
        api("POST", "https://app.example/review/certification/" + userId + "?result=pass", null, "");
        home.pause().resume();
        // After certification, the Me tab offers to add tags.
        waitFor(() -> text(me, R.id.tv_tag).equals("+ 添加标签"));

        Activity tags = open(me, R.id.tv_tag);
        assertTrue(tags instanceof SelectTagsActivity);
        ListView list = (ListView) tags.findViewById(R.id.myListView);
        // More than two rows must load before row 1's tag grid is read.
        waitFor(() -> list.getAdapter().getCount() > 2);
        // Row 1 is built through the adapter rather than found on screen. Its first tag id is
        // noted, then that tag's text view is clicked.
        GridView grid = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.gv_Tag);
        String tagId = String.valueOf(((TradeInfoModel.SubcatalogListBean) grid.getAdapter().getItem(0)).getId());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_type).performClick();
        click(tags, R.id.tv_to_find);
        waitFor(() -> "添加标签成功".equals(toast()));
        synchronized (server.Store.class) {
            // With one tag chosen, the stored interested value equals exactly that tag id.
            assertEquals(tagId, server.Store.users.get(userId).interested);
        }
        home.pause().resume();
        waitFor(() -> text(me, R.id.tv_tag).equals("我的标签"));
    }

    @Test
    public void emptyOrRefusedInputsShowToasts() throws Exception {
        Activity me = meTab();
        Activity edit = open(open(me, R.id.tv_login), R.id.rl_organizing_data);
        waitFor(() -> text(edit, R.id.et_nickName).equals(nick));
        // The toast shows that a nickname of a single space counts as empty.
        type(edit, R.id.et_nickName, " ");
        click(edit, R.id.btn_save);
        assertEquals("昵称不能为空", toast());

        Activity feedback = open(open(me, R.id.rl_help), R.id.rl_feedback);
        // Submitting with nothing typed only shows a local toast.
        click(feedback, R.id.btn_submit);
        assertEquals("请输入反馈内容", toast());
        // signed out elsewhere: the server refuses the old token
        api("POST", "https://app.example/api/user/logout", token(), "");
        type(feedback, R.id.et_content, "还在吗");
        click(feedback, R.id.btn_submit);
        // With the revoked token the submit fails, and the screen stays open for a retry.
        waitFor(() -> "提交失败请重试".equals(toast()));
        assertFalse(feedback.isFinishing());
    }
}
