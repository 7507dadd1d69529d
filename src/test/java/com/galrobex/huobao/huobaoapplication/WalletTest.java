/*
 * Exercises the seller's wallet against the server state in server.Store, reusing SellingTest to
 * make the seller, buy, pay for and serve orders. wallet() opens the wallet and waits until its
 * balance and bound account have loaded; account() reads the binding straight from the store.
 * Alipay payments go through PayTask, which reports cancellation until PaidAlipay.set(true). Every
 * test resets that flag in a finally, because the flag is static and shared across tests.
 */
package com.galrobex.huobao.huobaoapplication;

import static com.galrobex.huobao.huobaoapplication.SellingTest.API;
import static com.galrobex.huobao.huobaoapplication.SellingTest.confirm;
import static com.galrobex.huobao.huobaoapplication.SellingTest.sellerId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.alipay.sdk.app.PaidAlipay;
import com.alipay.sdk.app.PayTask;
import com.galrobex.huobao.huobaoapplication.activity.BindALiPayActivity;
import com.galrobex.huobao.huobaoapplication.activity.BindAccountActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyALiPayAccountActivity;
import com.galrobex.huobao.huobaoapplication.activity.MyWalletActivity;
import com.galrobex.huobao.huobaoapplication.activity.WithdrawResultDetailsActivity;
import com.galrobex.huobao.huobaoapplication.activity.YYHomeMainActivity;
import com.galrobex.huobao.huobaoapplication.fragment.MineFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The wallet (balance, trading record, Alipay account, withdrawal). */
public class WalletTest extends AppTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The wallet (started by from, or opened anew) once it shows the balance and knows the bound account, if any. */
    static Activity wallet(Activity from) throws Exception {
        // A null from opens a fresh wallet; otherwise the test takes the activity that from
        // started.
        Activity w = from == null ? start(MyWalletActivity.class) : next(from);
        // Waits until the balance has text. If the seller has an account in the store, it also
        // waits until the private alipayAccount field, read by reflection, is no longer the empty
        // string.
        waitFor(() -> text(w, R.id.tv_balance).length() > 0
                && (account() == null || !"".equals(ReflectionHelpers.getField(w, "alipayAccount"))));
        return w;
    }

    /**
     * Gives the seller's bound Alipay account, or null when none is bound.
     */
    static String account() {
        synchronized (server.Store.class) {
            return server.Store.users.get(sellerId).alipayAccount;
        }
    }

    /** From the Me tab's wallet row: empty record at first; after a confirmed order the balance shows its total and the record lists it. */
    @Test
    public void walletShowsIncomeOfConfirmedOrder() throws Exception {
        SellingTest.seller();
        FragmentActivity home = start(YYHomeMainActivity.class);
        click(home, R.id.tv_mine);
        settle(200);
        // Taps the wallet row inside MineFragment's own view, since the row belongs to the
        // fragment.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment) f.getView().findViewById(R.id.rl_my_wallet).performClick();
        Activity w = wallet(home);
        assertEquals("￥0.0", text(w, R.id.tv_balance));
        click(w, R.id.rl_trading_record);
        Activity record = next(w);
        waitFor(() -> "您的交易记录为空".equals(text(record, R.id.tv_noData)));

        // Buys, pays for and serves an order; the balance below then shows its total.
        String[] b = SellingTest.buy();
        SellingTest.pay(b);
        SellingTest.serve(b);
        w = wallet(null);
        assertEquals("￥20.0", text(w, R.id.tv_balance));
        click(w, R.id.rl_trading_record);
        Activity again = next(w);
        ListView l = ((PullToRefreshListView) again.findViewById(R.id.lv_record)).getRefreshableView();
        // The list holds the start loading layout above its items, so the first record is child 1
        // and the wait needs at least two children.
        waitFor(() -> l.getChildCount() > 1);
        View row = l.getChildAt(1);
        assertEquals("收入", SellingTest.text(row, R.id.tv_action));
        // The record puts a space after the currency sign; the balance does not.
        assertEquals("￥ 20.0", SellingTest.text(row, R.id.tv_money));
    }

    /** Withdrawing without an account leads to binding; the unpaid stand-in binds nothing; paid, the account shows masked and can be unbound, and the wallet then offers binding again. */
    @Test
    public void bindAlipayAccount() throws Exception {
        SellingTest.seller();
        String phone;
        synchronized (server.Store.class) {
            phone = server.Store.users.get(sellerId).phone;
        }
        Activity w = wallet(null);
        click(w, R.id.btn_withdraw_deposit);
        // With no account bound, withdrawing shows this dialog instead of opening the withdrawal
        // screen; confirm() accepts it and moves on to binding.
        assertEquals("需要先绑定支付宝哦", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        confirm();
        Activity choose = next(w);
        assertTrue(choose instanceof BindAccountActivity);
        click(choose, R.id.rl_bind_aLiPay);
        Activity bind = next(choose);
        assertTrue(bind instanceof BindALiPayActivity);
        // Waits for the bind order to load, so the tap below has something to pay.
        waitFor(() -> ReflectionHelpers.getField(bind, "payInfo") != null);
        // The flag is still false, so the payment answers "cancelled": the app shows 支付失败 and
        // nothing is bound.
        click(bind, R.id.tv_recharge);
        waitFor(() -> "支付失败".equals(toast()));
        assertEquals(null, account());

        PaidAlipay.set(true);
        try {
            click(bind, R.id.tv_recharge);
            waitFor(() -> "绑定成功".equals(toast()));
        } finally {
            PaidAlipay.set(false);
        }
        // The paid bind stores the seller's phone as the account.
        assertEquals(phone, account());
        w = wallet(bind);
        click(w, R.id.rl_account_binding);
        Activity mine = next(w);
        assertTrue(mine instanceof MyALiPayAccountActivity);
        // For an 11-digit phone such as 13912345678, the mask keeps "139", adds "****" and keeps
        // "5678".
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(mine, R.id.tv_alipay_account));
        // A long press asks to unbind; confirm() accepts, and the store then holds no account.
        mine.findViewById(R.id.rl_alipay_account).performLongClick();
        confirm();
        waitFor(() -> "解绑成功".equals(toast()));
        assertEquals(null, account());
        resume(w);
        callsAnswered();
        click(w, R.id.rl_account_binding);
        assertTrue(next(w) instanceof BindAccountActivity);
    }

    /** Withdrawing part of the balance lands on the result page and the wallet shows the rest; too much, or a second one while in progress, is refused. */
    @Test
    public void withdrawPartOfBalance() throws Exception {
        SellingTest.seller();
        String[] b = SellingTest.buy();
        SellingTest.pay(b);
        SellingTest.serve(b);
        // Binds the account directly: it fetches the seller's signed bind order and pays it with
        // the flag set, bypassing the screens.
        String sign = SellingTest.json(api("GET", API + "pay/sign/bound/alipay/" + sellerId, SellingTest.sellerToken, null)).get("signOrder").getAsString();
        PaidAlipay.set(true);
        try {
            new PayTask(null).pay(sign, true);
        } finally {
            PaidAlipay.set(false);
        }
        Activity w = wallet(null);
        // The balance is 20.01, which is 0.01 more than the order alone gave in
        // walletShowsIncomeOfConfirmedOrder.
        assertEquals("￥20.01", text(w, R.id.tv_balance));
        click(w, R.id.btn_withdraw_deposit);
        Activity draw = next(w);
        waitFor(() -> "￥20.01".equals(text(draw, R.id.tv_total_money)));
        // The app checks these amounts itself, so the toasts are asserted at once. 100 exceeds
        // 20.01, and "." is not an amount.
        type(draw, R.id.et_moneyCount, "100");
        click(draw, R.id.btn_withdraw_confirm);
        assertEquals("提现的金额不能大于账户余额", toast());
        type(draw, R.id.et_moneyCount, ".");
        click(draw, R.id.btn_withdraw_confirm);
        assertEquals("请输入正确的金额", toast());
        click(draw, R.id.tv_withdraw_all);
        // Withdraw-all fills in the exact balance.
        assertEquals("20.01", text(draw, R.id.et_moneyCount));
        type(draw, R.id.et_moneyCount, "5");
        click(draw, R.id.btn_withdraw_confirm);
        // The withdrawal waits for a reply before starting the result page, so the test waits for
        // the start.
        waitFor(() -> shadowOf(draw).peekNextStartedActivity() != null);
        Activity done = next(draw);
        assertTrue(done instanceof WithdrawResultDetailsActivity);
        assertEquals("5", text(done, R.id.tv_withdraw_count));
        click(done, R.id.btn_finish);
        w = wallet(done);
        // 20.01 − 5 = 15.01.
        assertEquals("￥15.01", text(w, R.id.tv_balance));
        click(w, R.id.btn_withdraw_deposit);
        // While the first withdrawal is in progress, a second one is refused at once.
        assertEquals("提现进行中，不可重复操作。", toast());
    }
}
