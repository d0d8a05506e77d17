/*
 * Stands in for the car back end (api.example:18080/api/vendor/tocapp/...):
 * each driver's cars (list, current car, adding in two steps, details, plate change, specification,
 * the licence/invoice data of a photographed document) and the assigned routes with the
 * standard model's run. Seeded from seed.json "cars": "drivers" (user id -> cars), "defaultTeam" (the
 * team of a driver without cars), "newCarSpec" (specification given to an added car) and "routes"
 * (the standard run is one of the recorded trips of seed.json "trips", whose track queryTrack in
 * AnalysisEndpoints serves). A driver's cars live in his user object ("cars", documents in
 * "carDocuments"); the current car's fields are copied onto the user (carId, carNo, vin8, carVin,
 * teamId, mainDriverName), which the user info returns.
 */
package com.welvivik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CarEndpoints {
    private static final String API = "/api/vendor/tocapp";

    private final ApiServer s;
    private final JsonObject seed;
    /** Cars found by step one, by car id, waiting for step two. */
    private final Map<String, JsonObject> pending = new HashMap<>();
    private int nextCarId = 1;

    private CarEndpoints(ApiServer s) {
        this.s = s;
        this.seed = s.seed.getAsJsonObject("cars");
    }

    static void register(ApiServer s) {
        CarEndpoints c = new CarEndpoints(s);
        JsonObject drivers = c.seed.getAsJsonObject("drivers");
        for (JsonObject user : s.users.values()) {
            String userId = user.get("userId").getAsString();
            user.add("cars", drivers.has(userId) ? drivers.getAsJsonArray(userId).deepCopy() : new JsonArray());
            c.syncCurrentCar(user);
        }
        s.route(API + "/driverCarList", c::list);
        s.route(API + "/setCurrentCar", c::setCurrent);
        s.route(API + "/addCarStepFirst", c::addStepFirst);
        s.route(API + "/addCarStepSecond", c::addStepSecond);
        s.route(API + "/carInfo", c::info);
        s.route(API + "/updateCarNum", c::updatePlate);
        s.route(API + "/vehicleParameters", c::specification);
        s.route(API + "/setCarInvoiceOrVehicleLicense", c::document);
        s.route(API + "/routeInfo", c::routeInfo);
        s.route(API + "/viewStandard", c::viewStandard);
    }

    private static ApiServer.Reply notLoggedIn() {
        return ApiServer.fail(401, "登录已失效，请重新登录");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<JsonObject> cars(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        if (user.has("cars")) {
            for (JsonElement e : user.getAsJsonArray("cars")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject car(JsonObject user, String carId) {
        for (JsonObject car : cars(user)) {
            if (car.get("carId").getAsString().equals(carId)) {
                return car;
            }
        }
        return null;
    }

    /** The last 8 characters of a VIN or frame number, upper-cased: what identifies a car here. */
    private static String vin8(String frameNum) {
        String upper = frameNum.trim().toUpperCase();
        return upper.length() <= 8 ? upper : upper.substring(upper.length() - 8);
    }

    /** The driver (any driver) who has this car already, or null. */
    private JsonObject ownerOfFrame(String frameNum) {
        for (JsonObject user : s.users.values()) {
            for (JsonObject car : cars(user)) {
                if (vin8(text(car, "carVin")).equals(vin8(frameNum))) {
                    return user;
                }
            }
        }
        return null;
    }

    /** Copies the current car's fields onto the user (for the user info), or clears them. */
    private void syncCurrentCar(JsonObject user) {
        for (String k : new String[]{"carId", "carNo", "vin8", "carVin", "teamId", "mainDriverName"}) {
            user.remove(k);
        }
        for (JsonObject car : cars(user)) {
            if (car.get("status").getAsInt() == 1) {
                user.addProperty("carId", text(car, "carId"));
                user.addProperty("carNo", text(car, "carCode"));
                user.addProperty("vin8", text(car, "vin8"));
                user.addProperty("carVin", text(car, "carVin"));
                user.addProperty("teamId", text(car, "teamId"));
                user.addProperty("mainDriverName", text(car, "mainDriver"));
            }
        }
    }

    private void makeCurrent(JsonObject user, JsonObject current) {
        for (JsonObject car : cars(user)) {
            car.addProperty("status", car == current ? 1 : 0);
        }
        syncCurrentCar(user);
    }

    private ApiServer.Reply list(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonArray list = new JsonArray();
        for (JsonObject car : cars(user)) {
            JsonObject item = new JsonObject();
            for (String k : new String[]{"carId", "carCode", "vin8", "carVin", "teamId", "teamName", "mainDriver", "subDriver", "status"}) {
                item.add(k, car.get(k));
            }
            list.add(item);
        }
        JsonObject bundle = new JsonObject();
        bundle.add("list", list);
        return ApiServer.ok(bundle);
    }

    private ApiServer.Reply setCurrent(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonObject car = car(user, req.param("carId"));
        if (car == null) {
            return ApiServer.fail(500, "车辆不存在");
        }
        makeCurrent(user, car);
        return ApiServer.ok("设置成功");
    }

    /** Why a car cannot be added by these numbers, or null. */
    private String addError(JsonObject user, String frameNum, String engineNum) {
        if (frameNum == null || (frameNum.trim().length() != 8 && frameNum.trim().length() != 17)) {
            return "车架号应为8位或17位";
        }
        if (engineNum == null || engineNum.trim().length() < 8) {
            return "发动机号至少8位";
        }
        JsonObject owner = ownerOfFrame(frameNum);
        if (owner != null) {
            return owner == user ? "该车辆已在您的车辆列表中，请勿重复添加" : "该车辆已被其他司机绑定";
        }
        return null;
    }

    /** The car these numbers name, in the team of the driver's cars (or the default team). */
    private JsonObject find(JsonObject user, String frameNum, String engineNum, String carNumber) {
        List<JsonObject> cars = cars(user);
        JsonObject team = cars.isEmpty() ? seed.getAsJsonObject("defaultTeam") : cars.get(0);
        JsonObject found = new JsonObject();
        found.addProperty("carId", "car" + (100 + nextCarId++));
        found.addProperty("carVin", frameNum.trim().toUpperCase());
        found.addProperty("engineNum", engineNum.trim().toUpperCase());
        found.addProperty("teamId", text(team, "teamId"));
        found.addProperty("teamName", text(team, "teamName"));
        found.addProperty("carNumber", carNumber);
        // the first car of a driver is proposed as his current car
        found.addProperty("status", cars.isEmpty() ? 1 : 0);
        return found;
    }

    /** Checks the numbers and finds the car; it is bound to the driver only by step two. */
    private ApiServer.Reply addStepFirst(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return notLoggedIn();
        }
        String error = addError(user, req.param("frameNum"), req.param("engineNum"));
        if (error != null) {
            return ApiServer.fail(500, error);
        }
        JsonObject found = find(user, req.param("frameNum"), req.param("engineNum"), req.param("carNumber"));
        pending.put(text(found, "carId"), found);
        return ApiServer.ok(found);
    }

    private ApiServer.Reply addStepSecond(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonObject found = pending.get(req.param("carId"));
        if (found == null) {
            return ApiServer.fail(500, "请先填写车架号和发动机号");
        }
        if (ownerOfFrame(text(found, "carVin")) != null) {
            return ApiServer.fail(500, "该车辆已被绑定");
        }
        pending.remove(req.param("carId"));
        addCar(user, newCar(user, found, req.param("carNumber")), "1".equals(req.param("status")));
        return ApiServer.ok("添加成功");
    }

    /** A driver without a current car gets the new one as current. */
    private void addCar(JsonObject user, JsonObject car, boolean current) {
        if (!user.has("cars")) {
            user.add("cars", new JsonArray());
        }
        user.getAsJsonArray("cars").add(car);
        if (current || user.get("carId") == null) {
            makeCurrent(user, car);
        }
    }

    private JsonObject newCar(JsonObject user, JsonObject found, String carNumber) {
        JsonObject car = new JsonObject();
        String vin = text(found, "carVin");
        car.addProperty("carId", text(found, "carId"));
        car.addProperty("carCode", carNumber == null || carNumber.isEmpty() ? null : carNumber);
        car.addProperty("carVin", vin);
        car.addProperty("vin8", vin8(vin));
        car.addProperty("engineNum", text(found, "engineNum"));
        car.addProperty("teamId", text(found, "teamId"));
        car.addProperty("teamName", text(found, "teamName"));
        car.addProperty("mainDriver", text(user, "name"));
        car.addProperty("mainDriverPhoneNum", text(user, "phone"));
        car.addProperty("status", 0);
        car.addProperty("carOwnname", text(found, "teamName"));
        car.add("adminList", new JsonArray());
        car.addProperty("canModifyCarCode", "1");
        JsonObject spec = seed.getAsJsonObject("newCarSpec").deepCopy();
        spec.addProperty("vin", vin);
        car.add("spec", spec);
        return car;
    }

    private ApiServer.Reply info(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonObject car = car(user, req.param("carId"));
        if (car == null) {
            return ApiServer.fail(500, "车辆不存在");
        }
        JsonObject info = new JsonObject();
        for (String k : new String[]{"teamId", "teamName", "carCode", "canModifyCarCode", "carOwnname", "carOwnerPhone", "adminList",
                "mainDriver", "mainDriverPhoneNum", "subDriver", "subDriverPhoneNum", "routeId"}) {
            info.add(k, car.get(k));
        }
        String routeId = text(car, "routeId");
        JsonObject routes = seed.getAsJsonObject("routes");
        if (routeId != null && routes.has(routeId)) {
            JsonObject route = routes.getAsJsonObject(routeId);
            info.addProperty("routeInfo", text(route, "startPointName") + " → " + text(route, "endPointName"));
        }
        return ApiServer.ok(info);
    }

    private ApiServer.Reply updatePlate(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonObject car = car(user, req.param("carId"));
        if (car == null) {
            return ApiServer.fail(500, "车辆不存在");
        }
        if (!"1".equals(text(car, "canModifyCarCode"))) {
            return ApiServer.fail(500, "您没有修改该车车牌号的权限");
        }
        String carNo = req.param("carNo");
        if (carNo == null || carNo.trim().isEmpty()) {
            return ApiServer.fail(500, "车牌号不能为空");
        }
        for (JsonObject u : s.users.values()) {
            for (JsonObject other : cars(u)) {
                if (other != car && carNo.equals(text(other, "carCode"))) {
                    return ApiServer.fail(500, "该车牌号已被其他车辆使用");
                }
            }
        }
        car.addProperty("carCode", carNo);
        syncCurrentCar(user);
        return ApiServer.ok("修改成功");
    }

    private ApiServer.Reply specification(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonObject car = car(user, req.param("carId"));
        if (car == null) {
            return ApiServer.fail(500, "车辆不存在");
        }
        return ApiServer.ok(car.get("spec"));
    }

    /** Keeps the fields of a photographed licence (kbn 2) or invoice (kbn 1) with the photo's path. */
    private ApiServer.Reply document(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return notLoggedIn();
        }
        String kbn = req.param("kbn");
        if (!"1".equals(kbn) && !"2".equals(kbn)) {
            return ApiServer.fail(500, "证件类型不正确");
        }
        if (!user.has("carDocuments")) {
            user.add("carDocuments", new JsonArray());
        }
        user.getAsJsonArray("carDocuments").add(req.json.deepCopy());
        return ApiServer.ok("上传成功");
    }

    private JsonObject route(String routeId) {
        JsonObject routes = seed.getAsJsonObject("routes");
        return routeId != null && routes.has(routeId) ? routes.getAsJsonObject(routeId) : null;
    }

    private ApiServer.Reply routeInfo(ApiServer.Req req) {
        JsonObject route = route(req.param("routeId"));
        if (route == null) {
            return ApiServer.fail(500, "线路不存在");
        }
        JsonObject info = new JsonObject();
        info.add("startPointName", route.get("startPointName"));
        info.add("endPointName", route.get("endPointName"));
        return ApiServer.ok(info);
    }

    /** The recorded trip the route's standard run is, or null. */
    private JsonObject standardTrip(JsonObject route) {
        JsonObject standard = route.getAsJsonObject("standard");
        JsonObject trips = s.seed.getAsJsonObject("trips");
        String carId = text(standard, "carId");
        if (carId == null || !trips.has(carId)) {
            return null;
        }
        for (JsonElement e : trips.getAsJsonObject(carId).getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("tripId").getAsString().equals(text(standard, "tripId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String minute(JsonElement millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis.getAsLong()));
    }

    /** The standard run's car and times ("yyyy-MM-dd HH:mm"). */
    private ApiServer.Reply viewStandard(ApiServer.Req req) {
        JsonObject route = route(req.param("routeId"));
        JsonObject trip = route == null ? null : standardTrip(route);
        if (trip == null) {
            return ApiServer.fail(500, "该线路暂无车型规范");
        }
        JsonObject model = new JsonObject();
        model.addProperty("carId", text(route.getAsJsonObject("standard"), "carId"));
        model.addProperty("startTime", minute(trip.get("startTime")));
        model.addProperty("endTime", minute(trip.get("endTIme")));
        return ApiServer.ok(model);
    }
}
