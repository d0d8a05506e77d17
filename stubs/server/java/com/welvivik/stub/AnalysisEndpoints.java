package com.welvivik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvivik.driverapp.framework.base.URLs;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Endpoints of the stand-in server for the app's analysis screens: trips by month and by day of the
 * driver's current car (the user's "carId"), a trip's track and the analytics ping.
 * Trips are seeded per car in seed.json "trips"; each trip names a month (0 this month, -1 the last
 * one) and a slot (0..2), turned into a day when the server starts so the data follows today:
 * this month's slots are the 1st, the middle day so far and today (the 1st, 2nd, 3rd early in a month),
 * last month's are the 10th, 15th, 20th.
 */
final class AnalysisEndpoints {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static void register(ApiServer s) {
        JsonObject cars = s.seed.getAsJsonObject("trips");
        LocalDate today = LocalDate.now();
        for (Map.Entry<String, JsonElement> car : cars.entrySet()) {
            for (JsonElement t : car.getValue().getAsJsonObject().getAsJsonArray("list")) {
                JsonObject trip = t.getAsJsonObject();
                int slot = trip.get("slot").getAsInt();
                LocalDate day = trip.get("month").getAsInt() == 0
                        ? today.withDayOfMonth(today.getDayOfMonth() >= 3 ? new int[]{1, (today.getDayOfMonth() + 1) / 2, today.getDayOfMonth()}[slot] : slot + 1)
                        : today.minusMonths(1).withDayOfMonth(10 + 5 * slot);
                trip.addProperty("tripDate", day.format(DAY));
                trip.addProperty("startTime", millis(day.atTime(LocalTime.parse(trip.get("start").getAsString()))));
                trip.addProperty("endTIme", millis(day.atTime(LocalTime.parse(trip.get("end").getAsString()))));
                trip.addProperty("carId", car.getKey());
            }
        }

        s.route("/api/vendor/tripAnalysis/queryTripByMonth", req -> {
            JsonObject car = carOf(s, req, cars);
            if (car == null) {
                return ApiServer.fail(401, "用户未登录或未设置当前车辆");
            }
            Map<String, Integer> counts = new TreeMap<>();
            for (JsonObject trip : trips(car)) {
                String date = trip.get("tripDate").getAsString();
                if (date.startsWith(String.valueOf(req.param("month")))) {
                    counts.merge(date, 1, Integer::sum);
                }
            }
            JsonArray list = new JsonArray();
            counts.forEach((date, n) -> {
                JsonObject item = new JsonObject();
                item.addProperty("tripDate", date);
                item.addProperty("tripCount", n);
                list.add(item);
            });
            return ApiServer.ok(list);
        });

        s.route("/api/vendor/tocapp/queryTripByDay", req -> {
            JsonObject car = carOf(s, req, cars);
            if (car == null) {
                return ApiServer.fail(401, "用户未登录或未设置当前车辆");
            }
            boolean oil = "1".equals(car.get("carFlag").getAsString());
            double eMil = 0, eUse = 0, dayLen = 0, dayUse = 0, dayIdle = 0;
            JsonArray list = new JsonArray();
            for (JsonObject trip : trips(car)) {
                double len = trip.get("tripLen").getAsDouble();
                double use = len * trip.get(oil ? "avgOil" : "avgGas").getAsDouble() / 100;
                eMil += len;
                eUse += use;
                if (trip.get("tripDate").getAsString().equals(req.param("day"))) {
                    list.add(trip);
                    dayLen += len;
                    dayUse += use;
                    dayIdle += trip.get("idle").getAsDouble();
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("carFlag", car.get("carFlag").getAsString());
            data.addProperty("eMil", round(car.get("baseMil").getAsDouble() + eMil));
            data.addProperty(oil ? "eOil" : "eGas", round(car.get("baseUse").getAsDouble() + eUse));
            if (list.size() > 0) {
                data.add("list", list);
                data.addProperty("dayLen", round(dayLen));
                data.addProperty(oil ? "dayOil" : "dayGas", round(dayUse));
                data.addProperty(oil ? "dayOtherOil" : "dayOtherGas", round(dayIdle));
                data.addProperty(oil ? "dayOilAvg" : "dayGasAvg", round(dayUse * 100 / dayLen));
            }
            return ApiServer.ok(data);
        });

        s.route("/api/vendor/realTimeMonitor/queryTrack", req -> {
            JsonObject trip = findTrip(cars, req.param("carId"), digits(req.param("beginDate")), digits(req.param("endDate")));
            if (trip == null) {
                return ApiServer.fail(404, "该时段没有轨迹");
            }
            return ApiServer.ok(track(trip));
        });

        s.route(java.net.URI.create(URLs.BURYPOINT_URL).getPath(), req -> {
            if (req.param("distId") == null || req.param("opType") == null) {
                return ApiServer.fail(400, "缺少 distId 或 opType");
            }
            ApiServer.log("burypoint distId=" + req.param("distId") + " opType=" + req.param("opType"));
            return ApiServer.ok("ok");
        });
    }

    /** The trips of the requesting driver's current car, with its carFlag and base figures. */
    private static JsonObject carOf(ApiServer s, ApiServer.Req req, JsonObject cars) {
        JsonObject user = s.userOf(req);
        JsonElement carId = user == null ? null : user.get("carId");
        return carId == null || !cars.has(carId.getAsString()) ? null : cars.getAsJsonObject(carId.getAsString());
    }

    private static List<JsonObject> trips(JsonObject car) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement t : car.getAsJsonArray("list")) {
            list.add(t.getAsJsonObject());
        }
        return list;
    }

