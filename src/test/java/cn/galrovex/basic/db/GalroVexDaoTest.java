/*
 * Tests that GalroVexDao keeps its database file in shared external storage when
 * WRITE_EXTERNAL_STORAGE is granted, and in the app's own external files folder when it is not. A
 * database first written without the permission must still be readable after the permission is
 * granted. queryUser answers with a Hold whose left value is 0 when nothing is stored, 1 for an
 * exact appId match, and 2 for a user derived from a record stored under another appId. Each test
 * must assign dao, because tearDown destroys it.
 */
package cn.galrovex.basic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.zalteto.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.galrovex.basic.utils.Hold;

@RunWith(RobolectricTestRunner.class)
public class GalroVexDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GalroVexDao dao;

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @After
    public void tearDown() {
        // A test that never assigns dao would make this throw a NullPointerException.
        dao.destroy();
    }

    /**
     * Only appId and country vary. ipCountry, uuid and name are fixed, so the checks on a
     * different appId can tell which fields carry over.
     */
    private static User user(String appId, String country) {
        User user = new User();
        user.setAppId(appId);
        user.setCountry(country);
        user.setIpCountry("DE");
        user.setUuid("uuid-1");
        user.setName("name");
        return user;
    }

    private File shared() {
        return new File(Environment.getExternalStorageDirectory(), "galrovex/galrovex.db");
    }

    private File own() {
        return new File(app.getExternalFilesDir("galrovex"), "galrovex.db");
    }

    @Test
    public void savesQueriesAndUpdatesInExternalStorageWhenGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dao = GalroVexDao.getInstance(app);
        // The file already has content right after getInstance, before any save.
        assertTrue(shared().length() > 0);

        Hold<Integer, User> none = dao.queryUser("a1");
        assertEquals(0, (int) none.getLeft());
        assertNull(none.getRight());

        dao.saveUser(user("a1", "FR"));
        Hold<Integer, User> own = dao.queryUser("a1");
        assertEquals(1, (int) own.getLeft());
        assertEquals("FR", own.getRight().getCountry());
        assertEquals("uuid-1", own.getRight().getUuid());
        assertEquals("name", own.getRight().getName());

        // Asking for "a2" after saving only "a1" gives code 2 and a new user. It takes the
        // requested appId and copies uuid and ipCountry, but it has no country.
        Hold<Integer, User> other = dao.queryUser("a2");
        assertEquals(2, (int) other.getLeft());
        assertEquals("a2", other.getRight().getAppId());
        assertEquals("uuid-1", other.getRight().getUuid());
        assertEquals("DE", other.getRight().getIpCountry());
        assertNull(other.getRight().getCountry());

        dao.updateUser(user("a1", "IT"));
        assertEquals("IT", dao.queryUser("a1").getRight().getCountry());
    }

    @Test
    public void keepsTheDatabaseInTheAppFolderWithoutPermissionAndMovesItWhenGranted() {
        // No permission has been granted here, so the file must land in own() and shared() must
        // not exist.
        dao = GalroVexDao.getInstance(app);
        dao.saveUser(user("a1", "FR"));
        assertTrue(own().length() > 0);
        assertFalse(shared().exists());
        // The first instance is closed before the permission changes, so the next getInstance
        // opens the database again.
        dao.destroy();

        TestApp.reset();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dao = GalroVexDao.getInstance(app);
        // The row saved as "FR" is read back with the file now at the shared path, so the existing
        // data went along with it.
        assertTrue(shared().exists());
        assertEquals("FR", dao.queryUser("a1").getRight().getCountry());

        // moved once: a later save stays at the next open
        dao.updateUser(user("a1", "IT"));
        dao.destroy();
        TestApp.reset();
        dao = GalroVexDao.getInstance(app);
        assertEquals("IT", dao.queryUser("a1").getRight().getCountry());
    }
}
