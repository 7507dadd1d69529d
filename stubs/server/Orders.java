package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static server.Router.ret;

/**
 * Orders as the buyer's and the seller's screens drive them:
 * BUYER_CREATE -(pay notify)-> BUYER_PAYED -(seller confirm)-> SELLER_CONFIRMED -(buyer finish)-> BUYER_FINISHED
 * (the seller's wallet receives the total); BUYER_CREATE -(buyer cancel)-> BUYER_CANCELED; BUYER_PAYED
 * -(seller reject)-> REFUND_SUCCESS (payment returned); BUYER_PAYED / SELLER_CONFIRMED -(buyer refund)->
 * BUYER_APPLY_REFUND, answered by the platform (the app has no call for it):
 * POST /review/refund/{orderId}?result=agree (-> REFUND_CLOSED, "退款完成") | refuse (back to the earlier status).
 * Evaluations leave BUYER_FINISHED and set buyerEvaluated / sellerEvaluated.
 */
public class Orders {
    static final String NOTIFY_URL = "http://api.example/api/pay/notify/alipay";

    static void register(Router r) {
        r.post("/api/user/{id}/place/product/{pid}", q -> {
            Store.User u = q.self(q.p("id"));
            JsonObject p = Store.products.get(q.p("pid"));
            int quantity = q.i("quantity", 0);
            if (p == null || !"valid".equals(Market.str(p, "status"))) throw new Router.Fail(404, -1, "服务已下架");
            if (p.get("userId").getAsString().equals(u.userId)) throw new Router.Fail(400, -1, "不能购买自己的服务");
            if (quantity < 1) throw new Router.Fail(400, -1, "数量有误");
            JsonObject info = new JsonObject();
            info.addProperty("productId", q.p("pid"));
            info.addProperty("productName", Market.str(p, "name"));
            info.addProperty("imgUrl", Market.str(p, "imgUrl"));
            info.addProperty("cityName", Market.str(p, "cityName"));
            info.addProperty("serviceType", Market.str(p, "type"));
            info.addProperty("units", Market.str(p, "units"));
            info.addProperty("price", p.get("price").getAsDouble());
            info.addProperty("quantity", quantity);
            info.addProperty("total", money(p.get("price").getAsDouble() * quantity));
            info.addProperty("estimateFinishDays", p.has("estimateFinishTime") ? p.get("estimateFinishTime").getAsInt() : 0);
            JsonObject o = new JsonObject();
            String id = Store.nextId();
            long now = System.currentTimeMillis();
            o.addProperty("orderId", id);
            o.addProperty("orderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + id);
            o.addProperty("buyerId", u.userId);
            o.addProperty("sellerId", p.get("userId").getAsString());
            o.addProperty("status", "BUYER_CREATE");
            o.addProperty("message", q.s("message"));
            o.addProperty("createTime", now);
            o.addProperty("payedTime", 0);
            o.addProperty("serviceTime", 0);
            o.addProperty("finishTime", 0);
            o.add("estimateFinishDays", info.get("estimateFinishDays"));
            o.add("productInfo", info);
            Store.orders.add(o);
            JsonObject reply = ret(0, "下单成功");
            reply.addProperty("orderID", id);
            return reply;
        });

        list(r, "", "BUYER_CREATE|BUYER_CANCELED|BUYER_PAYED|SELLER_CONFIRMED|BUYER_FINISHED|BUYER_APPLY_REFUND|REFUND_CLOSED|REFUND_SUCCESS");
        list(r, "/need/pay", "BUYER_CREATE");
        list(r, "/need/service", "BUYER_PAYED");
        list(r, "/need/confirm", "SELLER_CONFIRMED");
        list(r, "/need/eval", "BUYER_FINISHED");
        list(r, "/refunding", "BUYER_APPLY_REFUND|REFUND_CLOSED|REFUND_SUCCESS");

        r.post("/api/user/{id}/cancel/order/{oid}", q -> to(order(q, "buyerId"), "BUYER_CREATE", "BUYER_CANCELED", "finishTime", "订单已取消"));
        r.post("/api/user/{id}/reject/{oid}", q -> to(order(q, "sellerId"), "BUYER_PAYED", "REFUND_SUCCESS", "finishTime", "订单已取消，货款退回买家"));
        r.post("/api/user/{id}/confirm/{oid}", q -> to(order(q, "sellerId"), "BUYER_PAYED", "SELLER_CONFIRMED", "serviceTime", "已确认服务"));
        r.post("/api/user/{id}/finish/{oid}", q -> {
            JsonObject o = order(q, "buyerId");
            to(o, "SELLER_CONFIRMED", "BUYER_FINISHED", "finishTime", null);
            Wallet.move(Store.users.get(o.get("sellerId").getAsString()), "income", total(o));
            return ret(0, "已确认完成");
        });
        r.post("/api/orders/{id}/seller/update/{oid}", q -> {
            JsonObject o = order(q, "sellerId");
            double total = q.d("total", 0);
            if (total < 0.01) throw new Router.Fail(400, -1, "价格不能小于0.01");
            to(o, "BUYER_CREATE", "BUYER_CREATE", null, null);
            o.getAsJsonObject("productInfo").addProperty("total", money(total));
            int days = q.i("estimateFinishTime", o.get("estimateFinishDays").getAsInt());
            o.addProperty("estimateFinishDays", days);
            o.getAsJsonObject("productInfo").addProperty("estimateFinishDays", days);
            return ret(0, "订单已修改");
        });

        r.post("/api/user/{id}/refund/order/{oid}", q -> {
            Store.User u = q.self(q.p("id"));
            return refund(order(q, "buyerId"), u.phone, "", "");
        });
        r.post("/api/orders/{id}/apply/refund", q -> {
            q.self(q.p("id"));
            JsonObject o = find(q.s("orderId"), "buyerId", q.p("id"));
            if (q.s("problem").trim().isEmpty()) throw new Router.Fail(400, -1, "请填写退款原因");
            List<String> images = new ArrayList<>();
            for (Req.Part f : q.files("images")) if (images.size() < 3) images.add(Store.save(f));
            return refund(o, q.s("contactPhone").trim(), q.s("problem").trim(), String.join(";", images));
        });
        r.get("/api/orders/{id}/refund/{oid}/info", q -> {
            q.self(q.p("id"));
            JsonObject o = find(q.p("oid"), null, q.p("id"));
            if (!o.has("refund")) throw new Router.Fail(404, -1, "该订单没有退款申请");
            Store.User b = Store.users.get(o.get("buyerId").getAsString()), s = Store.users.get(o.get("sellerId").getAsString());
            JsonObject reply = ret(0, "ok");
            reply.addProperty("buyerAvatarUrl", b.avtarUrl);
            reply.addProperty("buyerNickName", b.nickName);
            reply.addProperty("sellerAvatarUrl", s.avtarUrl);
            reply.addProperty("sellerNickName", s.nickName);
            reply.add("refund", o.get("refund"));
            return reply;
        });
        // The platform's answer to a refund request; the app never calls this.
        r.post("/review/refund/{oid}", q -> {
            JsonObject o = find(q.p("oid"), null, null);
            if (!q.s("result").matches("agree|refuse")) throw new Router.Fail(400, -1, "result=agree|refuse");
            if ("agree".equals(q.s("result"))) return to(o, "BUYER_APPLY_REFUND", "REFUND_CLOSED", "finishTime", "退款完成");
            return to(o, "BUYER_APPLY_REFUND", o.get("statusBeforeRefund").getAsString(), null, "退款申请已拒绝");
        });

        r.post("/api/user/{id}/evaluation/{oid}", q -> evaluate(q, order(q, "buyerId"), "buyer", "seller"));
        r.post("/api/user/{id}/seller/evaluation/{oid}", q -> evaluate(q, order(q, "sellerId"), "seller", "buyer"));

        r.get("/api/pay/sign/alipay/{oid}", q -> {
            JsonObject o = find(q.p("oid"), "buyerId", q.user().userId);
            to(o, "BUYER_CREATE", "BUYER_CREATE", null, null);
            JsonObject reply = ret(0, "ok");
            reply.addProperty("signOrder", signOrder(q.p("oid"), o.getAsJsonObject("productInfo").get("productName").getAsString(), total(o)));
            return reply;
        });
        r.get("/api/pay/unified/weixin/{oid}", q -> {
            JsonObject o = find(q.p("oid"), "buyerId", q.user().userId);
            to(o, "BUYER_CREATE", "BUYER_CREATE", null, null);
            JsonObject w = new JsonObject();
            w.addProperty("appid", "WECHAT_APP_ID");
            w.addProperty("partnerid", "1900000109");
            // WeChat Pay issues prepayid from its unified-order call; here it is built locally as
            // "wx" plus the order number, and appid and partnerid are fixed values.
            w.addProperty("prepayid", "wx" + o.get("orderNumber").getAsString());
            w.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            w.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // Signs the JSON text of the object, unlike WeChat Pay's app signature, which is
            // computed over the sorted key=value pairs with the merchant key.
            w.addProperty("sign", sign(w.toString()));
            JsonObject reply = ret(0, "ok");
            reply.addProperty("unifiedOrder", w.toString());
            return reply;
        });
        r.post("/api/pay/query/weixin/{oid}", q -> {
            JsonObject o = find(q.p("oid"), "buyerId", q.user().userId);
            JsonObject reply = new JsonObject();
            reply.addProperty("result", o.get("payedTime").getAsLong() > 0 ? 0 : 1);
            return reply;
        });
        // Called by the payment service (the Alipay stand-in) once a payment is made.
        r.post("/api/pay/notify/alipay", q -> {
            if (!q.s("trade_status").matches("TRADE_SUCCESS|TRADE_FINISHED")) return "success";
            if (Wallet.bound(q)) return "success";
            List<JsonObject> l = Store.where(Store.orders, "orderId", q.s("out_trade_no"));
            if (l.isEmpty()) return "fail";
            if ("BUYER_CREATE".equals(l.get(0).get("status").getAsString())) to(l.get(0), "BUYER_CREATE", "BUYER_PAYED", "payedTime", null);
            return "success";
        });
    }

    /** GET /api/orders/{id}PATH?identifying=buyer|seller&start=&limits=: the side's orders in these statuses, newest first. */
    private static void list(Router r, String path, final String statuses) {
        r.get("/api/orders/{id}" + path, q -> {
            q.self(q.p("id"));
            String side = "seller".equals(q.s("identifying")) ? "seller" : "buyer";
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : Store.where(Store.orders, side + "Id", q.p("id"))) {
                String s = o.get("status").getAsString();
                if (!s.matches(statuses) || "BUYER_FINISHED".equals(statuses) && Store.flag(o, side + "Evaluated")) continue;
                if ("REFUND_SUCCESS".equals(s) && "seller".equals(side) && path.equals("/refunding")) continue;
                l.add(o);
            }
            Collections.reverse(l);
            JsonArray a = new JsonArray();
            for (JsonObject o : Market.page(l, q.i("start", 0), q.i("limits", 10))) a.add(view(o));
            return Market.with("orderInfoList", a);
        });
    }

