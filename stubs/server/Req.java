package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request: path parameters, query, body (JSON, url-encoded form or multipart with files) and
 * the signed-in user taken from "Authorization: Bearer TOKEN".
 */
public class Req {

    /** A multipart file part. */
    public static class Part {
        public String name, filename, type;
        public byte[] data;
    }

    public final Map<String, String> params, fields = new HashMap<>();
    public final List<Part> files = new ArrayList<>();
    public final byte[] raw;
    private final String auth;
    private JsonElement json;

    Req(HttpExchange ex, Map<String, String> params) throws IOException {
        this.params = params;
        auth = ex.getRequestHeaders().getFirst("Authorization");
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        raw = bo.toByteArray();
        form(ex.getRequestURI().getRawQuery());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/") && b.find()) multipart(b.group(1));
        else if (ct.startsWith("application/x-www-form-urlencoded")) form(text());
        else if (raw.length > 0) {
            try {
                json = new JsonParser().parse(text());
            } catch (RuntimeException notJson) {
                json = null;
            }
        }
    }

    /** Path parameter, e.g. p("id") for "{id}". */
    public String p(String name) {
        return params.get(name);
    }

    /** Text parameter from the query, the form/multipart fields or the JSON object body. */
    public String s(String name, String def) {
        if (fields.containsKey(name)) return fields.get(name);
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has(name)
                && json.getAsJsonObject().get(name).isJsonPrimitive()) return json.getAsJsonObject().get(name).getAsString();
        return def;
    }

    public String s(String name) {
        return s(name, "");
    }

    public int i(String name, int def) {
        return (int) d(name, def);
    }

    public double d(String name, double def) {
        try {
            return Double.parseDouble(s(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The body parsed as JSON, or null. */
    public JsonElement json() {
        return json;
    }

    public String text() {
        return new String(raw, StandardCharsets.UTF_8);
    }

    /** File parts of that name (all file parts for null). */
    public List<Part> files(String name) {
        List<Part> l = new ArrayList<>();
        for (Part f : files) if (name == null || name.equals(f.name)) l.add(f);
        return l;
    }

    public String token() {
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
    }

    /** The signed-in user; refuses the call (HTTP 401) without a valid token. */
    public Store.User user() {
        Store.User u = Store.users.get(Store.tokens.get(token()));
        if (u == null) throw new Router.Fail(401, -401, "请先登录");
        return u;
    }

    /** The signed-in user, who must be the user with this id (HTTP 403 otherwise). */
    public Store.User self(String userId) {
        Store.User u = user();
        if (!u.userId.equals(userId)) throw new Router.Fail(403, -403, "无权操作");
        return u;
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            fields.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void multipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(raw, delim, start);
            int head = indexOf(raw, crlf2, start);
            if (next < 0 || head < 0 || head > next) break;
            String h = new String(raw, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(raw, head + 4, next - 2);
            String name = find(h, ";\\s*name=\"([^\"]*)\""), filename = find(h, "filename=\"([^\"]*)\"");
            if (filename == null) fields.put(name, new String(data, StandardCharsets.UTF_8));
            else {
                Part p = new Part();
                p.name = name;
                p.filename = filename;
                p.type = find(h, "(?i)content-type:\\s*([^\\r\\n]+)");
                p.data = data;
                files.add(p);
            }
            pos = next;
        }
    }

    private static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
