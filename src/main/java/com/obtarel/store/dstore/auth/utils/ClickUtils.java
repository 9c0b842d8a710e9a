package com.obtarel.store.dstore.auth.utils;

import android.view.View;

import com.obtarel.store.common.utils.ViewClickUtils;

public final class ClickUtils {
    private ClickUtils() {
    }

    /**
     * False for a second click of the view within half a second.
     */
    public static boolean clickable(View view) {
        return ViewClickUtils.clickable(view);
    }
}
