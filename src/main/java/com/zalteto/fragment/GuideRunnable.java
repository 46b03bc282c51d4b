package com.zalteto.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalteto.model.GameItem;
import com.zalteto.utils.Logger;

class GuideRunnable implements Runnable {
    final GameCenterFragment fragment;
    final View guideView;
    final GameItem game;
    final RelativeLayout layout;

    GuideRunnable(GameCenterFragment fragment, View guideView, GameItem game, RelativeLayout layout) {
        this.fragment = fragment;
        this.guideView = guideView;
        this.game = game;
        this.layout = layout;
    }

    @Override
    public void run() {
        // Runs on a background thread: it shows the guide, waits 5 s, then removes it on the UI
        // thread, even if a click has already removed it. A fragment that has left its activity
        // by then shows or removes nothing.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new GuideShowRunnable(this));
        try {
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            Logger.log(e.getMessage());
        }
        activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new GuideDismissRunnable(this));
    }
}
