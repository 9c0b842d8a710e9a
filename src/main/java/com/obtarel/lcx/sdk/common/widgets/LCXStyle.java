package com.obtarel.lcx.sdk.common.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;

/**
 * The shared looks of the SDK's dialogs, each tied to the skin style that restyles it.
 */
public final class LCXStyle {

    private LCXStyle() {
    }

    /**
     * Panel kinds: A is the large agreement or announcement panel (its dialogs resize it on
     * rotation), B and C the common message panels.
     */
    public enum DialogStyle {
        A(Skin.Style.DIALOG_A, 280, 360),
        B(Skin.Style.DIALOG_B, 300, ViewGroup.LayoutParams.WRAP_CONTENT),
        C(Skin.Style.DIALOG_C, 300, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Skin.Style skinStyle;
        private final int widthDp;
        private final int heightDp;

        DialogStyle(Skin.Style skinStyle, int widthDp, int heightDp) {
            this.skinStyle = skinStyle;
            this.widthDp = widthDp;
            this.heightDp = heightDp;
        }

        /**
         * The panel's size, centred, for setContentView(panel, params).
         */
        public ViewGroup.LayoutParams getLayoutParams(Context context) {
            int height = heightDp < 0 ? heightDp : DeviceUtil.dip2px(context, heightDp);
            return new FrameLayout.LayoutParams(DeviceUtil.dip2px(context, widthDp), height, Gravity.CENTER);
        }
    }

    public enum TitleStyle {
        A(Skin.Style.TITLE_A);

        final Skin.Style skinStyle;

        TitleStyle(Skin.Style skinStyle) {
            this.skinStyle = skinStyle;
        }
    }

    /**
     * SHORT and LONG are main actions, B the secondary one (reject, exit, back).
     */
    public enum ButtonStyle {
        SHORT(Skin.Style.BUTTON_SHORT, "DenaStyleButtonShort"),
        LONG(Skin.Style.BUTTON_LONG, "DenaStyleButtonLong"),
        B(Skin.Style.BUTTON_SECONDARY, "DenaStyleButtonSecondary");

        final Skin.Style skinStyle;
        /** The button style resource of the look without a skin. */
        final String styleName;

        ButtonStyle(Skin.Style skinStyle, String styleName) {
            this.skinStyle = skinStyle;
            this.styleName = styleName;
        }
    }
}
