/*
 * Starts PingService with a ping_config whose cdn_ip is the local server and waits for it to store
 * a ttl. It then checks that the ttl is all digits, that ping on the same host:port returns it,
 * and that a later launch_error event from SingleGameActivity carries it. The server's request
 * lines are read through ApiClientTest.listen.
 */
package com.zalteto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zalteto.TestApp;
import com.zalteto.activity.SingleGameActivity;
import com.zalteto.network.ApiClientTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PingServiceTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        Field ttl = PingService.class.getDeclaredField("ttl");
        ttl.setAccessible(true);
        // ttl is static, so clearing it stops a value left by an earlier test from satisfying the
        // non-empty wait below.
        ttl.set(null, "");
        server = TestApp.startServer();
        ApiClientTest.listen();
    }

    @After
    public void tearDown() {
        ApiClientTest.stop(server);
    }

    @Test
    public void ttlOfCdnHostGoesWithLaunchErrors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, PingService.class).putExtra("ping_config", "{\"cdn_ip\":\"http://127.0.0.1:8710/\"}");
        Robolectric.buildService(PingService.class, start).create().startCommand(0, 1);
        TestApp.await(() -> !PingService.getTtl().isEmpty());
        String ttl = PingService.getTtl();
        assertTrue(ttl, ttl.matches("\\d+"));
        assertEquals(ttl, PingService.ping("127.0.0.1:8710"));
        assertEquals("", PingService.ping(""));
        Robolectric.buildActivity(SingleGameActivity.class, new Intent(app, SingleGameActivity.class).putExtra("gameid", "x1")).setup();
        TestApp.await(() -> ApiClientTest.heard().contains("event=launch_error"));
        // For a ttl of 12, the report must contain "ttl":"12".
        assertTrue(ApiClientTest.heard().contains("\"ttl\":\"" + ttl + "\""));
    }
}
