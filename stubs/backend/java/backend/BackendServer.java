/*
 * Stands in for the app's own server (AppServer.BASE_URL), which cannot be had. Test side only.
 * It answers the URLs AppServer builds (path + doType) on the JDK's HTTP server at 127.0.0.1, with
 * {"status","msg",<data key>} replies computed from state kept in memory and seeded from seed.json
 * (parks in BD-09, products, bought products by plate, comments), and parks' pictures under /pic/.
 * It also stands in for the SMS gateway (prints each code; lastSmsCode reads it) and for the park
 * operators, who answer a waiting request once it is answerDelayMs old: the nearest park within its
 * distance that has room.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer implements HttpHandler {
    /** Age at which a waiting request gets a park's answer; tests may set 0. */
    public static volatile long answerDelayMs = 3000;
    private static final long CODE_MS = 10 * 60000, HOLD_MS = 15 * 60000, REQ_MS = 2 * 60000;
    private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\""),
            FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static BackendServer running;

    private final HttpServer http;
    private final List<JsonObject> parks = new ArrayList<>(), products = new ArrayList<>(), bought = new ArrayList<>(),
            comments = new ArrayList<>(), users = new ArrayList<>(), plates = new ArrayList<>(), favs = new ArrayList<>(),
            orders = new ArrayList<>(), costs = new ArrayList<>(), reqs = new ArrayList<>(), notes = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();
    private final Random random = new Random();
    private int seq;

    /** Starts the server once; returns its base URL "http://127.0.0.1:PORT/". */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running.base();
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Stops the server; the next start begins again from the seed. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The last check code the SMS stand-in sent to this phone, or null. */
    public static String lastSmsCode(String phone) {
        BackendServer b;
        synchronized (BackendServer.class) {
            b = running;
        }
        if (b == null)
            return null;
        synchronized (b) {
            return b.lastCode.get(phone);
        }
    }

    /** A field of the newest of the app's requests ("reqs") or of its feedbacks and corrections ("notes"); null when none. */
    public static synchronized String newest(String list, String key) {
        if (running == null)
            return null;
        synchronized (running) {
            List<JsonObject> l = "reqs".equals(list) ? running.reqs : running.notes;
            return l.isEmpty() ? null : s(l.get(l.size() - 1), key);
        }
    }

    private BackendServer() throws IOException {
        JsonObject seed;
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("parks")) {
            JsonObject s = e.getAsJsonObject(), p = seed.getAsJsonObject("parkDefaults").deepCopy();
            JsonArray c = s.remove("price").getAsJsonArray();
            s.entrySet().forEach(x -> p.add(x.getKey(), x.getValue()));
            String unit = c.get(1).getAsString();
            put(p, "chargeFirstprice", c.get(0).getAsString(), "chargeUnit", unit, "chargeUnitprice", c.get(2).getAsString(),
                    "chargeDaily", c.get(3).getAsString(), "phone", "021-631800" + s(p, "id").substring(1),
                    "ispromotion", s(p, "promotion").isEmpty() ? "N" : "Y",
                    "chargeDesc", "首" + s(p, "chargeFirst") + "小时" + c.get(0) + "元，之后每" + ("1".equals(unit) ? "" : unit)
                            + "小时" + c.get(2) + "元，全天最高" + c.get(3) + "元");
            parks.add(p);
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject s = e.getAsJsonObject();
            String cat = s(s, "cat"), type = s(s, "type");
            int t = "WDN".indexOf(type), months = s.get("months").getAsInt();
            JsonObject pr = obj("id", s(s, "id"), "parkId", s(s, "parkId"), "productCat", cat, "attr3", cat,
                    "productType", type, "productName", new String[]{"全天", "白天", "夜间"}[t] + ("SP".equals(cat) ? "包月" : "错峰")
                            + (months > 1 ? months + "个月" : ""),
                    "startTime", new String[]{"00:00", "08:00", "19:00"}[t], "endTime", new String[]{"24:00", "18:00", "07:00"}[t],
                    "unitPrice", String.format("%.2f", s.get("price").getAsDouble()), "monthNum", months,
                    "productAmount", s.get("amount"), "remainAmount", s.get("remain"), "checkStatus", "Y",
                    "parkRole", "MP".equals(cat) ? "M" : null);
            products.add(pr);
            if (s.has("guests"))
                for (JsonElement g : s.getAsJsonArray("guests")) {
                    JsonObject c = pr.deepCopy();
                    put(c, "id", s(pr, "id") + "-" + g.getAsString(), "parkId", g.getAsString(), "parkRole", "S",
                            "productParentId", s(pr, "id"));
                    products.add(c);
                }
        }
        for (JsonObject p : parks)
            put(p, "ismonthlyproduct", products.stream().anyMatch(x -> s(p, "id").equals(s(x, "parkId"))
                    && "SP".equals(s(x, "productCat"))) ? "Y" : "N");
        for (JsonElement e : seed.getAsJsonArray("productOrders"))
            bought.add(put(e.getAsJsonObject(), "id", id("O")));
        for (JsonElement e : seed.getAsJsonArray("comments"))
            comments.add(put(e.getAsJsonObject(), "id", id("M")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/pic/")) {
            picture(ex, ex.getRequestURI().getPath().substring(5));
            return;
        }
        int code = 200;
        String out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject r;
            synchronized (this) {
                try {
                    sweep();
                    r = route(ex.getRequestURI().getPath().substring(1), form(ex.getRequestURI().getRawQuery()), ex, body);
                } catch (Fail f) {
                    r = obj("status", "N", "msg", f.getMessage());
                }
            }
            out = r == null ? "" : r.toString();
            code = r == null ? 404 : 200;
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = String.valueOf(e);
            code = 500;
        }
        byte[] b = out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** Serves a park's picture (seed key "pic") from the seed's folder. */
    private static void picture(HttpExchange ex, String name) throws IOException {
        InputStream in = name.matches("\\w+\\.png") ? BackendServer.class.getResourceAsStream(name) : null;
        if (in == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b;
        try (in) {
            b = in.readAllBytes();
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private JsonObject route(String path, Map<String, String> q, HttpExchange ex, byte[] body) {
        String d = q.getOrDefault("doType", "");
        switch (path) {
            case "user/cas/userValidate.jsp": {
                JsonObject u = find(users, "phone", q.get("phone"));
                if (u == null || !s(u, "logPassword").equals(q.get("logPassword")))
                    throw new Fail("手机号或密码错误");
                return ok("登录成功", "user", loginView(u));
            }
            case "sms/sms-site-json/smsList.xview": {
                String m = q.getOrDefault("mobile", "");
                if (!m.matches("1\\d{10}"))
                    throw new Fail("请输入正确的手机号码");
                if (!"31".equals(d) && find(users, "phone", m) == null)
                    throw new Fail("该手机号尚未注册");
                String c = String.format("%06d", random.nextInt(1000000));
                codes.put(m + "#" + d, new String[]{c, String.valueOf(System.currentTimeMillis() + CODE_MS)});
                lastCode.put(m, c);
                System.out.println("[SMS to " + m + "] 您的验证码是" + c + "，10分钟内有效。");
                return ok("验证码已发送", "sms", obj("mobile", m, "sendTime", now()));
            }
            case "user/user-site-json/userAdd.xview": {
                String m = q.getOrDefault("phone", "");
                if (find(users, "phone", m) != null)
                    throw new Fail("手机号已经注册过。");
                checkCode(m, "31", q);
                users.add(obj("id", id("U"), "logName", m, "logPassword", password(q, "logPassword"), "phone", m,
                        "uuid", UUID.randomUUID().toString()));
                return ok("注册成功");
            }
            case "user/user-site-json/userUpdate.xview": {
                JsonObject u = need(users, "phone", q.get("phone"), "该手机号尚未注册");
                checkCode(s(u, "phone"), "32", q);
                put(u, "logPassword", password(q, "logPassword"));
                return ok("密码重置成功");
            }
            case "user/user-json/userUpdate.xview": {
                JsonObject u = user(q, "id");
                if ("34".equals(d)) {
                    if (!s(u, "logPassword").equals(q.get("logPasswordOld")))
                        throw new Fail("原密码错误");
                    put(u, "logPassword", password(q, "logPassword"));
                    return ok("密码修改成功");
                }
                String m = q.getOrDefault("phone", "");
                if (!s(u, "phone").equals(q.get("phoneOld")))
                    throw new Fail("原手机号不正确");
                if (!m.matches("1\\d{10}"))
                    throw new Fail("请输入正确的手机号码");
                if (find(users, "phone", m) != null)
                    throw new Fail("手机号已经注册过。");
                checkCode(s(u, "phone"), "33", q);
                put(u, "phone", m, "logName", m);
                return ok("手机号修改成功");
            }
            case "park/park-site-json/parkList.xview":
            case "park/park-json/parkList.xview":
                if ("35".equals(d) || "991".equals(d))
                    return ok("查询成功", "park", park(need(parks, "id", q.get("id"), "无此停车场"), q.get("clientId"), null, null));
                return ok("查询成功", "parkList", parkList(q, q.get("productCat")));
            case "park/park-site-json/parkCommentList.xview": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : comments)
                    if (s(c, "parkId").equals(q.get("parkId")))
                        l.add(c);
                l.sort(Comparator.comparing((JsonObject c) -> s(c, "dateTime")).reversed());
                return ok("查询成功", "parkCommentList", page(l, q), "count", l.size());
            }
            case "park/park-json/parkCommentAdd.xview": {
                JsonObject u = user(q, "clientId"), p = need(parks, "id", q.get("parkId"), "无此停车场");
                float mark = (float) dbl(q, "marking");
                if (mark < 0 || mark > 5)
                    throw new Fail("评分无效");
                String ph = s(u, "phone");
                comments.add(obj("id", id("M"), "parkId", s(p, "id"), "clientId", s(u, "id"), "nickname",
                        ph.substring(0, 3) + "****" + ph.substring(7), "marking", mark,
                        "commDesc", q.getOrDefault("commDesc", ""), "dateTime", now()));
                return ok("评论成功");
            }
            case "user/user-json/userFavoriteAdd.xview": {
                JsonObject u = user(q, "clientId");
                String type = "31".equals(d) ? "PK" : "PD", oid = q.get("objectId");
                need("PK".equals(type) ? parks : products, "id", oid, "PK".equals(type) ? "无此停车场" : "无此产品");
                for (JsonObject f : favs)
                    if (s(f, "clientId").equals(s(u, "id")) && s(f, "favoriteType").equals(type) && s(f, "objectId").equals(oid))
                        return ok("已收藏", "userFavorite", f);
                JsonObject f = obj("id", id("F"), "favoriteTime", now(), "objectId", oid, "objectType", type,
                        "favoriteType", type, "clientId", s(u, "id"));
                favs.add(f);
                return ok("收藏成功", "userFavorite", f);
            }
            case "user/user-json/userFavoriteDel.xview":
                favs.remove(need(favs, "id", q.get("id"), "该收藏不存在"));
                return ok("已取消收藏");
            case "user/user-json/userFavoriteList.xview": {
                String cid = s(user(q, "clientId"), "id"), type = q.get("favoriteType");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject f : favs)
                    if (s(f, "clientId").equals(cid) && s(f, "favoriteType").equals(type)) {
                        JsonObject o = find("PK".equals(type) ? parks : products, "id", s(f, "objectId"));
                        if (o != null)
                            l.add(put(f.deepCopy(), "favoriteObject", "PK".equals(type) ? park(o, cid, null, null) : productFav(o, cid)));
                    }
                return ok("查询成功", "userFavoriteList", page(l, q));
            }
            case "user/user-json/userPlateAdd.xview": {
                String cid = s(user(q, "clientId"), "id"), no = q.get("platenumber");
                if (no == null)
                    throw new Fail("请输入车牌号");
                JsonObject p = null;
                for (JsonObject x : plates)
                    if (s(x, "clientId").equals(cid) && s(x, "platenumber").equals(no))
                        p = x;
                if (p != null && "30".equals(d))
                    throw new Fail("该车牌已添加");
                if (p == null)
                    plates.add(p = obj("id", id("L"), "clientId", cid, "platenumber", no));
                if ("31".equals(d))
                    put(p, "offPeak", "W", "attach", new JsonArray());
                return ok("31".equals(d) ? "提交成功，等待审核" : "添加成功", "userPlate", p, "mstId", s(p, "id"));
            }
            case "user/user-json/userPlateUpdate.xview":
                plates.remove(need(plates, "id", q.get("id"), "该车牌不存在"));
                return ok("删除成功");
            case "attach/attach-json-app/attachAdd_submit.jsp":
                return attach(ex, body);
            case "charge/charge-json/chargeOrderAdd.xview":
                return ok("预订成功", "chargeOrder", book(s(user(q, "clientId"), "id"), q.get("platenumber"), q.get("parkId"),
                        q.getOrDefault("orderType", "RN")));
            case "charge/charge-json/chargeOrderUpdate.xview": {
                JsonObject o = need(orders, "id", q.get("id"), "订单不存在");
                if (!s(o, "clientId").equals(s(user(q, "clientId"), "id")) || !"BK".equals(s(o, "status")))
                    throw new Fail("订单已失效");
                if ("33".equals(d)) {
                    release(o, "CA");
                    return ok("已取消预订");
                }
                JsonObject p = find(parks, "id", s(o, "parkId"));
                put(o, "status", "IN");
                costs.add(obj("id", id("C"), "clientId", s(o, "clientId"), "plate", s(o, "platenumber"), "parkId", s(p, "id"),
                        "parkName", s(p, "name"), "orderId", s(o, "id"), "costType", "D", "inTime", now(),
                        "inMs", System.currentTimeMillis(), "lat", p.get("lat"), "lng", p.get("lng")));
                return ok("已入场");
            }
            case "charge/charge-json/chargeCostList.xview": {
                String cid = s(user(q, "clientId"), "id"), plate = "31".equals(d) ? q.get("plate") : null;
                JsonArray a = new JsonArray();
                for (JsonObject c : costs)
                    if (s(c, "clientId").equals(cid) && (plate == null || plate.equals(s(c, "plate"))))
                        a.add(put(c.deepCopy(), "actPayValue", String.format("%.2f",
                                fee(find(parks, "id", s(c, "parkId")), System.currentTimeMillis() - c.get("inMs").getAsLong()))));
                return ok("查询成功", "chargeCostList", a);
            }
            case "product/product-json/productOrderList.xview":
                return ok("查询成功", "productOrderList", boughtList(s(user(q, "clientId"), "id"), q.get("orderPlate"), q.get("productCat")));
            case "req/req-json/parkReqAdd.xview": {
                String type = q.getOrDefault("type", "");
                if (!type.matches("N|SP|MP"))
                    throw new Fail("请求类型无效");
                long t = System.currentTimeMillis();
                JsonObject r = obj("id", id("R"), "clientId", s(user(q, "clientId"), "id"), "type", type, "status", "WD",
                        "lat", dbl(q, "lat"), "lng", dbl(q, "lng"), "distance", q.get("distance"), "textDesc", q.get("textDesc"),
                        "platenumber", q.get("platenumber"), "tip", q.get("tip"), "timeperiodFrom", q.get("timeperiodFrom"),
                        "timeperiodTo", q.get("timeperiodTo"), "diposit", q.get("diposit"), "remark", q.get("remark"),
                        "createMs", t, "updateMs", t);
                reqs.add(r);
                return ok("发布成功", "parkReq", req(r));
            }
            case "req/req-json/parkReqList.xview": {
                String cid = s(user(q, "clientId"), "id"), id = q.get("id");
                JsonArray a = new JsonArray();
                for (int i = reqs.size() - 1; i >= 0; i--) {
                    JsonObject r = reqs.get(i);
                    if (s(r, "clientId").equals(cid) && ("31".equals(d) ? !"N".equals(s(r, "type"))
                            : s(r, "type").equals(q.get("type")) && (id == null || id.equals(s(r, "id")))))
                        a.add(req(r));
                }
                return ok("查询成功", "parkReqList", a);
            }
            case "req/req-json/parkReqUpdate.xview": {
                JsonObject r = need(reqs, "id", q.get("id"), "请求不存在");
                String st = s(r, "status");
                if (!s(r, "clientId").equals(s(user(q, "clientId"), "id")) || !st.matches("WD|AS"))
                    throw new Fail("该请求已结束");
                if ("31".equals(d)) {
                    put(r, "status", "CA", "updateMs", System.currentTimeMillis());
                    return ok("已关闭");
                }
                if (!"AS".equals(st) || !s(r, "parkId").equals(q.get("parkId")))
                    throw new Fail("停车场尚未回复");
                put(r, "chargeOrder", book(s(r, "clientId"), s(r, "platenumber"), s(r, "parkId"), "RN"), "status", "OK",
                        "updateMs", System.currentTimeMillis());
                return ok("已接受", "parkReq", req(r));
            }
            case "feedback/feedback-json/correctionAdd.xview":
                need(parks, "id", q.get("parkId"), "无此停车场");
                if (q.get("parkAddress") == null && q.get("parkChargeDesc") == null)
                    throw new Fail("请填写纠错内容");
                notes.add(obj("kind", "correction", "clientId", s(user(q, "clientId"), "id"), "parkId", q.get("parkId"),
                        "parkAddress", q.get("parkAddress"), "parkChargeDesc", q.get("parkChargeDesc"), "time", now()));
                return ok("提交成功，感谢您的纠错");
            case "feedback/feedback-json/feedbackAdd.xview":
                if (q.get("feedback") == null || !q.getOrDefault("type", "").matches("FS|IS|RQ|OP|NF|OT"))
                    throw new Fail("请填写反馈内容");
                notes.add(obj("kind", "feedback", "clientId", s(user(q, "clientId"), "id"), "feedback", q.get("feedback"),
                        "contact", q.get("status"), "type", q.get("type"), "time", now()));
                return ok("提交成功，感谢您的反馈");
            default:
                return null;
        }
    }

    /** Park operators answer waiting requests; unentered bookings lapse after 15 minutes. */
    private void sweep() {
        long t = System.currentTimeMillis();
        for (JsonObject r : reqs) {
            if (!"WD".equals(s(r, "status")) || t - r.get("createMs").getAsLong() < answerDelayMs)
                continue;
            boolean n = "N".equals(s(r, "type"));
            double lat = r.get("lat").getAsDouble(), lng = r.get("lng").getAsDouble(), best = Double.MAX_VALUE,
                    max = r.has("distance") ? r.get("distance").getAsDouble() : 5000;
            JsonObject bp = null, bpr = null;
            for (JsonObject p : parks) {
                double m = metres(lat, lng, p);
                JsonObject pr = n ? null : mainProduct(p, s(r, "type"));
                if (m <= max && m < best && (n ? free(p) > 0 : pr != null && pr.get("remainAmount").getAsInt() > 0)) {
                    best = m;
                    bp = p;
                    bpr = pr;
                }
            }
            if (bp != null)
                put(r, "status", "AS", "parkId", s(bp, "id"), "parkName", s(bp, "name"), "parkAddress", s(bp, "address"),
                        "lat", bp.get("lat"), "lng", bp.get("lng"), "parkDistance", Math.round(best),
                        "parkOperatorPhone", s(bp, "phone"), "updateMs", t,
                        "chargeUnit", n ? s(bp, "chargeUnit") : String.valueOf(bpr.get("monthNum")),
                        "chargeUnitPrice", n ? s(bp, "chargeUnitprice") : s(bpr, "unitPrice"),
                        "diposit", n ? s(r, "diposit") : s(bpr, "unitPrice"), "productId", n ? null : s(bpr, "id"));
            else if (n && t - r.get("createMs").getAsLong() > REQ_MS)
                put(r, "status", "EX", "updateMs", t);
        }
        for (JsonObject o : orders)
            if ("BK".equals(s(o, "status")) && t - o.get("createMs").getAsLong() > HOLD_MS)
                release(o, "EX");
    }

    private JsonObject book(String cid, String plate, String parkId, String type) {
        JsonObject p = need(parks, "id", parkId, "无此停车场");
        int f = free(p);
        if (f == 0)
            throw new Fail("该停车场车位已满");
        if (f > 0)
            put(p, "parkPublicFree", f - 1);
        JsonObject o = obj("id", id("B"), "clientId", cid, "platenumber", plate, "parkId", parkId, "parkPhone", s(p, "phone"),
                "orderType", type, "status", "BK", "held", f > 0, "createMs", System.currentTimeMillis());
        orders.add(o);
        return o;
    }

    private void release(JsonObject o, String status) {
        put(o, "status", status);
        JsonObject p = find(parks, "id", s(o, "parkId"));
        if (o.get("held").getAsBoolean())
            put(p, "parkPublicFree", Math.min(free(p) + 1, p.get("parkTotal").getAsInt()));
    }

    private JsonArray parkList(Map<String, String> q, String cat) {
        double lat = dbl(q, "lat"), lng = dbl(q, "lng"), max = q.containsKey("distance") ? dbl(q, "distance") : 5000;
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : parks)
            if (metres(lat, lng, p) <= max && (cat == null || mainProduct(p, cat) != null))
                l.add(p);
        l.sort(Comparator.comparingDouble(p -> metres(lat, lng, p)));
        JsonArray a = new JsonArray();
        for (JsonElement e : page(l, q))
            a.add(park(e.getAsJsonObject(), q.get("clientId"), cat, new double[]{lat, lng}));
        return a;
    }

    /** A park as ParkItem; in a product list the price, unit (months) and hours are those of its first product. */
    private JsonObject park(JsonObject p, String cid, String cat, double[] from) {
        JsonObject v = p.deepCopy();
        JsonElement pic = v.remove("pic");
        String pid = s(p, "id");
        JsonArray pl = new JsonArray();
        for (JsonObject pr : products)
            if (pid.equals(s(pr, "parkId")) && (cat == null || cat.equals(s(pr, "productCat")) && !pr.has("productParentId")))
                pl.add(product(pr, cid));
        double sum = 0;
        int n = 0;
        for (JsonObject c : comments)
            if (pid.equals(s(c, "parkId"))) {
                sum += c.get("marking").getAsDouble();
                n++;
            }
        put(v, "picUrl", pic == null ? null : base() + "pic/" + pic.getAsString(), "productList", pl, "favoriteId", favId(cid, "PK", pid), "commentAmount", String.valueOf(n),
                "commentValue", String.format("%.1f", n == 0 ? 0 : sum / n),
                "distance", from == null ? null : String.valueOf(Math.round(metres(from[0], from[1], p))));
        if (cat != null && pl.size() > 0) {
            JsonObject f = pl.get(0).getAsJsonObject();
            put(v, "chargeUnit", String.valueOf(f.get("monthNum")), "chargeUnitprice", s(f, "unitPrice"), "monthNum",
                    String.valueOf(f.get("monthNum")), "productType", s(f, "productType"), "openfrom", s(f, "startTime"),
                    "opento", s(f, "endTime"));
        }
        return v;
    }

    private JsonObject product(JsonObject pr, String cid) {
        return put(pr.deepCopy(), "favoriteId", favId(cid, "PD", s(pr, "id")));
    }

    private JsonObject productFav(JsonObject pr, String cid) {
        JsonObject p = find(parks, "id", s(pr, "parkId"));
        return put(product(pr, cid), "parkName", s(p, "name"), "parkAddress", s(p, "address"), "parkLat", p.get("lat"),
                "parkLng", p.get("lng"));
    }

    /** Products bought for the client's plates (seed: bought by plate), as MyParkProductItem. */
    private JsonArray boughtList(String cid, String plate, String cat) {
        JsonArray a = new JsonArray();
        for (JsonObject b : bought) {
            JsonObject pr = find(products, "id", s(b, "productId"));
            if (find(plates, "platenumber", s(b, "plate"), "clientId", cid) == null
                    || plate != null && !plate.equals(s(b, "plate")) || cat != null && !cat.equals(s(pr, "productCat")))
                continue;
            JsonArray pl = new JsonArray();
            pl.add(entry(pr));
            for (JsonObject c : products)
                if (s(pr, "id").equals(s(c, "productParentId")))
                    pl.add(entry(c));
            a.add(obj("id", s(b, "id"), "clientId", cid, "orderPlate", s(b, "plate"), "productName", s(pr, "productName"),
                    "attr3", s(pr, "productCat"), "product", pl.get(0), "productList", pl));
        }
        return a;
    }

    private JsonObject entry(JsonObject pr) {
        JsonObject p = find(parks, "id", s(pr, "parkId"));
        String f = String.valueOf(free(p));
        return put(pr.deepCopy(), "parkName", s(p, "name"), "parkAddress", s(p, "address"), "parkLat", p.get("lat"),
                "parkLng", p.get("lng"), "attr1", f, "parkingFree", f, "monthNum", String.valueOf(pr.get("monthNum")));
    }

    private JsonObject req(JsonObject r) {
        return put(r.deepCopy(), "updateDuration", (System.currentTimeMillis() - r.get("updateMs").getAsLong()) / 60000);
    }

    private JsonObject loginView(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject p : plates)
            if (s(p, "clientId").equals(s(u, "id")))
                a.add(obj("id", s(p, "id"), "platenumber", s(p, "platenumber")));
        return put(u.deepCopy(), "userPlateList", a);
    }

    /** Stores the licence photos (vehicle licence: both sides) of PostData's multipart body; as a real server, it takes a part as a file only by its filename. */
    private JsonObject attach(HttpExchange ex, byte[] body) {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        if (b < 0)
            throw new Fail("上传格式错误");
        Map<String, String> text = new HashMap<>();
        JsonArray files = new JsonArray();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + ct.substring(b + 9).replace("\"", "").trim()))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0)
                continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
            List<String> names = new ArrayList<>();
            for (Matcher m = NAME.matcher(head); m.find(); )
                names.add(m.group(1));
            Matcher fn = FILENAME.matcher(head);
            boolean hasFn = fn.find();
            if (names.isEmpty())
                continue;
            if (hasFn)
                files.add(obj("field", names.get(0), "fileName", fn.group(1), "size", data.length()));
            else
                text.put(names.get(0), new String(data.getBytes(ISO_8859_1), UTF_8));
        }
        JsonObject p = need(plates, "id", text.get("mstId"), "绑定记录不存在");
        String cat = text.getOrDefault("categoryId", "");
        if (!cat.matches("ATT_PARK_USER_(XSZ|JSZ)") || files.size() < (cat.endsWith("XSZ") ? 2 : 1) || files.get(0).getAsJsonObject().get("size").getAsInt() == 0)
            throw new Fail("未收到证件照片");
        for (JsonElement f : files)
            p.getAsJsonArray("attach").add(put(f.getAsJsonObject(), "categoryId", cat));
        return ok("上传成功");
    }

    private void checkCode(String phone, String purpose, Map<String, String> q) {
        String[] c = codes.get(phone + "#" + purpose);
        if (c == null || !c[0].equals(q.get("checkCode")) || System.currentTimeMillis() > Long.parseLong(c[1]))
            throw new Fail("验证码错误或已过期");
        codes.remove(phone + "#" + purpose);
    }

    private static String password(Map<String, String> q, String k) {
        String p = q.getOrDefault(k, "");
        if (p.length() < 6)
            throw new Fail("密码至少6位");
        return p;
    }

    private JsonObject mainProduct(JsonObject p, String cat) {
        return find(products, "parkId", s(p, "id"), "productCat", cat, "productParentId", null);
    }

    private String favId(String cid, String type, String oid) {
        JsonObject f = cid == null ? null : find(favs, "clientId", cid, "favoriteType", type, "objectId", oid);
        return f == null ? null : s(f, "id");
    }

    private JsonObject user(Map<String, String> q, String k) {
        return need(users, "id", q.get(k), "请先登录");
    }

    private static int free(JsonObject p) {
        return p.get("parkPublicFree").getAsInt();
    }

    /** Hourly fee: the first hours at their price, then each started unit, at most the daily price per day. */
    private static double fee(JsonObject p, long ms) {
        int h = (int) Math.max(1, Math.ceil(ms / 3.6e6)), first = p.get("chargeFirst").getAsInt(),
                unit = p.get("chargeUnit").getAsInt();
        double f = p.get("chargeFirstprice").getAsDouble()
                + Math.ceil(Math.max(0, h - first) / (double) unit) * p.get("chargeUnitprice").getAsDouble();
        return Math.min(f, p.get("chargeDaily").getAsDouble() * Math.ceil(h / 24.0));
    }

    private static double metres(double lat, double lng, JsonObject p) {
        double r = Math.PI / 180, la = p.get("lat").getAsDouble(), ln = p.get("lng").getAsDouble();
        double a = Math.pow(Math.sin((la - lat) * r / 2), 2)
                + Math.cos(lat * r) * Math.cos(la * r) * Math.pow(Math.sin((ln - lng) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static JsonArray page(List<JsonObject> l, Map<String, String> q) {
        int start = (int) (q.containsKey("start") ? dbl(q, "start") : 0), range = (int) (q.containsKey("range") ? dbl(q, "range") : 100);
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, start); i < l.size() && i < start + range; i++)
            a.add(l.get(i));
        return a;
    }

    private static double dbl(Map<String, String> q, String k) {
        try {
            return Double.parseDouble(q.get(k));
        } catch (RuntimeException e) {
            throw new Fail("参数" + k + "无效");
        }
    }

    /** Query as UTF-8 form data; a value that is empty or the text "null" counts as absent. */
    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int e = kv.indexOf('=');
            String v = e < 0 ? "" : decode(kv.substring(e + 1));
            if (!v.isEmpty() && !v.equals("null"))
                m.putIfAbsent(decode(e < 0 ? kv : kv.substring(0, e)), v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The first object whose keys have the given values (null: the key is absent). */
    private static JsonObject find(List<JsonObject> l, String... kv) {
        outer:
        for (JsonObject o : l) {
            for (int i = 0; i < kv.length; i += 2)
                if (!Objects.equals(kv[i + 1], s(o, kv[i])))
                    continue outer;
            return o;
        }
        return null;
    }

    private static JsonObject need(List<JsonObject> l, String k, String v, String msg) {
        JsonObject o = v == null ? null : find(l, k, v);
        if (o == null)
            throw new Fail(msg);
        return o;
    }

    private static JsonObject ok(String msg, Object... kv) {
        JsonObject o = obj("status", "Y", "msg", msg);
        return put(o, kv);
    }

    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** Sets key/value pairs; a null value removes the key. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null)
                o.remove(k);
            else if (v instanceof JsonElement)
                o.add(k, (JsonElement) v);
            else if (v instanceof Number)
                o.addProperty(k, (Number) v);
            else if (v instanceof Boolean)
                o.addProperty(k, (Boolean) v);
            else
                o.addProperty(k, v.toString());
        }
        return o;
    }

    private static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg, null, false, false);
        }
    }
}
