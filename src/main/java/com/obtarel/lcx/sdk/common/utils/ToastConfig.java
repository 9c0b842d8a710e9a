/*
 * Holds immutable settings for a custom toast: the Builder collects them over defaults, build
 * copies them into package-private final fields, and ToastUtils.showToast reads those fields to
 * draw the toast.
 */
package com.obtarel.lcx.sdk.common.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The look of a custom toast shown by ToastUtils.showToast; built with ToastConfig.Builder.
 */
public final class ToastConfig {
    /**
     * ToastUtils in the same package reads these directly; a maxWidth of 0 means no limit and a
     * radius of 0 means square corners.
     */
    final int maxWidth;
    final CharSequence message;
    final int bgColor;
    final int textColor;
    final int textGravity;
    final int gravity;
    final int duration;
    final float textSize;
    final boolean iconVisible;
    final float radius;

    private ToastConfig(Builder b) {
        maxWidth = b.maxWidth;
        message = b.message;
        bgColor = b.bgColor;
        textColor = b.textColor;
        textGravity = b.textGravity;
        gravity = b.gravity;
        duration = b.duration;
        textSize = b.textSize;
        iconVisible = b.iconVisible;
        radius = b.radius;
    }

    /**
     * Defaults are a dark grey box, white centred 14 sp text, short duration, bottom centre of the
     * screen, no icon, square corners and no width limit. Each setter returns the builder for
     * chaining.
     */
    public static final class Builder {
        private int maxWidth;
        /**
         * With no message set, showToast shows nothing.
         */
        private CharSequence message;
        private int bgColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private int textGravity = Gravity.CENTER;
        /**
         * Passed to Toast.setGravity with zero offsets.
         */
        private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        private int duration = Toast.LENGTH_SHORT;
        private float textSize = 14;
        private boolean iconVisible;
        private float radius;

        /** Maximum width in px; 0 for none. */
        public Builder maxWidth(int px) {
            maxWidth = px;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder bgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder textGravity(int gravity) {
            textGravity = gravity;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        /** In sp. */
        public Builder textSize(float sp) {
            textSize = sp;
            return this;
        }

        /** Shows the app icon before the text. */
        public Builder iconVisible(boolean visible) {
            iconVisible = visible;
            return this;
        }

        /** Corner radius in dp. */
        public Builder radius(float dp) {
            radius = dp;
            return this;
        }

        /**
         * Each build copies the current values, so one builder can make several configs that later
         * setter calls do not change.
         */
        public ToastConfig build() {
            return new ToastConfig(this);
        }
    }
}
