/*
 * Drives the sign-in screens through Robolectric against the server state kept in server.Store. It
 * covers login by SMS code, a password reset followed by password login, and the refusals for bad
 * input. Each test reaches its screens either from the home activity or by starting them directly,
 * then fills the fields and taps. It then waits for a toast, a finishing activity or a store
 * entry. Verification codes are never made up, except where a wrong one is wanted: code() reads
 * the one stored for the phone.
 */
package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import com.galrobex.huobao.huobaoapplication.activity.ForgetPwdActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginByPhoActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Sign in by SMS code or password, reset a forgotten password; the code's checks and toasts. */
public class SignInTest extends AppTest {
    /**
     * Kept as a field so smsCodeSignInSavesUser can pause and resume this same home after login
     * and read its refreshed label.
     */
    private ActivityController<YYHomeMainActivity> home;

    /** Home, Me tab, tap "登录/注册": the password login screen. */
    private Activity loginScreen() throws Exception {
        home = Robolectric.buildActivity(YYHomeMainActivity.class).setup();
        click(home.get(), R.id.tv_mine);
        settle(200);
        // Asserts that nobody is shown as signed in before the flow starts.
        assertEquals("登录/注册", text(home.get(), R.id.tv_login));
        click(home.get(), R.id.tv_login);
        Activity login = next(home.get());
        assertTrue(login instanceof YYLoginActivity);
        return login;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String code(String phone) throws Exception {
        // Blocks until a code exists for the phone, then returns it. Both reads hold the
        // server.Store class lock, as every other read of the store in these tests does.
        waitFor(() -> { synchronized (server.Store.class) { return server.Store.codes.containsKey(phone); } });
        synchronized (server.Store.class) {
            return server.Store.codes.get(phone);
        }
    }

    @Test
    public void smsCodeSignInSavesUser() throws Exception {
        Activity pwd = loginScreen();
        click(pwd, R.id.tv_codeLogin);
        Activity sms = next(pwd);
        assertTrue(sms instanceof YYLoginByPhoActivity);
        String phone = newPhone();
        type(sms, R.id.et_phone_no, phone);
        click(sms, R.id.tv_get_code);
        // The countdown label and the unclickable button show that the code request went through.
        // The change comes asynchronously, so the test waits for it.
        waitFor(() -> "60s后再次获取".equals(text(sms, R.id.tv_get_code)));
        assertFalse(sms.findViewById(R.id.tv_get_code).isClickable());
        type(sms, R.id.et_code, code(phone));
        click(sms, R.id.btn_login);
        waitFor(sms::isFinishing);

        // A successful login leaves retMsg, userId and token in the loginUser prefs. The token
        // must map to that userId on the server, and that user must own the phone.
        SharedPreferences user = sms.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        assertEquals("Login success.", user.getString("retMsg", ""));
        synchronized (server.Store.class) {
            assertEquals(user.getString("userId", ""), server.Store.tokens.get(user.getString("token", "")));
            assertEquals(phone, server.Store.users.get(user.getString("userId", "")).phone);
        }
        assertEquals("success", sms.getSharedPreferences("loginIM", Context.MODE_PRIVATE).getString("state", ""));
        // Pausing and resuming lets home refresh its label. For an 11-digit phone such as
        // 13912345678, substring(7) is "5678", so the label should read 用户5678.
        home.pause().resume();
        waitFor(() -> text(home.get(), R.id.tv_login).equals("用户" + phone.substring(7)));
    }

    @Test
    public void resetPasswordThenPasswordLogin() throws Exception {
        String phone = newPhone();
        // Registers the phone through the API first: a captcha, then a login with that captcha as
        // the password and type 1. The reset below is therefore for an existing user.
        api("POST", "https://app.example/api/user/captcha", null, "{\"phone\":\"" + phone + "\"}");
        api("POST", "https://app.example/api/user/login", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + code(phone) + "\",\"type\":\"1\"}");
        Activity login = loginScreen();
        click(login, R.id.tv_forget_pwd);
        Activity reset = next(login);
        assertTrue(reset instanceof ForgetPwdActivity);
        type(reset, R.id.et_phone_no, phone);
        click(reset, R.id.tv_get_code);
        type(reset, R.id.et_code, code(phone));
        type(reset, R.id.et_password, "secret88");
        click(reset, R.id.btn_submit);
        waitFor(reset::isFinishing);
        assertEquals("密码修改成功", toast());

        // The login screen stayed open under the reset screen, so the same activity now signs in
        // with the new password.
        type(login, R.id.et_phone_no, phone);
        type(login, R.id.et_password, "secret88");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        SharedPreferences user = login.getSharedPreferences("loginUser", Context.MODE_PRIVATE);
        assertEquals("Login success.", user.getString("retMsg", ""));
        synchronized (server.Store.class) {
            assertEquals(phone, server.Store.users.get(user.getString("userId", "")).phone);
        }
    }

    @Test
    public void wrongInputsAreRefused() throws Exception {
        Activity sms = start(YYLoginByPhoActivity.class);
        String phone = newPhone();
        // Seven digits fail the app's own check: the toast is there at once, with no wait.
        type(sms, R.id.et_phone_no, "1390000");
        click(sms, R.id.tv_get_code);
        assertEquals("请输入正确的手机号码", toast());
        // Eleven digits get past that check, so the refusal arrives asynchronously and is waited
        // for.
        type(sms, R.id.et_phone_no, "23900000000");
        click(sms, R.id.tv_get_code);
        waitFor(() -> "获取验证码失败".equals(toast()));
        type(sms, R.id.et_phone_no, phone);
        // A three-digit code is refused locally, before any request.
        type(sms, R.id.et_code, "123");
        click(sms, R.id.btn_login);
        assertEquals("验证码错误", toast());
        click(sms, R.id.tv_get_code);
        // Picks a six-digit code that surely differs from the one just sent, so the server refuses
        // it.
        type(sms, R.id.et_code, code(phone).equals("000000") ? "111111" : "000000");
        click(sms, R.id.btn_login);
        waitFor(() -> "密码错误".equals(toast()));
        // After the refusal the button is usable again and no login was saved.
        assertTrue(sms.findViewById(R.id.btn_login).isClickable());
        assertFalse(sms.getSharedPreferences("loginUser", Context.MODE_PRIVATE).contains("retMsg"));

        // password login: not registered, too short, a user with no password yet
        Activity pwd = start(YYLoginActivity.class);
        type(pwd, R.id.et_phone_no, newPhone());
        type(pwd, R.id.et_password, "secret88");
        click(pwd, R.id.btn_login);
        waitFor(() -> "该手机号尚未注册".equals(toast()));
        // Five characters are one short of the six-character minimum, and are refused at once
        // without a request.
        type(pwd, R.id.et_password, "12345");
        click(pwd, R.id.btn_login);
        assertEquals("密码不能少于6位", toast());
        String userPhone = newPhone();
        signIn(userPhone);
        type(pwd, R.id.et_phone_no, userPhone);
        type(pwd, R.id.et_password, "secret88");
        click(pwd, R.id.btn_login);
        waitFor(() -> "密码错误".equals(toast()));

        // reset with a wrong code
        Activity reset = start(ForgetPwdActivity.class);
        type(reset, R.id.et_phone_no, userPhone);
        type(reset, R.id.et_code, "999999");
        type(reset, R.id.et_password, "secret88");
        click(reset, R.id.btn_submit);
        waitFor(() -> "修改密码失败".equals(toast()));
    }
}
