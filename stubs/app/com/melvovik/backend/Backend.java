/*
 * Stand-in for the app's backend server (RestClient's release host, which can't be had): a small HTTP server on
 * 127.0.0.1 keeping its state in memory. It answers the paths of network/service/* (IRecordService aside) in the shape
 * CallbackAdapter reads, {"code":0,"message":"","data":...}; an error of the app's own kind is a non-zero code with a
 * message. It also serves the plain HTML pages the app opens in its WebView and the uploaded files.
 * In-process: Backend.start() (sets the system property wz.server that RestClient.URL_BASE reads).
 * Own process: java com.melvovik.backend.Backend [port]. The verify code "SMS" is printed on System.out.
 * Data files (classpath, next to this class): cities.json, article_sets.json, products.json.
 */
package com.melvovik.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final int PAGE = 10;                 // list page size
    private static final int PERIOD = 30;               // uses in one course (use-info's amount); a finished course is offered cash back
    private static final BigDecimal POSTAGE = new BigDecimal("10.00"), FREE_POSTAGE_FROM = new BigDecimal("99.00");
    private static final String STORED_TIME = "yyyyMMddHHmmss"; // stored times; records and usage are grouped by month "yyyyMM" and day "dd"
    private static final byte[] PNG = Base64.getDecoder().decode( // placeholder picture for catalogue, articles and banners
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mP4su0QSYhhVMOohuGrAQDMq2wfsV+5kQAAAABJRU5ErkJggg==");

    private static Backend sBackend;

    public static synchronized String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (sBackend == null) {
            sBackend = new Backend(port);
        }
        System.setProperty("wz.server", sBackend.mUrl);
        return sBackend.mUrl;
    }

    public static void main(String[] args) {
        System.out.println("backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private final Gson mGson = new Gson();
    private final Random mRandom = new Random();
    private final HttpServer mServer;
    private final String mUrl;
    private int mLastId;
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> mTokens = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<Object, Map<String, Object>> mUsage = new HashMap<>(); // user id -> current (uses in this course), popup, cash_back
    private final List<Map<String, Object>> mUsers = new ArrayList<>(), mAddresses = new ArrayList<>(), mOrders = new ArrayList<>(),
            mMoments = new ArrayList<>(), mComments = new ArrayList<>(), mNotices = new ArrayList<>(), mRecords = new ArrayList<>(),
            mLogs = new ArrayList<>(), mFeedback = new ArrayList<>(), mCashBacks = new ArrayList<>();
    private final List<Map<String, Object>> mProducts = load("products.json"), mArticleSets = load("article_sets.json");
    private final List<Map<String, Object>> mCities = load("cities.json");
    private final List<Map<String, Object>> mArticles = new ArrayList<>();

    private Backend(int port) {
        for (int i = 0; i < mProducts.size(); i++) {
            mProducts.get(i).put("id", i + 1);
        }
        for (Map<String, Object> set : mArticleSets) {
            for (Object a : (List<?>) set.get("articles")) {
                ((Map<String, Object>) a).put("id", mArticles.size() + 1);
                mArticles.add((Map<String, Object>) a);
            }
        }
        try {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mServer.createContext("/", this::handle);
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    // ---------------------------------------------------------------- requests

    private static class Req {
        String method, path, base, token, fileName, json;
        boolean app;   // sent by the app's RestClient (it adds the "platform" header; the WebView does not)
        byte[] file;
        Map<String, Object> user;
        final Map<String, String> p = new HashMap<>();
        String[] g;

        boolean is(String m, String regex) {
            Matcher x = Pattern.compile(regex).matcher(path);
            if (!m.equals(method) || !x.matches()) {
                return false;
            }
            g = new String[x.groupCount() + 1];
            for (int i = 0; i < g.length; i++) {
                g[i] = x.group(i);
            }
            return true;
        }

        int id() {
            return Integer.parseInt(g[1]);
        }

        String s(String key) {
            return p.get(key);
        }

        int i(String key) {
            String v = p.get(key);
            return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
        }
    }

    private static class AppError extends RuntimeException {
        final int code;

        AppError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static final Object NOT_FOUND = new Object();

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
        r.app = ex.getRequestHeaders().containsKey("platform");
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else if (type != null && type.startsWith("application/json")) {
            r.json = new String(body, StandardCharsets.UTF_8);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Token ")) {
            r.token = auth.substring(6);
            r.user = mTokens.get(r.token);
        }
        int status = 200;
        Raw out;
        try {
            Object data = route(r);
            if (data == NOT_FOUND) {
                status = 404;
                out = json(404, "Not Found", null);
            } else {
                out = data instanceof Raw ? (Raw) data : json(0, "", data);
            }
        } catch (AppError e) {
            out = json(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = json(500, String.valueOf(e), null);
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(status, out.body.length);
        ex.getResponseBody().write(out.body);
        ex.close();
    }

    private Raw json(int code, String message, Object data) {
        return new Raw("application/json; charset=utf-8",
                mGson.toJson(m("code", code, "message", message, "data", data)).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- the paths

    private Object route(Req r) {
        // files and WebView pages
        if (r.is("GET", "/media/(.+)")) {
            byte[] file = mFiles.get(r.g[1]);
            return file == null ? new Raw("image/png", PNG) : new Raw("image/jpeg", file);
        }
        if (r.is("GET", "/api/aboutus/")) {
            return html("关于我们", "<p>我们专注于面部护理仪器与护理知识，陪伴每一次护理。</p>");
        }
        if (r.is("GET", "/api/tos/")) {
            return html("用户协议", "<p>使用本应用即表示您同意遵守本协议。您的使用记录仅用于为您提供护理服务。</p>");
        }
        if (r.is("GET", "/api/feedback/") && !r.app) {
            return html("意见反馈", "<p>在应用内提交的意见我们会尽快回复。客服邮箱: service@facemask.example</p>");
        }
        if (r.is("GET", "/api/moments/(\\d+)/page/")) { // the page MomentsMineActivity shares
            Map<String, Object> mo = find(mMoments, r.id());
            StringBuilder sb = new StringBuilder("<p>" + esc(nick((Map<String, Object>) mo.get("user"))) + " " + mo.get("created_time") + "</p>"
                    + "<img src=\"" + ((Map<?, ?>) mo.get("image")).get("large") + "\" width=\"100%\"><p>" + esc(mo.get("content")) + "</p><ul>");
            for (Map<String, Object> c : comments(mo)) {
                sb.append("<li>").append(esc(nick((Map<String, Object>) c.get("user")))).append(": ").append(esc(c.get("content"))).append("</li>");
            }
            return html("分享", sb + "</ul>");
        }
        if (r.is("GET", "/api/products/(\\d+)/page/")) {
            Map<String, Object> p = product(r, r.id());
            return html((String) p.get("name"), "<img src=\"" + p.get("image_url") + "\" width=\"100%\"><p>￥" + p.get("price") + "</p><p>"
                    + p.get("short_desc") + "</p><p>" + p.get("description") + "</p>");
        }
        if (r.is("GET", "/api/articles/(\\d+)/page/")) {
            Map<String, Object> a = find(mArticles, r.id());
            return html((String) a.get("title"), "<img src=\"" + r.base + "/media/article-" + a.get("id") + ".png\" width=\"100%\"><p>" + a.get("body") + "</p>");
        }

        // sign in and the user
        if (r.is("POST", "/foundation/send-verify-code/")) {
            String phone = r.s("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new AppError(1, "手机号格式不正确");
            }
            String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
            mCodes.put(phone, code);
            System.out.println("[backend SMS] " + phone + " 验证码: " + code);
            return null;
        }
        if (r.is("POST", "/foundation/login/")) {
            String phone = r.s("phone");
            if (r.s("verify_code") == null || !r.s("verify_code").equals(mCodes.get(phone))) {
                throw new AppError(1, "验证码错误");
            }
            mCodes.remove(phone);
            return login(user("phone", phone, "username", phone));
        }
        if (r.is("POST", "/foundation/oauth/")) {
            return login(user("openid", r.s("social_platform") + ":" + r.s("openid"),
                    "username", r.s("nickname"), "nickname", r.s("nickname"), "avatar", r.s("avatar"), "gender", r.i("gender")));
        }
        if (r.is("POST", "/foundation/logout/")) {
            mTokens.remove(r.token);
            return null;
        }
        if (r.is("GET", "/foundation/user/")) {
            return me(r);
        }
        if (r.is("PUT", "/foundation/user/")) {
            Map<String, Object> u = me(r);
            for (String key : new String[]{"city", "nickname", "birthday", "email", "plan_time"}) {
                if (r.p.containsKey(key)) {
                    u.put(key, key.equals("city") ? city(r.s(key)) : r.s(key));
                }
            }
            for (String key : new String[]{"gender", "using_plan"}) {
                if (r.p.containsKey(key)) {
                    u.put(key, r.i(key));
                }
            }
            if (r.p.containsKey("avatar") && !r.s("avatar").isEmpty()) { // the app sends "" when no new picture was uploaded
                u.put("avatar", url(r, r.s("avatar")));
            }
            return null;
        }
        if (r.is("POST", "/foundation/upload/")) {
            me(r);
            String name = "f" + (++mLastId) + (r.fileName.contains(".") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg");
            mFiles.put(name, r.file);
            return m("filename", name);
        }
        if (r.is("GET", "/foundation/cities/")) {
            return mCities;
        }

        // the device's usage, popup, cash back, feedback
        if (r.is("POST", "/api/sync-usage-log/")) {
            Map<String, Object> u = me(r), usage = usage(u);
            List<Map<String, String>> logs = mGson.fromJson(r.s("usage_logs"), new TypeToken<List<Map<String, String>>>() {
            }.getType());
            for (Map<String, String> log : logs) {
                mLogs.add(m("user_id", u.get("id"), "time", format(STORED_TIME, time(log.get("timestamp"))),
                        "type", type(log.get("apparatus_type")), "apparatus_id", log.get("apparatus_id")));
            }
            int total = r.i("total_use_amount"), current = r.i("current_period_use_amount");
            usage.put("current", current);
            usage.put("popup", current >= PERIOD && !usage.containsKey("cash_back")
                    ? m("is_show", !logs.isEmpty(), "popup_type", 2, "title", "疗程完成", "content", "恭喜完成一个疗程，可申请返现", "image", "", "url", "")
                    : m("is_show", !logs.isEmpty(), "popup_type", 1, "title", "护理完成",
                    "content", String.format(Locale.US, "累计使用%d次，本疗程还剩%d次", total, Math.max(0, PERIOD - current)),
                    "image", r.base + "/media/popup.png", "url", r.base + "/api/articles/1/page/"));
            return usage.get("popup");
        }
        if (r.is("GET", "/api/popup/")) {
            return usage(me(r)).get("popup");
        }
        if (r.is("GET", "/api/use-info")) {
            Map<String, Object> u = me(r), usage = usage(u);
            String last = "";
            for (Map<String, Object> log : mine(mLogs, u)) {
                last = ((String) log.get("time")).compareTo(last) > 0 ? (String) log.get("time") : last;
            }
            return m("last_use_time", last.isEmpty() ? "" : format("yyyy-MM-dd HH:mm", parse(STORED_TIME, last)),
                    "remaining_amount", Math.max(0, PERIOD - (Integer) usage.get("current")), "amount", PERIOD);
        }
        if (r.is("POST", "/api/cashbacks/")) {
            Map<String, Object> u = me(r);
            mCashBacks.add(m("user_id", u.get("id"), "request", new HashMap<>(r.p), "created_time", now()));
            usage(u).put("cash_back", true);
            return null;
        }
        if (r.is("GET", "/api/feedback/")) {
            List<Map<String, Object>> list = new ArrayList<>();
            list.add(m("created_time", "", "content", "您好，请问有什么可以帮您？", "is_self", false));
            list.addAll(mine(mFeedback, me(r)));
            return list;
        }
        if (r.is("POST", "/api/feedback/")) {
            mFeedback.add(m("user_id", me(r).get("id"), "created_time", now(), "content", r.s("content"), "is_self", true));
            return null;
        }

        // diary records
        if (r.is("GET", "/api/month-records/(\\w+)/")) {
            Map<String, Object> u = me(r);
            String month = r.g[1];
            int type = r.i("apparatus_type");
            Map<String, Object> days = new TreeMap<>();
            for (Map<String, Object> rec : mine(mRecords, u)) {
                String time = (String) rec.get("time");
                if (rec.get("type").equals(type) && time.startsWith(month)) {
                    Map<String, Object> day = (Map<String, Object>) days.computeIfAbsent(time.substring(6, 8), k -> m("records", new ArrayList<>()));
                    ((List<Object>) day.get("records")).add(0, m("id", rec.get("id"), "image", rec.get("image")));
                }
            }
            Map<String, Integer> uses = new TreeMap<>();
            for (Map<String, Object> log : mine(mLogs, u)) {
                String time = (String) log.get("time");
                if (log.get("type").equals(type) && time.startsWith(month)) {
                    uses.merge(time.substring(6, 8), 1, Integer::sum);
                }
            }
            Map<String, String> usage = new TreeMap<>();
            uses.forEach((day, n) -> usage.put(day, String.valueOf(n)));
            return m("month", month, "month_data", days, "usage_month_data", usage);
        }
        if (r.is("POST", "/api/records/")) {
            Map<String, Object> u = me(r);
            mRecords.add(m("id", ++mLastId, "user_id", u.get("id"), "type", r.i("apparatus_type"), "time", format(STORED_TIME, new Date()),
                    "image", image(r, r.s("image_url"))));
            return m("filename", r.s("image_url"));
        }
        if (r.is("DELETE", "/api/records/(\\d+)/")) {
            mRecords.remove(own(mRecords, r.id(), me(r)));
            return null;
        }

        // knowledge
        if (r.is("GET", "/api/article-sets/")) {
            List<Object> sets = new ArrayList<>();
            for (Map<String, Object> set : mArticleSets) {
                List<Object> articles = new ArrayList<>();
                for (Object a : (List<?>) set.get("articles")) {
                    Object id = ((Map<?, ?>) a).get("id");
                    articles.add(m("title", ((Map<?, ?>) a).get("title"), "head_image_url", r.base + "/media/article-" + id + ".png",
                            "url", r.base + "/api/articles/" + id + "/page/"));
                }
                sets.add(m("send_time", set.get("send_time"), "articles", articles));
            }
            return page(sets, r.i("offset"));
        }

        // moments
        if (r.is("GET", "/api/moments/")) {
            Map<String, Object> u = me(r);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> mo : mMoments) {
                if (r.i("is_mine") == 0 || mo.get("user") == u) {
                    list.add(moment(mo, u));
                }
            }
            List<Object> banners = new ArrayList<>();
            for (int i = 1; r.i("is_mine") == 0 && i <= Math.min(2, mArticles.size()); i++) {
                banners.add(m("image", image(r, "banner-" + i + ".png"), "url", r.base + "/api/articles/" + i + "/page/"));
            }
            return m("banners", banners, "moments", page(list, r.i("offset")));
        }
        if (r.is("POST", "/api/moments/")) {
            Map<String, Object> u = me(r);
            Map<String, Object> mo = m("id", ++mLastId, "user", u, "image", image(r, r.s("image_url")), "content", r.s("content"),
                    "created_time", now(), "likes", new HashSet<>());
            mMoments.add(0, mo);
            return detail(mo, u, 0);
        }
        if (r.is("GET", "/api/moments/(\\d+)/")) {
            return detail(find(mMoments, r.id()), me(r), r.i("offset"));
        }
        if (r.is("DELETE", "/api/moments/(\\d+)/")) {
            Map<String, Object> u = me(r), mo = find(mMoments, r.id());
            if (mo.get("user") != u) {
                throw new AppError(403, "不能删除别人的分享");
            }
            mMoments.remove(mo);
            mComments.removeIf(c -> c.get("moment").equals(mo.get("id")));
            mNotices.removeIf(n -> n.get("id").equals(mo.get("id")));
            return null;
        }
        if (r.is("POST", "/api/moments/(\\d+)/like/")) {
            Map<String, Object> u = me(r), mo = find(mMoments, r.id());
            if (((Set<Object>) mo.get("likes")).add(u.get("id"))) {
                notice(mo, u, "赞了你的分享");
            }
            return null;
        }
        if (r.is("DELETE", "/api/moments/(\\d+)/like/")) {
            ((Set<?>) find(mMoments, r.id()).get("likes")).remove(me(r).get("id"));
            return null;
        }
        if (r.is("POST", "/api/comments/")) {
            Map<String, Object> u = me(r), mo = find(mMoments, r.i("moment"));
            if (r.s("content") == null || r.s("content").trim().isEmpty()) {
                throw new AppError(1, "评论内容不能为空");
            }
            mComments.add(m("id", ++mLastId, "moment", mo.get("id"), "user", u, "content", r.s("content"), "created_time", now()));
            notice(mo, u, r.s("content"));
            return null;
        }
        if (r.is("DELETE", "/api/comments/(\\d+)/")) {
            Map<String, Object> c = find(mComments, r.id());
            if (c.get("user") != me(r)) {
                throw new AppError(403, "不能删除别人的评论");
            }
            mComments.remove(c);
            return null;
        }
        if (r.is("GET", "/foundation/notifications/")) {
            Map<String, Object> u = me(r);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> n : mNotices) {
                if (n.get("to").equals(u.get("id"))) {
                    list.add(n);
                }
            }
            return page(list, r.i("offset"));
        }

        // mall
        if (r.is("GET", "/api/products/")) {
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= mProducts.size(); i++) {
                list.add(product(r, i));
            }
            return page(list, r.i("offset"));
        }
        if (r.is("GET", "/api/products/(\\d+)/")) {
            return product(r, r.id());
        }
        if (r.is("GET", "/api/products/(\\d+)/confirm/")) {
            Map<String, Object> u = me(r), address = null;
            for (Map<String, Object> a : mine(mAddresses, u)) {
                address = address == null || Boolean.TRUE.equals(a.get("is_default")) ? a : address;
            }
            return prepare(product(r, r.id()), r.i("buy_amount"), address);
        }
        if (r.is("GET", "/api/addresses/")) {
            return page(mine(mAddresses, me(r)), r.i("offset"));
        }
        if (r.is("POST", "/api/addresses/")) {
            Map<String, Object> u = me(r);
            Map<String, Object> a = m("id", ++mLastId, "user_id", u.get("id"), "name", r.s("name"), "phone", r.s("phone"), "city", city(r.s("city")),
                    "detail_address", r.s("detail_address"), "is_default", mine(mAddresses, u).isEmpty());
            mAddresses.add(a);
            return a;
        }
        if (r.is("PUT", "/api/addresses/(\\d+)/")) {
            Map<String, Object> u = me(r), a = own(mAddresses, r.id(), u);
            for (String key : new String[]{"name", "phone", "city", "detail_address"}) {
                if (r.p.containsKey(key)) {
                    a.put(key, key.equals("city") ? city(r.s(key)) : r.s(key));
                }
            }
            if (r.i("is_default") == 1) {
                for (Map<String, Object> other : mine(mAddresses, u)) {
                    other.put("is_default", false);
                }
            }
            a.put("is_default", r.i("is_default") == 1);
            return a;
        }
        if (r.is("DELETE", "/api/addresses/(\\d+)/")) {
            mAddresses.remove(own(mAddresses, r.id(), me(r)));
            return null;
        }
        if (r.is("POST", "/api/orders/")) {
            Map<String, Object> u = me(r), pre = prepare(product(r, r.i("product")), r.i("buy_amount"), own(mAddresses, r.i("address"), u));
            int id = ++mLastId;
            Map<String, Object> order = m("id", id, "user_id", u.get("id"), "order_no", format("yyyyMMddHHmmss", new Date()) + id,
                    "product", pre.get("product"), "address", pre.get("address"), "buy_amount", r.i("buy_amount"), "payment", pre.get("product_total_price"),
                    "order_status", 1, "order_status_desc", "待付款", "express_name", "", "tracking_num", "", "created_time", now());
            mOrders.add(0, order);
            return order;
        }
        if (r.is("GET", "/api/orders/")) {
            return page(mine(mOrders, me(r)), r.i("offset"));
        }
        if (r.is("GET", "/api/orders/(\\d+)/")) {
            return own(mOrders, r.id(), me(r));
        }
        if (r.is("DELETE", "/api/orders/(\\d+)/")) {
            Map<String, Object> order = own(mOrders, r.id(), me(r));
            if (!order.get("order_status").equals(1)) {
                throw new AppError(1, "该订单不能取消");
            }
            mOrders.remove(order);
            return null;
        }
        if (r.is("POST", "/api/charges/")) {
            Map<String, Object> order = own(mOrders, r.i("order"), me(r));
            if (!order.get("order_status").equals(1)) {
                throw new AppError(1, "该订单无需支付");
            }
            return mGson.toJson(m("id", "ch_" + order.get("order_no"), "object", "charge", "order_no", order.get("order_no"),
                    "amount", new BigDecimal((String) order.get("payment")).movePointRight(2).intValue(), "currency", "cny",
                    "channel", r.s("channel"), "paid", false));
        }
        if (r.is("POST", "/api/pingpp/webhooks/")) { // Ping++'s server tells of an event; charge.succeeded: the order is paid
            Map<?, ?> event = mGson.fromJson(r.json, Map.class), charge = (Map<?, ?>) ((Map<?, ?>) event.get("data")).get("object");
            for (Map<String, Object> order : mOrders) {
                if ("charge.succeeded".equals(event.get("type")) && order.get("order_no").equals(charge.get("order_no"))) {
                    order.put("order_status", 2);
                    order.put("order_status_desc", "已付款");
                }
            }
            return null;
        }
        return NOT_FOUND;
    }

    // ---------------------------------------------------------------- the work

    private Map<String, Object> user(String key, String value, Object... init) {
        for (Map<String, Object> u : mUsers) {
            if (value.equals(u.get(key))) {
                return u;
            }
        }
        Map<String, Object> u = m("id", ++mLastId, "username", "", "nickname", "", "avatar", "", "city", "", "email", "", "birthday", "",
                "gender", 0, "using_plan", 0, "plan_time", "");
        u.put(key, value);
        u.putAll(m(init));
        mUsers.add(u);
        return u;
    }

    private Map<String, Object> login(Map<String, Object> u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, u);
        return m("token", token, "user", u);
    }

    private Map<String, Object> usage(Map<String, Object> u) {
        return mUsage.computeIfAbsent(u.get("id"), k -> m("current", 0, "popup", m("is_show", false)));
    }

    private static Map<String, Object> me(Req r) {
        if (r.user == null) {
            throw new AppError(401, "请先登录");
        }
        return r.user;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, int id) {
        for (Map<String, Object> x : list) {
            if (x.get("id").equals(id)) {
                return x;
            }
        }
        throw new AppError(404, "内容不存在或已删除");
    }

    private static Map<String, Object> own(List<Map<String, Object>> list, int id, Map<String, Object> u) {
        Map<String, Object> x = find(list, id);
        if (!x.get("user_id").equals(u.get("id"))) {
            throw new AppError(403, "没有权限");
        }
        return x;
    }

    private static List<Map<String, Object>> mine(List<Map<String, Object>> list, Map<String, Object> u) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> x : list) {
            if (x.get("user_id").equals(u.get("id"))) {
                result.add(x);
            }
        }
        return result;
    }

    private static Map<String, Object> page(List<?> list, int offset) {
        return m("results", new ArrayList<>(list.subList(Math.min(offset, list.size()), Math.min(offset + PAGE, list.size()))));
    }

    private static String url(Req r, String file) {
        return r.base + "/media/" + file;
    }

    private static Map<String, Object> image(Req r, String file) {
        return m("thumbnail", url(r, file), "filename", file, "large", url(r, file));
    }

    private Map<String, Object> product(Req r, int id) {
        Map<String, Object> p = new LinkedHashMap<>(find(mProducts, id));
        p.put("image_url", r.base + "/media/product-" + id + ".png");
        p.put("url", r.base + "/api/products/" + id + "/page/");
        return p;
    }

    /** The name of a city the app sends by its pinyin (UserCityActivity's city_pinyin), as the app shows it. */
    private String city(String pinyin) {
        for (Map<String, Object> group : mCities) {
            for (Object c : (List<?>) group.get("cities")) {
                if (((Map<?, ?>) c).get("pinyin").equals(pinyin)) {
                    return (String) ((Map<?, ?>) c).get("name");
                }
            }
        }
        return pinyin;
    }

    private static Map<String, Object> prepare(Map<String, Object> product, int amount, Map<String, Object> address) {
        if (amount < 1) {
            throw new AppError(1, "购买数量不正确");
        }
        BigDecimal total = new BigDecimal((String) product.get("price")).multiply(BigDecimal.valueOf(amount));
        BigDecimal postage = total.compareTo(FREE_POSTAGE_FROM) >= 0 ? BigDecimal.ZERO : POSTAGE;
        return m("product", product, "address", address, "buy_amount", String.valueOf(amount),
                // as OrderPrepareActivity reads them: payment is the goods' price, product_total_price what is paid with postage
                "payment", money(total), "postage", money(postage), "product_total_price", money(total.add(postage)));
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private List<Map<String, Object>> comments(Map<String, Object> mo) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : mComments) {
            if (c.get("moment").equals(mo.get("id"))) {
                list.add(c);
            }
        }
        return list;
    }

    private Map<String, Object> moment(Map<String, Object> mo, Map<String, Object> u) {
        Set<?> likes = (Set<?>) mo.get("likes");
        return m("id", mo.get("id"), "user", mo.get("user"), "image", mo.get("image"), "content", mo.get("content"),
                "created_time", mo.get("created_time"), "like_count", likes.size(), "comment_count", comments(mo).size(),
                "is_liked", likes.contains(u.get("id")));
    }

    private Map<String, Object> detail(Map<String, Object> mo, Map<String, Object> u, int offset) {
        Map<String, Object> detail = moment(mo, u);
        detail.put("comments", page(comments(mo), offset));
        return detail;
    }

    private void notice(Map<String, Object> mo, Map<String, Object> sender, String content) {
        Map<?, ?> owner = (Map<?, ?>) mo.get("user");
        if (owner != sender) {
            mNotices.add(0, m("id", mo.get("id"), "to", owner.get("id"), "sender", sender, "image", mo.get("image"),
                    "content", content, "created_time", now()));
        }
    }

    /** The app's apparatus type: 1 for the KD (tadpole) device or an unknown one, 2 for the others. */
    private static int type(String apparatus) {
        return apparatus == null || apparatus.isEmpty() || apparatus.startsWith("KD") ? 1 : 2;
    }

    /** A usage log's timestamp: epoch milliseconds or seconds. */
    private static Date time(String timestamp) {
        return new Date(timestamp.matches("\\d{13,}") ? Long.parseLong(timestamp) : Long.parseLong(timestamp) * 1000);
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm", new Date());
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new AppError(1, "时间格式不正确: " + text);
        }
    }

    private static String nick(Map<String, Object> u) {
        return ((String) u.get("nickname")).isEmpty() ? (String) u.get("username") : (String) u.get("nickname");
    }

    private static String esc(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- plumbing

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private List<Map<String, Object>> load(String name) {
        return mGson.fromJson(new InputStreamReader(Backend.class.getResourceAsStream(name), StandardCharsets.UTF_8),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
    }

    private static Raw html(String title, String body) {
        return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** multipart/form-data (Retrofit's @Multipart): its file part goes to r.file and r.fileName. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary;
        for (String part : s.split(Pattern.quote(delimiter))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1); // without the closing CRLF
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                r.file = content;
                r.fileName = file.group(1);
            }
        }
    }
}
