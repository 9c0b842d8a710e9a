package com.obtarel.store.common.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click handling that lets through one click of a view per half second, so a double tap does not
 * open a screen twice.
 */
public final class ViewClickUtils {
    private static final long INTERVAL_MS = 500;
    private static final Map<View, Long> LAST_CLICKS = new WeakHashMap<>();

    private ViewClickUtils() {
    }

    public interface Action {
        void call(Void unused);
    }

    public static Clicks clicks(View view) {
        return new Clicks(view);
    }

    /**
     * True when the view was not let through in the last half second; it is then counted as
     * clicked now.
     */
    public static synchronized boolean clickable(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICKS.get(view);
        if (last != null && now - last < INTERVAL_MS) {
            return false;
        }
        LAST_CLICKS.put(view, now);
        return true;
    }

    public static final class Clicks {
        private final View view;

        private Clicks(View view) {
            this.view = view;
        }

        public void call(Action action) {
            view.setOnClickListener(v -> {
                if (clickable(v)) {
                    action.call(null);
                }
            });
        }
    }
}
