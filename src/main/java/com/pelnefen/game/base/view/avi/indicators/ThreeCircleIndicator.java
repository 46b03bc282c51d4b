/*
 * Draws three equal circles in a row and pulses each one's size in a staggered loop, giving a
 * "loading" wave effect. The animators from createAnimators write per-circle scale factors into
 * the shared scales array and request a redraw. draw then reads those factors on the next frame.
 */
package com.pelnefen.game.base.view.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelnefen.game.base.view.avi.BaseIndicator;

import java.util.ArrayList;

/**
 * 三等间隔小圆
 */
public class ThreeCircleIndicator extends BaseIndicator {

    /**
     * Current scale of each circle, indexed left to right. Each starts at full size and is
     * overwritten by its animator.
     */
    private float[] scales = new float[]{1.0f, 1.0f, 1.0f};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Three diameters plus two 4-pixel gaps fill the shorter side, so radius = (min - 8) / 6.
        // For example, 100x100 gives a radius of about 15.33.
        float radius = (Math.min(getWidth(), getHeight()) - 8.0f) / 6.0f;
        float x = getWidth() / 2;
        float y = getHeight() / 2;
        // This is the left circle's centre: one diameter plus one gap left of the middle. With the
        // 100x100 example the three centres land at about 15.33, 50 and 84.67.
        float centerX = x - (4 + radius * 2);
        for (int i = 0; i < 3; i++) {
            // save/restore keeps each circle's translate and scale from piling onto the next
            // circle.
            canvas.save();
            float translateX = radius * 2 * i + centerX + (4 * i);
            canvas.translate(translateX, y);
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Offsets of 120 ms step the three start times so the circles shrink one after another.
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            // The loop variable is copied into a final local so the anonymous listener can capture
            // it.
            final int index = i;

            // Each cycle takes 750 ms, shrinking to 30% and back to full size, and repeats
            // forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
