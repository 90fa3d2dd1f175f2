package com.landetix.livemobilelocationtracker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own text view, used by layouts for the views that the activities cast to it. It adds
 * nothing to the platform view.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
