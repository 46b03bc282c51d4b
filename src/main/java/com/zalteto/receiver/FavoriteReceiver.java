/*
 * Maps two list-change broadcasts to reload calls on the registering activity, checking the action
 * and the context's type together.
 */
package com.zalteto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalteto.activity.UserCenterActivity;
import com.zalteto.base.BaseActivity;

/**
 * Registered by each BaseActivity for HISTORY_RECEIVER_LIST_CHANGED, which reloads its history,
 * and by the user centre for FAVORITE_RECEIVER_LIST_CHANGED, which reloads its favourites. Android
 * hands the registering activity back here as the context.
 */
public class FavoriteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Action and type are tested as a pair. A favourites broadcast reaching a BaseActivity
        // that is not a UserCenterActivity does nothing, and any other action is ignored.
        if ("HISTORY_RECEIVER_LIST_CHANGED".equals(intent.getAction()) && context instanceof BaseActivity) {
            ((BaseActivity) context).onReload();
        } else if ("FAVORITE_RECEIVER_LIST_CHANGED".equals(intent.getAction()) && context instanceof UserCenterActivity) {
            ((UserCenterActivity) context).loadFavorites();
        }
    }
}
