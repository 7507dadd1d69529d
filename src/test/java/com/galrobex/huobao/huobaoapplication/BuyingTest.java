/*
 * Drives the buyer's side of the app through its screens and checks both what they show and the
 * order records held in server.Store. Setup runs in a fixed order: publish() posts the service as
 * a fresh seller and keeps that seller's id and token, then newUser() clears the saved login and
 * signs in a fresh buyer, so every later screen and prefs("token") belong to the buyer.
 * placeOrder() orders 2 units through the API so tests can start from an unpaid order, and
 * confirmedOrder() extends that by paying on OrderPayActivity and having the seller confirm. The
 * row(), text() and click() helpers read list rows and views, while status() and order() read the
 * stored order.
 */
package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.alipay.sdk.app.PaidAlipay;
import com.galrobex.huobao.huobaoapplication.activity.BuyerRefundActivity;
import com.galrobex.huobao.huobaoapplication.activity.IAmBuyerActivity;
import com.galrobex.huobao.huobaoapplication.activity.OrderPayActivity;
import com.galrobex.huobao.huobaoapplication.activity.OrderPaySuccessActivity;
import com.galrobex.huobao.huobaoapplication.activity.ServiceDetailsActivity;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListAllFragment;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnCommentFragment;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnConfirmFragment;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnPayFragment;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnServiceFragment;
import com.galrobex.huobao.huobaoapplication.model.ServiceModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Buying a service, paying, and the buyer's orders, refunds and comments. */
public class BuyingTest extends AppTest {
    /**
     * nanoTime makes the name unique per test instance, so the search in details() and the name
     * assertions match only this test's service even though server.Store is static.
     */
    private final String name = "上门修水管" + System.nanoTime();
    /**
     * sellerToken is kept here because once the buyer signs in, prefs("token") returns the buyer's
     * token instead.
     */
    private String sellerId, sellerToken, productId, buyerId;

    /** An order for another user's service (2 × 12.5) is unpaid at 25; the Alipay stand-in fails it. */
    @Test
    public void orderStaysUnpaidWhenAlipayFails() throws Exception {
        // The seller must publish before the buyer signs in, because newUser() replaces the saved
        // login and the screens after it run as the buyer.
        publish();
        buyerId = newUser();
        Activity details = details();
        click(details, R.id.btn_order);
        Activity fill = next(details);
        // One tap on plus raises the quantity from 1 to 2, so the total becomes 2 × 12.50 = 25.00.
        click(fill, R.id.iv_count_add);
        assertEquals("25.00元", text(fill, R.id.tv_total_prices));
        type(fill, R.id.et_leave_words, "周末上门");
        click(fill, R.id.btn_submit_order);
        // Submitting waits on a server reply, so the pay screen appears only later; the loop polls
        // until Robolectric has a started activity queued.
        waitFor(() -> shadowOf(fill).peekNextStartedActivity() != null);
        Activity pay = next(fill);
        String orderId = pay.getIntent().getStringExtra("orderId");
        assertEquals("25.00元", text(pay, R.id.tv_order_price));
        JsonObject o = order(orderId);
        // The stored total is a JSON number and prints as 25.0, while the screen formats the same
        // value as 25.00元.
        assertEquals("BUYER_CREATE 25.0 周末上门", status(orderId) + " " + o.getAsJsonObject("productInfo").get("total") + " " + o.get("message").getAsString());

        click(pay, R.id.rl_aLiPay);
        click(pay, R.id.tv_pay);
        // PaidAlipay is left unset here, so payment reports failure and the order keeps its
        // created status.
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals("BUYER_CREATE", status(orderId));
        click(pay, R.id.tv_cancel);
        // Cancelling on the pay screen opens my orders, where the order is expected on the unpaid
        // tab.
        View row = row((FragmentActivity) next(pay), BuyListUnPayFragment.class);
        assertEquals(name + " ￥25.0元", text(row, R.id.tv_name) + " " + text(row, R.id.tv_total));
    }

