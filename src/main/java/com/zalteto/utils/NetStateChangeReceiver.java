/*
 * Enables or disables the BaseActivity it is registered with to match connectivity, on each
 * broadcast it receives. The check is the static isNetworkAvailable, which counts the device as
 * online when any network reports it is connected.
 */
package com.zalteto.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.zalteto.base.BaseActivity;

@SuppressLint("MissingPermission")
public class NetStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiving context must be a BaseActivity, or the cast throws.
        BaseActivity base = (BaseActivity) context;
        base.setEnabled(isNetworkAvailable(context));
    }


    /**
     * True on the first connected network. It returns false when none is connected, when there are
     * no networks, or when any step throws, and the elapsed time is logged only on the
     * no-connection path.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            long startTime = System.currentTimeMillis();
            Logger.i("isNetworkAvailable:"+startTime);
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            for ( int i =0; i<networks.length;i++) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                if(networkInfo != null && networkInfo.isConnected()){
                    return true;
                }
            }
            Logger.i("isNetworkAvailable:"+(System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
        return false;
    }
}
