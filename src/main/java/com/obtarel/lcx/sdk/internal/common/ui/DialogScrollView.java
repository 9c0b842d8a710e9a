/*
 * Caps a ScrollView's measured height at a fraction of the display height that depends on the
 * current orientation, so long dialog content scrolls instead of making the dialog taller.
 */
package com.obtarel.lcx.sdk.internal.common.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ScrollView;

/**
 * ScrollView whose height is limited to a part of the screen height
 * (half in portrait, 30% otherwise).
 */
public class DialogScrollView extends ScrollView {

    /**
     * Kept only to read display metrics and the configuration at measure time.
     */
    private Context mContext;

    public DialogScrollView(Context context) {
        super(context);
        init(context);
    }

    public DialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DialogScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Read on every measure, so after a rotation the next layout uses the new cap; for
        // example, a 1920 px tall portrait display gives 960 px.
        final double ratio = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0.5 : 0.3;
        // The parent's height spec is discarded and replaced by AT_MOST the cap, so shorter
        // content keeps its own height and only taller content is held to the cap.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (dm.heightPixels * ratio), MeasureSpec.AT_MOST));
    }
}
