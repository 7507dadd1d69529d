/*
 * Runs the identity and skill certification flows through the account screens and checks both the
 * screens that follow and the certification held in server.Store. A freshly signed-in user fills a
 * personal or company form, adds pictures through the image picker and sends it. The test then
 * posts pass or reject to the review endpoint and reopens the account screens to see the new
 * state. pick() passes the picker's result back to the form by hand, and after() waits for the
 * screen a form opens once its request has answered.
 */
package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.galrobex.huobao.huobaoapplication.activity.AddSkillActivity;
import com.galrobex.huobao.huobaoapplication.activity.AuthenticationCompanyFailedActivity;
import com.galrobex.huobao.huobaoapplication.activity.AuthenticationPersonalFailedActivity;
import com.galrobex.huobao.huobaoapplication.activity.AuthenticationPersonalWaitActivity;
import com.galrobex.huobao.huobaoapplication.activity.BecomeServerActivity;
import com.galrobex.huobao.huobaoapplication.activity.BecomeServiceFinishActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyAccountActivity;
import com.galrobex.huobao.huobaoapplication.activity.PostServiceStep2Activity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CertificationTest extends AppTest {
    @Before
    public void writePicture() throws Exception {
        // Before every test, writes the decoded Base64 bytes to a.png in the app's files
        // directory.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
    }

    /** Taps the picture view, picks the first image in the picker and hands the result back to the form. */
    private static void pick(Activity form, int id) throws Exception {
        click(form, id);
        Activity picker = next(form);
        // The picker's list is reached by position inside the content view: its first child, then
        // that child's first child.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        // Robolectric does not return a finished activity's result on its own, so the picker's
        // result code and intent are passed to the form; the picker's starting intent identifies
        // which request they answer.
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The screen that `a` starts once its server reply has come. */
    private static Activity after(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /**
     * The certification and userType extras set the state the account screen starts from; for
     * example, "reject" with "company" makes the identity row open the company failed form.
     */
    private static Activity account(String certification, String userType) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class);
        return start(MyAccountActivity.class, i.putExtra("certification", certification).putExtra("userType", userType));
    }

    /**
     * Fills the personal form with a name and all three ID pictures; once the server answers,
     * sending has to lead to the finish screen.
     */
    private static Activity sendPersonal(Activity form, String name) throws Exception {
        type(form, R.id.et_name, name);
        pick(form, R.id.iv_IDCard_front);
        pick(form, R.id.iv_IDCard_back);
        pick(form, R.id.iv_IDCard_hand);
        click(form, R.id.btn_issue);
        Activity finish = after(form);
        assertTrue(finish instanceof BecomeServiceFinishActivity);
        return finish;
    }

    /** Taps send on an incomplete form: the form says what is missing and leaves the button tappable. */
    private static void refused(Activity form, String message) {
        click(form, R.id.btn_issue);
        assertEquals(message, toast());
        // The button has to stay clickable after a refusal, or the later successful send could not
        // tap it again.
        assertTrue(form.findViewById(R.id.btn_issue).isClickable());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the server holds: status, type and name of the user's certification. */
    private static String held(String id) {
        synchronized (server.Store.class) {
            server.Store.User u = server.Store.users.get(id);
            // Joins status, type and name with spaces, as in "wait personal 张小三".
            return u.certification + " " + u.userType + " " + u.realName;
        }
    }

    /** A personal submission shows the wait page; after a rejection the failed page resubmits. */
    @Test
    public void personalIdentityWaitRejectResubmit() throws Exception {
        String uid = signIn(newPhone());
        Activity account = account("not", "personal");
        click(account, R.id.rl_identity_authentication);
        Activity identity = next(account);
        click(identity, R.id.rl_personal);
        click(identity, R.id.btn_nextStep);
        Activity form = next(identity);
        // A first-time form keeps its failure note hidden.
        assertEquals(View.GONE, form.findViewById(R.id.tv_failed).getVisibility());
        Activity finish = sendPersonal(form, "张三");

        click(finish, R.id.btn_query_progress);
        Activity again = next(finish);
        // The account screen fetches the state itself, so the test waits for 已提交 to appear.
        waitFor(() -> "已提交".equals(text(again, R.id.tv_identity_state)));
        click(again, R.id.rl_identity_authentication);
        Activity wait = next(again);
        assertTrue(wait instanceof AuthenticationPersonalWaitActivity);
        waitFor(() -> "张三".equals(text(wait, R.id.tv_name)));

        // The review call takes no token; it only needs the user id and the result.
        api("POST", "https://app.example/review/certification/" + uid + "?result=reject", null, "");
        // Started without extras, so the certification state shown comes from the server and
        // changes to 未通过 once it loads.
        Activity later = start(MyAccountActivity.class);
        waitFor(() -> "未通过".equals(text(later, R.id.tv_identity_state)));
        click(later, R.id.rl_identity_authentication);
        Activity failed = next(later);
        assertTrue(failed instanceof AuthenticationPersonalFailedActivity);
        // The remove button on the hand picture appears once the earlier submission has been
        // loaded back into the form.
        waitFor(() -> failed.findViewById(R.id.iv_remove_hand).getVisibility() == View.VISIBLE);
        assertEquals("张三", text(failed, R.id.et_name));
        type(failed, R.id.et_name, "张小三");
        // Only the name changes; sending goes through because the earlier pictures are already in
        // the form.
        click(failed, R.id.btn_issue);
        assertTrue(after(failed) instanceof MyAccountActivity);
        // The resubmission puts the certification back to wait and stores the new name.
        assertEquals("wait personal 张小三", held(uid));
    }

    /** The home post button leads an uncertified user to become a provider; after a pass it opens posting. */
    @Test
    public void becomeProviderThenHomePostOpensPosting() throws Exception {
        String uid = signIn(newPhone());
        Activity home = start(YYHomeMainActivity.class);
        // For a user who is not certified, the post button leads, after a server reply, to the
        // become-provider screen.
        click(home, R.id.iv_post);
        Activity become = after(home);
        assertTrue(become instanceof BecomeServerActivity);
        click(become, R.id.btn_becomeServer);
        Activity type = next(become);
        click(type, R.id.rl_personal);
        click(type, R.id.btn_nextStep);
        Activity finish = sendPersonal(next(type), "王五");
        click(finish, R.id.btn_query_progress);
        Activity account = next(finish);
        waitFor(() -> "已提交".equals(text(account, R.id.tv_identity_state)));

        api("POST", "https://app.example/review/certification/" + uid + "?result=pass", null, "");
        // The same home screen is reused, so its post button checks the certification again and
        // now opens posting.
        click(home, R.id.iv_post);
        assertTrue(after(home) instanceof PostServiceStep2Activity);
    }

    /** A skill added from the account's professional row shows in the list as pending. */
    @Test
    public void addedSkillShowsPending() throws Exception {
        String uid = signIn(newPhone());
        Activity account = account("not", "personal");
        click(account, R.id.rl_professional_accreditation);
        Activity skills = next(account);
        click(skills, R.id.btn_add_certification);
        Activity add = next(skills);
        // The uid makes the skill name unique to this user.
        type(add, R.id.et_name, "水电维修" + uid);
        pick(add, R.id.iv_skill_img);
        click(add, R.id.btn_issue);
        assertTrue(after(add) instanceof MyAccountActivity);

        click(account, R.id.rl_professional_accreditation);
        Activity list = next(account);
        ListView lv = (ListView) list.findViewById(R.id.lv_certification);
        // The user is new, so the list should hold exactly the one skill added here.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("水电维修" + uid, ((TextView) row.findViewById(R.id.tv_skillName)).getText().toString());
        assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }

    /** The forms' checks: no type chosen, short name, missing pictures; the button still sends afterwards. */
    @Test
    public void formsRefuseIncompleteAndStillSend() throws Exception {
        String uid = signIn(newPhone());
        Activity account = account("not", "personal");
        click(account, R.id.rl_identity_authentication);
        Activity identity = next(account);
        // Next with no category chosen is refused.
        click(identity, R.id.btn_nextStep);
        assertEquals("请选择要认证的类别", toast());
        click(identity, R.id.rl_company);
        click(identity, R.id.btn_nextStep);
        Activity form = next(identity);
        // A one-character name fails the two-character minimum; the checks after it run in order,
        // licence picture before organisation code picture.
        type(form, R.id.et_name, "某");
        refused(form, "名称不能小于2个字符");
        type(form, R.id.et_name, "某某公司");
        refused(form, "请添加营业执照");
        pick(form, R.id.iv_front_view);
        refused(form, "请添加组织机构代码证");
        pick(form, R.id.iv_back_view);
        click(form, R.id.btn_issue);
        assertTrue(after(form) instanceof BecomeServiceFinishActivity);
        assertEquals("wait company 某某公司", held(uid));

        api("POST", "https://app.example/review/certification/" + uid + "?result=reject", null, "");
        // The reject and company extras make the identity row open the company failed form.
        Activity later = account("reject", "company");
        click(later, R.id.rl_identity_authentication);
        Activity failed = next(later);
        assertTrue(failed instanceof AuthenticationCompanyFailedActivity);
        // Waiting on the remove button for the back picture means the earlier pictures have been
        // loaded, so only the name has to be fixed.
        waitFor(() -> failed.findViewById(R.id.iv_remove_back).getVisibility() == View.VISIBLE);
        type(failed, R.id.et_name, "");
        refused(failed, "名称不能小于2个字符");
        type(failed, R.id.et_name, "某某有限公司");
        click(failed, R.id.btn_issue);
        assertTrue(after(failed) instanceof MyAccountActivity);
        assertEquals("wait company 某某有限公司", held(uid));

        // The skill form is opened directly; its checks come in order, title before certificate
        // picture.
        Activity add = start(AddSkillActivity.class);
        refused(add, "头衔不能为空！");
        type(add, R.id.et_name, "开锁");
        refused(add, "请添加证书！");
        pick(add, R.id.iv_skill_img);
        click(add, R.id.btn_issue);
        assertTrue(after(add) instanceof MyAccountActivity);
    }
}
