package com.welvivik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvivik.driverapp.framework.base.URLs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Endpoints of the stand-in server for the app's home screens: the home banners (and the pages they
 * link to), the points total and pending tasks of a driver, the driver messages (unread count, mark
 * read, list for the message page) and the H5 pages the home and About screens open.
 * Public so tests can change the banners, points and messages (as the back end would before a push).
 */
public final class HomeEndpoints {

    /** Banners served by HOME_BANNER: {imgPath, bannerName, bannerLink}. */
    public static JsonArray banners = new JsonArray();
    /** Driver messages: {messageId, messageTitle, messageContent, messageCode, messageExtra, sevTime, read}. */
    public static JsonArray messages = new JsonArray();
    /** Points by userId: {taskNum, scoreTotal}. */
    public static JsonObject points = new JsonObject();

    private HomeEndpoints() {
    }

    static void register(ApiServer s) {
        banners = s.seed.getAsJsonArray("banners").deepCopy();
        messages = s.seed.getAsJsonArray("messages").deepCopy();
        points = s.seed.getAsJsonObject("points").deepCopy();

        s.route(path(URLs.HOME_BANNER), req -> ApiServer.ok(banners));
        int picture = 0;
        for (JsonElement b : banners) {
            String link = b.getAsJsonObject().get("bannerLink").getAsString();
            if (!link.isEmpty()) {
                String name = b.getAsJsonObject().get("bannerName").getAsString();
                s.route(path(link), req -> page(name, "<p>" + name + "</p>"));
            }
            // the banner's picture: a plain band, each banner in its own colour
            final Color colour = Color.getHSBColor(0.3f * picture++, 0.5f, 0.8f);
            s.route(path(b.getAsJsonObject().get("imgPath").getAsString()), req -> {
                BufferedImage img = new BufferedImage(720, 300, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(colour);
                g.fillRect(0, 0, 720, 300);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return ApiServer.raw(200, "image/png", out.toByteArray());
            });
        }

        s.route(path(URLs.JIFEN_QUERYSCORE), req -> {
            JsonObject user = s.userOf(req);
            if (user == null) {
                return ApiServer.fail(401, "登录已失效，请重新登录");
            }
            String userId = user.get("userId").getAsString();
            JsonObject data = new JsonObject();
            JsonObject p = points.has(userId) ? points.getAsJsonObject(userId) : new JsonObject();
            data.addProperty("taskNum", p.has("taskNum") ? p.get("taskNum").getAsInt() : 0);
            data.addProperty("scoreTotal", p.has("scoreTotal") ? p.get("scoreTotal").getAsInt() : 0);
            return ApiServer.ok(data);
        });

        s.route(path(URLs.MESSAGE_GET_UNREADMESSAGECOUNT), req -> {
            int unread = 0;
            for (JsonElement m : messages) {
                if (!m.getAsJsonObject().get("read").getAsBoolean()) {
                    unread++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalCount", unread);
            return ApiServer.ok(data);
        });
        s.route(path(URLs.MESSAGE_SET_MESSAGEREAD), req -> {
            if (!"2".equals(req.param("messageType"))) {
                return ApiServer.fail(400, "messageType 不正确");
            }
            for (JsonElement m : messages) {
                m.getAsJsonObject().addProperty("read", true);
            }
            return ApiServer.ok("ok");
        });
        // The local message page (www/hys-message) lists the messages from here.
        s.route("/api/message/list", req -> ApiServer.ok(messages));

        s.route(path(URLs.ABOUT_UPDATE_INTRODUCE), req -> page("功能介绍",
                "<ul><li>首页：服务预约、一键呼救、故障诊断、行程分析</li><li>消息：车辆与服务消息</li>"
                        + "<li>我的：车辆、预约、任务中心、积分商城</li></ul>"));
        s.route(path(URLs.STATISTIC_DRIVE_BEHAVIOR), req -> {
            if (s.userOf(req) == null) {
                return page("驾驶行为详情", "<p>登录已失效，请重新登录</p>");
            }
            return page("驾驶行为详情", "<p>车辆：" + escape(req.param("carCode")) + "</p><p>暂无驾驶行为数据</p>");
        });
    }

    private static ApiServer.Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return ApiServer.raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String path(String url) {
        try {
            return new URL(url).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(url, e);
        }
    }
}
