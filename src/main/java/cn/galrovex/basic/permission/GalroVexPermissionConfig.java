/*
 * Carries one flag, whether every requested permission must end up granted, as a Parcelable that
 * can be put in a Bundle. The flag is packed into a single byte, 1 for true and 0 for false, and
 * read back by the Parcel constructor.
 */
package cn.galrovex.basic.permission;

import android.os.Parcel;
import android.os.Parcelable;

public class GalroVexPermissionConfig implements Parcelable {
    protected GalroVexPermissionConfig(Parcel in) {
        // Any nonzero byte reads as true.
        forceAllPermissionsGranted = in.readByte() != 0;
    }

    public static final Creator<GalroVexPermissionConfig> CREATOR = new Creator<GalroVexPermissionConfig>() {
        @Override
        public GalroVexPermissionConfig createFromParcel(Parcel in) {
            return new GalroVexPermissionConfig(in);
        }

        @Override
        public GalroVexPermissionConfig[] newArray(int size) {
            return new GalroVexPermissionConfig[size];
        }
    };

    public GalroVexPermissionConfig() {
    }

    // 是否强制授权
    private boolean forceAllPermissionsGranted;

    public void setForceAllPermissionsGranted(boolean forceAllPermissionsGranted) {
        this.forceAllPermissionsGranted = forceAllPermissionsGranted;
    }

    public boolean isForceAllPermissionsGranted() {
        return forceAllPermissionsGranted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (forceAllPermissionsGranted ? 1 : 0));
    }
}
