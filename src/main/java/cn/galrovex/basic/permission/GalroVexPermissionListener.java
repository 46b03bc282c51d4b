/*
 * Receives success, or the granted, re-askable and blocked permissions.
 */
package cn.galrovex.basic.permission;

public interface GalroVexPermissionListener {

    void requestSuccess();

    void requestFail(String[] permissionsSuccess, String[] rationalePermissionsFail, String[] permissionsFail);
}
