package com.welvivik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of the stand-in server for the app's goods-source and authentication screens: goods
 * (found by places and car, or by a followed route, a page at a time) and their detail URLs, each
 * driver's followed routes and goods alert switch, the car types and lengths, and each driver's data
 * authentication and goods-platform authentications (dataSourcesCode 1 路径, 2 货车帮).
 * Seeded from seed.json "goods" (goods, car types/lengths, followed routes per userId); a goods'
 * release time is "minutesAgo" before the server started.
 */
final class SourceEndpoints {
    private static final String API = "/api/vendor/goodsSource/";
    private static final String AUTH = "/api/vendor/auth/";

    static void register(ApiServer s) {
        JsonObject seed = s.seed.getAsJsonObject("goods");
        JsonArray goods = seed.getAsJsonArray("list");
        JsonObject lines = seed.getAsJsonObject("lines").deepCopy();
        Map<String, Boolean> alertEnable = new HashMap<>();
        Map<String, JsonObject> commonAuth = new HashMap<>();
        Map<String, Set<String>> platformAuth = new HashMap<>();
        int[] nextLineId = {100};
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement g : goods) {
            JsonObject item = g.getAsJsonObject();
            item.addProperty("releaseTime", now.minusMinutes(item.get("minutesAgo").getAsLong()).format(DateTimeFormatter.ofPattern("MM-dd HH:mm")));
        }

        s.route(API + "getCarTypeList", req -> ApiServer.ok(bundle(seed.getAsJsonArray("carTypes"))));
        s.route(API + "getCarLengthList", req -> ApiServer.ok(bundle(seed.getAsJsonArray("carLengths"))));

