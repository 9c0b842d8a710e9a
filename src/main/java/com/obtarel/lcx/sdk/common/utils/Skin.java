/*
 * Loads the skin JSON once, lazily and under a lock; each apply call then looks up a style object
 * by its key and pushes its backgrounds, text colours, sizes and tints into the given views.
 * Colour backgrounds become state lists with their own pressed and disabled looks.
 */
package com.obtarel.lcx.sdk.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/**
 * Restyles the SDK's views at run time from the skin data, the asset {@code lcx_skin.json}: one
 * object per {@link Style#name}, with the attributes "background" (#AARRGGBB, or a drawable name),
 * "radius" (dp, for a colour background), "textColor", "textSize" (sp), "hintColor" and "tint".
 * An attribute that does not fit the view is ignored. With no or empty skin data every apply does
 * nothing, and the looks of the layouts and themes stay.
 */
public final class Skin {
    private static final String SKIN_ASSET = "lcx_skin.json";

    /**
     * Loaded only while null, so a value set before the SDK starts (the sample sets an empty
     * object to turn skinning off) is kept.
     */
    private static JSONObject mSkinData;

    /**
     * Each constant pairs a use in the SDK's screens with its key; the skin data must use the
     * string, not the constant name.
     */
    public enum Style {
        DIALOG_A("dialog_a"), DIALOG_B("dialog_b"), DIALOG_C("dialog_c"), DIALOG_D("dialog_d"),
        TITLE_A("title_a"), TITLE_B1("title_b1"), TITLE_B2("title_b2"),
        CONTENT_C1("content_c1"), CONTENT_C2("content_c2"), INPUT("input"), INPUT_HINT("input_hint"),
        BUTTON_LONG("button_long"), BUTTON_SHORT("button_short"), BUTTON_SECONDARY("button_secondary"),
        ICON_BACK("icon_back"), ICON_CLOSE("icon_close"), ICON_ACCOUNT_LOGIN("icon_account_login"),
        PROGRESS_BAR("progress_bar"), CHECKBOX("checkbox");

        /** The key of this style in the skin data. */
        public final String name;

        Style(String name) {
            this.name = name;
        }
    }

    /**
     * A view and the style it takes. A null view is skipped.
     */
    public static class Styleable {
        private final View view;
        private final Style style;

        public Styleable(View view, Style style) {
            this.view = view;
            this.style = style;
        }
    }

    private Skin() {
    }

    /**
     * Synchronized so two first callers do not both parse the asset. A Scanner with the delimiter
     * \A reads the whole stream as one token, and an empty asset gives no token, so it parses as
     * {}.
     */
    public static synchronized void initData(Context context) {
        if (mSkinData != null) {
            return;
        }
        JSONObject data = new JSONObject();
        try (InputStream in = context.getAssets().open(SKIN_ASSET);
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            data = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        } catch (Exception e) {
            // A missing or malformed asset leaves the empty object, which is non-null, so loading
            // is not retried and skinning stays off.
            LCXLog.d("No skin data: " + e.getMessage());
        }
        mSkinData = data;
    }

    /**
     * Loads on first use, so callers need not call initData first.
     */
    public static boolean available(Context context) {
        initData(context);
        return mSkinData.length() > 0;
    }

    public static void apply(Context context, Styleable... styleables) {
        if (!available(context)) {
            return;
        }
        // Null entries and styleables without a style are skipped; a null view is left to
        // applyStyle.
        for (Styleable styleable : styleables) {
            if (styleable != null && styleable.style != null) {
                applyStyle(context, styleable.view, styleable.style.name);
            }
        }
    }

    public static void apply(Context context, List<Styleable> styleables) {
        apply(context, styleables.toArray(new Styleable[0]));
    }

    public static void setDialogStyle(Context context, View view, String styleName) {
        if (available(context)) {
            applyStyle(context, view, styleName);
        }
    }

    /**
     * Buttons go through the same attribute handling as any other view; the style name picks the
     * entry.
     */
    public static void setButtonStyle(Context context, View button, String styleName) {
        setDialogStyle(context, button, styleName);
    }

    /**
     * One try covers every attribute, so a bad value such as an unparseable colour stops the later
     * attributes of that view, but not those of other views.
     */
    private static void applyStyle(Context context, View view, String styleName) {
        JSONObject attrs = mSkinData.optJSONObject(styleName);
        if (view == null || attrs == null) {
            return;
        }
        try {
            String background = attrs.optString("background");
            // optString gives an empty string for a missing key, so no background attribute leaves
            // the layout's background; a value without # is taken as a drawable name.
            if (!background.isEmpty()) {
                Drawable drawable = background.startsWith("#")
                        ? colorBackground(context, Color.parseColor(background), attrs.optDouble("radius", 0))
                        : LCXResources.getInstance(context).getDrawable(background);
                if (drawable != null) {
                    view.setBackground(drawable);
                }
            }
            // Buttons and input fields are TextViews too, so they take the text attributes.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                if (attrs.has("textColor")) {
                    textView.setTextColor(Color.parseColor(attrs.getString("textColor")));
                }
                if (attrs.has("textSize")) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) attrs.getDouble("textSize"));
                }
                if (attrs.has("hintColor")) {
                    textView.setHintTextColor(Color.parseColor(attrs.getString("hintColor")));
                }
            }
            if (attrs.has("tint")) {
                ColorStateList tint = ColorStateList.valueOf(Color.parseColor(attrs.getString("tint")));
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageTintList(tint);
                } else if (view instanceof CompoundButton) {
                    ((CompoundButton) view).setButtonTintList(tint);
                } else if (view instanceof ProgressBar) {
                    ((ProgressBar) view).setProgressTintList(tint);
                    // AbsSeekBar is a ProgressBar, so seek bars get both the progress tint and the
                    // thumb tint.
                    if (view instanceof AbsSeekBar) {
                        ((AbsSeekBar) view).setThumbTintList(tint);
                    }
                }
            }
        } catch (Exception e) {
            LCXLog.w("Skin style " + styleName + " not applied: " + e.getMessage());
        }
    }

    /**
     * A rounded colour that is darker while pressed and faded while disabled.
     */
    private static Drawable colorBackground(Context context, int color, double radiusDp) {
        // The radius is given in dp, converted once and shared by all three states.
        float radius = DeviceUtil.dip2px(context, (float) radiusDp);
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so disabled must come before
        // pressed and the empty default must come last. The disabled alpha is scaled by 0x66/0xFF:
        // an opaque colour gets alpha 0x66, about 40 percent.
        states.addState(new int[]{-android.R.attr.state_enabled}, shape(
                (color & 0x00FFFFFF) | ((Color.alpha(color) * 0x66 / 0xFF) << 24), radius));
        // Pressed keeps 70 percent of each channel, rounded down, and is fully opaque: #3366CC
        // gives red 35, green 71, blue 142.
        states.addState(new int[]{android.R.attr.state_pressed}, shape(Color.rgb(
                Color.red(color) * 7 / 10, Color.green(color) * 7 / 10, Color.blue(color) * 7 / 10), radius));
        states.addState(new int[0], shape(color, radius));
        return states;
    }

    private static Drawable shape(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }
}
