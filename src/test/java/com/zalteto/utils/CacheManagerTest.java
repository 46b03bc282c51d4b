/*
 * Checks that CacheManager entries survive a new instance and expire by their lifetime. An object
 * and a JSON value given 600 outlive a 1.1 s sleep, while a string given lifetime 1 does not, so
 * lifetimes are in seconds. Putting null removes the key.
 */
package com.zalteto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalteto.TestApp;
import com.zalteto.model.GameItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void keptAcrossRestartsUntilLifetimeEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CacheManager cache = CacheManager.getInstance(app);
        GameItem item = new GameItem();
        item.id = "1001";
        cache.put("ITEM", item);
        cache.put("JSON", new JSONObject("{\"a\":1}"), 600);
        cache.put("SHORT", "x", 1);
        cache.put("GONE", "x");
        cache.put("GONE", null);
        Field instance = CacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a fresh manager, so the reads below
        // come from stored data rather than from the old object.
        instance.set(null, null);
        cache = CacheManager.getInstance(app);
        assertEquals("1001", ((GameItem) cache.getObject("ITEM")).id);
        assertEquals(1, cache.getJson("JSON").getInt("a"));
        assertEquals("x", cache.getString("SHORT"));
        assertNull(cache.getObject("GONE"));
        // A plain string read with getJson gives null.
        assertNull(cache.getJson("SHORT"));
        Thread.sleep(1100);
        assertNull(cache.getString("SHORT"));
        assertEquals(1, cache.getJson("JSON").getInt("a"));
        assertEquals("1001", ((GameItem) cache.getObject("ITEM")).id);
    }
}
