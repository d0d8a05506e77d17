package com.welvivik.oknet2.breakpoint;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Resumable download of one file at a time. The download continues from the bytes already in the
 * task's file (HTTP Range); it can be paused and continued; the task's progress is saved with
 * {@link BreakpointSPUtil} as it goes. Callbacks run in the download thread.
 */
public class FileBreakpointLoader {

    public interface FileDownloadCallback {
        void onStart();

        /** Per cent done, each time it changes. */
        void onProgress(int progress);

        void onError(Exception ex);

        void onFinish(File binFile);

        void onPause();

        /** Called instead of onStart when a paused download continues. */
        void onRestart();
    }

    /** Whether the download is paused (set by {@link #pause()}). */
    public static volatile boolean ispause;

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static Context appContext;
    private static DownloadTask currentTask;
    private static FileDownloadCallback currentCallback;
    /** Bumped for each new run; a thread whose run is no longer current stops quietly. */
    private static int generation;

    private FileBreakpointLoader() {
    }

    /** Starts (or resumes, from the file on disk) the task's download in a background thread. */
    public static synchronized void download(Context context, DownloadTask task, FileDownloadCallback callback) {
        appContext = context.getApplicationContext();
        currentTask = task;
        currentCallback = callback;
        ispause = false;
        start(false);
    }

    /** Pauses the running download; the bytes so far stay in the file. */
    public static void pause() {
        ispause = true;
    }

    /** Continues the paused download from where it stopped. */
    public static synchronized void continueLoad(Context context) {
        if (currentTask == null || currentCallback == null || !ispause) {
            return;
        }
        appContext = context.getApplicationContext();
        ispause = false;
        start(true);
    }

    private static void start(final boolean restart) {
        final int run = ++generation;
        final DownloadTask task = currentTask;
        final FileDownloadCallback callback = currentCallback;
        final Context context = appContext;
        new Thread("FileBreakpointLoader") {
            @Override
            public void run() {
                load(run, context, task, callback, restart);
            }
        }.start();
    }

    private static boolean isCurrent(int run) {
        synchronized (FileBreakpointLoader.class) {
            return run == generation;
        }
    }

    private static void load(int run, Context context, DownloadTask task, FileDownloadCallback callback, boolean restart) {
        if (restart) {
            callback.onRestart();
        } else {
            callback.onStart();
        }
        File file = new File(task.getFilePath());
        long offset = file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(task.getUrl());
        if (offset > 0) {
            request.header("Range", "bytes=" + offset + "-");
        }
        Response response = null;
        RandomAccessFile out = null;
        try {
            response = CLIENT.newCall(request.build()).execute();
            ResponseBody body = response.body();
            if (response.code() == 416 && offset > 0) {
                // nothing left after what is on disk: the file is whole
                finish(context, task, file, offset, callback);
                return;
            }
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + task.getUrl());
            }
            if (response.code() != 206) {
                offset = 0; // the server sends the whole file: start over
            }
            long length = body.contentLength() < 0 ? 0 : offset + body.contentLength();
            task.setLength(length);
            task.setBreakpoint((int) offset);
            task.setCompelete(false);
            BreakpointSPUtil.setTask(context, task);

            out = new RandomAccessFile(file, "rw");
            out.setLength(offset);
            out.seek(offset);
            InputStream in = body.byteStream();
            byte[] buffer = new byte[8192];
            int lastProgress = task.getProgress();
            long done = offset;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                task.setBreakpoint((int) done);
                if (!isCurrent(run)) {
                    BreakpointSPUtil.setTask(context, task);
                    return;
                }
                if (ispause) {
                    BreakpointSPUtil.setTask(context, task);
                    callback.onPause();
                    return;
                }
                int progress = task.getProgress();
                if (progress != lastProgress) {
                    lastProgress = progress;
                    BreakpointSPUtil.setTask(context, task);
                    callback.onProgress(progress);
                }
            }
            out.close();
            out = null;
            finish(context, task, file, done, callback);
        } catch (Exception e) {
            BreakpointSPUtil.setTask(context, task);
            if (isCurrent(run)) {
                callback.onError(e);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing more to save
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }

    private static void finish(Context context, DownloadTask task, File file, long size, FileDownloadCallback callback) {
        task.setLength(size);
        task.setBreakpoint((int) size);
        task.setCompelete(true);
        BreakpointSPUtil.setTask(context, task);
        callback.onFinish(file);
    }
}
