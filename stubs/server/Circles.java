package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.Router.ret;

/**
 * Circles and articles: all circles, my circles (join saves the chosen set, so unchecking a circle
 * leaves it; quit), a circle's articles (latest, hot) and members, an article's counts (each query
 * counts one read), likes (one per user), reports (one per user and item; events are reported here
 * too), comments (on articles and on events), someone's articles, delete, and the pages the app's
 * WebViews load: show_article, save_article / pub_article (write) and update_article, whose plain
 * forms post to /api/article/{me}/save/{circle} and /api/article/{me}/update/{article}.
 * Articles live in Store.articles: {articleId, userId, circleId, title, content, createTime, updateTime, readCount}.
 */
public class Circles {
    /** {circleId, userId, time} */
    static final List<JsonObject> members = new ArrayList<>();
    /** articleId -> ids of the users who like it */
    static final Map<String, Set<String>> favors = new HashMap<>();
    /** "userId/itemId" of each report made */
    static final Set<String> reports = new HashSet<>();
    /** {id, commentId, articleId (an article's or an event's id), fromUid, toUid, content, commentTime} */
    static final List<JsonObject> comments = new ArrayList<>();

    static void register(Router r) {
        r.get("/api/circle/all", q -> {
            JsonArray a = new JsonArray();
            for (JsonElement c : Store.circles) {
                JsonObject o = new JsonObject();
                o.add("circle", c);
                o.addProperty("countOfPerson", Store.where(members, "circleId", c.getAsJsonObject().get("id").getAsString()).size());
                a.add(o);
            }
            return Market.with("circles", a);
        });
        r.get("/api/circle/{me}", q -> {
            q.self(q.p("me"));
            JsonArray a = new JsonArray();
            for (JsonObject m : Store.where(members, "userId", q.p("me"))) {
                List<JsonObject> arts = Store.where(Store.articles, "circleId", m.get("circleId").getAsString());
                int fresh = 0;
                for (JsonObject art : arts) if (art.get("updateTime").getAsLong() > System.currentTimeMillis() - 24 * 3600 * 1000L) fresh++;
                JsonObject o = new JsonObject();
                o.add("circle", circle(m.get("circleId").getAsString()));
                o.addProperty("countOfArticle", arts.size());
                o.addProperty("countOfLatestUpdateArticle", fresh);
                a.add(o);
            }
            return Market.with("circles", a);
        });
        r.post("/api/circle/{me}/join", q -> {
            q.self(q.p("me"));
            Set<String> chosen = new LinkedHashSet<>(Market.ids(q));
            for (String id : chosen) if (circle(id) == null) throw new Router.Fail(400, -1, "没有这个圈子");
            for (JsonObject m : Store.where(members, "userId", q.p("me")))
                if (!chosen.remove(m.get("circleId").getAsString())) members.remove(m);
            for (String id : chosen) {
                JsonObject m = new JsonObject();
                m.addProperty("circleId", Integer.parseInt(id));
                m.addProperty("userId", q.p("me"));
                m.addProperty("time", System.currentTimeMillis());
                members.add(m);
            }
            return ret(0, "保存成功");
        });
        r.post("/api/circle/{me}/quit/{circle}", q -> {
            q.self(q.p("me"));
            members.removeAll(Store.where(Store.where(members, "userId", q.p("me")), "circleId", q.p("circle")));
            return ret(0, "已退出圈子");
        });
        r.get("/api/circle/{id}/articles/{order}", q -> {
            List<JsonObject> l = Store.where(Store.articles, "circleId", q.p("id"));
            Collections.reverse(l);
            if ("hot".equals(q.p("order")))
                l.sort(Comparator.comparing((JsonObject a) -> -favors(a).size()).thenComparing(a -> -a.get("readCount").getAsInt()));
            JsonArray a = new JsonArray();
            for (JsonObject art : Market.page(l, q.i("start", 0), q.i("limits", 20))) {
                Store.User u = Store.users.get(art.get("userId").getAsString());
                JsonObject o = new JsonObject();
                o.add("article", brief(art));
                o.addProperty("authorNickName", u.nickName);
                o.addProperty("authorAvatarUrl", u.avtarUrl);
                o.add("readCount", art.get("readCount"));
                o.addProperty("countFavor", favors(art).size());
                a.add(o);
            }
            return Market.with("contents", a);
        });
        r.get("/api/circle/{id}/users", q -> {
            JsonArray a = new JsonArray();
            for (JsonObject m : Market.page(Store.where(members, "circleId", q.p("id")), q.i("start", 0), q.i("limits", 20))) {
                Store.User u = Store.users.get(m.get("userId").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.userId);
                o.addProperty("userNickName", u.nickName);
                o.addProperty("userAvatarUrl", u.avtarUrl);
                a.add(o);
            }
            return Market.with("users", a);
        });

        r.get("/api/article/query/{id}", q -> {
            JsonObject art = article(q.p("id"));
            art.addProperty("readCount", art.get("readCount").getAsInt() + 1);
            JsonObject o = ret(0, "ok");
            o.addProperty("commentsCount", Store.where(comments, "articleId", q.p("id")).size());
            o.addProperty("favorCount", favors(art).size());
            o.addProperty("favored", favors(art).contains(q.user().userId));
            return o;
        });
        r.post("/api/article/{me}/favor/{id}", q -> like(q, true));
        r.post("/api/article/{me}/not_favor/{id}", q -> like(q, false));
        r.post("/api/article/{me}/report/{id}", q -> {
            q.self(q.p("me"));
            if (find(q.p("id")) == null && Events.find(q.p("id")) == null) return ret(-1, "没有这条内容");
            if (!reports.add(q.p("me") + "/" + q.p("id"))) return ret(-200, "请不要重复举报");
            return ret(0, "举报成功");
        });
        r.get("/api/article/comment/plain/{id}", q -> {
            List<JsonObject> l = Store.where(comments, "articleId", q.p("id"));
            Collections.reverse(l);
            JsonArray a = new JsonArray();
            for (JsonObject c : Market.page(l, q.i("start", 0), q.i("limits", 20))) {
                Store.User from = Store.users.get(c.get("fromUid").getAsString()), to = Store.users.get(c.get("toUid").getAsString());
                JsonObject o = c.deepCopy();
                o.addProperty("fromUserNickName", from.nickName);
                o.addProperty("fromUserAvatar", from.avtarUrl);
                o.addProperty("toUserNickName", to == null ? "" : to.nickName);
                a.add(o);
            }
            return Market.with("comments", a);
        });
        r.post("/api/article/comment/add", q -> {
            q.self(q.s("fromUid"));
            String id = q.s("articleId");
            if (find(id) == null && Events.find(id) == null) throw new Router.Fail(404, -1, "没有这条内容");
            if (q.s("content").trim().isEmpty()) throw new Router.Fail(400, -1, "评论内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("id", Integer.parseInt(Store.nextId()));
            c.addProperty("commentId", q.i("commentID", 0) == 0 ? "" : q.s("commentID"));
            c.addProperty("articleId", id);
            c.addProperty("fromUid", q.s("fromUid"));
            c.addProperty("toUid", Store.users.containsKey(q.s("toUid")) ? q.s("toUid") : "");
            c.addProperty("content", q.s("content").trim());
            c.addProperty("commentTime", System.currentTimeMillis());
            comments.add(c);
            return ret(0, "发表成功");
        });
        r.get("/api/article/{me}/articles", q -> {
            List<JsonObject> l = Store.where(Store.articles, "userId", q.p("me"));
            Collections.reverse(l);
            JsonArray a = new JsonArray();
            for (JsonObject art : Market.page(l, q.i("start", 0), q.i("limits", 20))) {
                JsonObject o = new JsonObject();
                o.add("article", brief(art));
                o.add("readCount", art.get("readCount"));
                o.addProperty("favorCount", favors(art).size());
                a.add(o);
            }
            return Market.with("articles", a);
        });
        r.post("/api/article/{me}/delete/{id}", q -> {
            q.self(q.p("me"));
            JsonObject art = own(q.p("me"), q.p("id"));
            Store.articles.remove(art);
            favors.remove(q.p("id"));
            comments.removeAll(Store.where(comments, "articleId", q.p("id")));
            return ret(0, "删除成功");
        });
        r.post("/api/article/{me}/save/{circle}", q -> {
            Store.User u = formUser(q, q.p("me"));
            if (circle(q.p("circle")) == null) return html("发布失败", "没有这个圈子");
            if (q.s("title").trim().isEmpty() || q.s("content").trim().isEmpty()) return html("发布失败", "标题和正文都不能为空");
            JsonObject art = new JsonObject();
            art.addProperty("articleId", Integer.parseInt(Store.nextId()));
            art.addProperty("userId", u.userId);
            art.addProperty("circleId", Integer.parseInt(q.p("circle")));
            art.addProperty("readCount", 0);
            art.addProperty("createTime", System.currentTimeMillis());
            fill(art, q);
            Store.articles.add(art);
            return html("发布成功", "<a href=\"/article/show_article.html?article_id=" + art.get("articleId") + "\">查看文章</a>");
        });
        r.post("/api/article/{me}/update/{id}", q -> {
            JsonObject art = own(formUser(q, q.p("me")).userId, q.p("id"));
            if (q.s("title").trim().isEmpty() || q.s("content").trim().isEmpty()) return html("保存失败", "标题和正文都不能为空");
            fill(art, q);
            return html("保存成功", "<a href=\"/article/show_article.html?article_id=" + q.p("id") + "\">查看文章</a>");
        });

        r.get("/article/show_article.html", q -> {
            JsonObject art = article(q.s("article_id"));
            return html(Market.str(art, "title"), "<p>" + esc(Store.users.get(art.get("userId").getAsString()).nickName) + " · "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(art.get("updateTime").getAsLong())) + "</p><div>"
                    + esc(Market.str(art, "content")).replace("\n", "<br>") + "</div>");
        });
        r.get("/article/save_article.html", q -> writePage(q.s("user_id"), q.s("t"), q.s("circle_id")));
        r.get("/article/pub_article.html", q -> writePage(q.user().userId, q.token(), q.s("circle_id")));
        r.get("/article/update_article.html", q -> {
            JsonObject art = own(q.user().userId, q.s("article_id"));
            return html("编辑文章", form("/api/article/" + art.get("userId").getAsString() + "/update/" + q.s("article_id"), q.token(), "保存",
                    Market.str(art, "title"), "content", Market.str(art, "content")));
        });
    }

