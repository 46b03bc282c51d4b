/*
 * Fades a view in or out over a given duration with an AlphaAnimation and changes its visibility
 * at once; a null view is ignored.
 */
package com.zalteto.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades a view in or out. The visibility is set at once, so callers can test it right away; a
 * hidden view still draws its fade-out while the animation runs.
 */
public class AnimHelper {
    public enum AnimState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    public static void animate(View view, AnimState state, long duration) {
        if (view == null) {
            return;
        }
        Animation animation;
        if (state == AnimState.STATE_SHOW) {
            // Made visible before the fade-in starts so the animation has something to draw.
            view.setVisibility(View.VISIBLE);
            animation = new AlphaAnimation(0f, 1f);
        } else {
            animation = new AlphaAnimation(1f, 0f);
        }
        animation.setDuration(duration);
        view.startAnimation(animation);
        if (state == AnimState.STATE_HIDDEN) {
            // Set after startAnimation so the fade-out is already attached when the view becomes
            // GONE.
            view.setVisibility(View.GONE);
        }
    }
}
