/*
 * Inflates the SDK's alert layout into a themed dialog, keeps references to its title, message,
 * close icon and button row, and fills them through chained setters. Skin styles go to the panel,
 * message and close icon when the dialog is made, to the title when it is set and to each button
 * when it is built. The button row is rebuilt whenever either button is set.
 */
package com.obtarel.lcx.sdk.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;

/**
 * A message dialog with a title, a message, up to two buttons (negative left, positive right) and
 * a close icon, each shown once set. Setters chain. A button runs its listener and then dismisses
 * the dialog, unless setClickedCancelable(false); the close icon always dismisses. The back key
 * and touches outside do not cancel it. Setting a part again replaces it, so one dialog can be
 * reused.
 */
public class LCXAlertDialog extends Dialog {
    /**
     * These views come from the inflated layout, with their ids looked up by name through
     * LCXResources.
     */
    private final View mPanel;
    private final TextView mTitleTv;
    private final TextView mMessageTv;
    private final View mCloseIv;
    private final LinearLayout mButtonLayout;
    private Button mNegativeBtn;
    private Button mPositiveBtn;
    /**
     * Read at click time, so changing it after the buttons are set still takes effect.
     */
    private boolean mClickedCancelable = true;

    /**
     * Without a style, dialog style C supplies the layout params and the panel's skin.
     */
    public LCXAlertDialog(Context context) {
        this(context, LCXStyle.DialogStyle.C);
    }

    public LCXAlertDialog(Context context, LCXStyle.DialogStyle style) {
        // The theme has to be resolved inside the super call, as nothing may run before it.
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        LCXResources resources = LCXResources.getInstance(getContext());
        mPanel = resources.getLayout("lcx_alert_dialog");
        setContentView(mPanel, style.getLayoutParams(getContext()));
        mTitleTv = mPanel.findViewById(resources.getId("lcx_alert_dialog_title"));
        mMessageTv = mPanel.findViewById(resources.getId("lcx_alert_dialog_message"));
        mCloseIv = mPanel.findViewById(resources.getId("lcx_alert_dialog_close"));
        mButtonLayout = mPanel.findViewById(resources.getId("lcx_alert_dialog_buttons"));
        // Neither the back key nor an outside touch cancels, so only the buttons, the close icon
        // or code close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Skin.apply(getContext(),
                new Skin.Styleable(mPanel, style.skinStyle),
                new Skin.Styleable(mMessageTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mCloseIv, Skin.Style.ICON_CLOSE));
    }

    public LCXAlertDialog setTitleText(CharSequence title) {
        return setTitleText(LCXStyle.TitleStyle.A, title);
    }

    public LCXAlertDialog setTitleText(LCXStyle.TitleStyle style, CharSequence title) {
        mTitleTv.setText(title);
        mTitleTv.setVisibility(View.VISIBLE);
        Skin.apply(getContext(), new Skin.Styleable(mTitleTv, style.skinStyle));
        return this;
    }

    public LCXAlertDialog setMessageText(CharSequence message) {
        mMessageTv.setText(message);
        mMessageTv.setVisibility(View.VISIBLE);
        return this;
    }

    public LCXAlertDialog setMessageTextAlignment(int alignment) {
        mMessageTv.setTextAlignment(alignment);
        return this;
    }

    public LCXAlertDialog setMessageTextGravity(int gravity) {
        mMessageTv.setGravity(gravity);
        return this;
    }

    /**
     * Extra space between lines, in dp.
     */
    public LCXAlertDialog setMessageLineSpacing(float spacingDp) {
        // The spacing is converted from dp to px and added to each line, with the multiplier left
        // at 1.
        mMessageTv.setLineSpacing(DeviceUtil.dip2px(getContext(), spacingDp), 1f);
        return this;
    }

    /**
     * False keeps the dialog open after a button click; the listener then dismisses it.
     */
    public LCXAlertDialog setClickedCancelable(boolean cancelable) {
        mClickedCancelable = cancelable;
        return this;
    }

    /**
     * Setting a button again drops the earlier one, since the row is rebuilt from the two fields.
     */
    public LCXAlertDialog setNegativeButton(LCXStyle.ButtonStyle style, CharSequence text, View.OnClickListener listener) {
        mNegativeBtn = newButton(style, text, listener);
        layoutButtons();
        return this;
    }

    public LCXAlertDialog setPositiveButton(LCXStyle.ButtonStyle style, CharSequence text, View.OnClickListener listener) {
        mPositiveBtn = newButton(style, text, listener);
        layoutButtons();
        return this;
    }

    public LCXAlertDialog setCloseButton(View.OnClickListener listener) {
        mCloseIv.setVisibility(View.VISIBLE);
        // The close icon dismisses after its listener whatever setClickedCancelable says; a null
        // listener just dismisses.
        mCloseIv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        return this;
    }

    private Button newButton(LCXStyle.ButtonStyle style, CharSequence text, View.OnClickListener listener) {
        int styleId = LCXResources.getInstance(getContext()).getStyleId(style.styleName);
        // The style resource is passed as defStyleRes with no default style attribute, so that
        // style supplies the button's default look.
        Button button = new Button(getContext(), null, 0, styleId);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // The listener runs first, then dismiss, so the listener still sees the dialog open.
            if (mClickedCancelable) {
                dismiss();
            }
        });
        Skin.apply(getContext(), new Skin.Styleable(button, style.skinStyle));
        return button;
    }

    private void layoutButtons() {
        mButtonLayout.removeAllViews();
        for (Button button : new Button[]{mNegativeBtn, mPositiveBtn}) {
            if (button != null) {
                // Width 0 with weight 1 gives each button an equal share of the row, so one button
                // fills it and two split it.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                // Only the second button gets the 12 dp gap, which keeps the negative button flush
                // left.
                if (mButtonLayout.getChildCount() > 0) {
                    params.leftMargin = DeviceUtil.dip2px(getContext(), 12);
                }
                mButtonLayout.addView(button, params);
            }
        }
        mButtonLayout.setVisibility(View.VISIBLE);
    }
}
