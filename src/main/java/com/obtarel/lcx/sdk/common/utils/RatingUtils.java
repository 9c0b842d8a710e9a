package com.obtarel.lcx.sdk.common.utils;

import android.view.View;

import com.obtarel.lcx.sdk.common.domain.interfaces.RatingInterface;

/**
 * Lets code outside the rating module show or close its reminder; does nothing until the module
 * has registered.
 */
public final class RatingUtils {
    private static RatingInterface sRating;

    private RatingUtils() {
    }

    public static void init(RatingInterface rating) {
        sRating = rating;
    }

    public static boolean canShow() {
        return sRating != null && sRating.canShow();
    }

    public static void close() {
        if (sRating != null) {
            sRating.close();
        }
    }

    public static void show(View parent) {
        if (sRating != null) {
            sRating.show(parent);
        }
    }
}
