package com.obtarel.lcx.sdk.internal.common.ui.browser;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The browser's tool bar (back, forward, refresh, close). It slides out of view by scrolling its
 * own content down, by at most its height, unless keepVisible is set.
 */
public class BrowserBottomBar extends LinearLayout {

    public final Context context;
    public ImageView backIcon;
    public ImageView forwardIcon;
    public ImageView refreshIcon;
    public ImageView closeIcon;
    public boolean keepVisible;
    /**
     * Measured height, recorded after each layout by BottomBarLayoutListener.
     */
    public int height;

    public BrowserBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getViewTreeObserver().addOnGlobalLayoutListener(new BottomBarLayoutListener(this));
    }

    public void backEnabled(boolean enabled) {
        setIconEnabled(backIcon, enabled);
    }

    public void forwardEnabled(boolean enabled) {
        setIconEnabled(forwardIcon, enabled);
    }

    // A disabled icon is drawn faded so the two states can be told apart.
    private void setIconEnabled(ImageView icon, boolean enabled) {
        icon.setEnabled(enabled);
        icon.setAlpha(enabled ? 1f : 0.3f);
    }

    public void setBackListener(View.OnClickListener listener) {
        backIcon.setOnClickListener(listener);
    }

    public void setForwardListener(View.OnClickListener listener) {
        forwardIcon.setOnClickListener(listener);
    }

    public void setRefreshListener(View.OnClickListener listener) {
        refreshIcon.setOnClickListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }

    /**
     * True while some part of the bar is in view.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE && getScrollY() > -height;
    }

    @Override
    public void scrollBy(int x, int y) {
        if (keepVisible) {
            return;
        }
        scrollTo(x, Math.max(-height, Math.min(0, getScrollY() + y)));
    }

    /**
     * Ends a drag: the bar moves fully in or fully out, whichever is nearer.
     */
    public void onScrollFinished() {
        scrollTo(0, getScrollY() < -height / 2 ? -height : 0);
    }

    public void show(int duration) {
        ObjectAnimator.ofInt(this, "scrollY", getScrollY(), 0).setDuration(duration).start();
    }
}
