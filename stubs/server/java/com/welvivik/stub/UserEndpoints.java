/*
 * Stands in for the user service of the back end (api.example:18080/api/user/..., and the complete-info
 * call api.example:18080/api/vendor/tocapp/modifyUserInfnOfHeavy): password and phone logins, the image
 * captcha (a real PNG with the text drawn), SMS codes (made here and printed to the log, nothing is
 * sent), registration, password reset, name and phone changes, user info and logout. Accounts are the
 * server's users map (seed.json "users"); a user may carry the current car's fields (carId, carNo, vin8,
 * carVin, teamId, mainDriverName, fuel), which the user info returns. Failures carry "resultCode" (the
 * user service's name of the code) besides "code".
 */
package com.welvivik.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.imageio.ImageIO;

/** Endpoints of the stand-in server for the app's user screens. */
public final class UserEndpoints {
    static final String API = "/api/user";
    /** Wrong passwords in a row after which a login needs the image captcha. */
    static final int WRONG_PASSWORDS_FOR_CAPTCHA = 3;
    /** When true a password login that passes answers success with no data (for tests). */
    public static volatile boolean loginWithoutData;

    private static final Map<ApiServer, UserEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<ApiServer, UserEndpoints>());

    private final ApiServer s;
    /** "type:identifier" -> captcha texts issued and not used up yet. */
    private final Map<String, Set<String>> captchas = new ConcurrentHashMap<>();
    /** "type:identifier" -> the last captcha text issued (for tests). */
    private final Map<String, String> lastCaptcha = new ConcurrentHashMap<>();
    /** "quickLogin:phone" keys whose captcha passed the check (an SMS may be sent). */
    private final Set<String> checkedCaptchas = ConcurrentHashMap.newKeySet();
    /** "type:mobile" -> SMS code. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> wrongPasswords = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private UserEndpoints(ApiServer s) {
        this.s = s;
    }

    /** The last captcha text the server drew for this type ("login", "quickLogin") and phone. */
    public static String captcha(ApiServer s, String type, String identifier) {
        return BY_SERVER.get(s).lastCaptcha.get(type + ":" + identifier);
    }

    /** The SMS code the server made for this type ("quickLogin", "regist", "forgetPwd", "changeBind", "bind") and phone. */
    public static String smsCode(ApiServer s, String type, String mobile) {
        return BY_SERVER.get(s).smsCodes.get(type + ":" + mobile);
    }

    static void register(ApiServer s) {
        final UserEndpoints u = new UserEndpoints(s);
        BY_SERVER.put(s, u);
        s.route(API + "/login", u::login);
        s.route(API + "/loginFree", u::loginFree);
        s.route(API + "/loginByPhone", u::loginByPhone);
        s.route(API + "/captchaImage", u::captchaImage);
        s.route(API + "/checkCaptcha", u::checkCaptcha);
        s.route(API + "/sendSms", u::sendSms);
        s.route(API + "/checkPhone", u::checkPhone);
        s.route(API + "/register", u::register);
        s.route(API + "/resetPassword", u::resetPassword);
        s.route(API + "/userInfo", u::userInfo);
        s.route(API + "/modifyUser", u::modifyUser);
        s.route(API + "/rebindSendSms", u::rebindSendSms);
        s.route(API + "/rebind", u::rebind);
        s.route(API + "/logout", u::logout);
        s.route("/api/vendor/tocapp/modifyUserInfnOfHeavy", u::completeInfo);
    }

    // ---- logins

    private ApiServer.Reply login(ApiServer.Req req) {
        String phone = req.param("loginName");
        String key = "login:" + phone;
        if (wrongPasswords.getOrDefault(phone, 0) >= WRONG_PASSWORDS_FOR_CAPTCHA) {
            String captcha = req.param("captcha");
            if (captcha == null || captcha.isEmpty()) {
                return fail(508, "密码错误次数过多，请输入图形验证码");
            }
            if (!useCaptcha(key, captcha)) {
                return fail(508, "图形验证码错误");
            }
        }
        JsonObject user = s.users.get(phone);
        if (user == null) {
            return fail(1005, "该手机号未注册");
        }
        if (isDisabled(user)) {
            return fail(1007, "该账号已停用");
        }
        if (!String.valueOf(req.param("password")).equals(str(user, "password"))) {
            int wrong = wrongPasswords.getOrDefault(phone, 0) + 1;
            wrongPasswords.put(phone, wrong);
            if (wrong >= WRONG_PASSWORDS_FOR_CAPTCHA) {
                return fail(508, "密码错误次数过多，请输入图形验证码");
            }
            return fail(1002, "账号或密码错误");
        }
        wrongPasswords.remove(phone);
        return ApiServer.ok(loginWithoutData ? null : loginInfo(user));
    }

    private ApiServer.Reply loginFree(ApiServer.Req req) {
        JsonObject user = s.users.get(req.param("loginName"));
        if (user == null) {
            return fail(1005, "该手机号未注册");
        }
        if (isDisabled(user)) {
            return fail(1007, "该账号已停用");
        }
        return ApiServer.ok(loginInfo(user));
    }

    /** Quick login with image captcha + SMS code; an unknown phone becomes a new user who must complete the info. */
    private ApiServer.Reply loginByPhone(ApiServer.Req req) {
        String phone = req.param("mobile");
        String key = "quickLogin:" + phone;
        Set<String> issued = captchas.get(key);
        if (req.param("captcha") == null || issued == null || !containsIgnoreCase(issued, req.param("captcha"))) {
            return fail(1003, "图形验证码错误");
        }
        if (!codeMatches(key, req.param("smsCode"))) {
            return fail(1004, "短信验证码错误");
        }
        JsonObject user = s.users.get(phone);
        if (user != null && isDisabled(user)) {
            return fail(1007, "该账号已停用");
        }
        if (user == null) {
            user = newUser(phone, null);
        }
        smsCodes.remove(key);
        captchas.remove(key);
        checkedCaptchas.remove(key);
        return ApiServer.ok(loginInfo(user));
    }

    private ApiServer.Reply register(ApiServer.Req req) {
        String phone = req.param("mobile");
        if (s.users.containsKey(phone)) {
            return fail(1006, "该手机号已注册");
        }
        if (!codeMatches("regist:" + phone, req.param("smsCode"))) {
            return fail(1004, "短信验证码错误");
        }
        if (!isPassword(req.param("password"))) {
            return fail(1001, "请输入6-20位半角字符");
        }
        smsCodes.remove("regist:" + phone);
        return ApiServer.ok(loginInfo(newUser(phone, req.param("password"))));
    }

    private ApiServer.Reply logout(ApiServer.Req req) {
        String token = req.param("token");
        if (token != null) {
            s.tokens.remove(token);
        }
        return ApiServer.ok(null);
    }

    // ---- captcha and SMS

    /** A new captcha text for (type, identifier), drawn into a PNG. */
    private ApiServer.Reply captchaImage(ApiServer.Req req) throws Exception {
        String key = req.param("type") + ":" + req.param("identifier");
        String text = String.valueOf(1000 + random.nextInt(9000));
        captchas.computeIfAbsent(key, k -> new CopyOnWriteArraySet<>()).add(text);
        lastCaptcha.put(key, text);
        ApiServer.log("captcha for " + key + ": " + text);
        return ApiServer.raw(200, "image/png", drawCaptcha(text));
    }

    private ApiServer.Reply checkCaptcha(ApiServer.Req req) {
        String key = req.param("type") + ":" + req.param("identifier");
        Set<String> issued = captchas.get(key);
        String code = req.param("verifyCode");
        if (code == null || issued == null || !containsIgnoreCase(issued, code)) {
            captchas.remove(key);
            return fail(1003, "验证码错误");
        }
        checkedCaptchas.add(key);
        return ApiServer.ok(null);
    }

    private ApiServer.Reply sendSms(ApiServer.Req req) {
        String phone = req.param("mobile");
        String type = req.param("type");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return fail(1001, "手机格式不正确");
        }
        if ("quickLogin".equals(type) && !checkedCaptchas.contains("quickLogin:" + phone)) {
            return fail(1003, "请先输入正确的图形验证码");
        }
        if ("regist".equals(type) && s.users.containsKey(phone)) {
            return fail(1006, "该手机号已注册");
        }
        if ("forgetPwd".equals(type) && !s.users.containsKey(phone)) {
            return fail(1005, "该手机号未注册");
        }
        newSmsCode(type, phone);
        return ApiServer.ok(null);
    }

    private ApiServer.Reply rebindSendSms(ApiServer.Req req) {
        String phone = req.param("mobile");
        String type = req.param("type");
        if ("changeBind".equals(type) && !s.users.containsKey(phone)) {
            return fail(1005, "该手机号未注册");
        }
        if ("bind".equals(type) && s.users.containsKey(phone)) {
            return fail(1006, "该手机号已被绑定");
        }
        newSmsCode(type, phone);
        return ApiServer.ok(null);
    }

    /** 1006: a known user; 1007: a disabled account; success: a new phone. */
    private ApiServer.Reply checkPhone(ApiServer.Req req) {
        JsonObject user = s.users.get(req.param("mobile"));
        if (user == null) {
            return ApiServer.ok(null);
        }
        if (isDisabled(user)) {
            return fail(1007, "该账号已停用");
        }
        return fail(1006, "该手机号已注册");
    }

    // ---- account changes

    private ApiServer.Reply resetPassword(ApiServer.Req req) {
        String phone = req.param("identifier");
        JsonObject user = s.users.get(phone);
        if (user == null) {
            return fail(1005, "该手机号未注册");
        }
        if (!codeMatches("forgetPwd:" + phone, req.param("verifyCode"))) {
            return fail(1004, "短信验证码错误");
        }
        if (!isPassword(req.param("newPassword"))) {
            return fail(1001, "请输入6-20位半角字符");
        }
        smsCodes.remove("forgetPwd:" + phone);
        user.addProperty("password", req.param("newPassword"));
        wrongPasswords.remove(phone);
        return ApiServer.ok(null);
    }

    private ApiServer.Reply userInfo(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        JsonObject bean = new JsonObject();
        for (String k : new String[]{"userId", "name", "phone", "accredState", "carId", "carNo", "vin8", "carVin", "teamId", "mainDriverName", "fuel"}) {
            if (user.has(k)) {
                bean.add(k, user.get(k));
            }
        }
        return ApiServer.ok(bean);
    }

    private ApiServer.Reply modifyUser(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        String error = nameError(req.param("name"));
        if (error != null) {
            return fail(1008, error);
        }
        user.addProperty("name", req.param("name").trim());
        return ApiServer.ok(null);
    }

    /** The first login's info (the name); afterwards the user info no longer asks for it (accredState "0"). */
    private ApiServer.Reply completeInfo(ApiServer.Req req) {
        JsonObject user = s.userOf(req);
        if (user == null) {
            return fail(401, "登录已失效，请重新登录");
        }
        String error = nameError(req.param("name"));
        if (error != null) {
            return fail(1008, error);
        }
        user.addProperty("name", req.param("name").trim());
        user.addProperty("accredState", "0");
        return ApiServer.ok(null);
    }

    /** Both numbers prove themselves with their SMS code; the account moves to the new number. */
    private ApiServer.Reply rebind(ApiServer.Req req) {
        String oldPhone = req.param("oldMobile");
        String newPhone = req.param("mobile");
        if (!codeMatches("changeBind:" + oldPhone, req.param("oldSmsCode"))) {
            return fail(1004, "原手机号短信验证码错误");
        }
        if (!codeMatches("bind:" + newPhone, req.param("smsCode"))) {
            return fail(1004, "新手机号短信验证码错误");
        }
        JsonObject user = s.users.get(oldPhone);
        if (user == null) {
            return fail(1005, "该手机号未注册");
        }
        if (s.users.containsKey(newPhone)) {
            return fail(1006, "该手机号已被绑定");
        }
        smsCodes.remove("changeBind:" + oldPhone);
        smsCodes.remove("bind:" + newPhone);
        s.users.remove(oldPhone);
        user.addProperty("phone", newPhone);
        s.users.put(newPhone, user);
        for (Map.Entry<String, String> e : s.tokens.entrySet()) {
            if (oldPhone.equals(e.getValue())) {
                e.setValue(newPhone);
            }
        }
        return ApiServer.ok(null);
    }

    // ---- helpers

    private JsonObject newUser(String phone, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        if (password != null) {
            user.addProperty("password", password);
        }
        user.addProperty("userId", "u" + UUID.randomUUID().toString().substring(0, 8));
        user.addProperty("name", "");
        user.addProperty("accredState", "1");
        s.users.put(phone, user);
        ApiServer.log("new user " + phone);
        return user;
    }

    /** What a login answers: a new token and the user's id and name. */
    private JsonObject loginInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("token", s.issueToken(str(user, "phone")));
        info.addProperty("userId", str(user, "userId"));
        info.addProperty("userName", str(user, "name"));
        return info;
    }

    private void newSmsCode(String type, String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(type + ":" + phone, code);
        ApiServer.log("SMS code for " + phone + " (" + type + "): " + code);
    }

    private boolean codeMatches(String key, String code) {
        String expected = smsCodes.get(key);
        return expected != null && expected.equals(code);
    }

    /** True when the text is one of the captchas issued for the key; they are all used up then. */
    private boolean useCaptcha(String key, String text) {
        Set<String> issued = captchas.remove(key);
        return issued != null && containsIgnoreCase(issued, text);
    }

    private static boolean containsIgnoreCase(Set<String> set, String text) {
        for (String t : set) {
            if (t.equalsIgnoreCase(text.trim())) {
                return true;
            }
        }
        return false;
    }

    /** 6 to 20 half-width visible characters. */
    private static boolean isPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7E]{6,20}");
    }

    /** Null when the name is acceptable: not empty, at most 14 GBK bytes. */
    private static String nameError(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "请输入姓名";
        }
        if (name.trim().getBytes(Charset.forName("GBK")).length > 14) {
            return "姓名最长7个汉字或14个字节";
        }
        return null;
    }

    private static boolean isDisabled(JsonObject user) {
        return user.has("disabled") && user.get("disabled").getAsBoolean();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static ApiServer.Reply fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("resultCode", code);
        o.addProperty("message", message);
        o.add("data", JsonNull.INSTANCE);
        return ApiServer.raw(200, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] drawCaptcha(String text) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.LIGHT_GRAY);
        Random r = new Random();
        for (int i = 0; i < 4; i++) {
            g.drawLine(r.nextInt(100), r.nextInt(40), r.nextInt(100), r.nextInt(40));
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 18, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
