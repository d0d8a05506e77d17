/*
 * Stands in for the service-station back end (service.example:18080/api/hongyan/tocapp/..., the
 * station side's .../servicestation/wo/confirmWo and the base-data reasons at URLs.BASEDATA_URL):
 * areas, the station search (keyword, area, star, type, distance from the car's or the phone's
 * position, sort, paging, errors 507/510/511), details, ratings, the items of a booking, bookings
 * and their states, cancel/close reasons, confirmations, ratings of a work order, rescuer position
 * and urging. Data from seed.json "stations"; bookings and ratings are kept in memory. The station
 * side is simulated: a booking made here is taken on (1 -> 2) and, once in service, finished
 * (3 -> 4) stationStepSeconds after its last change. See SubscribeInfoBean for the states.
 */
package com.welvivik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StationEndpoints {
    private static final String API = "/api/hongyan/tocapp";
    private static final String[] LEVELS = {"", "", "", "三星", "四星", "五星"};
    private static final String[] YTS = {"", "战略合作站", "核心站", "功能站"};

    private final ApiServer s;
    private final JsonObject seed;
    private final Map<String, JsonObject> stations = new LinkedHashMap<>();
    private final List<JsonObject> ratings = new ArrayList<>();
    private final Map<String, JsonObject> appointments = new LinkedHashMap<>();
    private int sequence;

    private StationEndpoints(ApiServer s) {
        this.s = s;
        seed = s.seed.getAsJsonObject("stations");
        for (JsonElement e : seed.getAsJsonArray("list")) {
            stations.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("ratings")) {
            ratings.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : seed.getAsJsonArray("appointments")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            appointments.put(a.get("woCode").getAsString(), a);
        }
    }

    static void register(ApiServer s) {
        StationEndpoints st = new StationEndpoints(s);
        s.route(API + "/areaCondition", st::areaCondition);
        s.route(API + "/queryStation", st::queryStation);
        s.route(API + "/stationDetail", st::stationDetail);
        s.route(API + "/stationEvaluationList", st::stationEvaluationList);
        s.route(API + "/getVehiclePosition", st::getVehiclePosition);
        s.route(API + "/queryCommonParamList", st::queryCommonParamList);
        s.route(API + "/serviceReservation", st::serviceReservation);
        s.route(API + "/myReservationList", st::myReservationList);
        s.route(API + "/reservationDetails", st::reservationDetails);
        s.route(API + "/getCancleReason", st::getCancleReason);
        s.route(API + "/cancelReservation", st::cancelReservation);
        s.route(API + "/getCloseReason", st::getCloseReason);
        s.route("/api/hongyan/servicestation/wo/confirmWo", st::confirmWo);
        s.route(API + "/confirmCompleteService", st::confirmCompleteService);
        s.route(API + "/serviceEvaluation", st::serviceEvaluation);
        s.route(API + "/myEvaluation", st::myEvaluation);
        s.route(API + "/getRescuerPosition", st::getRescuerPosition);
        s.route(API + "/urgeReservation", st::urgeReservation);
        try {
            s.route(new URL(com.welvivik.driverapp.framework.base.URLs.BASEDATA_URL).getPath(), st::baseData);
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- stations ----

    private ApiServer.Reply areaCondition(ApiServer.Req req) {
        String id = req.param("id");
        JsonArray out = new JsonArray();
        for (JsonElement p : seed.getAsJsonArray("provinces")) {
            JsonObject province = p.getAsJsonObject();
            if (empty(id)) {
                out.add(area(province));
            } else if (id.equals(province.get("id").getAsString())) {
                for (JsonElement c : province.getAsJsonArray("cities")) {
                    out.add(area(c.getAsJsonObject()));
                }
            }
        }
        return ApiServer.ok(out);
    }

    private static JsonObject area(JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("id", a.get("id"));
        o.add("name", a.get("name"));
        return o;
    }

    /** The car's (positionType 1, by carId) or phone's (2, lat/lon) position as {lon, lat}, or null. */
    private double[] position(ApiServer.Req req) {
        if ("2".equals(req.param("positionType"))) {
            if (empty(req.param("lat")) || empty(req.param("lon"))) {
                return null;
            }
            return new double[]{Double.parseDouble(req.param("lon")), Double.parseDouble(req.param("lat"))};
        }
        return carPosition(req.param("carId"));
    }

    private double[] carPosition(String carId) {
        JsonObject positions = seed.getAsJsonObject("vehiclePositions");
        if (carId == null || !positions.has(carId)) {
            return null;
        }
        JsonObject p = positions.getAsJsonObject(carId);
        return new double[]{p.get("longitude").getAsDouble(), p.get("latitude").getAsDouble()};
    }

    private ApiServer.Reply queryStation(ApiServer.Req req) {
        final double[] from = position(req);
        String distance = req.param("distance");
        String id = req.param("id");
        boolean rescue = "2".equals(req.param("woType"));
        if (from == null && !empty(distance) && empty(id)) {
            return ApiServer.fail(511, "2".equals(req.param("positionType"))
                    ? "无法获取手机位置，已按星级排序，您也可以按省市查询" : "无法获取车辆位置，已按星级排序，您也可以按省市查询");
        }
        String keyWord = req.param("keyWord");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject st : stations.values()) {
            if (!empty(keyWord) && !st.get("name").getAsString().contains(keyWord) && !st.get("address").getAsString().contains(keyWord)) continue;
            if (!empty(id) && !id.equals(st.get("provinceId").getAsString()) && !id.equals(st.get("cityId").getAsString())) continue;
            if (!empty(req.param("level")) && !req.param("level").equals(st.get("level").getAsString())) continue;
            if (!empty(req.param("yt")) && !req.param("yt").equals(st.get("yt").getAsString())) continue;
            if (rescue && !st.get("rescue").getAsBoolean()) continue;
            if (!empty(distance) && empty(id) && (!located(st) || km(from, st) > Double.parseDouble(distance))) continue;
            found.add(st);
        }
        if (found.isEmpty()) {
            if (rescue) {
                JsonObject data = new JsonObject();
                data.addProperty("serviceTel", seed.get("serviceTel").getAsString());
                return ApiServer.fail(510, "附近没有可提供外出救援的服务站，请拨打服务热线", data);
            }
            return ApiServer.fail(507, "没有找到服务站");
        }
        final boolean byStars = "2".equals(req.param("sortType")) || from == null;
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (byStars && a.get("level").getAsInt() != b.get("level").getAsInt()) {
                    return b.get("level").getAsInt() - a.get("level").getAsInt();
                }
                return from == null ? 0 : Double.compare(located(a) ? km(from, a) : Double.MAX_VALUE, located(b) ? km(from, b) : Double.MAX_VALUE);
            }
        });
        int size = empty(req.param("page_size")) ? 20 : Integer.parseInt(req.param("page_size"));
        int page = empty(req.param("page_number")) ? 1 : Integer.parseInt(req.param("page_number"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject st = found.get(i);
            JsonObject o = new JsonObject();
            o.add("id", st.get("id"));
            o.add("name", st.get("name"));
            o.addProperty("yt", YTS[st.get("yt").getAsInt()]);
            o.addProperty("level", LEVELS[st.get("level").getAsInt()]);
            o.addProperty("distance", from == null || !located(st) ? "" : String.format(java.util.Locale.ROOT, "%.1f", km(from, st)));
            o.add("address", st.get("address"));
            o.add("stationType", st.get("stationType"));
            o.addProperty("photo", "");
            o.add("longitude", st.get("lon"));
            o.add("latitude", st.get("lat"));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("page_total", (found.size() + size - 1) / size);
        data.add("list", list);
        return ApiServer.ok(data);
    }

    private ApiServer.Reply stationDetail(ApiServer.Req req) {
        JsonObject st = stations.get(req.param("stationId"));
        if (st == null) {
            return ApiServer.fail(500, "服务站不存在");
        }
        JsonObject o = new JsonObject();
        for (String k : new String[]{"name", "stationType", "tel", "phone", "address", "introduce", "lon", "lat", "serviceCode"}) {
            o.add(k, st.get(k));
        }
        o.addProperty("yt", YTS[st.get("yt").getAsInt()]);
        o.addProperty("level", LEVELS[st.get("level").getAsInt()] + "级");
        o.addProperty("photo", "");
        return ApiServer.ok(o);
    }

    /** 20 ratings a page, newest first; page_total is the number of ratings. */
    private ApiServer.Reply stationEvaluationList(ApiServer.Req req) {
        String stationId = req.param("serviceStationId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : ratings) {
            if (r.get("stationId").getAsString().equals(stationId)) found.add(r);
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString());
            }
        });
        int page = empty(req.param("page_number")) ? 1 : Integer.parseInt(req.param("page_number"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 20; i < Math.min(found.size(), page * 20); i++) {
            list.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page_total", found.size());
        data.add("list", list);
        return ApiServer.ok(data);
    }

    private ApiServer.Reply getVehiclePosition(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        double[] p = user == null || !user.has("carId") ? null : carPosition(user.get("carId").getAsString());
        if (p == null) {
            return ApiServer.fail(511, "无法获取车辆位置");
        }
        JsonObject o = new JsonObject();
        o.addProperty("longitude", p[0]);
        o.addProperty("latitude", p[1]);
        return ApiServer.ok(o);
    }

    // ---- bookings ----

    private ApiServer.Reply queryCommonParamList(ApiServer.Req req) {
        JsonObject data = new JsonObject();
        JsonObject items = seed.getAsJsonObject("items");
        data.add("list", items.has(String.valueOf(req.param("type"))) ? items.get(req.param("type")) : new JsonArray());
        return ApiServer.ok(data);
    }

    private ApiServer.Reply serviceReservation(ApiServer.Req req) {
        JsonObject st = stations.get(req.param("serviceStationId"));
        if (st == null) {
            return ApiServer.fail(500, "服务站不存在");
        }
        for (String k : new String[]{"repairName", "repairTel", "vinCode", "reservationTime", "faultDescription", "woType"}) {
            if (empty(req.param(k))) {
                return ApiServer.fail(500, "预约信息不完整: " + k);
            }
        }
        if ("2".equals(req.param("woType")) && !st.get("rescue").getAsBoolean()) {
            JsonObject data = new JsonObject();
            data.addProperty("serviceTel", seed.get("serviceTel").getAsString());
            return ApiServer.fail(510, "该服务站不提供外出救援，请拨打服务热线", data);
        }
        JsonObject a = new JsonObject();
        for (String k : new String[]{"serviceStationId", "driverRegT", "vinCode", "carNumber", "repairName", "repairTel",
                "reservationTime", "repairItemCode", "repairItemName", "maintainItemCode", "maintainItemName",
                "faultDescription", "enclosureUrl", "woType"}) {
            a.addProperty(k, req.param(k));
        }
        JsonObject user = s.userOf(req);
        double[] car = user == null || !user.has("carId") ? null : carPosition(user.get("carId").getAsString());
        if (car != null) {
            a.addProperty("lon", car[0]);
            a.addProperty("lat", car[1]);
        }
        String woCode = "WO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", 100 + ++sequence);
        a.addProperty("woCode", woCode);
        a.addProperty("woStatus", 1);
        a.addProperty("createTime", now());
        a.addProperty("auto", true);
        a.addProperty("changedAt", System.currentTimeMillis());
        appointments.put(woCode, a);
        ApiServer.log("booking " + woCode + " at " + st.get("name").getAsString() + " files: " + req.param("enclosureUrl"));
        JsonObject data = new JsonObject();
        data.addProperty("woCode", woCode);
        return ApiServer.ok(data);
    }

    private ApiServer.Reply myReservationList(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        String woType = req.param("woType");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject a : appointments.values()) {
            if (user != null && !user.get("phone").getAsString().equals(a.get("driverRegT").getAsString())) continue;
            if (!empty(woType) && !woType.equals(a.get("woType").getAsString())) continue;
            mine.add(a);
        }
        Collections.sort(mine, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString());
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject a : mine) {
            JsonObject o = new JsonObject();
            o.add("woCode", a.get("woCode"));
            o.add("serviceStationName", stations.get(a.get("serviceStationId").getAsString()).get("name"));
            o.add("repairItemName", a.get("repairItemName"));
            o.add("maintainItemName", a.get("maintainItemName"));
            o.add("carNum", a.get("carNumber"));
            String vin = a.get("vinCode").getAsString();
            o.addProperty("vin8", vin.length() > 8 ? vin.substring(vin.length() - 8) : vin);
            o.add("createTime", a.get("createTime"));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ApiServer.ok(data);
    }

    /** The booking of the request's woCode, after the simulated station's due steps; null if none. */
    private JsonObject appointment(ApiServer.Req req) {
        JsonObject a = appointments.get(String.valueOf(req.param("woCode")));
        if (a != null && a.has("auto")) {
            int status = status(a);
            long due = a.get("changedAt").getAsLong() + seed.get("stationStepSeconds").getAsLong() * 1000;
            if ((status == 1 || status == 3) && System.currentTimeMillis() >= due) {
                setStatus(a, status + 1);
                ApiServer.log("station moved " + a.get("woCode").getAsString() + " to " + (status + 1));
            }
        }
        return a;
    }

    private static int status(JsonObject a) {
        return a.get("woStatus").getAsInt();
    }

    private static void setStatus(JsonObject a, int status) {
        a.addProperty("woStatus", status);
        a.addProperty("changedAt", System.currentTimeMillis());
    }

    private ApiServer.Reply reservationDetails(ApiServer.Req req) {
        JsonObject a = appointment(req);
        if (a == null) {
            return ApiServer.fail(500, "工单不存在");
        }
        JsonObject st = stations.get(a.get("serviceStationId").getAsString());
        JsonObject o = new JsonObject();
        for (String k : new String[]{"woCode", "woType", "woStatus", "serviceStationId", "carNumber", "vinCode", "repairName",
                "repairTel", "reservationTime", "repairItemName", "maintainItemName", "faultDescription", "createTime"}) {
            o.add(k, a.get(k));
        }
        o.add("serviceStationName", st.get("name"));
        o.add("serviceStationAdd", st.get("address"));
        o.add("serviceStationTel", st.get("tel"));
        return ApiServer.ok(o);
    }

    /** data.list: the reasons to choose from for the order's type; data.reason: why it was cancelled. */
    private ApiServer.Reply getCancleReason(ApiServer.Req req) {
        JsonObject a = appointment(req);
        if (a == null) {
            return ApiServer.fail(500, "工单不存在");
        }
        JsonObject data = new JsonObject();
        data.add("list", seed.getAsJsonObject("cancelReasons").get(a.get("woType").getAsString()));
        if (a.has("cancelReason")) {
            data.add("reason", a.get("cancelReason"));
        }
        return ApiServer.ok(data);
    }

    private ApiServer.Reply cancelReservation(ApiServer.Req req) {
        JsonObject a = appointment(req);
        if (a == null) {
            return ApiServer.fail(500, "工单不存在");
        }
        if (status(a) != 1 && status(a) != 2) {
            return ApiServer.fail(500, "工单当前状态不能取消");
        }
        if (empty(req.param("cancelReason"))) {
            return ApiServer.fail(500, "请选择取消原因");
        }
        a.addProperty("cancelReason", req.param("cancelReason"));
        setStatus(a, 7);
        return ApiServer.ok(null);
    }

    private ApiServer.Reply getCloseReason(ApiServer.Req req) {
        JsonObject a = appointment(req);
        if (a == null || !a.has("closeReason")) {
            return ApiServer.fail(500, "工单未关闭");
        }
        JsonObject data = new JsonObject();
        data.add("reason", a.get("closeReason"));
        return ApiServer.ok(data);
    }

    private ApiServer.Reply confirmWo(ApiServer.Req req) {
        return move(req, 2, 3, "工单当前状态不能确认");
    }

    private ApiServer.Reply confirmCompleteService(ApiServer.Req req) {
        return move(req, 4, "1".equals(req.param("confirmStatus")) ? 5 : 3, "工单当前状态不能确认完工");
    }

    private ApiServer.Reply move(ApiServer.Req req, int from, int to, String refusal) {
        JsonObject a = appointment(req);
        if (a == null) {
            return ApiServer.fail(500, "工单不存在");
        }
        if (status(a) != from) {
            return ApiServer.fail(500, refusal);
        }
        setStatus(a, to);
        return ApiServer.ok(null);
    }

    private ApiServer.Reply serviceEvaluation(ApiServer.Req req) {
        JsonObject a = appointment(req);
        if (a == null) {
            return ApiServer.fail(500, "工单不存在");
        }
        if (status(a) != 5) {
            return ApiServer.fail(500, "工单当前状态不能评价");
        }
        int star = empty(req.param("starLevel")) ? 0 : Integer.parseInt(req.param("starLevel"));
        if (star < 1 || star > 5) {
            return ApiServer.fail(500, "请选择星级");
        }
        JsonObject user = s.userOf(req);
        JsonObject r = new JsonObject();
        r.addProperty("rateId", "r" + (1000 + ratings.size() + ++sequence));
        r.add("stationId", a.get("serviceStationId"));
        r.addProperty("driverId", user == null ? "" : user.get("userId").getAsString());
        r.add("name", a.get("repairName"));
        r.addProperty("carModel", "");
        r.addProperty("carSeries", "");
        r.addProperty("starLevel", String.valueOf(star));
        r.addProperty("evaluationInfo", req.param("evaluationInfo"));
        r.addProperty("careState", req.param("careState"));
        r.addProperty("createTime", now());
        r.add("woCode", a.get("woCode"));
        ratings.add(r);
        setStatus(a, 6);
        return ApiServer.ok(null);
    }

    private ApiServer.Reply myEvaluation(ApiServer.Req req) {
        for (JsonObject r : ratings) {
            if (r.get("woCode").getAsString().equals(req.param("woCode"))) {
                return ApiServer.ok(r);
            }
        }
        return ApiServer.fail(500, "暂无评价");
    }

    private ApiServer.Reply baseData(ApiServer.Req req) {
        if (!"A064".equals(req.param("code"))) {
            return ApiServer.fail(500, "未知的基础数据: " + req.param("code"));
        }
        JsonObject data = new JsonObject();
        data.add("list", seed.get("evaluateReasons"));
        return ApiServer.ok(data);
    }

    /**
     * Car, station and rescuer positions of a rescue: no rescuer before the order is in service
     * (locatinState 1), then the rescuer's reported position (0) or none reported (2).
     */
    private ApiServer.Reply getRescuerPosition(ApiServer.Req req) {
        JsonObject a = appointment(req);
        if (a == null || !"2".equals(a.get("woType").getAsString())) {
            return ApiServer.fail(500, "不是救援工单");
        }
        JsonObject st = stations.get(a.get("serviceStationId").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("lat", a.has("lat") ? a.get("lat").getAsDouble() : 0);
        o.addProperty("lon", a.has("lon") ? a.get("lon").getAsDouble() : 0);
        o.add("stationId", st.get("id"));
        o.add("stationName", st.get("name"));
        o.add("stationTel", st.get("tel"));
        o.add("stationLat", st.get("lat"));
        o.add("stationLon", st.get("lon"));
        o.addProperty("urgeFlag", a.has("urgeFlag") ? a.get("urgeFlag").getAsInt() : 0);
        if (status(a) < 3) {
            o.addProperty("locatinState", 1);
        } else {
            o.add("rescueName", a.has("rescueName") ? a.get("rescueName") : st.get("name"));
            o.add("rescuePhone", a.has("rescuePhone") ? a.get("rescuePhone") : st.get("phone"));
            boolean reported = a.has("rescueLat");
            o.addProperty("rescueLat", reported ? a.get("rescueLat").getAsDouble() : 0);
            o.addProperty("rescueLon", reported ? a.get("rescueLon").getAsDouble() : 0);
            o.addProperty("locatinState", reported ? 0 : 2);
        }
        return ApiServer.ok(o);
    }

    private ApiServer.Reply urgeReservation(ApiServer.Req req) {
        JsonObject a = appointment(req);
        if (a == null) {
            return ApiServer.fail(500, "工单不存在");
        }
        if (a.has("urgeFlag") && a.get("urgeFlag").getAsInt() == 1) {
            return ApiServer.fail(500, "已催单");
        }
        if (status(a) > 4) {
            return ApiServer.fail(500, "工单已完成，不能催单");
        }
        a.addProperty("urgeFlag", 1);
        ApiServer.log("urged " + a.get("woCode").getAsString());
        return ApiServer.ok(null);
    }

    // ---- helpers ----

    private static boolean located(JsonObject st) {
        return st.get("lon").getAsDouble() != 0 && st.get("lat").getAsDouble() != 0;
    }

    /** Great-circle distance in km from {lon, lat} to a station. */
    private static double km(double[] from, JsonObject st) {
        double lat1 = Math.toRadians(from[1]), lat2 = Math.toRadians(st.get("lat").getAsDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(st.get("lon").getAsDouble() - from[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
