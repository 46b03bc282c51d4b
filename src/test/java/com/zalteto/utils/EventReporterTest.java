/*
 * Checks that EventReporter.report posts an event with the cached distinct and session ids. An
 * event that cannot be sent must be kept as a row in data_track of mgc_data_track.db until a
 * DataTrackDao.flush sends it, exactly once. Request lines are read from System.out through
 * ApiClientTest.listen, and setUp seeds both ids in CacheManager before each test.
 */
package com.zalteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;
import com.zalteto.TestApp;
import com.zalteto.db.DataTrackDao;
import com.zalteto.network.ApiClient;
import com.zalteto.network.ApiClientTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = TestApp.startServer();
        ApiClientTest.listen();
        CacheManager.getInstance(app).put("DISTINCT_ID", "d77");
        CacheManager.getInstance(app).put("GAME_CENTER_LUNCH_SESSION_ID", "s88");
    }

    @After
    public void tearDown() {
        ApiClientTest.stop(server);
    }

    @Test
    public void reportReachesServerWithIds() throws Exception {
        ApiClient.baseUrl = "http://127.0.0.1:8710/";
        EventReporter.report(app, EventReporter.EVENT_GAME_CLICK, new JSONObject().put("gid", "1001"));
        TestApp.await(() -> ApiClientTest.heard().contains("event=game_click"));
        String line = ApiClientTest.heard();
        assertTrue(line, line.contains("POST /" + EventReporter.REPORT_PATH));
        // d77 and s88 come from setUp, while app_id=1001 is not set by this test.
        assertTrue(line.contains("distinct_id=d77") && line.contains("session_id=s88") && line.contains("app_id=1001"));
        assertTrue(line.contains("data={\"gid\":\"1001\"}"));
    }

    @Test
    public void unsentEventIsKeptUntilAFlushSendsItOnce() throws Exception {
        // No server is started on port 1, so the send fails and the event is kept as one row.
        ApiClient.baseUrl = "http://127.0.0.1:1/";
        EventReporter.report(app, EventReporter.EVENT_AD, new JSONObject().put("n", "7"));
        TestApp.await(() -> rows() == 1);
        new DataTrackDao(app).flush();
        // A flush that still cannot reach a server leaves the row in place.
        assertEquals(1, rows());
        ApiClient.baseUrl = "http://127.0.0.1:8710/";
        new DataTrackDao(app).flush();
        TestApp.await(() -> rows() == 0);
        new DataTrackDao(app).flush();
        TestApp.await(() -> ApiClientTest.heard().contains("event=ad"));
        Thread.sleep(300);
        String heard = ApiClientTest.heard();
        // indexOf equals lastIndexOf only when event=ad appears once, so after the extra flush and
        // the 300 ms pause this shows the row was not sent twice.
        assertEquals(heard, heard.indexOf("event=ad"), heard.lastIndexOf("event=ad"));
        assertTrue(heard.contains("distinct_id=d77") && heard.contains("data={\"n\":\"7\"}"));
    }

    private long rows() {
        // Returns the number of rows in data_track, or -1 when the query throws, for example
        // before the table exists; the database is always closed.
        SQLiteDatabase db = app.openOrCreateDatabase("mgc_data_track.db", 0, null);
        try {
            return DatabaseUtils.queryNumEntries(db, "data_track");
        } catch (Exception e) {
            return -1;
        } finally {
            db.close();
        }
    }
}
