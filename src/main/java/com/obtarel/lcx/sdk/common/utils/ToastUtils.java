/*
 * Shows plain or custom toasts on the main thread, whatever thread calls, and keeps the last toast
 * so the next one can cancel it first. The plain methods differ only in duration; showToast builds
 * a rounded box view from a ToastConfig.
 */
package com.obtarel.lcx.sdk.common.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts from any thread; a new toast replaces the one still showing. Empty messages are not
 * shown.
 */
public final class ToastUtils {
    /**
     * Touched only on the main thread, since replace runs only inside post.
     */
    private static Toast sToast;

    private ToastUtils() {
    }

    public static void toast(Context context, String message) {
        showShortToast(context, message);
    }

    public static void showShortToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * The empty check runs on the calling thread, before anything is posted; the application
     * context keeps the toast from holding on to an activity.
     */
    private static void show(Context context, String message, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        post(() -> replace(Toast.makeText(context.getApplicationContext(), message, duration)));
    }

    /**
     * A toast drawn as the config says: a rounded box with the text and, optionally, the app icon.
     */
    public static void showToast(Context context, ToastConfig config) {
        if (TextUtils.isEmpty(config.message)) {
            return;
        }
        post(() -> {
            Context app = context.getApplicationContext();
            float density = app.getResources().getDisplayMetrics().density;
            LinearLayout box = new LinearLayout(app);
            box.setGravity(Gravity.CENTER_VERTICAL);
            // Sizes are dp scaled by display density: at density 2 the padding is 24 px and the
            // icon 48 px square.
            int padding = (int) (12 * density);
            box.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(config.bgColor);
            // radius is in dp, so 8 at density 2 gives 16 px corners.
            background.setCornerRadius(config.radius * density);
            box.setBackground(background);
            if (config.iconVisible) {
                ImageView icon = new ImageView(app);
                icon.setImageResource(app.getApplicationInfo().icon);
                int size = (int) (24 * density);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = padding / 2;
                box.addView(icon, params);
            }
            TextView text = new TextView(app);
            text.setText(config.message);
            text.setTextColor(config.textColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
            text.setGravity(config.textGravity);
            // The text's limit takes off the box's left and right padding: maxWidth 600 at density
            // 2 leaves 552 px for the text.
            if (config.maxWidth > 0) {
                text.setMaxWidth(config.maxWidth - 2 * padding);
            }
            box.addView(text);

            Toast toast = new Toast(app);
            toast.setView(box);
            toast.setDuration(config.duration);
            toast.setGravity(config.gravity, 0, 0);
            replace(toast);
        });
    }

    private static void post(Runnable runnable) {
        // On the main thread the runnable runs at once; from any other thread a Handler on the
        // main looper queues it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Cancelling the previous toast first makes the new one replace it instead of waiting in line
     * behind it.
     */
    private static void replace(Toast toast) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = toast;
        toast.show();
    }
}
