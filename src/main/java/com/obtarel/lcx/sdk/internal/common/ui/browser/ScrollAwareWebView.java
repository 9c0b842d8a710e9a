package com.obtarel.lcx.sdk.internal.common.ui.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.obtarel.lcx.sdk.common.LCXLog;

/**
 * A {@link WebView} that is aware of scroll event.
 */
public class ScrollAwareWebView extends WebView implements GestureDetector.OnGestureListener {

    /**
     * Flag to mark whether the web view has scrolled. If TRUE, a scroll gesture. If FALSE,
     * might be a tap gesture.
     */
    public volatile boolean scrolling;
    /**
     * The gesture detector object for handling scroll events.
     */
    public GestureDetector gestureDetector;

    public OnWebViewScrollListener listener;

    /**
     * Each constructor creates the gesture detector, so it is never null when touch events arrive.
     */
    public ScrollAwareWebView(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public ScrollAwareWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public ScrollAwareWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector(context);
    }

    public final void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, this);
    }

    public void setOnWebViewScrollListener(final OnWebViewScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The up event is checked before the detector sees it, so `scrolling` still holds this
        // gesture's state. onDown clears it only when the next gesture starts.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                LCXLog.d("onUp");
                // Set only by onScroll during this gesture, so a plain tap ends without
                // onScrollFinished.
                if (scrolling) {
                    if (listener != null) {
                        listener.onScrollFinished();
                    }
                }
                break;
        }
        // The detector's result is ignored and super always gets the event, so the WebView keeps
        // its own scrolling and clicks.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        LCXLog.d("onDown");
        scrolling = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        LCXLog.d("onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LCXLog.d("onSingleTapUp");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        LCXLog.d("onScroll: distanceX=" + distanceX + " distanceY=" + distanceY);
        // The gesture is a scroll, so the following up event ends a scroll rather than a tap.
        scrolling = true;
        if (listener != null) {
            // Pulling down while already at the top is reported as a fling down.
            if (getScrollY() == 0 && distanceY < 0) {
                listener.onFlingDown(0);
            } else {
                listener.onScroll(distanceY);
            }
        }
        // Return values from these callbacks are ignored by dispatchTouchEvent.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        LCXLog.d("onLongPress");

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LCXLog.d("onFling: velocityX=" + velocityX + " velocityY=" + velocityY);
        // velocityY is in pixels per second and is positive for a downward fling. Slower or upward
        // flings are only logged.
        if (velocityY > 250 && listener != null) {
            // Only a fast downward fling is reported.
            LCXLog.d("valid fling down event");
            listener.onFlingDown(velocityY);
        }
        return false;
    }

    public interface OnWebViewScrollListener extends ScrollListener {
    }

    /**
     * Listener for web view scroll events.
     */
    interface ScrollListener {
        void onScroll(float dy);

        void onScrollFinished();

        void onFlingDown(float speedY);
    }
}
