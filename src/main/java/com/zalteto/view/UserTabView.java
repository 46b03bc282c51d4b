/*
 * A centred TextView whose setSelected also swaps its text colour, weight and background.
 */
package com.zalteto.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tab title of the user centre: dark and bold on a light bar while selected, grey otherwise.
 */
public class UserTabView extends TextView {

    public UserTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Applies the unselected style at once, so a tab that is never selected still looks grey.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTextColor(selected ? Color.parseColor("#FF222222") : Color.parseColor("#FF888888"));
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        setBackgroundColor(selected ? Color.parseColor("#FFFFD54F") : Color.TRANSPARENT);
    }
}