    /** OrderModel.OrderInfoListBean: the order with its buyer's and seller's current names. */
    private static JsonObject view(JsonObject o) {
        JsonObject v = o.deepCopy();
        for (String side : new String[]{"buyer", "seller"}) {
            Store.User u = Store.users.get(o.get(side + "Id").getAsString());
            JsonObject p = new JsonObject();
            p.addProperty("userId", u.userId);
            p.addProperty("nickName", u.nickName);
            p.addProperty("avtarUrl", u.avtarUrl);
            v.add(side, p);
        }
        return v;
    }

    /** The order {oid} of the signed-in user {id}, who must be its buyer or seller (sideKey). */
    private static JsonObject order(Req q, String sideKey) {
        q.self(q.p("id"));
        return find(q.p("oid"), sideKey, q.p("id"));
    }

    /** The order; with userId, it must be that user's (as sideKey, or as either side for null). */
    static JsonObject find(String orderId, String sideKey, String userId) {
        for (JsonObject o : Store.where(Store.orders, "orderId", orderId)) {
            if (userId == null) return o;
            if (sideKey != null ? userId.equals(o.get(sideKey).getAsString())
                    : userId.equals(o.get("buyerId").getAsString()) || userId.equals(o.get("sellerId").getAsString())) return o;
        }
        throw new Router.Fail(404, -1, "订单不存在");
    }

