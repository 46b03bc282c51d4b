/*
 * Runs on the UI thread when the guide times out. Inside GameCenterActivity it puts the status bar
 * colour back, then removes the overlay and stores the guide marker; if a click already removed
 * the overlay, the removal changes nothing.
 */
package com.zalteto.fragment;

import com.zalteto.R;
import com.zalteto.StartGame;
import com.zalteto.activity.GameCenterActivity;
import com.zalteto.utils.CacheManager;

class GuideDismissRunnable implements Runnable {
    final GuideRunnable guideRunnable;

    GuideDismissRunnable(GuideRunnable guideRunnable) {
        this.guideRunnable = guideRunnable;
    }

    @Override
    public void run() {
        if (guideRunnable.fragment.getActivity() instanceof GameCenterActivity) {
            try {
                guideRunnable.fragment.getActivity().getWindow().setStatusBarColor(guideRunnable.fragment.getResources().getColor(R.color.mgc_act_back_f5));
            } catch (Exception e) {
            }
        }
        if (guideRunnable.layout != null && guideRunnable.guideView != null) {
            guideRunnable.layout.removeView(guideRunnable.guideView);
        }
        CacheManager.getInstance(StartGame.getContext()).put("GUIDE", GameCenterFragment.VERSION_CODE);
    }
}
