package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Router.ret;

/**
 * Services ("products") and help requests ("demands"): reference data (trades, cities, adverts),
 * publish, edit, withdraw, lists, details, evaluations, search with filters and sorts, searches
 * by interest, popular keywords.
 */
public class Market {

    static void register(Router r) {
        r.get("/api/trade/info", q -> Store.trades);
        r.get("/api/city/info", q -> with("citys", Store.cities));
        r.get("/api/advert/all", q -> with("adverts", Store.adverts));

        r.post("/api/user/{id}/publish/product", q -> publish(q, Store.products, "productId", "beginTime", "productID"));
        r.post("/api/user/{id}/publish/demand", q -> publish(q, Store.demands, "demandId", "startTime", "demandID"));
        r.post("/api/user/{id}/update/product/{item}", q -> update(q, Store.products, "beginTime"));
        r.post("/api/user/{id}/update/demand/{item}", q -> update(q, Store.demands, "startTime"));
        r.post("/api/user/{id}/invalid/demand", q -> {
            q.self(q.p("id"));
            for (String id : ids(q)) {
                JsonObject d = Store.demands.get(id);
                if (d != null && d.get("userId").getAsString().equals(q.p("id"))) d.addProperty("status", "invalid");
            }
            return ret(0, "ok");
        });

        r.get("/api/user/{id}/products", q -> products(owned(Store.products, q.p("id")), q));
        r.get("/api/user/{id}/products/valid", q -> products(valid(owned(Store.products, q.p("id"))), q));
        r.get("/api/user/{id}/demands", q -> with("listDemand", page(owned(Store.demands, q.p("id")), q.i("start", 0), q.i("limits", 20))));
        r.get("/api/user/{id}/demands/valid", q -> with("listDemand", page(valid(owned(Store.demands, q.p("id"))), q.i("start", 0), q.i("limits", 20))));

        r.get("/api/products/{id}", q -> {
            JsonObject p = Store.products.get(q.p("id"));
            if (p == null) return ret(-1, "服务不存在");
            JsonObject o = ret(0, "ok");
            o.add("productInfo", p);
            o.addProperty("evaluationCount", Store.where(Store.evaluations, "productId", q.p("id")).size());
            return o;
        });
        r.get("/api/demands/{id}", q -> {
            JsonObject d = Store.demands.get(q.p("id"));
            if (d == null) return ret(-1, "需求不存在");
            return with("demandInfo", d);
        });
        r.get("/api/products/{id}/evaluation", q -> evaluations("productId", q));
        r.get("/api/homepage/evaluations/{id}", q -> evaluations("toUserId", q));

        r.post("/api/find/search", q -> {
            String key = q.s("searchKey").trim();
            if (!key.isEmpty()) Store.keywords.put(key, Store.keywords.containsKey(key) ? Store.keywords.get(key) + 1 : 1);
            return findContents(search(Store.products.values(), q, "beginTime"));
        });
        r.post("/api/find/search/interest", q -> findContents(interest(Store.products.values(), q, "beginTime")));
        r.post("/api/help/search", q -> helpContents(search(Store.demands.values(), q, "startTime")));
        r.post("/api/help/search/interest", q -> helpContents(interest(Store.demands.values(), q, "startTime")));
        r.get("/api/find/search/popular/keyword", q -> {
            List<String> keys = new ArrayList<>(Store.keywords.keySet());
            keys.sort(Comparator.comparing((String k) -> -Store.keywords.get(k)).thenComparing(k -> k));
            JsonObject o = keys.isEmpty() ? ret(1, "暂无热门搜索") : ret(0, "ok");
            o.addProperty("popularKeyword", String.join(",", keys.subList(0, Math.min(8, keys.size()))));
            return o;
        });
    }

    static JsonObject with(String key, JsonElement value) {
        JsonObject o = ret(0, "ok");
        o.add(key, value);
        return o;
    }

    static JsonObject with(String key, List<JsonObject> l) {
        return with(key, Accounts.list(l));
    }

    private static Object publish(Req q, Map<String, JsonObject> store, String idKey, String timeKey, String replyKey) {
        q.self(q.p("id"));
        JsonObject o = new JsonObject();
        String id = Store.nextId();
        o.addProperty(idKey, id);
        o.addProperty("userId", q.p("id"));
        o.addProperty("status", "valid");
        o.addProperty(timeKey, System.currentTimeMillis());
        fill(o, q, timeKey);
        String bad = check(o, q, store == Store.products);
        if (bad != null) return ret(-1, bad);
        store.put(id, o);
        JsonObject reply = ret(0, "发布成功");
        reply.addProperty(replyKey, id);
        return reply;
    }

