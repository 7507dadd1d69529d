package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import static server.Router.ret;

/** Following people (/api/attention/...) and collecting services or demands (/api/collect/...). */
public class Social {

    static void register(Router r) {
        r.get("/api/attention/{me}/{other}", q -> {
            q.self(q.p("me"));
            JsonObject o = ret(0, "ok");
            o.addProperty("attention", find(Store.attentions, "fromUserId", q.p("me"), "toUserId", q.p("other")) != null);
            return o;
        });
        r.post("/api/attention/{me}/add/{other}", q -> {
            q.self(q.p("me"));
            if (!Store.users.containsKey(q.p("other")) || q.p("me").equals(q.p("other"))) return ret(-1, "不能关注该用户");
            if (find(Store.attentions, "fromUserId", q.p("me"), "toUserId", q.p("other")) == null) {
                JsonObject a = new JsonObject();
                a.addProperty("fromUserId", q.p("me"));
                a.addProperty("toUserId", q.p("other"));
                a.addProperty("time", System.currentTimeMillis());
                Store.attentions.add(a);
            }
            return ret(0, "关注成功");
        });
        r.post("/api/attention/{me}/cancel", q -> {
            q.self(q.p("me"));
            for (String id : Market.ids(q)) Store.attentions.remove(find(Store.attentions, "fromUserId", q.p("me"), "toUserId", id));
            return ret(0, "已取消关注");
        });
        r.get("/api/attention/{me}", q -> {
            q.self(q.p("me"));
            List<JsonObject> l = Store.where(Store.attentions, "fromUserId", q.p("me"));
            Collections.reverse(l);
            JsonArray a = new JsonArray();
            for (JsonObject at : Market.page(l, q.i("start", 0), q.i("limits", 20))) {
                Store.User u = Store.users.get(at.get("toUserId").getAsString());
                JsonObject o = at.deepCopy();
                o.addProperty("nickName", u.nickName);
                o.addProperty("avtarUrl", u.avtarUrl);
                o.addProperty("sex", u.sex);
                o.addProperty("description", u.userDescription);
                a.add(o);
            }
            return Market.with("attentions", a);
        });

        r.get("/api/collect/{me}/{item}", q -> {
            q.self(q.p("me"));
            JsonObject o = ret(0, "ok");
            o.addProperty("collected", find(Store.collections, "userId", q.p("me"), "itemId", q.p("item")) != null);
            return o;
        });
        r.post("/api/collect/{me}/add/{item}", q -> {
            q.self(q.p("me"));
            String type = q.s("type").matches("product|service") ? "product" : q.s("type");
            if (!("product".equals(type) ? Store.products : Store.demands).containsKey(q.p("item"))) return ret(-1, "没有这条信息");
            if (find(Store.collections, "userId", q.p("me"), "itemId", q.p("item")) == null) {
                JsonObject c = new JsonObject();
                c.addProperty("collectionId", Store.nextId());
                c.addProperty("userId", q.p("me"));
                c.addProperty("itemId", q.p("item"));
                c.addProperty("type", type);
                c.addProperty("time", System.currentTimeMillis());
                Store.collections.add(c);
            }
            return ret(0, "收藏成功");
        });
        r.post("/api/collect/{me}/cancel", q -> {
            q.self(q.p("me"));
            for (String id : Market.ids(q)) {
                Store.collections.remove(find(Store.collections, "userId", q.p("me"), "collectionId", id));
                Store.collections.remove(find(Store.collections, "userId", q.p("me"), "itemId", id));
            }
            return ret(0, "已取消收藏");
        });
        r.get("/api/collect/{me}", q -> {
            q.self(q.p("me"));
            List<JsonObject> l = Store.where(Store.collections, "userId", q.p("me"));
            Collections.reverse(l);
            JsonArray a = new JsonArray();
            for (JsonObject c : Market.page(l, q.i("start", 0), q.i("limits", 20))) {
                String id = c.get("itemId").getAsString();
                JsonObject o = new JsonObject();
                o.add("collectionId", c.get("collectionId"));
                o.add("type", c.get("type"));
                o.addProperty("evaluationCount", Store.where(Store.evaluations, "productId", id).size());
                if ("product".equals(c.get("type").getAsString())) o.add("productInfo", Store.products.get(id));
                else o.add("demandInfo", Store.demands.get(id));
                a.add(o);
            }
            return Market.with("collections", a);
        });
    }

    private static JsonObject find(List<JsonObject> list, String k1, String v1, String k2, String v2) {
        for (JsonObject o : Store.where(list, k1, v1)) if (o.get(k2).getAsString().equals(v2)) return o;
        return null;
    }
}
