package com.welvivik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvivik.driverapp.framework.base.URLs;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Endpoints of the stand-in server for the app's more screens: coupons (per user, their stations by city, the
 * consumption records, the WeChat pay order), butler reminders, SOS numbers, the steward's location reports, the
 * app update check and the truck-navigation package, with the package files served with Range support.
 * Public so tests can look at what the app sent (positions, payOrders) and serve a corrupted package.
 */
public final class MoreEndpoints {

    /** Location reports received by /Help/PosictionSave: {userId, lat, lot}. */
    public static final List<JsonObject> positions = new ArrayList<>();
    /** WeChat prepay orders made by GET_PAY_WEIXIN, by order_no: {prepayid, total_fee, trade_state}. Nothing pays them. */
    public static final Map<String, JsonObject> payOrders = new LinkedHashMap<>();
    /** The Range headers of the package-file requests, in order (null for a request without one). */
    public static final List<String> rangeRequests = new ArrayList<>();
    /** When true the package files are served with one byte changed (their advertised MD5 stays the original's). */
    public static volatile boolean corruptPackages;

    private static final int RECORD_PAGE_SIZE = 10;

    private MoreEndpoints() {
    }

    static void register(ApiServer s) {
        positions.clear();
        payOrders.clear();
        rangeRequests.clear();
        corruptPackages = false;
        JsonObject coupons = s.seed.getAsJsonObject("coupons").deepCopy();
        registerCoupons(s, coupons);
        registerButler(s, s.seed.getAsJsonObject("butler").deepCopy());
        JsonObject sos = s.seed.getAsJsonObject("sos");
        s.route(path(URLs.SOS_NUMBERS), req -> {
            JsonArray list = sos.has(String.valueOf(req.param("type"))) ? sos.getAsJsonArray(req.param("type")) : new JsonArray();
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ApiServer.ok(data);
        });
        s.route("/Help/PosictionSave", req -> {
            if (req.param("userId") == null || req.param("lat") == null || req.param("lot") == null) {
                return ApiServer.fail(400, "参数不完整");
            }
            JsonObject p = new JsonObject();
            p.addProperty("userId", req.param("userId"));
            p.addProperty("lat", req.param("lat"));
            p.addProperty("lot", req.param("lot"));
            synchronized (positions) {
                positions.add(p);
            }
            return ApiServer.ok("保存成功");
        });
        registerUpdate(s, s.seed.getAsJsonObject("update"));
    }

    // ---- coupons ----