    private static Object writePage(String userId, String token, String circleId) {
        if (circle(circleId) == null) return html("写文章", "没有这个圈子");
        return html("写文章", form("/api/article/" + userId + "/save/" + circleId, token, "发布", "", "content", ""));
    }

    private static Object like(Req q, boolean like) {
        q.self(q.p("me"));
        Set<String> s = favors(article(q.p("id")));
        if (like ? !s.add(q.p("me")) : !s.remove(q.p("me"))) return ret(-1, like ? "您已经喜欢过这篇文章了" : "您还没有喜欢这篇文章");
        JsonObject o = ret(0, "ok");
        o.addProperty("countOfFavor", s.size());
        o.addProperty("favored", like);
        return o;
    }

    private static void fill(JsonObject art, Req q) {
        art.addProperty("title", q.s("title").trim());
        art.addProperty("content", q.s("content").trim());
        art.addProperty("updateTime", System.currentTimeMillis());
    }

    private static JsonObject brief(JsonObject art) {
        JsonObject b = new JsonObject();
        b.add("articleId", art.get("articleId"));
        b.add("title", art.get("title"));
        b.add("updateTime", art.get("updateTime"));
        return b;
    }

    private static Set<String> favors(JsonObject art) {
        String id = art.get("articleId").getAsString();
        if (!favors.containsKey(id)) favors.put(id, new LinkedHashSet<String>());
        return favors.get(id);
    }

