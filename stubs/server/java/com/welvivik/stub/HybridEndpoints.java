package com.welvivik.stub;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Endpoints of the stand-in server for the app's hybrid screens. */
final class HybridEndpoints {

    static final String FILE_SERVICE = "http://service.example:18080/fsm/fsevice";

    static void register(ApiServer s) {
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        AtomicInteger ids = new AtomicInteger();

        // File service (multipart "file"): stores the file and answers the UploadFileBean fields.
        s.route("/fsm/fsevice/uploadFile", req -> {
            byte[] bytes = req.files.get("file");
            if (bytes == null || bytes.length == 0) {
                return ApiServer.fail(400, "没有文件");
            }
            String id = ids.incrementAndGet() + "_" + req.param("file");
            files.put(id, bytes);
            JsonObject data = new JsonObject();
            data.addProperty("fullPath", FILE_SERVICE + "/file?id=" + id);
            return ApiServer.ok(data);
        });
        // Serves a stored file back (the fullPath above).
        s.route("/fsm/fsevice/file", req -> {
            byte[] bytes = files.get(String.valueOf(req.param("id")));
            return bytes == null ? ApiServer.raw(404, "text/plain", new byte[0]) : ApiServer.raw(200, "application/octet-stream", bytes);
        });
    }
}
