/*
 * Gathers device details into a DeviceInfo once, when the object is built, and saves it under the
 * key "mobi_device". These details are the time zone, model, phone identifiers, screen size,
 * network type, advertising id and orientation. The identifiers come from a DeviceIdProvider, and
 * the rest comes from DeviceUtils and the context's resources.
 */
package com.zalteto.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.TimeZone;

public class DeviceInfoInit {

    private final Context context;
    private DeviceIdProvider deviceIdProvider;
    private DeviceInfo info;

    public DeviceInfoInit(Context context) {
        this.context = context;
        this.deviceIdProvider = new DeviceIdProvider();
        try{
            // Saving is the last step of collectDeviceInfo, so if any step before it throws,
            // nothing is saved and the error is only logged.
            collectDeviceInfo();
        }catch (Exception e){
            Logger.d(e.getMessage());
        }
    }

    private void collectDeviceInfo() {
        info = new DeviceInfo();

        info.timeZone = getTimeZone();
        info.model = DeviceUtils.getModel();

        DeviceIdProvider.IdPair idPair = deviceIdProvider.getIdPair(context);
        info.imei = idPair.imei;
        info.meid = idPair.meid;

        info.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        info.screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        info.networkType = DeviceUtils.getNetworkType(context);

        DeviceIdProvider.AdIdInfo adIdInfo = deviceIdProvider.getAdIdInfo(context);
        // A null result leaves adId at its default.
        if (adIdInfo != null) {
            info.adId = adIdInfo.adId;
        }

        info.orientation = getOrientation(context);
        DeviceUtils.saveObject(context,"mobi_device",info);
    }

    private String getTimeZone() {
        String currentTimeZone = "unknown";
        try {
            TimeZone tz = TimeZone.getDefault();
            // Uses the short, non-daylight name of the default zone and falls back to "unknown" if
            // it throws, whether with an Exception or an Error.
            currentTimeZone = tz.getDisplayName(false, TimeZone.SHORT);
        } catch (Exception e) {
            Logger.d("DeviceInfoInit.getCurrentTimeZone.Exception = " + e);
        } catch (Error e) {
            Logger.d("DeviceInfoInit.getCurrentTimeZone.Exception = " + e);
        }
        return currentTimeZone;
    }

    private static String getOrientation(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        String orientation = "";
        int ori = configuration.orientation; //获取屏幕方向
        // Landscape maps to "L" and portrait to "P"; any other value, such as undefined, gives an
        // empty string.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = "L";
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            orientation = "P";
        }
        return orientation;
    }
}
