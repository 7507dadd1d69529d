/*
 * Drives the seller's order screens against the server, while the buyer's side is played by direct
 * HTTP calls. seller must run first: it signs the seller in through the app and publishes one 10
 * 元/次 service, leaving sellerId, sellerToken and productId in static fields that buy, serve and
 * the tests read. buy places an order for a fresh buyer, pay and serve push it through payment,
 * acceptance and completion, and signInAs swaps the app's login. Screens are opened with a tab
 * position extra and read once their pull-to-refresh lists show rows, and order states are checked
 * in server.Store under its class lock.
 */
package com.galrobex.huobao.huobaoapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.galrobex.huobao.huobaoapplication.activity.BuyerRefundActivity;
import com.galrobex.huobao.huobaoapplication.activity.IAmBuyerActivity;
import com.galrobex.huobao.huobaoapplication.activity.IAmSellerActivity;
import com.galrobex.huobao.huobaoapplication.activity.MoneyToActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerCommentActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerInServiceDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerOrderFinishDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.SellerRefundFinishDetailsActivity;
import com.galrobex.huobao.huobaoapplication.fragment.BuyListUnPayFragment;
import com.galrobex.huobao.huobaoapplication.fragment.SeleListAllFragment;
import com.galrobex.huobao.huobaoapplication.fragment.SeleListInServiceFragment;
import com.galrobex.huobao.huobaoapplication.fragment.SeleListUnCommentFragment;
import com.galrobex.huobao.huobaoapplication.fragment.SeleListUnServiceFragment;
import com.galrobex.huobao.huobaoapplication.utils.YYUtils;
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
import org.robolectric.shadows.ShadowLooper;

/** The seller's orders. The seller uses the app; the buyer's side is his app's calls. */
public class SellingTest extends AppTest {
    /**
     * Base of the calls made in the buyer's or seller's place; the refund review call below builds
     * its own address.
     */
    static final String API = "https://api.example/api/";
    /**
     * Set by seller and read by every helper; each test calls seller first, overwriting an earlier
     * test's values.
     */
    static String sellerId, sellerToken, productId;

    static JsonObject json(String text) {
        // The reply body must be a JSON object; getAsJsonObject throws on anything else.
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** Signs the seller in through the app and publishes his service (10 元/次) as his app does. */
    static void seller() throws Exception {
        // signIn returns the new user's id, and by then the app has stored his token, which the
        // direct calls reuse.
        sellerId = signIn(newPhone());
        sellerToken = YYUtils.getLoginUserToken(RuntimeEnvironment.getApplication());
        // Price 10 with unit 次 makes each order's total 10 × quantity.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", "上门保洁").addFormDataPart("tradeID", "401").addFormDataPart("price", "10")
                .addFormDataPart("units", "次").addFormDataPart("type", "offline").addFormDataPart("cityName", "北京")
                .addFormDataPart("status", "valid").addFormDataPart("estimateFinishTime", "3")
                .addFormDataPart("images", "a.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1}))
                .build();
        // try-with-resources closes the response after its body is read; orders are placed against
        // the returned productID.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(API + "user/" + sellerId + "/publish/product")
                .header("Authorization", "Bearer " + sellerToken).post(body).build()).execute()) {
            productId = json(r.body().string()).get("productID").getAsString();
        }
    }

    /** A new buyer (his app's calls) orders the service twice (total 20): {phone, userId, token, orderId}. */
    static String[] buy() throws Exception {
        return buy(2);
    }

    /**
     * Worked example: buy(3) gives a total of 30, shown as ￥30.0元, and buy() gives 20.
     */
    static String[] buy(int quantity) throws Exception {
        String phone = newPhone();
        // The captcha request makes the server store a code for the phone; it is read back from
        // the store and sent as the login password with type 1.
        api("POST", API + "user/captcha", null, "{\"phone\":\"" + phone + "\"}");
        String code;
        synchronized (server.Store.class) {
            code = server.Store.codes.get(phone);
        }
        JsonObject in = json(api("POST", API + "user/login", null, "{\"phone\":\"" + phone + "\",\"password\":\"" + code + "\",\"type\":\"1\"}"));
        String id = in.get("userId").getAsString(), token = in.get("token").getAsString();
        JsonObject o = json(api("POST", API + "user/" + id + "/place/product/" + productId, token, "{\"quantity\":" + quantity + "}"));
        // Fixed layout: 0 phone, 1 user id, 2 token, 3 order id; pay, serve and the tests index it
        // this way.
        return new String[]{phone, id, token, o.get("orderID").getAsString()};
    }

