/*
 * Runs one runtime-permission request as a view-less fragment added to an activity, reports the
 * outcome to a listener, and then removes itself. The permissions and config travel in the
 * fragment arguments, while the listener is held only in a field. onCreate starts the request, and
 * onRequestPermissionsResult sorts the answers. When the config forces all grants, the fragment
 * asks again, or sends the user to the app's system settings page and re-checks on return, until
 * nothing is missing.
 */
package cn.galrovex.basic.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.galrovex.basic.R;

import java.util.ArrayList;
import java.util.List;

public class GalroVexPermissionFragment extends Fragment {

    /**
     * Request codes that tell the permission dialog result apart from the return from the settings
     * screen.
     */
    public static final int PERMISSION_REQUEST_CODE = 1001;
    public static final int REQUEST_PERMISSION_SETTING = 1002;

    private GalroVexPermissionListener galroVexPermissionListener;
    private String[] permissions;
    private Activity activity;
    private GalroVexPermissionConfig galroVexPermissionConfig;

    public GalroVexPermissionFragment() {
    }

    public static GalroVexPermissionFragment newInstance(String[] permissions,
                                                      GalroVexPermissionListener galroVexPermissionListener,
                                                      GalroVexPermissionConfig galroVexPermissionConfig) {
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        args.putParcelable("permissionConfig", galroVexPermissionConfig);
        GalroVexPermissionFragment fragment = new GalroVexPermissionFragment();
        fragment.setArguments(args);
        // The listener is not put in the Bundle, only in a field of this instance.
        fragment.setGalroVexPermissionListener(galroVexPermissionListener);
        return fragment;
    }

    public void setGalroVexPermissionListener(GalroVexPermissionListener galroVexPermissionListener) {
        this.galroVexPermissionListener = galroVexPermissionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreated was never given start, so it takes its new activity here.
        activity = getActivity();
        permissions = getArguments().getStringArray("permissions");
        galroVexPermissionConfig = getArguments().getParcelable("permissionConfig");
        // Before Android 6.0, permissions are granted at install time, so success is reported
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestPermissionsSuccess();
        } else {
            requestPermission();
        }
    }


    public void start(Activity activity) {
        if (activity != null) {
            this.activity = activity;
            // Adding the fragment, tagged with the activity's class name, is what triggers
            // onCreate and so the request.
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(this, activity.getClass().getName())
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            List<String> deniedPermissions = new ArrayList<>();
            List<String> rationalePermissions = new ArrayList<>();
            List<String> grantedPermissions = new ArrayList<>();
            // grantResults and permissions are parallel arrays. An empty result, as when the
            // request is interrupted, leaves all three lists empty and is reported as success.
            for (int i = 0; i < grantResults.length; i++) {
                final int grantResult = grantResults[i];
                final String permission = permissions[i];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permission);
                } else {
                    // A denied permission with no rationale to show is treated as blocked, for
                    // example after the user chose not to be asked again, and it can then only be
                    // granted from settings; one with a rationale can be asked again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        deniedPermissions.add(permission);
                    } else {
                        rationalePermissions.add(permission);
                    }
                }
            }
            if (deniedPermissions.size() == 0 && rationalePermissions.size() == 0) {
                requestPermissionsSuccess();
            } else {
                if (galroVexPermissionConfig == null || !galroVexPermissionConfig.isForceAllPermissionsGranted()) {
                    // Permissions skipped by requestPermission because they were already granted
                    // are added here. Example: asking for A and B with A already granted sends
                    // only B; if B is blocked, the listener gets granted [A] and blocked [B].
                    for (String permission : this.permissions) {
                        if (!grantedPermissions.contains(permission) &&
                                !rationalePermissions.contains(permission) &&
                                !deniedPermissions.contains(permission)) {
                            grantedPermissions.add(permission);
                        }
                    }
                    requestPermissionsFail(
                            grantedPermissions.toArray(new String[grantedPermissions.size()]),
                            rationalePermissions.toArray(new String[rationalePermissions.size()]),
                            deniedPermissions.toArray(new String[deniedPermissions.size()]));
                    return;
                }
                // In forced mode, any re-askable denial triggers a new request for everything
                // still missing; only when every remaining denial is blocked is the user sent to
                // settings.
                if (rationalePermissions.size() != 0) {
                    requestPermission();
                } else {
                    // The dialog cannot be dismissed, and its one button opens settings, so forced
                    // mode keeps cycling through settings until every permission is granted.
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.permissions_check_warn))
                            .setMessage(R.string.permissions_open_content)
                            .setCancelable(false)
                            .setPositiveButton(activity.getString(R.string.permissions_check_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openSettingPage();
                                }
                            }).show();
                }
            }
        }
    }

    private void requestPermissionsSuccess() {
        if (galroVexPermissionListener != null) {
            galroVexPermissionListener.requestSuccess();
        }
        // Both the success and failure paths end by removing this fragment, so one instance serves
        // one request.
        activity.getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();

    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermission() {
        List<String> permissionsNeedGranted = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are requested; if none remain, success is reported
            // without showing a dialog.
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeedGranted.add(permission);
            }
        }
        if (permissionsNeedGranted.size() != 0) {
            requestPermissions(permissionsNeedGranted.toArray(new String[permissionsNeedGranted.size()]), PERMISSION_REQUEST_CODE);
        } else {
            requestPermissionsSuccess();
        }
    }


    private void requestPermissionsFail(String[] permissionsGranted, String[] rationalePermissionsDenied, String[] permissionsDenied) {
        if (galroVexPermissionListener != null) {
            galroVexPermissionListener.requestFail(permissionsGranted, rationalePermissionsDenied, permissionsDenied);
        }
        activity.getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            // Any return from settings re-checks every permission, whatever the result code.
            requestPermission();
        }
    }

    private void openSettingPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Points the app details settings screen at this app's own package.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

}
