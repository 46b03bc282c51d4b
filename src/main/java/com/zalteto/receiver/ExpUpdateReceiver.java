/*
 * Routes two broadcast actions to the activity that registered this receiver by calling its reload
 * or refresh hook. Any other context or action is ignored.
 */
package com.zalteto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalteto.base.BaseActivity;

/**
 * Registered by each BaseActivity, which Android hands back here as the context: EXP_UPDATE (new
 * experience or avatar) reloads its user data, LV_UPGRADE refreshes it for the new level.
 */
public class ExpUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A context that is not a BaseActivity has none of these hooks, so the broadcast is
        // dropped.
        if (!(context instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) context;
        if ("EXP_UPDATE".equals(intent.getAction())) {
            activity.onInitData();
        } else if ("LV_UPGRADE".equals(intent.getAction())) {
            activity.onRefresh();
        }
    }
}