    static JsonObject circle(String id) {
        for (JsonElement c : Store.circles) if (c.getAsJsonObject().get("id").getAsString().equals(id)) return c.getAsJsonObject();
        return null;
    }

    static JsonObject find(String articleId) {
        List<JsonObject> l = Store.where(Store.articles, "articleId", articleId);
        return l.isEmpty() ? null : l.get(0);
    }

    private static JsonObject article(String id) {
        JsonObject art = find(id);
        if (art == null) throw new Router.Fail(404, -1, "文章不存在");
        return art;
    }

    private static JsonObject own(String userId, String id) {
        JsonObject art = article(id);
        if (!art.get("userId").getAsString().equals(userId)) throw new Router.Fail(403, -403, "无权操作");
        return art;
    }

    /** The user of a page's form post (token in field "t", else the header), who must be userId. */
    static Store.User formUser(Req q, String userId) {
        Store.User u = Store.users.get(Store.tokens.get(q.s("t", q.token())));
        if (u == null) throw new Router.Fail(401, -401, "请先登录");
        if (!u.userId.equals(userId)) throw new Router.Fail(403, -403, "无权操作");
        return u;
    }

    /** A plain form: hidden token "t", a "title" line and a text area, posted as utf-8. */
    static String form(String action, String token, String button, String title, String textName, String text) {
        return "<form method=\"post\" accept-charset=\"utf-8\" action=\"" + esc(action) + "\">"
                + "<input type=\"hidden\" name=\"t\" value=\"" + esc(token) + "\">"
                + "<p><input name=\"title\" placeholder=\"标题\" value=\"" + esc(title) + "\"></p>"
                + "<p><textarea name=\"" + textName + "\" rows=\"12\" placeholder=\"内容\">" + esc(text) + "</textarea></p>"
                + "<p><button type=\"submit\">" + button + "</button></p></form>";
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