    /** The buyer pays: the payment service tells the server. */
    static void pay(String[] b) throws Exception {
        // Posted as the payment service would, with no token, naming the order by out_trade_no.
        api("POST", API + "pay/notify/alipay", null, "{\"out_trade_no\":\"" + b[3] + "\",\"trade_status\":\"TRADE_SUCCESS\"}");
    }

    /** The seller accepts (his app's call) and the buyer confirms it finished. */
    static void serve(String[] b) throws Exception {
        // The seller's confirm uses his token, then the buyer's finish uses the buyer's own; the
        // order must be paid first.
        api("POST", API + "user/" + sellerId + "/confirm/" + b[3], sellerToken, "{}");
        api("POST", API + "user/" + b[1] + "/finish/" + b[3], b[2], "{}");
    }

    /** Signs out (the app forgets "loginUser") and signs in as the user of that phone. */
    static void signInAs(String phone) throws Exception {
        // commit writes the cleared preferences synchronously, so signIn starts from a signed-out
        // app.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginUser", Context.MODE_PRIVATE).edit().clear().commit();
        signIn(phone);
    }

    static String status(String orderId) {
        synchronized (server.Store.class) {
            // Takes the first stored order with that id; its status string is compared as is.
            return server.Store.where(server.Store.orders, "orderId", orderId).get(0).get("status").getAsString();
        }
    }

