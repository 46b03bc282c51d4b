/*
 * A file-backed key-value store in which each key maps to a file under files/mgc_cache. The file
 * holds a long expiry time followed by the Java-serialized value. put writes and getObject reads,
 * both synchronized on the one instance, and getString and getJson build on getObject. Expired
 * entries are deleted when read, and unreadable files read as null.
 */
package com.zalteto.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A key-value store kept in the app's files, one file a key. A value may carry a lifetime in
 * seconds; an expired or absent key reads as null. A JSONObject is kept as its text.
 */
public class CacheManager {
    /**
     * Shared instance, replaced under the class lock whenever a different application context asks
     * for it.
     */
    private static CacheManager instance;
    private final Context appContext;
    private final File dir;

    private CacheManager(Context context) {
        appContext = context.getApplicationContext();
        // Created once here; later writes assume the directory still exists.
        dir = new File(appContext.getFilesDir(), "mgc_cache");
        dir.mkdirs();
    }

    public static synchronized CacheManager getInstance(Context context) {
        // One store per application object.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    public void put(String key, Object value) {
        // Zero seconds means the entry never expires.
        put(key, value, 0);
    }

    /**
     * Keeps the value for the given seconds; 0 or less keeps it until it is replaced. A null value
     * removes the key.
     */
    public synchronized void put(String key, Object value, int seconds) {
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        if (value instanceof JSONObject) {
            // Stored as text so it reads back through getString or getJson; getObject then returns
            // a String, not a JSONObject.
            value = value.toString();
        }
        // Expiry is an absolute time in milliseconds, so 60 seconds at time T gives T + 60000. The
        // 1000L keeps large second counts from overflowing int.
        long expiry = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0L;
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeLong(expiry);
            out.writeObject(value);
        } catch (Exception e) {
            // A failed write removes the file so a half-written entry is never read later.
            file.delete();
            Logger.error("CacheManager.put " + key + ": " + e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public synchronized Object getObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            long expiry = in.readLong();
            // 0 marks an entry with no expiry; any other entry turns stale once its time has
            // passed.
            if (expiry > 0 && expiry < System.currentTimeMillis()) {
                in.close();
                in = null;
                // Closed before the delete so the file is not held open while it is removed.
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            Logger.error("CacheManager.getObject " + key + ": " + e);
            // Corrupt or unreadable files read as null but are left on disk.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public String getString(String key) {
        Object value = getObject(key);
        // Any stored object is turned into text with toString, so a stored Integer 5 reads as "5".
        return value == null ? null : value.toString();
    }

    public JSONObject getJson(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            // Text that is not valid JSON reads as null, the same as an absent key.
            return null;
        }
    }

    private File fileOf(String key) {
        // Characters other than letters, digits, '_', '.' and '-' become '_', so "a/b" and "a:b"
        // share the file a_b.
        return new File(dir, key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }
}
