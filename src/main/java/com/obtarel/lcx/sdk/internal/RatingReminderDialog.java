/*
 * Builds a reminder dialog for one rating level from layout resources looked up by name, styles it
 * with Skin, and wires two buttons: learn more opens the detail for the same level through
 * RatingManager and closes this dialog, back just closes it. The constructor must call bindViews
 * before bindListeners and applySkin, since both read the view fields bindViews assigns.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

/**
 * Rating reminder dialog
 */
public class RatingReminderDialog extends Dialog {

    /**
     * Kept so the learn-more handler can request the detail for the same level this reminder was
     * built with.
     */
    public final int ratingLevel;
    public RelativeLayout contentLayout;
    public TextView titleView;
    public TextView contentView;
    public ImageView ageIcon;
    public Button learnMoreButton;
    public Button backButton;

    public RatingReminderDialog(Context context, int ratingLevel) {
        // The dialog theme is resolved by name at runtime through LCXResources.
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        this.ratingLevel = ratingLevel;
        bindViews();
        bindListeners();
        applySkin();
    }

    public final void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(this.contentLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(this.titleView, Skin.Style.TITLE_A),
                new Skin.Styleable(this.contentView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(this.backButton, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(this.learnMoreButton, Skin.Style.BUTTON_SECONDARY)});
    }

    public final void bindListeners() {
        this.learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail is opened before dismiss, using this dialog's context for both the
                // lookup and the open call.
                RatingManager.detailFor(getContext(), ratingLevel).open(getContext());
                dismiss();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public final void bindViews() {
        LCXResources resources = LCXResources.getInstance(getContext());
        // The content view must be set before the findViewById calls below, which search this
        // layout.
        setContentView(resources.getLayout("lcx_rating_reminder_dialog"),
                LCXStyle.DialogStyle.B.getLayoutParams(getContext()));
        this.contentLayout = findViewById(resources.getId("lcx_rating_layout_content"));
        this.titleView = findViewById(resources.getId("lcx_rating_reminder_title"));
        this.contentView = findViewById(resources.getId("lcx_rating_reminder_tv_content"));
        this.ageIcon = findViewById(resources.getId("lcx_rating_reminder_ic_age"));
        this.learnMoreButton = findViewById(resources.getId("lcx_rating_reminder_btn_learn_more"));
        this.backButton = findViewById(resources.getId("lcx_rating_reminder_btn_back"));

        // Lets long reminder text scroll inside its TextView.
        this.contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Neither outside taps nor the back key close the dialog, so it can be left only through
        // its two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
