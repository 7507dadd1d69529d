package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static server.Router.ret;

/**
 * Accounts: SMS code, login, register, password reset, logout, profile, interests, feedback,
 * the user's own page and public home page, certification and skills (with the reviewer's calls
 * POST /review/certification/{userId}?result=pass|reject and /review/skill/{skillId}?result=...).
 */
public class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Router r) {
        r.post("/api/user/captcha", q -> {
            String phone = q.s("phone").trim();
            if (!phone.matches("1\\d{10}")) return ret(-3, "手机号码有误");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            Store.codes.put(phone, code);
            // The code is only printed to standard output, not sent to the phone as a text
            // message, although the reply says it was sent.
            System.out.println("SMS code for " + phone + ": " + code);
            return ret(0, "验证码已发送");
        });
        r.post("/api/user/login", q -> {
            String phone = q.s("phone").trim(), password = q.s("password");
            Store.User u = Store.byPhone(phone);
            if ("1".equals(q.s("type"))) {
                if (!useCode(phone, password)) return ret(-2, "验证码错误");
                if (u == null) u = newUser(phone);
            } else if (u == null) {
                return ret(-1, "该手机号尚未注册");
            } else if (u.password.isEmpty() || !u.password.equals(password)) {
                return ret(-2, "密码错误");
            }
            if (!q.s("interestTag").isEmpty()) u.interested = q.s("interestTag");
            return signIn(u);
        });
        r.post("/api/user/register", q -> {
            String phone = q.s("phone").trim();
            if (Store.byPhone(phone) != null) return ret(-3, "该手机号已注册");
            if (q.s("password").isEmpty()) return ret(-4, "密码不能为空");
            if (!useCode(phone, q.s("code", q.s("captcha")))) return ret(-2, "验证码错误");
            Store.User u = newUser(phone);
            u.password = q.s("password");
            return signIn(u);
        });
        r.post("/api/user/reset_password", q -> {
            String phone = q.s("phone").trim();
            Store.User u = Store.byPhone(phone);
            if (u == null) return ret(-1, "该手机号尚未注册");
            if (q.s("password").isEmpty()) return ret(-4, "密码不能为空");
            if (!useCode(phone, q.s("code", q.s("captcha")))) return ret(-2, "验证码错误");
            u.password = q.s("password");
            return ret(0, "密码修改成功");
        });
        r.post("/api/user/logout", q -> {
            Store.tokens.remove(q.token());
            return ret(0, "已退出");
        });
        r.post("/api/user/update", q -> {
            Store.User u = q.user();
            u.nickName = q.s("nickName", u.nickName);
            u.sex = q.s("sex", u.sex);
            u.userDescription = q.s("userDescription", u.userDescription);
            u.backgroundUrl = q.s("backgroundUrl", u.backgroundUrl);
            for (Req.Part f : q.files(null)) {
                if (f.name.startsWith("background")) u.backgroundUrl = Store.save(f);
                else u.avtarUrl = Store.save(f);
            }
            JsonObject o = ret(0, "资料已更新");
            o.addProperty("nickName", u.nickName);
            o.addProperty("sex", u.sex);
            o.addProperty("avtarUrl", u.avtarUrl);
            o.addProperty("backgroundUrl", u.backgroundUrl);
            o.addProperty("userDescription", u.userDescription);
            return o;
        });
        r.post("/api/user/{id}/update/interest", q -> {
            Store.User u = q.self(q.p("id"));
            u.interested = q.s("interested");
            JsonObject o = ret(0, "ok");
            o.addProperty("interested", u.interested);
            return o;
        });
        r.post("/api/sys/{id}/commit/react", q -> {
            q.self(q.p("id"));
            JsonObject f = new JsonObject();
            f.addProperty("userId", q.p("id"));
            if (q.s("content").trim().isEmpty()) return ret(-1, "反馈内容不能为空");
            f.addProperty("content", q.s("content").trim());
            f.addProperty("contact", q.s("contact"));
            f.addProperty("time", System.currentTimeMillis());
            Store.feedbacks.add(f);
            return ret(0, "感谢您的反馈");
        });
        r.get("/api/sys/homepage/background", q -> {
            JsonObject o = ret(0, "ok");
            o.add("backgrounds", Store.backgrounds);
            return o;
        });
        r.get("/api/user/mine/{id}", q -> mine(q.self(q.p("id"))));
        r.get("/api/homepage/{id}", q -> homepage(q.p("id")));
        r.get("/api/user/certification/{id}", q -> {
            Store.User u = q.self(q.p("id"));
            JsonObject c = new JsonObject();
            c.addProperty("status", u.certification);
            c.addProperty("userType", u.userType);
            c.addProperty("realName", u.realName);
            c.addProperty("frontView", u.frontView);
            c.addProperty("backView", u.backView);
            c.addProperty("handView", u.handView);
            JsonObject o = ret(0, "ok");
            o.add("certification", c);
            return o;
        });
        r.post("/api/user/certification/{id}/add", q -> certify(q, q.s("type")));
        r.post("/api/user/certification/{id}/update", q -> certify(q, null));
        r.get("/api/user/skills/{id}", q -> {
            q.self(q.p("id"));
            JsonObject o = ret(0, "ok");
            o.add("skills", list(Store.where(Store.skills, "userId", q.p("id"))));
            return o;
        });
        r.post("/api/user/skill/{id}/add", q -> {
            q.self(q.p("id"));
            if (q.s("skill_name").trim().isEmpty() || q.files(null).isEmpty()) return ret(-1, "请填写技能名称并上传证书");
            JsonObject s = new JsonObject();
            s.addProperty("skillId", Store.nextId());
            s.addProperty("userId", q.p("id"));
            s.addProperty("skillName", q.s("skill_name").trim());
            s.addProperty("imgUrl", Store.save(q.files(null).get(0)));
            s.addProperty("status", "wait");
            Store.skills.add(s);
            JsonObject o = ret(0, "已提交，等待审核");
            o.addProperty("skillId", s.get("skillId").getAsString());
            return o;
        });
        // Backend staff's review; the app never calls these.
        r.post("/review/certification/{userId}", q -> {
            Store.User u = Store.users.get(q.p("userId"));
            if (u == null || "not".equals(u.certification)) throw new Router.Fail(404, -1, "没有待审核的认证");
            u.certification = result(q);
            return ret(0, u.certification);
        });
        r.post("/review/skill/{skillId}", q -> {
            List<JsonObject> l = Store.where(Store.skills, "skillId", q.p("skillId"));
            if (l.isEmpty()) throw new Router.Fail(404, -1, "没有这个技能");
            l.get(0).addProperty("status", result(q));
            return ret(0, result(q));
        });
    }

    private static String result(Req q) {
        if (!q.s("result").matches("pass|reject")) throw new Router.Fail(400, -1, "result=pass|reject");
        return q.s("result");
    }

    private static boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(Store.codes.get(phone))) return false;
        Store.codes.remove(phone);
        return true;
    }

    private static Store.User newUser(String phone) {
        Store.User u = new Store.User();
        u.userId = Store.nextId();
        u.phone = phone;
        u.nickName = "用户" + phone.substring(phone.length() - 4);
        Store.users.put(u.userId, u);
        return u;
    }

    /** The login reply as YYLoginByPhoActivity.saveUser reads it; issues a new token. */
    private static JsonObject signIn(Store.User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Store.tokens.put(token, u.userId);
        JsonObject o = ret(0, "Login success.");
        o.addProperty("token", token);
        o.addProperty("userId", u.userId);
        o.addProperty("id", Integer.parseInt(u.userId));
        o.addProperty("avtarUrl", u.avtarUrl);
        o.addProperty("backgroundUrl", u.backgroundUrl);
        o.addProperty("nickName", u.nickName);
        o.addProperty("imUserName", u.userId);
        o.addProperty("imUserPassword", u.userId);
        o.addProperty("imUserNickName", u.nickName);
        o.addProperty("userType", u.userType);
        o.addProperty("sex", u.sex);
        o.addProperty("certification", u.certification);
        o.addProperty("boundAlipayAccount", u.alipayAccount != null);
        o.addProperty("interested", u.interested);
        return o;
    }

    private static Object certify(Req q, String type) {
        Store.User u = q.self(q.p("id"));
        if (type != null && !type.matches("personal|company")) return ret(-1, "认证类型有误");
        if (!q.s("real_name").trim().isEmpty()) u.realName = q.s("real_name").trim();
        if (type != null) u.userType = type;
        for (Req.Part f : q.files(null)) {
            if (f.name.equals("front_view")) u.frontView = Store.save(f);
            if (f.name.equals("back_view")) u.backView = Store.save(f);
            if (f.name.equals("hand_view")) u.handView = Store.save(f);
        }
        if (u.realName.isEmpty() || u.frontView.isEmpty() || u.backView.isEmpty()) return ret(-1, "认证资料不完整");
        u.certification = "wait";
        return ret(0, "已提交，等待审核");
    }

    static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    /** Names of the user's passed skills ("" when none). */
    static String skillNames(String userId) {
        List<String> names = new ArrayList<>();
        for (JsonObject s : Store.where(Store.skills, "userId", userId))
            if ("pass".equals(s.get("status").getAsString())) names.add(s.get("skillName").getAsString());
        return String.join(" ", names);
    }

    static int orders(String side, String userId, String status, String evaluatedFlag) {
        int n = 0;
        for (JsonObject o : Store.where(Store.orders, side, userId))
            if (status.equals(o.get("status").getAsString()) && (evaluatedFlag == null || !Store.flag(o, evaluatedFlag))) n++;
        return n;
    }

    private static JsonObject tallies(String side, String userId, String evaluatedFlag) {
        JsonObject t = new JsonObject();
        t.addProperty("needPay", orders(side, userId, "BUYER_CREATE", null));
        t.addProperty("needService", orders(side, userId, "BUYER_PAYED", null));
        t.addProperty("needConfirm", orders(side, userId, "SELLER_CONFIRMED", null));
        t.addProperty("needEval", orders(side, userId, "BUYER_FINISHED", evaluatedFlag));
        t.addProperty("refund", orders(side, userId, "BUYER_APPLY_REFUND", null));
        return t;
    }

    private static int score(String userId) {
        int n = 0;
        for (JsonObject e : Store.where(Store.evaluations, "toUserId", userId)) n += e.get("star").getAsInt();
        return n;
    }

    /** MineInfoModel: the user's own page. */
    static JsonObject mine(Store.User u) {
        JsonObject o = ret(0, "ok");
        o.addProperty("avtarUrl", u.avtarUrl);
        o.addProperty("nickName", u.nickName);
        o.addProperty("backGroundUrl", u.backgroundUrl);
        o.addProperty("sex", u.sex);
        o.addProperty("userType", u.userType);
        o.addProperty("attentionNum", Store.where(Store.attentions, "fromUserId", u.userId).size());
        o.addProperty("fansNum", Store.where(Store.attentions, "toUserId", u.userId).size());
        o.addProperty("walletAccount", u.wallet);
        o.addProperty("totalScore", score(u.userId));
        o.add("buyer", tallies("buyerId", u.userId, "buyerEvaluated"));
        o.add("seller", tallies("sellerId", u.userId, "sellerEvaluated"));
        o.addProperty("withdrawsCash", u.withdrawsCash);
        o.addProperty("certification", u.certification);
        o.addProperty("interested", u.interested);
        return o;
    }

    /** UserModel: anyone's public home page. */
    static JsonObject homepage(String userId) {
        Store.User u = Store.users.get(userId);
        if (u == null) return ret(-1, "用户不存在");
        List<JsonObject> evals = Store.where(Store.evaluations, "toUserId", userId);
        JsonObject o = ret(0, "ok");
        o.addProperty("avtarUrl", u.avtarUrl);
        o.addProperty("backgroundUrl", u.backgroundUrl);
        o.addProperty("nickName", u.nickName);
        o.addProperty("fansNum", Store.where(Store.attentions, "toUserId", userId).size());
        o.addProperty("attentionNum", Store.where(Store.attentions, "fromUserId", userId).size());
        o.addProperty("sex", u.sex);
        o.addProperty("totalScore", score(userId));
        o.addProperty("evaluationNum", evals.size());
        o.addProperty("star", evals.isEmpty() ? 0.0 : (double) Math.round((double) score(userId) / evals.size()));
        o.addProperty("finishedOrderNum", orders("sellerId", userId, "BUYER_FINISHED", null));
        o.addProperty("productNum", Market.valid(Market.owned(Store.products, userId)).size());
        o.addProperty("demandNum", Market.valid(Market.owned(Store.demands, userId)).size());
        // his page titles the list of the events he posted with this count
        o.addProperty("articleNum", Store.where(Events.events, "userId", userId).stream().filter(e -> !Market.str(e, "title").isEmpty()).count());
        o.addProperty("userDescription", u.userDescription);
        o.addProperty("certiSkillName", skillNames(userId));
        o.addProperty("certified", "pass".equals(u.certification));
        return o;
    }
}
