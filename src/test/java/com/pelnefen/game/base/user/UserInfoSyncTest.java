/*
 * Tests UserInfoSync against local HTTP servers at ApiClient.baseUrl. Results come back through a
 * SyncUserInfoListener on another thread, so tests wait with TestApp.await. Malformed or empty
 * input is refused before any request, with code -1 and a fixed message. A server error code is
 * passed on with its message. A body that is not JSON, or a server that cannot be reached, gives
 * code -1.
 */
package com.pelnefen.game.base.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.bean.SyncUserInfoRequestBean;
import com.pelnefen.game.base.listener.SyncUserInfoListener;
import com.sun.net.httpserver.HttpServer;
import com.zalteto.TestApp;
import com.zalteto.network.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written by the server thread and read by the test thread, hence volatile.
     */
    private volatile String answer;
    private volatile String posted;

    /**
     * Either field being set marks the call as finished, whether it succeeded or failed.
     */
    private static class Result implements SyncUserInfoListener {
        volatile LoginResultBean bean;
        volatile String fail;

        public void onSuccess(LoginResultBean result) {
            bean = result;
        }

        public void onFail(String code, String message) {
            fail = code + " " + message;
        }

        boolean done() {
            return bean != null || fail != null;
        }
    }

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Result await(Result result) throws Exception {
        TestApp.await(result::done);
        return result;
    }

    @Test
    public void everySyncReachesTheServerAndParsesTheUser() throws Exception {
        server = TestApp.startServer();
        // The fixed port must be the one TestApp.startServer listens on, since every call below
        // has to reach it.
        ApiClient.baseUrl = "http://127.0.0.1:8710/";
        Result[] results = new Result[6];
        for (int i = 0; i < results.length; i++) {
            results[i] = new Result();
        }
        UserInfoSync.syncUserInfo(context, "13800138000", "token", results[0]);
        // Both a "+86" prefixed number and the "mgc_42" form are accepted as accounts.
        UserInfoSync.syncAccount(context, "guid", "+8613800138000", results[1]);
        UserInfoSync.syncAccount(context, "guid", "mgc_42", results[2]);
        UserInfoSync.syncNickName(context, "Bob", results[3]);
        UserInfoSync.syncUserImage(context, "http://127.0.0.1:8710/img/a.png", results[4]);
        UserInfoSync.postSyncUserInfo(context, new SyncUserInfoRequestBean(), results[5]);
        // All six endpoints must succeed and parse into the same user.
        for (Result result : results) {
            await(result);
            assertNull(result.fail);
            assertEquals("10086520", result.bean.getUser_id());
            assertEquals("Player 10086520", result.bean.getNickname());
        }
    }

    @Test
    public void emptyOrMalformedValuesAreRefusedWithTheirMessage() {
        Result phone = new Result();
        Result nick = new Result();
        Result image = new Result();
        // These are checked without waiting, so each refusal is delivered before its call returns.
        UserInfoSync.syncAccount(context, "guid", "12ab", phone);
        UserInfoSync.syncNickName(context, "", nick);
        UserInfoSync.syncUserImage(context, null, image);
        assertEquals("-1 Wrong phone number format", phone.fail);
        assertEquals("-1 The nickname can not be empty", nick.fail);
        assertEquals("-1 The avatar can not be empty", image.fail);
    }

    @Test
    public void serverCodeBadBodyAndNoServerAreReported() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads until read returns 0 or -1. posted then holds the request path and the
            // URL-decoded body, separated by a space.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            posted = exchange.getRequestURI().getPath() + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        ApiClient.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        answer = "{\"code\":401,\"msg\":\"denied\"}";
        // The server's code and message become the failure text, "401 denied".
        assertEquals("401 denied", await(sync("Bob")).fail);
        // The request body is a form field named data carrying JSON, and the nickname travels as
        // agent_nickname.
        assertTrue(posted, posted.startsWith("/api/v7/ucenter/syncUserInfo data={"));
        assertTrue(posted, posted.contains("\"agent_nickname\":\"Bob\""));

        answer = "not json";
        assertEquals("-1 Data parse error", await(sync("Bob")).fail);

        server.stop(0);
        server = null;
        // With the server gone, the failure still uses code -1, but its message is not fixed.
        assertTrue(await(sync("Bob")).fail.startsWith("-1 "));
    }

    private Result sync(String nickName) {
        Result result = new Result();
        UserInfoSync.syncNickName(context, nickName, result);
        return result;
    }
}
