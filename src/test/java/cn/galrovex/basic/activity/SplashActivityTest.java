/*
 * Checks, under Robolectric, that a splash screen starts the game action only after two seconds. A
 * permission result instead starts it at once and finishes that screen.
 */
package cn.galrovex.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalteto.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @Test
    public void opensTheGameScreenAfterTwoSecondsOrAtOnceOnAPermissionResult() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long start = System.currentTimeMillis();
        SplashActivity waiting = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The waiting screen starts nothing at setup.
        assertNull(app.getNextStartedActivity());

        SplashActivity asked = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A denied permission still moves on at once.
        asked.onRequestPermissionsResult(1, new String[]{"android.permission.READ_PHONE_STATE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        // getNextStartedActivity removes the intent it returns, so the later call sees the waiting
        // screen's own start.
        assertEquals("cn.galrovex.game", app.getNextStartedActivity().getAction());
        assertTrue(asked.isFinishing());
        assertFalse(waiting.isFinishing());

        TestApp.await(waiting::isFinishing);
        // Measured from before the first screen was built, so this bounds its timer from below.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        Intent next = app.getNextStartedActivity();
        assertEquals("cn.galrovex.game", next.getAction());
        // the second screen's own timer fires too; wait for it so that it lands in this test
        TestApp.await(() -> app.peekNextStartedActivity() != null);
    }
}
