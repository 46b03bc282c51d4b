/*
 * Attaches the guide overlay on the UI thread when GuideRunnable posts it. It sets the history
 * hint and the status bar to suit the host, starts the finger animation, and wires the game area
 * and the background to their click listeners. It then adds the overlay full size, moves the
 * recommend dialog to 10 s out and scrolls the list to the top.
 */
package com.zalteto.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalteto.R;
import com.zalteto.activity.GameCenterActivity;

class GuideShowRunnable implements Runnable {
    final GuideRunnable guideRunnable;

    GuideShowRunnable(GuideRunnable guideRunnable) {
        this.guideRunnable = guideRunnable;
    }

    @Override
    public void run() {
        // The history hint shows only when the adapter holds games.
        if (guideRunnable.fragment.gameAdapter.hasGames()) {
            guideRunnable.fragment.guideHistoryView.setVisibility(View.VISIBLE);
        } else {
            guideRunnable.fragment.guideHistoryView.setVisibility(View.GONE);
        }
        // Inside GameCenterActivity the status bar is dimmed and the overlay's bar view shown;
        // GuideDismissRunnable restores the colour.
        if (guideRunnable.fragment.getActivity() instanceof GameCenterActivity) {
            guideRunnable.guideView.findViewById(R.id.view_bar).setVisibility(View.VISIBLE);
            guideRunnable.fragment.getActivity().getWindow().setStatusBarColor(Color.parseColor("#88000000"));
        } else {
            guideRunnable.guideView.findViewById(R.id.view_bar).setVisibility(View.GONE);
        }

            final ImageView finger = guideRunnable.guideView.findViewById(R.id.iv_guide_finger);
            try {
                Animation animation = AnimationUtils.loadAnimation(guideRunnable.fragment.getActivity(), R.anim.item_finger_animation);
                finger.startAnimation(animation);
            } catch (Exception e) {}
        // The game area gets GuideGameClickListener and the rest of the overlay gets
        // GuideBackgroundClickListener; taps on the game area go to the inner view's listener.
        guideRunnable.guideView.findViewById(R.id.view_game).setOnClickListener(new GuideGameClickListener(this));
        guideRunnable.guideView.setOnClickListener(new GuideBackgroundClickListener(this));

        guideRunnable.layout.addView(guideRunnable.guideView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Replaces the 5 s dialog timer set by showGuide with one 10 s after the guide appears.
        guideRunnable.fragment.handler.removeCallbacksAndMessages(null);
        guideRunnable.fragment.handler.sendEmptyMessageDelayed(123, 10 * 1000);
        // Scrolls back to the top, where the first game the guide points at sits.
        guideRunnable.fragment.gameList.scrollToPosition(0);
    }
}
