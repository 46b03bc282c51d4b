/*
 * A PopupWindow sized to its content, given a view through setBubbleView before showAt.
 */
package com.zalteto.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A small bubble shown under an anchor view; a touch outside closes it.
 */
public class BubblePopupWindow extends PopupWindow {

    public BubblePopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for an outside touch to dismiss the popup on older Android
        // versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Not focusable, so key events such as back stay with the window below.
        setFocusable(false);
    }

    public void setBubbleView(View view) {
        setContentView(view);
    }

    public void showAt(View anchor) {
        showAsDropDown(anchor);
    }
}
