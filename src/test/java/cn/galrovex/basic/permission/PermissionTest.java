/*
 * Tests GalroVexPermissionUtils. When every requested permission is already granted it reports
 * success at once. Otherwise it adds a fragment tagged with the activity class name, which takes
 * the system's answer and reports granted, rationale and denied lists. In forced mode, a denial
 * that still allows a rationale is asked again. A denial without rationale shows a non-cancelable
 * dialog that opens the app details settings, and returning from there checks again.
 */
package cn.galrovex.basic.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.zalteto.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Each listener call adds either "success" or the three arrays printed one after another.
     */
    private final List<String> outcome = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        TestApp.reset();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /**
     * The main looper is idled so the posted fragment transaction runs. The fragment is null when
     * no request was needed.
     */
    private Fragment check(boolean forced, String... permissions) {
        GalroVexPermissionConfig config = new GalroVexPermissionConfig();
        config.setForceAllPermissionsGranted(forced);
        GalroVexPermissionUtils utils = GalroVexPermissionUtils.getInstance(activity).setGalroVexPermissionConfig(config)
                .setGalroVexPermissionListener(new GalroVexPermissionListener() {
                    public void requestSuccess() {
                        outcome.add("success");
                    }

                    public void requestFail(String[] granted, String[] rationale, String[] denied) {
                        outcome.add(Arrays.toString(granted) + Arrays.toString(rationale) + Arrays.toString(denied));
                    }
                });
        for (String permission : permissions) {
            utils.addPermission(permission);
        }
        utils.startCheckPermission();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentByTag(Activity.class.getName());
    }

    /**
     * Stands in for the system by calling onRequestPermissionsResult directly with the fragment's
     * request code. It then idles so any follow-up work runs.
     */
    private void systemAnswers(Fragment fragment, String[] permissions, int... results) {
        fragment.onRequestPermissionsResult(GalroVexPermissionFragment.PERMISSION_REQUEST_CODE, permissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionsSucceedAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, WRITE);
        // CAMERA is listed twice and both permissions are already granted, yet the listener still
        // gets exactly one "success".
        assertNull(check(false, CAMERA, WRITE, CAMERA));
        assertEquals(Arrays.asList("success"), outcome);
    }

    @Test
    public void denialReportsGrantedRationaleAndDeniedLists() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        Fragment fragment = check(false, CAMERA, WRITE, PHONE, AUDIO);
        // CAMERA was granted beforehand, so only the other three get answers. WRITE is granted and
        // PHONE is denied with a rationale allowed. AUDIO is denied without one.
        systemAnswers(fragment, new String[]{WRITE, PHONE, AUDIO}, GRANTED, DENIED, DENIED);
        // The granted list puts the newly granted WRITE before the earlier CAMERA. PHONE goes to
        // rationale and AUDIO to denied, and the fragment is removed afterwards.
        assertEquals(Arrays.asList("[" + WRITE + ", " + CAMERA + "][" + PHONE + "][" + AUDIO + "]"), outcome);
        assertNull(activity.getFragmentManager().findFragmentByTag(Activity.class.getName()));
    }

    @Test
    public void aRequestRecreatedWithItsActivityStillEnds() {
        check(false, CAMERA);
        // After the activity is recreated, the fragment found under the same tag must still finish
        // and remove itself when answered.
        activity = controller.recreate().get();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(Activity.class.getName());
        systemAnswers(fragment, new String[]{CAMERA}, DENIED);
        assertNull(activity.getFragmentManager().findFragmentByTag(Activity.class.getName()));
    }

    @Test
    public void forcedModeAsksAgainThenSendsToSettings() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        Fragment fragment = check(true, PHONE);
        // Takes the start left by the first request off the queue, so the next read sees only what
        // follows the denial.
        shadowOf(activity).getNextStartedActivityForResult();
        systemAnswers(fragment, new String[]{PHONE}, DENIED);
        // A denial that still allows a rationale leads to a new request with the same code in its
        // low 16 bits, and no dialog is shown.
        assertEquals(GalroVexPermissionFragment.PERMISSION_REQUEST_CODE & 0xffff,
                shadowOf(activity).getNextStartedActivityForResult().requestCode & 0xffff);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no rationale allowed, the same denial now counts as final and brings up the
        // settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        systemAnswers(fragment, new String[]{PHONE}, DENIED);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The listener stays silent while the user is away in settings.
        assertEquals(0, outcome.size());

        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        // Returning from settings with PHONE now granted makes the fragment check again and report
        // success.
        fragment.onActivityResult(GalroVexPermissionFragment.REQUEST_PERMISSION_SETTING, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("success"), outcome);
    }
}
