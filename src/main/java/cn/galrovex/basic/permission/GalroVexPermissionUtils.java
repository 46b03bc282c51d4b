/*
 * Builder that collects permissions, a config and a listener for one activity, then starts a
 * GalroVexPermissionFragment with them. getInstance returns a new builder on every call, so
 * nothing is shared between requests.
 */
package cn.galrovex.basic.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class GalroVexPermissionUtils {
    private List<String> permissions = new ArrayList<>();
    private GalroVexPermissionListener galroVexPermissionListener;
    private Activity activity;
    private GalroVexPermissionConfig galroVexPermissionConfig;

    private GalroVexPermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public static GalroVexPermissionUtils getInstance(Activity activity) {
        return new GalroVexPermissionUtils(activity);
    }


    public GalroVexPermissionUtils addPermission(String permission) {
        // Duplicates are dropped, so each permission is requested at most once and appears at most
        // once in the results.
        if (permissions.contains(permission)) {
            return this;
        }
        permissions.add(permission);
        return this;
    }

    public GalroVexPermissionUtils setGalroVexPermissionConfig(GalroVexPermissionConfig galroVexPermissionConfig) {
        this.galroVexPermissionConfig = galroVexPermissionConfig;
        return this;
    }

    public GalroVexPermissionUtils setGalroVexPermissionListener(GalroVexPermissionListener galroVexPermissionListener) {
        this.galroVexPermissionListener = galroVexPermissionListener;
        return this;
    }

    public void startCheckPermission() {
        // The list is turned into an array at this point, so permissions added afterwards are not
        // included.
        GalroVexPermissionFragment.newInstance(permissions.toArray(new String[permissions.size()]), galroVexPermissionListener, galroVexPermissionConfig).start(activity);
    }
}