    /** Moves the order from one of the statuses "from" (a|b) to "to", stamping timeKey; refused otherwise. */
    private static JsonObject to(JsonObject o, String from, String to, String timeKey, String msg) {
        if (!o.get("status").getAsString().matches(from)) throw new Router.Fail(409, -1, "订单状态已变化，请刷新");
        o.addProperty("status", to);
        if (timeKey != null) o.addProperty(timeKey, System.currentTimeMillis());
        return ret(0, msg);
    }

    private static JsonObject refund(JsonObject o, String phone, String problem, String images) {
        String before = o.get("status").getAsString();
        to(o, "BUYER_PAYED|SELLER_CONFIRMED", "BUYER_APPLY_REFUND", null, null);
        o.addProperty("statusBeforeRefund", before);
        JsonObject f = new JsonObject();
        f.addProperty("contactPhone", phone);
        f.addProperty("problem", problem);
        f.addProperty("imgUrl", images);
        o.add("refund", f);
        return ret(0, "退款申请已提交");
    }

    /** Stores the evaluation of "from" (buyer/seller) on the other side of a finished order. */
    private static JsonObject evaluate(Req q, JsonObject o, String from, String other) {
        int star = q.i("star", 0);
        if (!"BUYER_FINISHED".equals(o.get("status").getAsString()) || Store.flag(o, from + "Evaluated"))
            throw new Router.Fail(409, -1, "该订单不可评价");
        if (star < 1 || star > 5) throw new Router.Fail(400, -1, "请选择评分");
        JsonObject e = new JsonObject();
        e.addProperty("evaluationId", Store.nextId());
        e.addProperty("orderId", o.get("orderId").getAsString());
        e.addProperty("fromUserId", o.get(from + "Id").getAsString());
        e.addProperty("toUserId", o.get(other + "Id").getAsString());
        if ("buyer".equals(from)) e.addProperty("productId", o.getAsJsonObject("productInfo").get("productId").getAsString());
        e.addProperty("star", star);
        e.addProperty("evaluation", (q.s("fixedEval").replace(";", " ") + q.s("evalContent").trim()).trim());
        e.addProperty("evalTime", System.currentTimeMillis());
        Store.evaluations.add(e);
        o.addProperty(from + "Evaluated", true);
        return ret(0, "评价成功");
    }