    /** The car's trip that runs from begin to end (yyyyMMddHHmmss, compared to the second). */
    private static JsonObject findTrip(JsonObject cars, String carId, String begin, String end) {
        if (carId == null || !cars.has(carId)) {
            return null;
        }
        for (JsonObject trip : trips(cars.getAsJsonObject(carId))) {
            if (second(trip.get("startTime")).equals(begin) && second(trip.get("endTIme")).equals(end)) {
                return trip;
            }
        }
        return null;
    }

    /**
     * The trip's track: 30 points on the line from "from" to "to" (degrees x 100000), speeds rising
     * and falling around the trip's average, fuel use (L/100km x 100) around its average, one point
     * per equal share of the trip's time. Every list is its first value then the differences, each
     * written in NumeralCoder's form.
     */
    private static JsonObject track(JsonObject trip) {
        int n = 30;
        JsonArray from = trip.getAsJsonArray("from"), to = trip.getAsJsonArray("to");
        long start = trip.get("startTime").getAsLong(), end = trip.get("endTIme").getAsLong();
        int[] lons = new int[n], lats = new int[n], speeds = new int[n], oils = new int[n], times = new int[n];
        for (int i = 0; i < n; i++) {
            double f = i / (double) (n - 1);
            lons[i] = (int) Math.round((from.get(0).getAsDouble() + f * (to.get(0).getAsDouble() - from.get(0).getAsDouble())) * 100000);
            lats[i] = (int) Math.round((from.get(1).getAsDouble() + f * (to.get(1).getAsDouble() - from.get(1).getAsDouble())) * 100000);
            speeds[i] = (int) Math.round(trip.get("avgSpeed").getAsDouble() * (0.4 + 1.2 * Math.sin(Math.PI * f)));
            oils[i] = (int) Math.round(trip.get("avgOil").getAsDouble() * 100 * (0.6 + 0.8 * Math.sin(Math.PI * f)));
            times[i] = i == 0 ? 0 : (int) ((end - start) / (n - 1));
        }
        JsonObject data = new JsonObject();
        data.addProperty("lons", encode(lons));
        data.addProperty("lats", encode(lats));
        data.addProperty("speeds", encode(speeds));
        data.addProperty("instantOils", encode(oils));
        data.addProperty("times", encode(times));
        data.addProperty("firstTime", String.valueOf(start));
        return data;
    }

    /** First value, then differences; each zigzag number in 5-bit groups (+63, +0x20 when more follow). */
    static String encode(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            int v = i == 0 ? values[i] : values[i] - values[i - 1];
            int z = (v << 1) ^ (v >> 31);
            while (z >= 0x20) {
                sb.append((char) ((0x20 | (z & 0x1f)) + 63));
                z >>>= 5;
            }
            sb.append((char) (z + 63));
        }
        return sb.toString();
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDateTime time(JsonElement millis) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis.getAsLong()), ZoneId.systemDefault());
    }

    private static String second(JsonElement millis) {
        return time(millis).format(SECOND);
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }
}
