package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The server's memory: everything the app sent, plus the reference data of data/*.json.
 * Add new maps or lists here as plain public static fields. Items are JsonObjects holding exactly
 * the keys the app reads (e.g. a product holds productId, userId, name, price, imgUrl, ...).
 */
public class Store {

    public static class User {
        public String userId, phone, password = "", nickName, sex = "", avtarUrl = "", backgroundUrl = "",
                userDescription = "", interested = "", certification = "not", userType = "personal",
                realName = "", frontView = "", backView = "", handView = "", alipayAccount;
        public double wallet;
        public boolean withdrawsCash;
    }

    public static final Map<String, User> users = new LinkedHashMap<>();
    /** token -> userId */
    public static final Map<String, String> tokens = new HashMap<>();
    /** phone -> SMS code not used yet */
    public static final Map<String, String> codes = new HashMap<>();
    /** productId -> product, demandId -> demand */
    public static final Map<String, JsonObject> products = new LinkedHashMap<>(), demands = new LinkedHashMap<>();
    /** {fromUserId, toUserId, time} */
    public static final List<JsonObject> attentions = new ArrayList<>();
    /** {collectionId, userId, itemId, type ("product"/"demand"), time} */
    public static final List<JsonObject> collections = new ArrayList<>();
    /** {skillId, userId, skillName, imgUrl, status ("wait"/"pass"/"reject")} */
    public static final List<JsonObject> skills = new ArrayList<>();
    /** {userId, content, time} */
    public static final List<JsonObject> feedbacks = new ArrayList<>();
    /** Calls that came over plain http with the sign-in token or the user's place: "METHOD path". */
    public static final List<String> cleartext = new ArrayList<>();
    /** search keyword -> times searched */
    public static final Map<String, Integer> keywords = new HashMap<>();
    /** Filled by Orders: {buyerId, sellerId, status (BUYER_CREATE, BUYER_PAYED,
     *  SELLER_CONFIRMED, BUYER_FINISHED, BUYER_APPLY_REFUND, ...), buyerEvaluated, sellerEvaluated}. */
    public static final List<JsonObject> orders = new ArrayList<>();
    /** Filled by Orders: {fromUserId, toUserId, productId (or absent), star, evaluation, evalTime}. */
    public static final List<JsonObject> evaluations = new ArrayList<>();
    /** Filled by Circles: {userId, ...}. */
    public static final List<JsonObject> articles = new ArrayList<>();
    /** server path ("/upload/1234.png") -> bytes of an uploaded file */
    public static final Map<String, byte[]> files = new HashMap<>();
    /** reference data from data/*.json */
    public static JsonArray trades, cities, adverts, backgrounds, circles;

    private static int lastId = 1000;

    /** One id sequence for everything, so ids of different kinds never clash. */
    public static synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    static void load() {
        trades = data("trade.json");
        cities = data("cities.json");
        adverts = data("adverts.json");
        backgrounds = data("backgrounds.json");
        circles = data("circles.json");
    }

    /** Reads stubs/server/data/NAME from the working directory, else from the class path. */
    public static JsonArray data(String name) {
        try {
            File f = new File("stubs/server/data/" + name);
            InputStream in = f.exists() ? new FileInputStream(f) : Store.class.getResourceAsStream("data/" + name);
            try {
                return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read data file " + name, e);
        }
    }

    public static User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** Keeps an uploaded file and returns the path it is served at. */
    public static String save(Req.Part p) {
        String ext = p.filename != null && p.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? p.filename.substring(p.filename.lastIndexOf('.')) : ".png";
        String path = "/upload/" + nextId() + ext.toLowerCase();
        files.put(path, p.data);
        return path;
    }

    /** Entries of list whose key equals value. */
    public static List<JsonObject> where(List<JsonObject> list, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list) if (o.has(key) && o.get(key).getAsString().equals(value)) l.add(o);
        return l;
    }

    public static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    /** The top-level trade category of a subcategory id, or null. */
    public static JsonObject category(int subId) {
        for (JsonElement t : trades)
            for (JsonElement s : t.getAsJsonObject().getAsJsonArray("subcatalogList"))
                if (s.getAsJsonObject().get("id").getAsInt() == subId) return t.getAsJsonObject();
        return null;
    }

    /** The city entry of a name ("北京" or "北京市"), or null. */
    public static JsonObject city(String name) {
        for (JsonElement c : cities)
            if (c.getAsJsonObject().get("cityName").getAsString().equals(name.replaceAll("市$", ""))) return c.getAsJsonObject();
        return null;
    }

    /** Serves uploads, and generated plain images "/gen/RRGGBB_WxH.png" used by the data files. */
    static void register(Router r) {
        r.get("/upload/{name}", q -> {
            byte[] b = files.get("/upload/" + q.p("name"));
            if (b == null) throw new Router.Fail(404, -404, "没有这个文件");
            return new Router.Reply(200, q.p("name").endsWith(".png") ? "image/png" : "image/jpeg", b);
        });
        r.get("/gen/{name}", q -> {
            Matcher m = Pattern.compile("([0-9a-fA-F]{6})(?:_(\\d{1,4})x(\\d{1,4}))?\\.png").matcher(q.p("name"));
            if (!m.matches()) throw new Router.Fail(404, -404, "没有这个文件");
            int w = m.group(2) == null ? 200 : Integer.parseInt(m.group(2)), h = m.group(3) == null ? 200 : Integer.parseInt(m.group(3));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(m.group(1), 16)));
            g.fillRect(0, 0, w, h);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Router.Reply(200, "image/png", out.toByteArray());
        });
    }
}