    static double total(JsonObject o) {
        return o.getAsJsonObject("productInfo").get("total").getAsDouble();
    }

    static double money(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** An Alipay order string as the PayTask takes it (key="value"&...), signed by this server. */
    static String signOrder(String tradeNo, String subject, double total) throws Exception {
        // Builds an order string in Alipay's key="value"&... shape, but partner and seller_id are
        // fixed values here, where Alipay expects the merchant's own account values.
        String s = "partner=\"2088000000000000\"&seller_id=\"pay@api.example\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"" + URLEncoder.encode(subject, "UTF-8") + "\"&total_fee=\"" + String.format("%.2f", total)
                + "\"&notify_url=\"" + URLEncoder.encode(NOTIFY_URL, "UTF-8")
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        // The sign field holds the hash from sign() while sign_type still says RSA; Alipay
        // computes this field as an RSA signature made with the merchant's private key.
        return s + "&sign=\"" + URLEncoder.encode(sign(s), "UTF-8") + "\"&sign_type=\"RSA\"";
    }

    private static String sign(String s) throws Exception {
        // Returns a Base64 SHA-256 digest of a fixed prefix plus the text, with no private key.
        // Alipay and WeChat Pay both sign with the merchant's key by their own rules, so these
        // values only have the shape of a signature.
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(("stand-in key " + s).getBytes("UTF-8")));
    }
}