        s.route(API + "queryGoods", req -> {
            if (s.userOf(req) == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            return ApiServer.ok(page(match(goods, req.param("startAddressName"), req.param("endAddressName"), req.param("carModel"), req.param("carLength")), req));
        });
        s.route(API + "queryGoodsByLine", req -> {
            JsonObject line = lineOf(lines, s.userOf(req), req.param("lineId"));
            if (line == null) {
                return ApiServer.fail(404, "没有该关注路线");
            }
            return ApiServer.ok(page(matchLine(goods, line), req));
        });
        s.route(API + "getGoodsSourceDetail", req -> {
            JsonObject item = byId(goods, req.param("goodsSourceId"));
            if (item == null) {
                return ApiServer.fail(404, "货源不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", "http://h5host.example:18080/goods/detail.html?goodsSourceId=" + req.param("goodsSourceId"));
            return ApiServer.ok(data);
        });
        s.route(API + "getFollowLineList", req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            JsonArray list = new JsonArray();
            for (JsonElement l : linesOf(lines, user)) {
                JsonObject line = l.getAsJsonObject().deepCopy();
                line.addProperty("goodsNum", matchLine(goods, line).size());
                list.add(line);
            }
            return ApiServer.ok(list);
        });
        s.route(API + "addFollowLine", req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            if (empty(req.param("startAddressName")) || empty(req.param("endAddressName"))) {
                return ApiServer.fail(400, "请填写出发地和目的地");
            }
            JsonObject line = new JsonObject();
            line.addProperty("id", "L" + nextLineId[0]++);
            for (String k : new String[]{"startAddressName", "endAddressName", "carModel", "carLength"}) {
                line.addProperty(k, req.param(k));
            }
            linesOf(lines, user).add(line);
            return ApiServer.ok("ok");
        });
        s.route(API + "deleteFollowLine", req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            Set<String> ids = new HashSet<>(java.util.Arrays.asList(String.valueOf(req.param("ids")).split(",")));
            JsonArray list = linesOf(lines, user);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (ids.contains(list.get(i).getAsJsonObject().get("id").getAsString())) {
                    list.remove(i);
                }
            }
            return ApiServer.ok("ok");
        });

        s.route(API + "getPushAlertEnable", req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            JsonObject data = new JsonObject();
            data.addProperty("enable", alertEnable.getOrDefault(user.get("userId").getAsString(), true));
            return ApiServer.ok(data);
        });
        s.route(API + "setPushAlertEnable", req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            alertEnable.put(user.get("userId").getAsString(), Boolean.parseBoolean(req.param("enable")));
            return ApiServer.ok("ok");
        });

        s.route(AUTH + "queryAuthStatus", req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            JsonObject auth = commonAuth.get(user.get("userId").getAsString());
            JsonObject data = auth == null ? new JsonObject() : auth.deepCopy();
            data.addProperty("initial", auth == null ? 1 : 0);
            if (auth == null && user.has("name")) {
                data.add("realName", user.get("name"));
            }
            return ApiServer.ok(data);
        });
        s.route(AUTH + "submitCommonAuth", req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            // Only the shape of the ID number is checked: 17 digits and then a digit or X. Neither
            // the birth date nor the final check digit, which the national ID standard computes
            // from the first 17 digits, is verified.
            if (empty(req.param("realName")) || req.param("idCardNo") == null || !req.param("idCardNo").matches("\\d{17}[\\dXx]")) {
                return ApiServer.fail(400, "请填写真实姓名和正确的身份证号");
            }
            JsonObject auth = new JsonObject();
            auth.addProperty("realName", req.param("realName"));
            auth.addProperty("idCardNo", req.param("idCardNo"));
            commonAuth.put(user.get("userId").getAsString(), auth);
            return ApiServer.ok("ok");
        });
        s.route(AUTH + "queryGoodsSourceAuth", req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            JsonObject data = new JsonObject();
            data.addProperty("authSuccess", platformAuth.getOrDefault(user.get("userId").getAsString(), new HashSet<>()).contains(req.param("dataSourcesCode")));
            return ApiServer.ok(data);
        });
        s.route(AUTH + "goodsSourceAuth", req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "用户未登录");
            }
            String userId = user.get("userId").getAsString();
            if (!commonAuth.containsKey(userId)) {
                return ApiServer.fail(403, "请先完成资料认证");
            }
            if (!"1".equals(req.param("dataSourcesCode")) && !"2".equals(req.param("dataSourcesCode"))) {
                return ApiServer.fail(400, "不支持该货源平台");
            }
            platformAuth.computeIfAbsent(userId, k -> new HashSet<>()).add(req.param("dataSourcesCode"));
            return ApiServer.ok("ok");
        });
    }

    private static JsonObject bundle(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The goods page asked for (page_number from 1, page_size rows). */
    private static JsonObject page(JsonArray all, ApiServer.Req req) {
        int page = Integer.parseInt(req.param("page_number"));
        int size = Integer.parseInt(req.param("page_size"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i));
        }
        return bundle(list);
    }

    private static JsonArray matchLine(JsonArray goods, JsonObject line) {
        return match(goods, text(line, "startAddressName"), text(line, "endAddressName"), text(line, "carModel"), text(line, "carLength"));
    }

    /** Goods from the start city to the end city; a car model or length, when given, must suit the goods. */
    private static JsonArray match(JsonArray goods, String start, String end, String carModel, String carLength) {
        JsonArray found = new JsonArray();
        for (JsonElement g : goods) {
            JsonObject item = g.getAsJsonObject();
            boolean places = !empty(start) && !empty(end) && start.contains(text(item, "fromCity")) && end.contains(text(item, "toCity"));
            boolean model = empty(carModel) || empty(text(item, "carStructRequire")) || carModel.equals(text(item, "carStructRequire"));
            boolean length = empty(carLength)
                    || (empty(text(item, "carLengthMin")) || Double.parseDouble(carLength) >= item.get("carLengthMin").getAsDouble())
                    && (empty(text(item, "carLengthMax")) || Double.parseDouble(carLength) <= item.get("carLengthMax").getAsDouble());
            if (places && model && length) {
                found.add(item);
            }
        }
        return found;
    }

    private static JsonArray linesOf(JsonObject lines, JsonObject user) {
        String userId = user.get("userId").getAsString();
        if (!lines.has(userId)) {
            lines.add(userId, new JsonArray());
        }
        return lines.getAsJsonArray(userId);
    }

    private static JsonObject lineOf(JsonObject lines, JsonObject user, String id) {
        if (user == null) {
            return null;
        }
        return byId(linesOf(lines, user), "id", id);
    }

    private static JsonObject byId(JsonArray goods, String id) {
        return byId(goods, "goodsSourceId", id);
    }

    private static JsonObject byId(JsonArray list, String key, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
