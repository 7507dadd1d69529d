package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers every request by its path alone (the host does not matter). Patterns are paths whose
 * "{name}" segments match any one segment; a trailing slash is ignored; where several patterns
 * match, the one with the most literal segments wins. Handlers run one at a time (locked on Store).
 */
public class Router implements HttpHandler {

    public interface Handler {
        /** Returns a JsonElement (sent as JSON; null = {"retCode":0}), a String (HTML) or a Reply. */
        Object handle(Req q) throws Exception;
    }

    /** Thrown to refuse a call: answered with the HTTP code and {retCode, retMsg}. */
    public static class Fail extends RuntimeException {
        final int http, ret;

        public Fail(int http, int ret, String msg) {
            super(msg);
            this.http = http;
            this.ret = ret;
        }
    }

    /** A raw answer, e.g. an image. */
    public static class Reply {
        final int code;
        final String type;
        final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final List<Object[]> routes = new ArrayList<>();

    public void get(String pattern, Handler h) {
        routes.add(new Object[]{"GET", split(pattern), h});
    }

    public void post(String pattern, Handler h) {
        routes.add(new Object[]{"POST", split(pattern), h});
    }

    static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }

    /** {"retCode":code,"retMsg":msg} */
    public static JsonObject ret(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.addProperty("retMsg", msg);
        return o;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply out;
        try {
            String[] segs = split(ex.getRequestURI().getPath());
            Handler best = null;
            Map<String, String> params = null;
            int bestScore = -1;
            for (Object[] r : routes) {
                String[] pat = (String[]) r[1];
                if (!r[0].equals(ex.getRequestMethod()) || pat.length != segs.length) continue;
                Map<String, String> ps = new HashMap<>();
                int score = 0;
                for (int i = 0; i < pat.length && score >= 0; i++) {
                    if (pat[i].startsWith("{")) ps.put(pat[i].substring(1, pat[i].length() - 1), segs[i]);
                    else score = pat[i].equals(segs[i]) ? score + 1 : -1;
                }
                if (score > bestScore) {
                    bestScore = score;
                    best = (Handler) r[2];
                    params = ps;
                }
            }
            if (best == null) throw new Fail(404, -404, "没有这个接口: " + ex.getRequestURI().getPath());
            Req q = new Req(ex, params);
            Object res;
            synchronized (Store.class) {
                if (!(ex instanceof HttpsExchange) && (ex.getRequestHeaders().containsKey("Authorization") || !q.s("lat").isEmpty()))
                    Store.cleartext.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                res = best.handle(q);
            }
            if (res instanceof Reply) out = (Reply) res;
            else if (res instanceof String) out = new Reply(200, "text/html; charset=utf-8", ((String) res).getBytes(StandardCharsets.UTF_8));
            else out = json(200, res == null ? ret(0, "ok") : (JsonElement) res);
        } catch (Fail f) {
            out = json(f.http, ret(f.ret, f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            out = json(500, ret(-500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
        ex.getResponseBody().write(out.body);
        ex.close();
    }

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }
}