    private static void registerCoupons(ApiServer s, JsonObject seed) {
        JsonArray all = seed.getAsJsonArray("list");
        JsonArray stations = seed.getAsJsonArray("stations");
        JsonArray records = seed.getAsJsonArray("records");
        s.route(path(URLs.COUPON_GETCOUNT), req -> {
            JsonObject count = new JsonObject();
            for (String status : new String[]{"0", "1", "2"}) {
                count.addProperty(status, userCoupons(all, req.param("userId"), status).size());
            }
            return ApiServer.ok(count);
        });
        s.route(path(URLs.COUPON_GETCOUPONLIST), req -> {
            JsonArray list = userCoupons(all, req.param("userId"), req.param("status"));
            return ApiServer.ok(page(list, intParam(req, "page_number", 1), intParam(req, "page_size", 20)));
        });
        s.route(path(URLs.COUPON_GETCOUPONINFO), req -> {
            for (JsonElement e : userCoupons(all, req.param("userId"), null)) {
                if (e.getAsJsonObject().get("couponId").getAsString().equals(req.param("couponId"))) {
                    return ApiServer.ok(e);
                }
            }
            return ApiServer.fail(404, "电子券不存在");
        });
        s.route(path(URLs.COUPON_GETRECOMMEND), req -> {
            JsonObject nearest = nearest(filter(stations, "activityId", req.param("activityId")), req);
            return nearest == null ? ApiServer.fail(404, "附近暂无可用服务站") : ApiServer.ok(nearest);
        });
        s.route(path(URLs.COUPON_GETCITYIDBYLOCATION), req -> {
            JsonObject nearest = nearest(stations, req);
            if (nearest == null) {
                return ApiServer.fail(404, "未找到所在城市");
            }
            return ApiServer.ok(city(nearest));
        });
        s.route(path(URLs.COUPON_GETCITY), req -> {
            String code = req.param("code") == null ? "" : req.param("code");
            Map<String, JsonObject> cities = new LinkedHashMap<>();
            for (JsonElement e : filter(stations, "activityId", req.param("activityId"))) {
                JsonObject station = e.getAsJsonObject();
                if (station.get("regionCode").getAsString().startsWith(code)) {
                    cities.put(station.get("regionCode").getAsString(), city(station));
                }
            }
            JsonArray list = new JsonArray();
            cities.values().forEach(list::add);
            return ApiServer.ok(list);
        });
        s.route(path(URLs.COUPON_GETPROVIDERLIST), req -> {
            JsonArray list = filter(filter(stations, "activityId", req.param("activityId")), "regionCode", req.param("regionCode"));
            return ApiServer.ok(page(list, intParam(req, "page_number", 1), intParam(req, "page_size", 20)));
        });
        s.route(path(URLs.COUPON_GETRECORDLIST), req -> {
            JsonArray list = filter(filter(records, "activityId", req.param("activityId")), "vin", req.param("vin"));
            return ApiServer.ok(page(list, intParam(req, "page_number", 1), RECORD_PAGE_SIZE));
        });
        s.route(path(URLs.COUPON_GETRECORDDETAIL), req -> {
            JsonArray found = filter(records, "id", req.param("recordId"));
            return found.size() == 0 ? ApiServer.fail(404, "消费记录不存在") : ApiServer.ok(found.get(0));
        });
        s.route(path(URLs.GET_PAY_WEIXIN), req -> {
            JsonArray coupon = filter(all, "orderNo", req.param("order_no"));
            if (coupon.size() == 0 || !"0".equals(coupon.get(0).getAsJsonObject().get("status").getAsString())) {
                return ApiServer.fail(400, "订单不存在或已支付");
            }
            if (!coupon.get(0).getAsJsonObject().get("price").getAsString().equals(req.param("total_fee"))) {
                return ApiServer.fail(400, "订单金额不符");
            }
            // These are WeChat app-pay parameters, signed the way WeChat signs them: the TreeMap
            // sorts the keys, they are joined as k=v&, key= is appended, and the MD5 is taken in
            // upper case. In this stub, though, the prepayid is made locally instead of coming
            // from WeChat's unified order, and the appid, partnerid and signing key are fixed
            // values.
            TreeMap<String, String> pay = new TreeMap<>();
            pay.put("appid", "YOUR_WECHAT_APP_ID");
            pay.put("partnerid", "1900000109");
            pay.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
            pay.put("package", "Sign=WXPay");
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            pay.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
            pay.put("sign", md5(signed.append("key=stub-merchant-key").toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
            JsonObject order = new JsonObject();
            order.addProperty("prepayid", pay.get("prepayid"));
            order.addProperty("total_fee", req.param("total_fee"));
            order.addProperty("trade_state", "NOTPAY");
            payOrders.put(req.param("order_no"), order);
            return ApiServer.ok(ApiServer.GSON.toJsonTree(pay));
        });
    }

    private static JsonArray userCoupons(JsonArray all, String userId, String status) {
        JsonArray list = filter(all, "userId", userId);
        return status == null ? list : filter(list, "status", status);
    }

    private static JsonObject city(JsonObject station) {
        JsonObject city = new JsonObject();
        city.addProperty("code", station.get("regionCode").getAsString());
        city.addProperty("name", station.get("cityName").getAsString());
        return city;
    }

    private static JsonObject nearest(JsonArray stations, ApiServer.Req req) {
        double lon = Double.parseDouble(req.param("lon")), lat = Double.parseDouble(req.param("lat"));
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : stations) {
            JsonObject station = e.getAsJsonObject();
            double d = Math.hypot(station.get("lon").getAsDouble() - lon, station.get("lat").getAsDouble() - lat);
            if (d < bestDistance) {
                bestDistance = d;
                best = station;
            }
        }
        return best;
    }

    // ---- butler ----

    private static void registerButler(ApiServer s, JsonObject seed) {
        JsonArray items = seed.getAsJsonArray("items");
        JsonArray reminders = new JsonArray();
        s.route("/api/butler/maintainItemList", req -> {
            JsonObject data = new JsonObject();
            data.add("list", items);
            return ApiServer.ok(data);
        });
        s.route("/api/butler/maintainList", req -> ApiServer.ok(filter(reminders, "userId", req.param("userId"))));
        s.route("/api/butler/maintainDetail", req -> {
            JsonArray found = filter(reminders, "maintainId", req.param("maintainId"));
            return found.size() == 0 ? ApiServer.fail(404, "提醒不存在") : ApiServer.ok(found.get(0));
        });
        s.route("/api/butler/saveMaintain", req -> {
            if (req.param("userId") == null || req.param("carId") == null || req.param("remindDate") == null
                    || req.param("maintainItemIds") == null || req.param("maintainItemIds").isEmpty()) {
                return ApiServer.fail(400, "请填写完整的提醒信息");
            }
            JsonArray chosen = new JsonArray();
            List<String> ids = Arrays.asList(req.param("maintainItemIds").split(","));
            for (JsonElement e : items) {
                if (ids.contains(e.getAsJsonObject().get("maintainItemId").getAsString())) {
                    chosen.add(e);
                }
            }
            JsonObject reminder = new JsonObject();
            reminder.addProperty("maintainId", "mt" + (reminders.size() + 1));
            for (String k : new String[]{"userId", "carId", "carCode", "remindDate", "remindMileage", "remark"}) {
                reminder.addProperty(k, req.param(k));
            }
            reminder.add("maintainItemList", chosen);
            reminders.add(reminder);
            return ApiServer.ok(reminder.get("maintainId").getAsString());
        });
    }

    // ---- app update, truck navigation, package files ----

    private static void registerUpdate(ApiServer s, JsonObject seed) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonObject app = seed.getAsJsonObject("app");
        JsonObject nav = seed.getAsJsonObject("navitruck");
        byte[] appPackage = packageBytes(app.get("size").getAsInt(), 1);
        byte[] navPackage = packageBytes(nav.get("size").getAsInt(), 2);
        String appFile = "/files/driverapp-" + app.get("versionName").getAsString() + ".apk";
        String navFile = "/files/navitruck-" + nav.get("version_no").getAsString() + ".apk";
        files.put(appFile, appPackage);
        files.put(navFile, navPackage);
        s.route("/v1/app_version_update", req -> {
            int sent = intParam(req, "versionCode", 0);
            if (sent >= app.get("versionCode").getAsInt()) {
                return ApiServer.ok(null);
            }
            JsonObject info = new JsonObject();
            for (String k : new String[]{"versionCode", "versionName", "updateContent", "forceUpdate"}) {
                info.add(k, app.get(k));
            }
            info.addProperty("apkUrl", "http://upgrade.example:5247" + appFile);
            info.addProperty("md5", md5(appPackage));
            return ApiServer.ok(info);
        });
        s.route(path(URLs.NAVITRUCK_UPLOAD), req -> {
            JsonObject info = new JsonObject();
            info.add("name", nav.get("name"));
            info.add("version_no", nav.get("version_no"));
            info.addProperty("apk_path", "http://upgrade.example:5247" + navFile);
            info.addProperty("md5", md5(navPackage));
            JsonArray list = new JsonArray();
            list.add(info);
            return ApiServer.ok(list);
        });
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            s.route(file.getKey(), req -> serveFile(req, file.getValue()));
        }
    }

    /** The whole file (200), or from the byte a "Range: bytes=N-" header names (206). */
    private static ApiServer.Reply serveFile(ApiServer.Req req, byte[] original) {
        byte[] bytes = original.clone();
        if (corruptPackages) {
            bytes[bytes.length / 2] ^= 0x5A;
        }
        String range = req.header("Range");
        synchronized (rangeRequests) {
            rangeRequests.add(range);
        }
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            // Only the start of the range is read, which differs from HTTP range requests. An end
            // such as "bytes=0-99" is ignored and everything from the start is sent. A suffix
            // range such as "bytes=-500", which HTTP defines as the last 500 bytes, is served from
            // byte 0 with a 206. A list of ranges uses only its first start.
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Integer.parseInt(start);
            if (from >= bytes.length) {
                ApiServer.Reply reply = ApiServer.raw(416, "text/plain", new byte[0]);
                reply.headers.put("Content-Range", "bytes */" + bytes.length);
                return reply;
            }
        }
        ApiServer.Reply reply = ApiServer.raw(range == null ? 200 : 206, "application/vnd.android.package-archive",
                Arrays.copyOfRange(bytes, from, bytes.length));
        reply.headers.put("Accept-Ranges", "bytes");
        if (range != null) {
            reply.headers.put("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        return reply;
    }

    private static byte[] packageBytes(int size, long seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        bytes[0] = 'P';
        bytes[1] = 'K';
        return bytes;
    }

    // ---- helpers ----

    private static String path(String url) {
        try {
            return new URL(url).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }

    private static JsonArray filter(JsonArray list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject page(JsonArray list, int pageNumber, int pageSize) {
        JsonArray items = new JsonArray();
        for (int i = (pageNumber - 1) * pageSize; i < Math.min(list.size(), pageNumber * pageSize); i++) {
            items.add(list.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", list.size());
        page.add("list", items);
        return page;
    }

    private static int intParam(ApiServer.Req req, String name, int fallback) {
        String v = req.param(name);
        return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
