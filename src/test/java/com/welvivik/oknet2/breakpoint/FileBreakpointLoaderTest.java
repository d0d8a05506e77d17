package com.welvivik.oknet2.breakpoint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvivik.driverapp.TestSupport;
import com.welvivik.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Resumable download: a partial file is completed from where it stops. */
@RunWith(RobolectricTestRunner.class)
public class FileBreakpointLoaderTest {

    @Test
    public void aPartialFileIsResumedWithARangeRequest() throws Exception {
        final byte[] content = new byte[100_000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);
        final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        ApiServer s = TestSupport.server();
        s.route("/test/core/package.apk", req -> {
            String range = req.header("range");
            ranges.add(String.valueOf(range));
            if (range == null) return ApiServer.raw(200, "application/octet-stream", content);
            int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            ApiServer.Reply r = ApiServer.raw(206, "application/octet-stream", Arrays.copyOfRange(content, from, content.length));
            r.headers.put("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            return r;
        });
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "package.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content, 0, 40_000);
        }
        DownloadTask task = new DownloadTask();
        task.setUrl("http://upgrade.example:5247/test/core/package.apk");
        task.setFilePath(file.getAbsolutePath());
        task.setBreakpoint(40_000);
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        FileBreakpointLoader.download(context, task, new FileBreakpointLoader.FileDownloadCallback() {
            public void onStart() { events.add("start"); }
            public void onProgress(int progress) { events.add(progress); }
            public void onError(Exception ex) { events.add(ex); }
            public void onFinish(File binFile) { events.add(binFile); }
            public void onPause() { events.add("pause"); }
            public void onRestart() { events.add("restart"); }
        });
        TestSupport.waitFor(() -> { synchronized (events) { return events.contains(file) || events.stream().anyMatch(e -> e instanceof Exception); } });
        assertEquals(Arrays.asList("bytes=40000-"), ranges);
        assertEquals("start", events.get(0));
        assertTrue(events.contains(100));
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        DownloadTask saved = BreakpointSPUtil.getTask(context);
        assertTrue(saved.isCompelete());
        assertEquals(100, saved.getProgress());
    }
}
