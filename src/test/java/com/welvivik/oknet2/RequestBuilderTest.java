/*
 * Checks the request builder against the stub API server. The first test sends one form parameter
 * and expects the data back as the callback's type, with the reply message, on the main looper.
 * The second test expects onFailure in two cases: a reply that carries another code, and a path
 * with no route. Each test registers routes, fires requests, then blocks in TestSupport.waitFor
 * until the callbacks have written to a shared list.
 */
package com.welvivik.oknet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.welvivik.driverapp.TestSupport;
import com.welvivik.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The API client against the stub server: envelope parsing, success and failure paths. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    /**
     * Its fields take the names of the properties the echo route writes, so the first test can
     * read them from the typed data.
     */
    public static class Echo {
        String name;
        String via;
    }

    @Test
    public void formParametersGoOutAndDataComesBackAsTheCallbacksTypeOnTheMainThread() {
        ApiServer s = TestSupport.server();
        s.route("/api/test/echo", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("name", req.param("name"));
            // Joins method and content type so one assertion checks both. With no useGetMethod
            // call, the expected value is "POST application/x-www-form-urlencoded".
            o.addProperty("via", req.method + " " + req.header("content-type"));
            return ApiServer.ok(o);
        });
        // Filled by the callback, read by the test thread once waitFor sees it non-empty: data,
        // message, then looper.
        final List<Object> got = new ArrayList<>();
        RequestBuilder.with(RuntimeEnvironment.getApplication())
                .URL("http://api.example:18080/api/test/echo").para("name", "张师傅")
                .onSuccess(new CommonCallback<Echo>() {
                    @Override
                    public void onSuccess(Echo data, CommonMessage msg, String response) {
                        got.add(data);
                        got.add(msg);
                        // Records the looper the callback ran on, so the test can compare it with
                        // the main looper.
                        got.add(Looper.myLooper());
                    }
                }).excute();
        TestSupport.waitFor(() -> !got.isEmpty());
        Echo echo = (Echo) got.get(0);
        assertEquals("张师傅", echo.name);
        assertEquals("POST application/x-www-form-urlencoded", echo.via);
        assertEquals(200, ((CommonMessage) got.get(1)).code);
        assertSame(Looper.getMainLooper(), got.get(2));
    }

    @Test
    public void anotherCodeOrAnHttpErrorCallsOnFailure() {
        ApiServer s = TestSupport.server();
        s.route("/api/test/refuse", req -> ApiServer.fail(508, "请输入图形验证码"));
        final List<Object[]> failures = new ArrayList<>();
        // The second path has no route on the stub, which gives the HTTP error case.
        for (String path : new String[]{"/api/test/refuse", "/api/test/missing"}) {
            RequestBuilder.with(RuntimeEnvironment.getApplication())
                    .URL("http://api.example:18080" + path).useGetMethod()
                    .onSuccess(new CommonCallback<String>() {
                        @Override
                        public void onSuccess(String data, CommonMessage msg, String response) {
                            failures.add(new Object[]{"unexpected success " + response});
                        }

                        @Override
                        public boolean onFailure(int code, Exception e, CommonMessage msg, String response) {
                            failures.add(new Object[]{code, e, msg});
                            return true;
                        }
                    }).excute();
        }
        // Both requests run before any result is read, so the wait needs two entries, one per
        // path.
        TestSupport.waitFor(() -> failures.size() == 2);
        // The two failures may arrive in either order, so they are told apart by code. For
        // example, if entry 0 has code 404, missing is entry 0 and refused is entry 1.
        Object[] refused = failures.get(0)[0].equals(404) ? failures.get(1) : failures.get(0);
        Object[] missing = failures.get(0)[0].equals(404) ? failures.get(0) : failures.get(1);
        // The refusal comes back as HTTP 200 with no exception. Its code 508 and its text reach
        // onFailure only through the message.
        assertEquals(200, refused[0]);
        assertNull(refused[1]);
        assertEquals(508, ((CommonMessage) refused[2]).code);
        assertEquals("请输入图形验证码", ((CommonMessage) refused[2]).message);
        assertEquals(404, missing[0]);
        assertNull(missing[2]);
    }
}
