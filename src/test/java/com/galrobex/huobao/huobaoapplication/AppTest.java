package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.galrobex.huobao.huobaoapplication.activity.YYLoginByPhoActivity;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the app runs under Robolectric against the backend stand-in (server.Main),
 * started once in this JVM. The server's memory lives as long as the JVM, so every test makes its
 * own users (newPhone) and names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    @BeforeClass
    public static void startServer() {
        server.Main.start();
    }

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /**
     * Lets the calls still under way finish inside this test, then closes its screens as the system
     * would, so that no late reply or countdown (the SMS screen's lasts a minute) reaches the next test;
     * then checks that no call sent the sign-in token or the user's place over plain http.
     */
    @After
    public void closeScreens() throws InterruptedException {
        callsAnswered();
        for (ActivityController<?> c : STARTED) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        STARTED.clear();
        synchronized (server.Store.class) {
            List<String> cleartext = new ArrayList<>(server.Store.cleartext);
            server.Store.cleartext.clear();
            assertTrue("sign-in token or place sent over plain http: " + cleartext, cleartext.isEmpty());
        }
    }

    /** Waits until no call is under way (a call just enqueued gets a moment to start), then runs the replies posted to the main thread. */
    protected static void callsAnswered() throws InterruptedException {
        Thread.sleep(50);
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        ShadowLooper.idleMainLooper();
    }

    /** A phone number that no earlier test used. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        STARTED.add(c);
        return c.get();
    }

    /** Brings a started screen back to the front, as when the screen above it closes. */
    protected static void resume(Activity a) {
        for (ActivityController<?> c : STARTED) if (c.get() == a) c.pause().resume();
    }

    /** Makes a started screen again, as a rotation does; returns the new one. */
    protected static Activity recreate(Activity a) {
        for (ActivityController<?> c : STARTED) if (c.get() == a) return c.recreate().get();
        throw new AssertionError("not started: " + a);
    }

    /** Starts the activity that `from` started last (asserting there is one). */
    protected static Activity next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from.getClass().getSimpleName(), i != null);
        return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /** Lets posted work, timers and network replies run until cond holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", cond.getAsBoolean());
    }

    /** Lets ms of clock time pass in steps (timers fire), with a little wall time for network replies. */
    protected static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
        v.performClick();
    }

    /** Signs in with phone and SMS code through the app's own login screen (signing out whoever was in); returns the user id. */
    protected static String signIn(String phone) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit().clear().commit();
        Activity login = start(YYLoginByPhoActivity.class);
        type(login, R.id.et_phone_no, phone);
        click(login, R.id.tv_get_code);
        waitFor(() -> server.Store.codes.containsKey(phone));
        type(login, R.id.et_code, server.Store.codes.get(phone));
        click(login, R.id.btn_login);
        waitFor(() -> YYUtils.isLogged(login));
        return YYUtils.getLoginUserId(login);
    }

    /** A call to the server as another user's app would make it (e.g. to publish his services). */
    protected static String api(String method, String url, String token, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(url);
        if (token != null) b.header("Authorization", "Bearer " + token);
        b.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        }
    }
}
