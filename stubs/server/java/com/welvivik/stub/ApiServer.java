/*
 * Stand-in for the back ends the app names (api.example:18080, api.example:9001, upgrade.example:5247,
 * service.example, h5host.example...), which can't be had. One small HTTP server on this machine: the JVM's
 * http.proxyHost/http.proxyPort point the app at it, so it takes absolute-form request targets and no URL in
 * the app changes. Data lives in memory, seeded from seed.json beside this file; every answer is computed from
 * the request. Each module's endpoints are in its own *Endpoints class.
 */
package com.welvivik.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    public interface Endpoint {
        Reply handle(Req req) throws Exception;
    }

    /** What the app sent: query and form parameters, a JSON body, multipart files. */
    public static final class Req {
        public String method, host, path;
        public byte[] body = new byte[0];
        public JsonObject json = new JsonObject();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        /** A query, form or multipart parameter, else a field of the JSON body. */
        public String param(String name) {
            if (params.containsKey(name)) return params.get(name);
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    public static final class Reply {
        public int status = 200;
        public String contentType = "application/json;charset=utf-8";
        public byte[] body;
        public final Map<String, String> headers = new HashMap<>();
    }

    public static final Gson GSON = new Gson();

    public final JsonObject seed;
    /** Accounts by phone (seeded from seed.json "users"), and the phone behind each token the server issued. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private String lastLogin;
    private HttpServer http;

    public ApiServer() {
        File seedFile = new File("stubs/server/seed.json");
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed " + seedFile, e);
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject().deepCopy();
            users.put(user.get("phone").getAsString(), user);
        }
        UserEndpoints.register(this);
        HomeEndpoints.register(this);
        HybridEndpoints.register(this);
        CarEndpoints.register(this);
        StationEndpoints.register(this);
        AnalysisEndpoints.register(this);
        SourceEndpoints.register(this);
        MoreEndpoints.register(this);
    }

    /** Answers requests for this path (the query left aside), whatever the host. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public ApiServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Points this JVM's HTTP clients at the server. */
    public ApiServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    /**
     * The account behind the request's token (parameter, JSON field or header), or null. Many of the app's
     * requests carry no token: they are the driver's who last logged in on the device, while that login lasts.
     */
    public JsonObject userOf(Req req) {
        String token = req.param("token");
        if (token == null) token = req.header("token");
        String phone = token != null ? tokens.get(token) : tokens.containsValue(lastLogin) ? lastLogin : null;
        return phone == null ? null : users.get(phone);
    }

    public String issueToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        lastLogin = phone;
        return token;
    }

    public static Reply ok(Object data) {
        return envelope(200, "success", data);
    }

    public static Reply fail(int code, String message) {
        return envelope(code, message, null);
    }

    public static Reply fail(int code, String message, Object data) {
        return envelope(code, message, data);
    }

    private static Reply envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return raw(200, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply raw(int status, String contentType, byte[] body) {
        Reply r = new Reply();
        r.status = status;
        r.contentType = contentType;
        r.body = body;
        return r;
    }

    public static void log(String line) {
        System.out.println("[stub] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        Req req = new Req();
        try {
            req.method = ex.getRequestMethod();
            req.host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : ex.getRequestHeaders().getFirst("Host");
            req.path = ex.getRequestURI().getPath();
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
            parseQuery(ex.getRequestURI().getRawQuery(), req.params);
            req.body = readAll(ex.getRequestBody());
            String type = String.valueOf(req.header("content-type"));
            String text = new String(req.body, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(text, req.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(req, type.substring(type.indexOf("boundary=") + 9));
            } else if (text.trim().startsWith("{")) {
                req.json = JsonParser.parseString(text).getAsJsonObject();
            }
            Endpoint endpoint = routes.get(req.path);
            Reply reply = endpoint == null ? raw(404, "text/plain", ("no such path " + req.path).getBytes(StandardCharsets.UTF_8)) : endpoint.handle(req);
            log(req.method + " " + req.host + req.path + " " + req.params + (req.json.size() > 0 ? " " + req.json : "") + " -> " + reply.status);
            reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.getResponseHeaders().add("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            log("error on " + req.path + ": " + e);
            byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(Req req, String boundary) {
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = between(head, "name=\"", "\"");
            if (name == null) continue;
            if (head.contains("filename=\"")) {
                req.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                req.params.put(name, between(head, "filename=\"", "\""));
            } else {
                req.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String from, String to) {
        int a = s.indexOf(from);
        if (a < 0) return null;
        a += from.length();
        return s.substring(a, s.indexOf(to, a));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