    /** Paying an unpaid order from my orders, with the stand-in set to paid, lands on the success screen; the order awaits service. */
    @Test
    public void paidOrderLandsOnSuccessAndAwaitsService() throws Exception {
        String orderId = placeOrder();
        // Tab 1 is the one holding BuyListUnPayFragment; see orders().
        FragmentActivity orders = orders(1);
        click(row(orders, BuyListUnPayFragment.class), R.id.tv_pay);
        // payPaid() returns whichever screen follows payment, so the instanceof check is what
        // proves the success screen opened.
        Activity success = payPaid(next(orders));
        assertTrue(success instanceof OrderPaySuccessActivity);
        assertEquals("支付宝支付", text(success, R.id.tv_way));
        assertEquals("BUYER_PAYED", status(orderId));
        click(success, R.id.tv_check_order);
        assertEquals(name, text(row((FragmentActivity) next(success), BuyListUnServiceFragment.class), R.id.tv_name));
        // Refunded before any service, as the 待服务 row's refund does: its refund screen has no service time.
        api("POST", "https://shop.example/api/user/" + buyerId + "/refund/order/" + orderId, prefs("token"), "{}");
        Activity refunds = start(BuyerRefundActivity.class);
        click(row(((PullToRefreshListView) refunds.findViewById(R.id.pullToRefreshListView)).getRefreshableView()), R.id.rl_order_details);
        assertEquals(View.GONE, next(refunds).findViewById(R.id.tv_serviceTime).getVisibility());
    }

    /** Cancelling an unpaid order on its detail screen closes it. */
    @Test
    public void cancelUnpaidOrderClosesIt() throws Exception {
        String orderId = placeOrder();
        FragmentActivity orders = orders(1);
        click(row(orders, BuyListUnPayFragment.class), R.id.rl_order_details);
        Activity detail = next(orders);
        click(detail, R.id.tv_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "成功取消订单".equals(toast()));
        assertEquals("BUYER_CANCELED", status(orderId));
        // Tab 0 lists all orders, so the cancelled order still appears there, labelled 交易关闭.
        assertEquals("交易关闭", text(row(orders(0), BuyListAllFragment.class), R.id.tv_order_state));
    }

    /** A refund asked for (after the reason and phone checks) appears in my refunds. */
    @Test
    public void refundAskedForAppearsInMyRefunds() throws Exception {
        String orderId = confirmedOrder();
        FragmentActivity orders = orders(3);
        // Tab 3 holds BuyListUnConfirmFragment, where the confirmed order waits and offers a
        // refund.
        click(row(orders, BuyListUnConfirmFragment.class), R.id.tv_refund);
        Activity apply = next(orders);
        click(apply, R.id.btn_submit);
        // With nothing filled in, the reason check fires first; the phone check is reached only
        // after a reason is typed.
        assertEquals("请填写退款原因", toast());
        type(apply, R.id.et_problem, "师傅没来");
        // Seven digits fail the phone check; the eleven-digit number typed next passes it.
        type(apply, R.id.et_phone, "1390000");
        click(apply, R.id.btn_submit);
        assertEquals("请输入正确的手机号码", toast());
        type(apply, R.id.et_phone, "13900000000");
        click(apply, R.id.btn_submit);
        waitFor(() -> "退款申请已提交".equals(toast()));
        assertEquals("BUYER_APPLY_REFUND", status(orderId));
        // After a successful refund request, the screen that opens is expected to be my refunds
        // list.
        Activity refunds = next(apply);
        assertTrue(refunds instanceof BuyerRefundActivity);
        View row = row(((PullToRefreshListView) refunds.findViewById(R.id.pullToRefreshListView)).getRefreshableView());
        assertEquals(name + " 退款中", text(row, R.id.tv_name) + " " + text(row, R.id.tv_order_state));
    }

    /** The buyer confirms the finished service, then comments on it; the comment shows on the service. */
    @Test
    public void confirmThenCommentShowsOnService() throws Exception {
        String orderId = confirmedOrder();
        FragmentActivity orders = orders(3);
        click(row(orders, BuyListUnConfirmFragment.class), R.id.tv_finish_confirm);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirmation completes through a server call, so the test polls the stored status
        // instead of waiting for a toast.
        waitFor(() -> "BUYER_FINISHED".equals(status(orderId)));
        // Tab 4 holds BuyListUnCommentFragment, where a finished order waits for its comment.
        FragmentActivity toComment = orders(4);
        click(row(toComment, BuyListUnCommentFragment.class), R.id.tv_comment);
        Activity comment = next(toComment);
        click(comment, R.id.btn_issue);
        // Issuing with no stars set is refused before anything else is checked.
        assertEquals("星级不能为0", toast());
        RatingBar stars = (RatingBar) comment.findViewById(R.id.rb_star);
        // A down then an up at x = width − 1, the bar's last pixel, sets the rating as high as it
        // goes, so the zero-star check passes.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, stars.getWidth() - 1, 1, 0));
        click(comment, R.id.tv_good_comment2);
        type(comment, R.id.et_comment, "师傅很专业");
        click(comment, R.id.btn_issue);
        waitFor(() -> "评论成功".equals(toast()));
        Activity details = details();
        ListView comments = (ListView) details.findViewById(R.id.lv_comment);
        // The details screen loads comments after it opens, so the test waits for the adapter to
        // fill.
        waitFor(() -> comments.getAdapter().getCount() > 0);
        // The shown comment starts with the phrase chosen through tv_good_comment2, followed by
        // the typed text.
        assertEquals("非常满意 师傅很专业", text(comments.getAdapter().getView(0, null, comments), R.id.tv_comment));
    }

