package com.zalteto.fragment;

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
        // thread, even if a click has already removed it.
        fragment.getActivity().runOnUiThread(new GuideShowRunnable(this));
        try {
            Thread.sleep(5 * 1000);
        } catch (InterruptedException e) {
            Logger.log(e.getMessage());
        }
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().runOnUiThread(new GuideDismissRunnable(this));
    }
}