    /** The list of a fragment of the order tabs, once it shows a row. */
    static ListView list(FragmentActivity a, Class<? extends Fragment> cls) throws Exception {
        // A one-element array lets the lambda set the found list; each poll rescans the fragments
        // because the tab's fragment and its view may appear only after the first polls.
        ListView[] l = new ListView[1];
        waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (cls.isInstance(f) && f.getView() != null)
                    l[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
            // More than one child means at least one order row beyond the header.
            return l[0] != null && l[0].getChildCount() > 1;
        });
        return l[0];
    }

    static ListView list(Activity a) throws Exception {
        ListView l = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitFor(() -> l.getChildCount() > 1);
        return l;
    }

    /** The first order's row as laid out on screen (child 0 is the loading header). */
    static View row(ListView l) {
        // getChildAt counts laid-out children, so this is the first order only while the list
        // shows its top.
        return l.getChildAt(1);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static FragmentActivity tab(Class<? extends Activity> cls, int position) {
        // The position extra picks the tab; the tests pair each position with the fragment class
        // that tab shows, such as 2 with SeleListUnServiceFragment.
        return (FragmentActivity) start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("position", position));
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm() {
        // Handles both the platform and the support AlertDialog; idling the looper lets the
        // click's work run before the test goes on.
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The seller changes the price of an unpaid order in his list (row in edit mode); the buyer's list shows the new total, rounded to the cent. */
    @Test
    public void changePriceOfUnpaidOrder() throws Exception {
        seller();
        // Three units at 10 each give the ￥30.0元 total asserted below.
        String[] b = buy(3);
        FragmentActivity seller = tab(IAmSellerActivity.class, 0);
        ListView l = list(seller, SeleListAllFragment.class);
        assertEquals("￥30.0元", text(row(l), R.id.tv_total));
        // Each pass taps change to put the row in edit mode before the price is set; 0 is refused,
        // and then 8.2 is typed into a freshly fetched row.
        for (String price : new String[]{"0", "8.2"}) {
            row(l).findViewById(R.id.tv_change_order).performClick();
            settle(100);
            ((TextView) row(l).findViewById(R.id.et_new_price)).setText(price);
            if (price.equals("0")) {
                row(l).findViewById(R.id.tv_update_order).performClick();
                assertEquals("价格不能小于0.01", toast());
                settle(100);
            }
        }
        View edit = row(l);
        // The total follows the typed unit price before saving: 8.2 × 3 = 24.6.
        assertEquals("￥24.6元", text(edit, R.id.tv_total));
        edit.findViewById(R.id.tv_update_order).performClick();
        // Saving rebinds the list; the wait ends when the first row is out of edit mode again, its
        // change button present, with the new total.
        waitFor(() -> l.getChildCount() > 1 && row(l).findViewById(R.id.tv_change_order) != null
                && "￥24.6元".equals(text(row(l), R.id.tv_total)));
        synchronized (server.Store.class) {
            // The stored total must equal 24.6 exactly, with delta 0.
            assertEquals(24.6, server.Store.where(server.Store.orders, "orderId", b[3]).get(0).getAsJsonObject("productInfo").get("total").getAsDouble(), 0);
        }
        row(l).findViewById(R.id.rl_order_details).performClick();
        Activity details = next(seller);
        View page = details.getWindow().getDecorView();
        assertEquals("24.6元", text(page, R.id.tv_total));
        click(details, R.id.tv_change_order);
        type(details, R.id.et_new_price_ed, "0");
        click(details, R.id.tv_update_order);
        assertEquals("价格不能小于0.01", toast());
        // On the details screen the unit price is typed again: 0.29 × 3 is 0.8699999999999999 as a
        // double, and the screen must show 0.87, rounded to the cent.
        type(details, R.id.et_new_price_ed, "0.29");
        click(details, R.id.tv_update_order);
        waitFor(() -> "0.87元".equals(text(page, R.id.tv_total)));

        signInAs(b[0]);
        // The buyer's unpaid tab, position 1, shows the same rounded total.
        assertEquals("￥0.87元", text(row(list(tab(IAmBuyerActivity.class, 1), BuyListUnPayFragment.class)), R.id.tv_total));
    }

    /** Accepting a paid order (its details screen) moves it to in service; refusing one returns it to the buyer. */
    @Test
    public void acceptOrRefusePaidOrder() throws Exception {
        seller();
        // Two orders are placed but only the first is paid, so the to-serve tab lists just that
        // one.
        String[] b = buy(), b2 = buy();
        pay(b);
        FragmentActivity seller = tab(IAmSellerActivity.class, 2);
        row(list(seller, SeleListUnServiceFragment.class)).findViewById(R.id.rl_order_details).performClick();
        Activity details = next(seller);
        click(details, R.id.tv_confirm_order);
        // Accepting asks for confirmation in a dialog, whose positive button confirm taps.
        confirm();
        waitFor(() -> "成功确认服务".equals(toast()));
        assertEquals("SELLER_CONFIRMED", status(b[3]));
        FragmentActivity inService = tab(IAmSellerActivity.class, 3);
        row(list(inService, SeleListInServiceFragment.class)).findViewById(R.id.rl_order_details).performClick();
        Activity followed = next(inService);
        assertTrue(followed instanceof SellerInServiceDetailsActivity);
        // The service time text must start with its label followed by a year beginning with 20.
        assertTrue(text(followed.getWindow().getDecorView(), R.id.tv_serviceTime).startsWith("服务时间：20"));

        // Paying the second order only now puts it alone in the to-serve tab, the first having
        // moved to in service.
        pay(b2);
        seller = tab(IAmSellerActivity.class, 2);
        ListView l = list(seller, SeleListUnServiceFragment.class);
        row(l).findViewById(R.id.tv_cancel).performClick();
        confirm();
        // Polled, since the status changes only after the app's request completes.
        waitFor(() -> "REFUND_SUCCESS".equals(status(b2[3])));
        FragmentActivity all = tab(IAmSellerActivity.class, 0);
        // The first row of the all tab must open the finished-order details screen.
        row(list(all, SeleListAllFragment.class)).findViewById(R.id.rl_order_details).performClick();
        Activity closed = next(all);
        assertTrue(closed instanceof SellerOrderFinishDetailsActivity);
        assertTrue(text(closed.getWindow().getDecorView(), R.id.tv_finishTime).startsWith("完成时间：20"));
    }

    /** The buyer asks for a refund; the seller sees it with its reason; once agreed it is closed for both. */
    @Test
    public void agreedRefundClosesForBoth() throws Exception {
        seller();
        String[] b = buy();
        pay(b);
        // The buyer's refund request with reason and contact phone; the order is paid, and the
        // amount is the full 20.
        api("POST", API + "orders/" + b[1] + "/apply/refund", b[2], "{\"orderId\":\"" + b[3] + "\",\"problem\":\"没有上门\",\"contactPhone\":\"" + b[0] + "\"}");
        Activity refunds = start(SellerRefundActivity.class);
        View r = row(list(refunds));
        assertEquals("退款金额20.0元", text(r, R.id.tv_total_refund));
        // While the refund is pending, the row has tv_in_refund, which opens the screen showing
        // the reason.
        r.findViewById(R.id.tv_in_refund).performClick();
        Activity why = next(refunds);
        assertTrue(why instanceof SellerRefundDetailsActivity);
        // The reason loads after the screen opens, so its text is polled.
        waitFor(() -> text(why.getWindow().getDecorView(), R.id.tv_problem).contains("没有上门"));

        api("POST", "https://api.example/review/refund/" + b[3] + "?result=agree", null, "{}");
        // A fresh SellerRefundActivity is started to read the state after the agreement.
        refunds = start(SellerRefundActivity.class);
        r = row(list(refunds));
        // Once agreed, the row has no in-refund button, and its details open the finished-refund
        // screen.
        assertTrue(r.findViewById(R.id.tv_in_refund) == null);
        r.findViewById(R.id.rl_order_details).performClick();
        Activity closed = next(refunds);
        assertTrue(closed instanceof SellerRefundFinishDetailsActivity);

        signInAs(b[0]);
        Activity mine = start(BuyerRefundActivity.class);
        row(list(mine)).findViewById(R.id.tv_money).performClick();
        Activity to = next(mine);
        assertTrue(to instanceof MoneyToActivity);
        // The buyer sees the full 20 returned through the channel the order was paid with in pay.
        assertEquals("￥20.0", text(to.getWindow().getDecorView(), R.id.tv_refund_money_b));
        assertEquals("支付宝", text(to.getWindow().getDecorView(), R.id.tv_way));
    }

    /** The seller comments on the buyer of a finished order (stars needed); the comment is stored. */
    @Test
    public void commentOnBuyer() throws Exception {
        seller();
        String[] b = buy();
        pay(b);
        serve(b);
        // pay and serve have finished the order, so it waits in tab 4 for the seller's comment.
        FragmentActivity seller = tab(IAmSellerActivity.class, 4);
        row(list(seller, SeleListUnCommentFragment.class)).findViewById(R.id.rl_order_details).performClick();
        Activity details = next(seller);
        click(details, R.id.tv_comment);
        Activity comment = next(details);
        assertTrue(comment instanceof SellerCommentActivity);
        click(comment, R.id.btn_issue);
        // Issuing with no stars is refused with a toast.
        assertEquals("星级不能为0", toast());
        RatingBar stars = (RatingBar) comment.findViewById(R.id.rb_star);
        stars.setRating(5);
        // After setRating, the listener is called directly with fromUser true, as a user's touch
        // would report it.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 5, true);
        // The tag's text is stored ahead of the typed words, joined by a space, as the stored
        // evaluation below shows.
        click(comment, R.id.tv_good_comment1);
        type(comment, R.id.et_comment, "付款很快");
        click(comment, R.id.btn_issue);
        waitFor(() -> "评论成功".equals(toast()));
        synchronized (server.Store.class) {
            JsonObject e = server.Store.where(server.Store.evaluations, "orderId", b[3]).get(0);
            // The comment is addressed to the buyer, b[1].
            assertEquals(b[1], e.get("toUserId").getAsString());
            assertEquals(5, e.get("star").getAsInt());
            assertEquals("非常好的买家 付款很快", e.get("evaluation").getAsString());
        }
    }
}
