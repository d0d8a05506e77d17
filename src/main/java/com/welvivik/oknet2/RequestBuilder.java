/*
 * Collects one request's settings through chained setters, then excute turns them into an OkHttp
 * Request in buildRequest. buildRequest chooses multipart when files were added, then a GET or
 * JSON body with the parameters in the query, and otherwise a form POST. The request goes through
 * one shared client, either blocking in the calling thread or enqueued, in which case results are
 * posted back through mainHandler. Every outcome passes through finish, which hands the callback
 * either the I/O error or the raw text for CommonCallback.deliver to parse. The progress dialog is
 * started before sending and ended before finish, and a cancel that arrives before delivery
 * suppresses the callback.
 */
package com.welvivik.oknet2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvivik.driverapp.widget.ProgressDialogIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds and sends one API request over OkHttp:
 * {@code RequestBuilder.with(ctx).URL(url).para(k, v).progress(p).onSuccess(cb).excute()}.
 * POST by default with the parameters as form fields; with {@link #body(String)} the body is that
 * JSON and the parameters go in the query; {@link #useGetMethod()} sends a GET with the parameters
 * in the query; {@link #file(String, File)} sends a multipart form. The callback runs on the main
 * thread, or in the calling thread after {@link #useSynchronous()} (which also sends there).
 */
public class RequestBuilder {
    /**
     * Media type of the body() text; file parts use OCTET instead.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    /**
     * One client shared by all builders, built lazily in client().
     */
    private static OkHttpClient client;

    private final Context context;
    /**
     * Posts callbacks and progress changes to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;
    /**
     * Insertion order gives the order of the fields; calling para twice with one key keeps the
     * last value at the first position.
     */
    private final Map<String, String> paras = new LinkedHashMap<>();
    /**
     * Each entry is {name, File}, read back with casts in buildRequest.
     */
    private final List<Object[]> files = new ArrayList<>();
    private String jsonBody;
    private boolean get;
    private boolean synchronous;
    private ProgressDialogIndicator progress;
    private CommonCallback<?> callback;

    private RequestBuilder(Context context) {
        this.context = context;
    }

    public static RequestBuilder with(Context context) {
        return new RequestBuilder(context);
    }

    /**
     * Synchronized so that two threads making their first call do not build two clients; connect
     * times out after 15 s, reads and writes after 30 s.
     */
    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public RequestBuilder URL(String url) {
        this.url = url;
        return this;
    }

    /** A parameter; a null value is left out. */
    public RequestBuilder para(String key, Object value) {
        // Example: para("page", 2) stores "2", while para("x", null) stores nothing.
        if (value != null) {
            paras.put(key, String.valueOf(value));
        }
        return this;
    }

    /** A JSON body (the parameters then go in the query). */
    public RequestBuilder body(String json) {
        this.jsonBody = json;
        return this;
    }

    /** A file part; the request becomes a multipart form. */
    public RequestBuilder file(String name, File file) {
        // Any file makes buildRequest send multipart, which ignores body() and useGetMethod().
        files.add(new Object[]{name, file});
        return this;
    }

    /** The dialog shown while the request runs. */
    public RequestBuilder progress(ProgressDialogIndicator progress) {
        this.progress = progress;
        return this;
    }

    public RequestBuilder useGetMethod() {
        this.get = true;
        return this;
    }

    /** Sends in the calling thread and calls back there (not on the main thread). */
    public RequestBuilder useSynchronous() {
        this.synchronous = true;
        return this;
    }

    public RequestBuilder onSuccess(CommonCallback<?> callback) {
        this.callback = callback;
        return this;
    }

    public OkNetCall excute() {
        if (callback != null) {
            // Set before anything else so that even the build-failure path can show the default
            // failure toast; the application context is used.
            callback.context = context == null ? null : context.getApplicationContext();
        }
        Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            // e.g. a malformed URL: nothing is sent
            final Exception error = e;
            // Nothing was sent: the failure runs now in synchronous mode, otherwise on the main
            // thread, with code -1. Progress was never started, so it is not ended.
            runCallback(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(-1, error, null, null);
                    }
                }
            });
            // Holds no call, so cancel() on it only sets the flag.
            return new OkNetCall(null);
        }
        final Call call = client().newCall(request);
        final OkNetCall netCall = new OkNetCall(call);
        // Started only once a request exists, and ended on every path below.
        progressStart();
        if (synchronous) {
            int code = -1;
            String text = null;
            IOException error = null;
            try {
                // Blocks the calling thread until the answer comes; on Android, network I/O on the
                // main thread throws.
                Response response = call.execute();
                code = response.code();
                text = response.body() == null ? null : response.body().string();
                response.close();
            } catch (IOException e) {
                error = e;
            }
            progressEnd();
            // cancel() from another thread during execute skips the callback, but the progress
            // dialog has already been ended.
            if (!netCall.isCanceled()) {
                finish(code, text, error);
            }
            return netCall;
        }
        // OkHttp runs the call on its own threads; both methods below move to the main thread
        // before touching progress or the callback.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressEnd();
                        if (!netCall.isCanceled()) {
                            // No answer came: code -1 and no text, so finish calls onFailure.
                            finish(-1, null, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                int code = response.code();
                String text = null;
                IOException error = null;
                try {
                    // The body is read here, on OkHttp's thread, because reading it is network
                    // I/O; close in finally releases the connection even when reading fails.
                    text = response.body() == null ? null : response.body().string();
                } catch (IOException e) {
                    error = e;
                } finally {
                    response.close();
                }
                final int fCode = code;
                final String fText = text;
                final IOException fError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressEnd();
                        // Checked on the main thread at delivery time, so a cancel() issued up to
                        // this point stops the callback.
                        if (!netCall.isCanceled()) {
                            finish(fCode, fText, fError);
                        }
                    }
                });
            }
        });
        return netCall;
    }

    /**
     * With no callback the request just runs. An I/O error goes to onFailure with the HTTP code,
     * or -1, and any text; otherwise deliver parses the envelope. Example: HTTP 500 with a body
     * goes to deliver, which calls onFailure(500, IOException, msg, text).
     */
    private void finish(int code, String text, IOException error) {
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onFailure(code, error, null, text);
        } else {
            callback.deliver(code, text);
        }
    }

    private Request buildRequest() {
        // A null URL becomes "", which HttpUrl.parse rejects with null, so excute reports a
        // failure with code -1.
        HttpUrl parsed = HttpUrl.parse(url == null ? "" : url);
        if (parsed == null) {
            throw new IllegalArgumentException("bad URL: " + url);
        }
        Request.Builder builder = new Request.Builder();
        // Files take precedence: the parameters become text parts and each file a part sent as
        // octet-stream under its file name.
        if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : paras.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Object[] f : files) {
                File file = (File) f[1];
                multipart.addFormDataPart((String) f[0], file.getName(), RequestBody.create(OCTET, file));
            }
            return builder.url(parsed).post(multipart.build()).build();
        }
        if (get || jsonBody != null) {
            HttpUrl.Builder urlBuilder = parsed.newBuilder();
            for (Map.Entry<String, String> e : paras.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(urlBuilder.build());
            return get ? builder.get().build() : builder.post(RequestBody.create(JSON, jsonBody)).build();
        }
        // Default case: a form-encoded POST of the parameters.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : paras.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return builder.url(parsed).post(form.build()).build();
    }

    /**
     * Used only for the build-failure path; the other paths choose their thread themselves.
     */
    private void runCallback(Runnable r) {
        if (synchronous) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Runs directly on the main thread, otherwise posts there, so the dialog is only touched from
     * the main thread.
     */
    private void progressStart() {
        final ProgressDialogIndicator p = progress;
        if (p == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            p.onProgressStart();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    p.onProgressStart();
                }
            });
        }
    }

    /**
     * Mirrors progressStart. In synchronous mode on a worker thread, start and end are both posted
     * and therefore run in order.
     */
    private void progressEnd() {
        final ProgressDialogIndicator p = progress;
        if (p == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            p.onProgressEnd();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    p.onProgressEnd();
                }
            });
        }
    }
}