    /** The order screens' own checks: own service, quantity not below 1, 50-character message, payment method. */
    @Test
    public void orderAndPayScreensCheckInput() throws Exception {
        publish();
        // No buyer has signed in yet, so the seller is still the current user and ordering his own
        // service is refused.
        click(details(), R.id.btn_order);
        assertEquals("不能购买自己的服务", toast());
        buyerId = newUser();
        Activity details = details();
        click(details, R.id.btn_order);
        Activity fill = next(details);
        // Minus at quantity 1 leaves it at 1, so the total stays one unit at 12.50.
        click(fill, R.id.iv_count_sub);
        assertEquals("1 12.50元", text(fill, R.id.tv_count) + " " + text(fill, R.id.tv_total_prices));
        EditText words = (EditText) fill.findViewById(R.id.et_leave_words);
        // Fifty copies of one character fill the 50-character limit exactly; the character
        // appended next must be dropped, leaving the counter at 50/50.
        words.setText(new String(new char[50]).replace('\0', '字'));
        words.setSelection(50);
        words.append("多");
        assertEquals(50, text(fill, R.id.et_leave_words).length());
        assertEquals("50/50", text(fill, R.id.tv_word_count));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class);
        // placeOrder() reuses the productId and buyerId set above, so the buyer signed in here
        // owns the order.
        Activity pay = start(OrderPayActivity.class, i.putExtra("orderId", placeOrder()).putExtra("total", "25.00"));
        click(pay, R.id.tv_pay);
        assertEquals("请选择支付方式", toast());
        click(pay, R.id.rl_aLiPay);
        // The second tap deselects Alipay, so paying again must ask for a method.
        click(pay, R.id.rl_aLiPay);
        click(pay, R.id.tv_pay);
        assertEquals("请选择支付方式", toast());
        click(pay, R.id.rl_weChatPay);
        click(pay, R.id.tv_pay);
        // Robolectric has no client app installed for the other payment row, so that choice ends
        // with this message.
        assertEquals("您的手机内没有用于微信支付的微信客户端", toast());
    }

    /** The seller (signed in) publishes a service at 12.5 as his app does. */
    private void publish() throws Exception {
        sellerId = newUser();
        // Read immediately after sign-in, while the saved token is still the seller's.
        sellerToken = prefs("token");
        // The service is sent as a multipart form with a one-byte image part; the productID in the
        // reply is what placeOrder() orders.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", name).addFormDataPart("description", "水管漏水维修").addFormDataPart("tradeID", "401")
                .addFormDataPart("price", "12.5").addFormDataPart("units", "元/次").addFormDataPart("type", "offline")
                .addFormDataPart("cityName", "杭州市").addFormDataPart("estimateFinishTime", "2").addFormDataPart("status", "valid")
                .addFormDataPart("images", "a.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1})).build();
        Request r = new Request.Builder().url("https://service.example/api/user/" + sellerId + "/publish/product")
                .header("Authorization", "Bearer " + sellerToken).post(body).build();
        // try-with-resources closes the response once its body has been read.
        try (Response res = new OkHttpClient().newCall(r).execute()) {
            productId = new JsonParser().parse(res.body().string()).getAsJsonObject().get("productID").getAsString();
        }
    }

    /** The service's detail screen as a search result opens it. */
    private Activity details() throws Exception {
        // The search needs no token; the unique name makes the first hit this test's service.
        String found = api("POST", "https://service.example/api/find/search", null, "{\"searchKey\":\"" + name + "\"}");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ServiceDetailsActivity.class);
        i.putExtra("findContentsBean", new Gson().fromJson(found, ServiceModel.class).getFindContents().get(0));
        Activity a = start(ServiceDetailsActivity.class, i);
        // The seller's nickname shows once the screen's own request has answered, so waiting on it
        // means the screen has loaded.
        waitFor(() -> !text(a, R.id.tv_nickname).isEmpty());
        return a;
    }

    /** A new buyer (signed in) orders 2 of a new seller's service as OrderFillActivity does; returns the order id. */
    private String placeOrder() throws Exception {
        // Both steps run lazily and in this order, so a test can call this with no setup and the
        // buyer still signs in last.
        if (productId == null) publish();
        if (buyerId == null) buyerId = newUser();
        // Quantity 2 at 12.5 makes the stored total 25.0, which matches the 25.00 and 25.0 totals
        // other tests expect.
        String r = api("POST", "https://shop.example/api/user/" + buyerId + "/place/product/" + productId, prefs("token"),
                "{\"quantity\":2,\"price\":12.5,\"message\":\"\"}");
        return new JsonParser().parse(r).getAsJsonObject().get("orderID").getAsString();
    }

    /** A placed order, paid through the stand-in set to paid, then confirmed by the seller's app. */
    private String confirmedOrder() throws Exception {
        String orderId = placeOrder();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class);
        payPaid(start(OrderPayActivity.class, i.putExtra("orderId", orderId).putExtra("total", "25.0")));
        // The seller confirms with the token saved in publish(), since the app's saved login is
        // now the buyer's.
        api("POST", "https://shop.example/api/user/" + sellerId + "/confirm/" + orderId, sellerToken, "{}");
        assertEquals("SELLER_CONFIRMED", status(orderId));
        return orderId;
    }

    /** Pays by Alipay with the stand-in set to paid; returns the screen that follows. */
    private static Activity payPaid(Activity pay) throws Exception {
        // The paid setting is switched on only around this payment and reset in finally, so tests
        // expecting 支付失败 still see a failure even if this one throws.
        PaidAlipay.set(true);
        try {
            click(pay, R.id.rl_aLiPay);
            click(pay, R.id.tv_pay);
            waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        } finally {
            PaidAlipay.set(false);
        }
        return next(pay);
    }

    /**
     * Opens my orders at the given tab through the "position" extra; the tests use 0 for all
     * orders, 1 for unpaid, 3 for unconfirmed and 4 for uncommented.
     */
    private static FragmentActivity orders(int tab) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IAmBuyerActivity.class);
        return start(IAmBuyerActivity.class, i.putExtra("position", tab));
    }

    /** The first order row of the tab's list (once loaded). */
    private static View row(FragmentActivity a, Class<? extends Fragment> tab) throws Exception {
        // A one-element array lets the lambda hand back the list it finds.
        ListView[] l = new ListView[1];
        // The tab's fragment may not exist or have a view yet, so the fragment manager is searched
        // again on each poll.
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (tab.isInstance(f) && f.getView() != null)
                    l[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
            return l[0] != null;
        });
        return row(l[0]);
    }

    /**
     * Position 0 is skipped and position 1 is taken as the first order row, so the wait needs at
     * least two items.
     */
    private static View row(ListView l) throws Exception {
        waitFor(() -> l.getAdapter().getCount() > 1);
        // A null convertView makes the adapter build a fresh row that can be read without
        // scrolling.
        return l.getAdapter().getView(1, null, l);
    }

    private static String text(Activity a, int id) {
        // Searching the decor view finds views anywhere in the window.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    /** Signs a new user in through the login screen, once the one signed in before has signed out. */
    private static String newUser() throws Exception {
        // Clearing the loginUser preferences signs out whoever was signed in, so signIn() goes
        // through the login screen again.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit().clear().commit();
        return signIn(newPhone());
    }

    private static String prefs(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).getString(key, "");
    }

    private static JsonObject order(String orderId) {
        // Reads under the server.Store class lock and returns a deep copy, so later server changes
        // to the order cannot alter what the caller holds.
        synchronized (server.Store.class) {
            return server.Store.where(server.Store.orders, "orderId", orderId).get(0).deepCopy();
        }
    }

    private static String status(String orderId) {
        return order(orderId).get("status").getAsString();
    }
}
