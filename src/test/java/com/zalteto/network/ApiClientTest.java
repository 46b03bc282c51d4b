/*
 * Checks ApiClient.request against local HTTP servers on port 8710. A good reply must reach
 * onSuccess on the main looper, while a body code of 500, a non-JSON body, an HTTP 404, a stopped
 * server and a null baseUrl must all leave data null. The static listen, heard and stop helpers
 * swap System.out for a buffer and back. PingServiceTest and EventReporterTest use them too, so
 * listen must run before heard, and stop must run after each such test.
 */
package com.zalteto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalteto.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static PrintStream out;
    private static ByteArrayOutputStream heard;
    private HttpServer server;

    /** Keeps what the stand-in server prints: one line for each request it gets. */
    public static void listen() {
        out = System.out;
        heard = new ByteArrayOutputStream();
        System.setOut(new PrintStream(heard, true));
    }

    public static String heard() {
        return heard.toString();
    }

    public static void stop(HttpServer server) {
        if (server != null) {
            server.stop(0);
        }
        // Only the first stop after listen restores System.out; clearing out means later calls,
        // and tests that never listened, leave it alone.
        if (out != null) {
            System.setOut(out);
            out = null;
        }
    }

    static class Answer implements ApiClient.ApiCallback {
        JSONObject data;
        Exception error;
        boolean onMain;

        public void onSuccess(JSONObject response) {
            data = response;
            // onError keeps no thread flag, so only the success path is checked for the main
            // looper.
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        public void onError(Exception exception) {
            error = exception;
        }
    }

    static Answer ask(String path) throws Exception {
        final Answer answer = new Answer();
        Map<String, Object> params = new HashMap<>();
        params.put("a", 1);
        // The null value for b lets the echo test check that null parameters are left out of the
        // request.
        params.put("b", null);
        ApiClient.request(path, params, answer);
        TestApp.await(() -> answer.data != null || answer.error != null);
        return answer;
    }

    @Before
    public void setUp() {
        TestApp.reset();
        ApiClient.baseUrl = "http://127.0.0.1:8710/";
    }

    @After
    public void tearDown() {
        stop(server);
    }

    @Test
    public void successHandsDataToMainThread() throws Exception {
        server = TestApp.startServer();
        listen();
        Answer answer = ask("api/echo");
        assertEquals("1", answer.data.getString("a"));
        assertFalse(answer.data.has("b"));
        assertTrue(answer.onMain);
        assertEquals("Star Jumper", ask("api/v7/game/gameInfo").data.getString("name"));
        // Null parameters and a null callback must not throw; the printed "POST /api/quiet" line
        // is the only sign that the request went out.
        ApiClient.request("api/quiet", null, null);
        TestApp.await(() -> heard().contains("POST /api/quiet"));
    }

    @Test
    public void otherCodeBadBodyAndNoServerAreErrors() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8710), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /code answers 200 with a body code of 500, /http answers 404, and any other path,
            // such as /bad, answers 200 with the non-JSON body "oops".
            byte[] body = (path.equals("/code") ? "{\"code\":500,\"msg\":\"no\",\"data\":{}}" : "oops").getBytes();
            exchange.sendResponseHeaders(path.equals("/http") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        for (String path : new String[]{"code", "bad", "http"}) {
            Answer answer = ask(path);
            assertNull(path, answer.data);
        }
        server.stop(0);
        // Once the server is stopped the request cannot connect; data must stay null here, with a
        // null callback, and with baseUrl set to null.
        assertNull(ask("code").data);
        ApiClient.request("code", null, null);
        ApiClient.baseUrl = null;
        assertNull(ask("code").data);
    }
}
