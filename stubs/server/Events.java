package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Events (/hb/activity/...): list by time (newest first) or by distance from lat/lng, detail,
 * sign-up (once per user, not when full), members, first step (place, dates, counts) and its
 * update, my organised (type 0) or joined (type 1) events, the organiser's past places, and the
 * pages the app's WebViews load: checkActivityDetail, and the second step addActivityFirstPage /
 * updateActivityFirstPage, a plain form posting title and description to updateActivitySecond.
 * An event is listed once its second step gave it a title. Replies are {success, data} or {success:false, msg}.
 */
public class Events {
    /** {id, userId, title, description, address, lat, lng, beginTime, endTime, counts, createTime} */
    static final List<JsonObject> events = new ArrayList<>();
    /** {activityId, userId, time} */
    static final List<JsonObject> signs = new ArrayList<>();

    static void register(Router r) {
        r.post("/hb/activity/selectActivity", q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : events) if (!Market.str(e, "title").isEmpty()) l.add(e);
            Collections.reverse(l);
            final double lat = q.d("lat", Double.NaN), lng = q.d("lng", Double.NaN);
            if (q.i("type", 0) == 1 && !Double.isNaN(lat) && !Double.isNaN(lng)) l.sort(Comparator.comparing(e -> {
                double dy = e.get("lat").getAsDouble() - lat, dx = (e.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                return dx * dx + dy * dy;
            }));
            JsonArray a = new JsonArray();
            for (JsonObject e : page(l, q)) {
                Store.User u = Store.users.get(e.get("userId").getAsString());
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "title", "address", "beginTime", "endTime"}) o.add(k, e.get(k));
                o.addProperty("createTimeDes", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(e.get("createTime").getAsLong())));
                o.addProperty("overdue", overdue(e));
                o.addProperty("nickName", u.nickName);
                o.addProperty("sex", u.sex);
                o.addProperty("headPitureUrl", u.avtarUrl);
                a.add(o);
            }
            return data(a);
        });
        r.post("/hb/activity/selectActivityDetail", q -> {
            JsonObject e = find(q.s("activityId"));
            if (e == null) return fail("活动不存在");
            String id = q.s("activityId");
            JsonObject d = new JsonObject();
            d.addProperty("commentCount", Store.where(Circles.comments, "articleId", id).size());
            d.add("counts", e.get("counts"));
            d.addProperty("overdue", overdue(e));
            d.addProperty("signCounts", Store.where(signs, "activityId", id).size());
            d.addProperty("sinFlag", !Store.where(Store.where(signs, "activityId", id), "userId", q.s("userId")).isEmpty());
            return data(d);
        });
        r.post("/hb/activity/signActivity", q -> {
            Store.User u = q.self(q.s("userId"));
            JsonObject e = find(q.s("activityId"));
            if (e == null) return fail("活动不存在");
            List<JsonObject> l = Store.where(signs, "activityId", q.s("activityId"));
            if (!Store.where(l, "userId", u.userId).isEmpty()) return fail("您已报名该活动");
            if (overdue(e) == 1) return fail("活动已结束");
            if (l.size() >= e.get("counts").getAsInt()) return fail("报名人数已满");
            JsonObject s = new JsonObject();
            s.add("activityId", e.get("id"));
            s.addProperty("userId", u.userId);
            s.addProperty("time", System.currentTimeMillis());
            signs.add(s);
            JsonObject d = new JsonObject();
            d.addProperty("signCounts", l.size() + 1);
            d.add("totalCounts", e.get("counts"));
            return data(d);
        });
        r.post("/hb/activity/selectActivityMember", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject s : page(Store.where(signs, "activityId", q.s("activityId")), q)) {
                Store.User u = Store.users.get(s.get("userId").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("nickName", u.nickName);
                o.addProperty("headPitureUrl", u.avtarUrl);
                a.add(o);
            }
            return data(a);
        });
        r.post("/hb/activity/addActivityFirst", q -> {
            Store.User u = q.self(q.s("userId"));
            JsonObject e = new JsonObject();
            e.addProperty("id", Integer.parseInt(Store.nextId()));
            e.addProperty("userId", u.userId);
            e.addProperty("createTime", System.currentTimeMillis());
            String err = fill(e, q);
            if (err != null) return fail(err);
            events.add(e);
            JsonObject d = new JsonObject();
            d.add("id", e.get("id"));
            return data(d);
        });
        r.post("/hb/activity/updateActivityFirst", q -> {
            JsonObject e = own(q.user(), q.s("id")), c = e.deepCopy();
            String err = fill(c, q);
            if (err != null) return fail(err);
            for (Map.Entry<String, JsonElement> x : c.entrySet()) e.add(x.getKey(), x.getValue());
            return data(null);
        });
        r.post("/hb/activity/selectMyCenterActivity", q -> {
            String userId = q.s("userId");
            boolean mine = userId.equals(Store.tokens.get(q.token()));
            List<JsonObject> l = new ArrayList<>();
            if (q.i("type", 0) == 0) {
                for (JsonObject e : Store.where(events, "userId", userId)) if (mine || !Market.str(e, "title").isEmpty()) l.add(e);
            } else {
                for (JsonObject s : Store.where(signs, "userId", userId)) l.add(find(s.get("activityId").getAsString()));
            }
            Collections.reverse(l);
            JsonArray a = new JsonArray();
            for (JsonObject e : page(l, q)) {
                JsonObject o = e.deepCopy();
                o.addProperty("signCounts", Store.where(signs, "activityId", e.get("id").getAsString()).size());
                a.add(o);
            }
            return data(a);
        });
        r.post("/hb/activity/selectActivityHistoryAddress", q -> {
            q.self(q.s("userId"));
            List<JsonObject> l = Store.where(events, "userId", q.s("userId"));
            Collections.reverse(l);
            Set<String> seen = new HashSet<>();
            JsonArray a = new JsonArray();
            for (JsonObject e : l) {
                if (!seen.add(e.get("address").getAsString())) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"address", "lat", "lng"}) o.add(k, e.get(k));
                a.add(o);
            }
            return data(a);
        });

        r.get("/hb/activity/checkActivityDetail", q -> {
            JsonObject e = find(q.s("activityId"));
            if (e == null) return Circles.html("活动", "活动不存在");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            return Circles.html(Market.str(e, "title"), "<p>发起人：" + Circles.esc(Store.users.get(e.get("userId").getAsString()).nickName)
                    + "</p><p>时间：" + f.format(new Date(e.get("beginTime").getAsLong())) + " 至 " + f.format(new Date(e.get("endTime").getAsLong()))
                    + "</p><p>地点：" + Circles.esc(Market.str(e, "address")) + "</p><p>人数：" + e.get("counts") + "人</p><div>"
                    + Circles.esc(Market.str(e, "description")).replace("\n", "<br>") + "</div>");
        });
        r.get("/hb/activity/addActivityFirstPage", q -> secondPage(q, "发布"));
        r.get("/hb/activity/updateActivityFirstPage", q -> secondPage(q, "保存"));
        r.post("/hb/activity/updateActivitySecond", q -> {
            JsonObject e = find(q.s("activityId"));
            if (e == null) return Circles.html("保存失败", "活动不存在");
            Circles.formUser(q, e.get("userId").getAsString());
            if (q.s("title").trim().isEmpty()) return Circles.html("保存失败", "请填写活动标题");
            e.addProperty("title", q.s("title").trim());
            e.addProperty("description", q.s("description").trim());
            return Circles.html("活动已保存", "<a href=\"/hb/activity/checkActivityDetail?activityId=" + e.get("id") + "\">查看活动</a>");
        });
    }

    private static String secondPage(Req q, String button) {
        JsonObject e = own(q.user(), q.s("activityId"));
        return Circles.html("活动介绍", Circles.form("/hb/activity/updateActivitySecond?activityId=" + e.get("id"), q.token(), button,
                Market.str(e, "title"), "description", Market.str(e, "description")));
    }

    /** Place, dates ("2024-5-1 00:00:00") and, when not yet set, counts; null when all is well. */
    private static String fill(JsonObject e, Req q) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long begin = f.parse(q.s("startTime")).getTime(), end = f.parse(q.s("endTime")).getTime();
            if (end < begin) return "结束时间不能早于开始时间";
            e.addProperty("beginTime", begin);
            e.addProperty("endTime", end);
        } catch (ParseException x) {
            return "请选择活动时间";
        }
        double lat = q.d("lat", Double.NaN), lng = q.d("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng) || q.s("address").trim().isEmpty()) return "请选择活动地点";
        e.addProperty("lat", lat);
        e.addProperty("lng", lng);
        e.addProperty("address", q.s("address").trim());
        if (!e.has("counts")) {
            if (q.i("counts", 0) <= 0) return "请输入活动人数";
            e.addProperty("counts", q.i("counts", 0));
        }
        return null;
    }

    static JsonObject find(String id) {
        List<JsonObject> l = Store.where(events, "id", id);
        return l.isEmpty() ? null : l.get(0);
    }

    private static JsonObject own(Store.User u, String id) {
        JsonObject e = find(id);
        if (e == null || !e.get("userId").getAsString().equals(u.userId)) throw new Router.Fail(403, -403, "无权操作");
        return e;
    }

    private static int overdue(JsonObject e) {
        return e.get("endTime").getAsLong() < System.currentTimeMillis() ? 1 : 0;
    }

    /** The rows startNumber (inclusive) to endNumber (exclusive). */
    private static List<JsonObject> page(List<JsonObject> l, Req q) {
        int from = q.i("startNumber", 0);
        return Market.page(l, from, q.i("endNumber", from + 20) - from);
    }

    private static JsonObject data(JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (d != null) o.add("data", d);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return o;
    }
}
