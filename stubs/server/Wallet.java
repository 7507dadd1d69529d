package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.Router.ret;

/**
 * The wallet: its movements (income of finished orders, the 0.01 paid to bind Alipay, withdrawals),
 * the bound Alipay account and withdrawals. A withdrawal stays in progress until the platform pays
 * it out: POST /review/withdraw/{userId} (the app never calls this).
 */
public class Wallet {
    /** {userId, action ("income", "recharge", "extract"), sum, actionTime} */
    static final List<JsonObject> histories = new ArrayList<>();
    /** out_trade_no of a binding payment -> userId */
    static final Map<String, String> bindings = new HashMap<>();
    static final double BIND_FEE = 0.01;

    static void register(Router r) {
        r.get("/api/user/{id}/alipay/account", q -> {
            Store.User u = q.self(q.p("id"));
            if (u.alipayAccount == null) return ret(-1, "未绑定支付宝账号");
            JsonObject o = ret(0, "获取用户支付宝账号成功");
            o.addProperty("alipayAccount", u.alipayAccount);
            return o;
        });
        r.get("/api/pay/sign/bound/alipay/{id}", q -> {
            q.self(q.p("id"));
            String tradeNo = "B" + Store.nextId();
            bindings.put(tradeNo, q.p("id"));
            JsonObject o = ret(0, "ok");
            o.addProperty("signOrder", Orders.signOrder(tradeNo, "绑定支付宝账号", BIND_FEE));
            return o;
        });
        r.post("/api/user/{id}/unbound/account", q -> {
            q.self(q.p("id")).alipayAccount = null;
            return ret(0, "解绑成功");
        });
        r.get("/api/user/{id}/wallet_history", q -> {
            q.self(q.p("id"));
            List<JsonObject> l = Store.where(histories, "userId", q.p("id"));
            Collections.reverse(l);
            JsonArray a = new JsonArray();
            for (JsonObject h : Market.page(l, q.i("start", 0), q.i("limits", 10))) a.add(h);
            return Market.with("walletHistories", a);
        });
        r.post("/api/user/{id}/apply/withdraws_cash", q -> {
            Store.User u = q.self(q.p("id"));
            double total = Orders.money(q.d("total", 0));
            if (u.alipayAccount == null) throw new Router.Fail(400, -1, "需要先绑定支付宝哦");
            if (u.withdrawsCash) throw new Router.Fail(409, -1, "提现进行中，不可重复操作。");
            if (total <= 0 || total > u.wallet) throw new Router.Fail(400, -1, "提现的金额不能大于账户余额");
            move(u, "extract", -total);
            u.withdrawsCash = true;
            return ret(0, "提现申请已提交");
        });
        // The platform has paid the withdrawal out to the user's Alipay account.
        r.post("/review/withdraw/{userId}", q -> {
            Store.User u = Store.users.get(q.p("userId"));
            if (u == null || !u.withdrawsCash) throw new Router.Fail(404, -1, "没有进行中的提现");
            u.withdrawsCash = false;
            return ret(0, "提现已到账");
        });
    }

    /** Adds sum (negative: takes it off) to the wallet and records the movement with its amount. */
    static void move(Store.User u, String action, double sum) {
        u.wallet = Orders.money(u.wallet + sum);
        JsonObject h = new JsonObject();
        h.addProperty("userId", u.userId);
        h.addProperty("action", action);
        h.addProperty("sum", Math.abs(sum));
        h.addProperty("actionTime", System.currentTimeMillis());
        histories.add(h);
    }

    /** A paid binding order of the notify: binds the payer's account (buyer_logon_id / buyer_email, else the phone). */
    static boolean bound(Req q) {
        String userId = bindings.remove(q.s("out_trade_no"));
        if (userId == null) return false;
        Store.User u = Store.users.get(userId);
        u.alipayAccount = q.s("buyer_logon_id", q.s("buyer_email", u.phone));
        move(u, "recharge", BIND_FEE);
        return true;
    }
}
