/*
 * Draws a horizontal bar whose filled width is a percentage of the view's width, painted with a
 * left-to-right gradient across COLORS. setProgress clamps the value, toggles visibility and asks
 * for a redraw. onSizeChanged rebuilds the gradient over the full width, so the colours stay fixed
 * in place and a partly filled bar shows only the leading part of the gradient.
 */
package com.obtarel.lcx.sdk.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin horizontal page-load bar whose filled part runs through several colours. It hides itself
 * at 100 and shows again for a smaller value.
 */
public class MultiColorProgressBar extends View {
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public MultiColorProgressBar(Context context) {
        this(context, null);
    }

    public MultiColorProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiColorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        // Clamping keeps the drawn width inside the view: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        setVisibility(mProgress >= 100 ? GONE : VISIBLE);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mPaint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At width 400 and progress 25 the rectangle ends at 400 * 25 / 100f = 100 pixels; the
        // float division keeps fractional widths.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
