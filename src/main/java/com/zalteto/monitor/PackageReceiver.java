/*
 * Turns package install and removal broadcasts into a "package" event for EventReporter, but only
 * for the package set by setPackageName. setSource gives the label that each report carries. Both
 * setters must run before broadcasts arrive. With no package name every broadcast is dropped, and
 * with no source the report lacks a usable source.
 */
package com.zalteto.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalteto.utils.EventReporter;
import com.zalteto.utils.Logger;

import org.json.JSONObject;

/**
 * Registered for PACKAGE_ADDED and PACKAGE_REMOVED; reports those of the one package it is set to
 * watch, with the source it is given.
 */
public class PackageReceiver extends BroadcastReceiver {

    private static final String EVENT_PACKAGE = "package";

    private String packageName;
    private String source;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // The scheme-specific part of a package: uri is the bare package name, so it is compared
        // with the watched one; a null packageName matches nothing.
        if (data == null || !data.getSchemeSpecificPart().equals(packageName)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("pkg", packageName);
            // Any action other than PACKAGE_ADDED counts as a removal, so this relies on the
            // receiver being registered only for the two package actions.
            object.put("opt", Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ? "install" : "remove");
            object.put("source", source);
            EventReporter.report(context, EVENT_PACKAGE, object);
        } catch (Exception e) {
            // A failed put or report is only logged; the broadcast is not retried.
            Logger.warn(e.getMessage());
        }
    }
}
