package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.view.View;

/**
 * The age-rating reminder that other screens show over themselves.
 */
public interface RatingInterface {
    void show(View view);

    void close();

    boolean canShow();

    boolean isShown();
}