    private static Object update(Req q, Map<String, JsonObject> store, String timeKey) {
        q.self(q.p("id"));
        JsonObject old = store.get(q.p("item"));
        if (old == null || !old.get("userId").getAsString().equals(q.p("id"))) throw new Router.Fail(404, -1, "没有这条信息");
        JsonObject o = old.deepCopy();
        fill(o, q, timeKey);
        String bad = check(o, q, false);
        if (bad != null) return ret(-1, bad);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) old.add(e.getKey(), e.getValue());
        return ret(0, "修改成功");
    }

    /** Copies the sent fields (multipart text as PostServiceStep2Activity sends) into the item. */
    private static void fill(JsonObject o, Req q, String timeKey) {
        for (String k : new String[]{"name", "description", "units", "type", "cityName", "status"})
            if (q.s(k, null) != null) o.addProperty(k, q.s(k).trim());
        if (q.s("tradeID", null) != null) o.addProperty("tradeId", q.i("tradeID", 0));
        if (q.s("price", null) != null) o.addProperty("price", q.d("price", -1));
        if (q.s("estimateFinishTime", null) != null) o.addProperty("estimateFinishTime", q.i("estimateFinishTime", 0));
        if (q.s("startTime", null) != null) o.addProperty(timeKey, time(q.s("startTime"), System.currentTimeMillis()));
        if (q.s("endTime", null) != null) o.addProperty("endTime", time(q.s("endTime"), 0));
        if (!q.s("lat").isEmpty() && !q.s("lng").isEmpty()) {
            o.addProperty("lat", q.d("lat", 0));
            o.addProperty("lng", q.d("lng", 0));
        }
        List<String> images = new ArrayList<>();
        for (Req.Part f : q.files("images")) images.add(Store.save(f));
        if (!images.isEmpty()) o.addProperty("imgUrl", String.join(";", images));
    }

    private static String check(JsonObject o, Req q, boolean needsImage) {
        if (str(o, "name").isEmpty()) return "信息名称不能为空";
        if (!o.has("tradeId") || Store.category(o.get("tradeId").getAsInt()) == null) return "请选择分类";
        if (!o.has("price") || o.get("price").getAsDouble() < 0) return "价格有误";
        if (!str(o, "status").matches("valid|invalid")) return "状态有误";
        if (needsImage && str(o, "imgUrl").isEmpty()) return "内容图片不小于1张";
        return null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long time(String s, long def) {
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(f).parse(s.trim()).getTime();
            } catch (ParseException e) {
                // next format
            }
        }
        return s.trim().matches("\\d+") ? Long.parseLong(s.trim()) : def;
    }

    /** The JSON array body of ids, e.g. ["12", "34"]. */
    static List<String> ids(Req q) {
        if (q.json() == null || !q.json().isJsonArray()) throw new Router.Fail(400, -1, "需要 id 数组");
        List<String> l = new ArrayList<>();
        for (JsonElement e : q.json().getAsJsonArray()) l.add(e.getAsString());
        return l;
    }

    /** The user's items, newest first. */
    static List<JsonObject> owned(Map<String, JsonObject> store, String userId) {
        List<JsonObject> l = Store.where(new ArrayList<>(store.values()), "userId", userId);
        java.util.Collections.reverse(l);
        return l;
    }

    static List<JsonObject> valid(Collection<JsonObject> items) {
        return Store.where(new ArrayList<>(items), "status", "valid");
    }

    static <T> List<T> page(List<T> l, int start, int limits) {
        int from = Math.min(Math.max(start, 0), l.size());
        return l.subList(from, Math.min(l.size(), from + Math.max(limits, 0)));
    }

    private static JsonObject products(List<JsonObject> items, Req q) {
        JsonArray a = new JsonArray();
        for (JsonObject p : page(items, q.i("start", 0), q.i("limits", 20))) {
            JsonObject o = new JsonObject();
            o.add("product", p);
            o.addProperty("evalCount", Store.where(Store.evaluations, "productId", str(p, "productId")).size());
            a.add(o);
        }
        return with("listProduct", a);
    }

    private static JsonObject evaluations(String key, Req q) {
        List<JsonObject> l = Store.where(Store.evaluations, key, q.p("id"));
        java.util.Collections.reverse(l);
        JsonArray a = new JsonArray();
        int limits = q.i("limits", 5);
        for (JsonObject e : page(l, q.i("page", 0) * limits, limits)) {
            Store.User from = Store.users.get(str(e, "fromUserId"));
            JsonObject o = new JsonObject();
            o.addProperty("nickName", from == null ? "" : from.nickName);
            o.addProperty("avtarUrl", from == null ? "" : from.avtarUrl);
            o.add("evalTime", e.get("evalTime"));
            o.add("star", e.get("star"));
            o.add("evaluation", e.get("evaluation"));
            a.add(o);
        }
        return with("evaluationContents", a);
    }

    /** Kilometres between the item (its own lat/lng, else its city's) and a point; MAX_VALUE if unknown. */
    private static double km(JsonObject o, double lat, double lng) {
        JsonObject c = o.has("lat") ? o : Store.city(str(o, "cityName"));
        if (c == null) return Double.MAX_VALUE;
        double la = (c.has("lat") ? c.get("lat") : c.get("cityLat")).getAsDouble(), lo = (c.has("lng") ? c.get("lng") : c.get("cityLng")).getAsDouble();
        double dLat = Math.toRadians(la - lat), dLng = Math.toRadians(lo - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static String subName(int id) {
        JsonObject t = Store.category(id);
        if (t != null) for (JsonElement s : t.getAsJsonArray("subcatalogList"))
            if (s.getAsJsonObject().get("id").getAsInt() == id) return str(t, "name") + " " + str(s.getAsJsonObject(), "name");
        return "";
    }

    /** The search of /api/find/search and /api/help/search: filters, sort, then the page. */
    private static List<JsonObject> search(Collection<JsonObject> items, Req q, String timeKey) {
        String key = q.s("searchKey").trim().toLowerCase(), city = q.s("cityName").trim().replaceAll("市$", "");
        int trade = q.i("tradeID", -1), catalog = q.i("catalogID", -1), userType = q.i("userType", -1);
        double low = q.d("lowPrice", -1), high = q.d("highPrice", -1), distance = q.d("distance", 0);
        final double lat = q.d("lat", 0), lng = q.d("lng", 0);
        boolean located = !(lat == 0 && lng == 0) && !(lat == -1 && lng == -1);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : valid(items)) {
            int tradeId = o.get("tradeId").getAsInt();
            JsonObject cat = Store.category(tradeId);
            Store.User owner = Store.users.get(str(o, "userId"));
            double price = o.get("price").getAsDouble();
            if (!key.isEmpty() && !(str(o, "name") + " " + str(o, "description") + " " + subName(tradeId)).toLowerCase().contains(key)) continue;
            if (!city.isEmpty() && !city.equals(str(o, "cityName").replaceAll("市$", ""))) continue;
            if (!q.s("serviceType").isEmpty() && !q.s("serviceType").equals(str(o, "type"))) continue;
            if (trade != -1 && tradeId != trade) continue;
            if (catalog != -1 && (cat == null || cat.get("id").getAsInt() != catalog)) continue;
            if (userType != -1 && userType != ("company".equals(owner.userType) ? 1 : 0)) continue;
            if (low >= 0 && price < low || high > 0 && price > high) continue;
            if (distance > 0 && located && km(o, lat, lng) > distance) continue;
            l.add(o);
        }
        java.util.Collections.reverse(l);
        Comparator<JsonObject> c = Comparator.comparing((JsonObject o) -> -o.get(timeKey).getAsLong());
        if ("DISTANCE".equals(q.s("type")) && located) c = Comparator.comparing((JsonObject o) -> km(o, lat, lng)).thenComparing(c);
        if ("PRICE".equals(q.s("type")))
            c = Comparator.comparing((JsonObject o) -> o.get("price").getAsDouble() * ("desc".equals(q.s("orderBy")) ? -1 : 1)).thenComparing(c);
        l.sort(c);
        return page(l, q.i("pageNo", 0), q.i("limits", 10));
    }

    /** Items of the subcategories in the body (the raw "id,id,..." of SP interested), newest first. */
    private static List<JsonObject> interest(Collection<JsonObject> items, Req q, String timeKey) {
        Set<Integer> tags = new HashSet<>();
        for (String t : q.text().replaceAll("[^0-9,]", "").split(",")) if (!t.isEmpty()) tags.add(Integer.parseInt(t));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : valid(items)) if (tags.contains(o.get("tradeId").getAsInt())) l.add(0, o);
        l.sort(Comparator.comparing((JsonObject o) -> -o.get(timeKey).getAsLong()));
        return page(l, q.i("start", 0), q.i("limits", 10));
    }

    /** ServiceModel.findContents: each product with its provider. */
    private static JsonObject findContents(List<JsonObject> products) {
        JsonArray a = new JsonArray();
        for (JsonObject p : products) {
            Store.User u = Store.users.get(str(p, "userId"));
            JsonObject o = new JsonObject();
            o.add("productInfo", p);
            o.addProperty("nickName", u.nickName);
            o.addProperty("sex", u.sex);
            o.addProperty("avtarUrl", u.avtarUrl);
            o.addProperty("certiSkillName", Accounts.skillNames(u.userId));
            o.addProperty("finishedOrderNum", Accounts.orders("sellerId", u.userId, "BUYER_FINISHED", null));
            o.addProperty("evaluationNum", Store.where(Store.evaluations, "productId", str(p, "productId")).size());
            a.add(o);
        }
        return with("findContents", a);
    }

    /** HelpModel.askingHelpContents: each demand with its author. */
    private static JsonObject helpContents(List<JsonObject> demands) {
        JsonArray a = new JsonArray();
        for (JsonObject d : demands) {
            Store.User u = Store.users.get(str(d, "userId"));
            JsonObject o = new JsonObject();
            o.add("demandInfo", d);
            o.addProperty("nickName", u.nickName);
            o.addProperty("sex", u.sex);
            o.addProperty("avtarUrl", u.avtarUrl);
            o.addProperty("certified", "pass".equals(u.certification));
            a.add(o);
        }
        return with("askingHelpContents", a);
    }
}
