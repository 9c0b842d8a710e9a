/*
 * Provides a skinned update dialog whose views are resolved by resource name: a title, scrolling
 * content, positive and negative buttons, a disabled progress bar with percent and size labels,
 * and an install button with its parent. Callers set button text and listeners through setButton;
 * the click handlers bound in bindViews forward to whichever listener is stored at click time, so
 * listeners may be set after construction. The static currentDialog field is shared by all
 * instances.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

/**
 * Updater popup dialog
 */
public class UpdateDialog extends Dialog {

    /**
     * Kept to read the screen orientation in bindViews.
     */
    public final Activity activity;
    /**
     * Assigned before bindViews runs, since every view lookup there goes through it and would
     * otherwise fail with a NullPointerException.
     */
    public final LCXResources resources;
    public LinearLayout buttonParent;
    public RelativeLayout progressParent;
    public RelativeLayout installParent;
    public Button positiveButton;
    public Button negativeButton;
    public Button installButton;
    public TextView contentView;
    public TextView percentView;
    public TextView sizeView;
    /**
     * Read at click time; while null, clicks on that button do nothing.
     */
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public SeekBar progressBar;
    public RelativeLayout contentLayout;
    public TextView titleView;
    public static UpdateDialog currentDialog;

    public UpdateDialog(Activity activity) {
        super(activity, LCXResources.getInstance(activity).getStyleId("LCXThemeDialog"));
        this.activity = activity;
        this.resources = LCXResources.getInstance(activity);
        // bindViews must come first because applySkin styles the views it looks up.
        bindViews();
        applySkin();
    }

    public final void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(this.contentLayout, Skin.Style.DIALOG_C),
                new Skin.Styleable(this.titleView, Skin.Style.TITLE_A),
                new Skin.Styleable(this.contentView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(this.negativeButton, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(this.positiveButton, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(this.installButton, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(this.progressBar, Skin.Style.PROGRESS_BAR)});
    }


    /**
     * Set content view buttons
     *
     * @param which    dialog button id
     * @param text     display text
     * @param listener click listener
     */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Only the positive and negative ids are handled; any other value, such as BUTTON_NEUTRAL,
        // changes nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A null listener leaves the button as it was, so this method never hides a button
                // or clears its listener.
                if (listener != null) {
                    this.positiveButton.setVisibility(View.VISIBLE);
                    // Null or empty text keeps the layout's label while still making the button
                    // visible.
                    if (text != null && text.length() > 0) {
                        this.positiveButton.setText(text);
                    }
                    this.positiveListener = listener;
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (listener != null) {
                    this.negativeButton.setVisibility(View.VISIBLE);
                    if (text != null && text.length() > 0) {
                        this.negativeButton.setText(text);
                    }
                    this.negativeListener = listener;
                }
                break;
        }
    }

    public final void bindViews() {
        setContentView(this.resources.getLayout("lcx_update_dialog"), LCXStyle.DialogStyle.C.getLayoutParams(getContext()));
        this.contentLayout = this.findViewById(this.resources.getId("lcx_update_layout_content"));
        this.titleView = this.findViewById(this.resources.getId("update_dialog_title"));
        this.contentView = this.findViewById(this.resources.getId("update_dialog_content"));
        // Lets long update notes scroll inside the view.
        this.contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // In portrait the content is capped at 13 lines; in landscape the layout's own limit
        // applies.
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.contentView.setMaxLines(13);
        }
        this.buttonParent = this.findViewById(this.resources.getId("update_button_parent"));
        this.installParent = this.findViewById(this.resources.getId("update_install_parent"));
        this.progressParent = this.findViewById(this.resources.getId("update_progress_bar_parent"));
        this.progressBar = this.findViewById(this.resources.getId("update_progress_bar"));
        this.percentView = this.findViewById(this.resources.getId("update_percent"));
        this.sizeView = this.findViewById(this.resources.getId("update_size"));
        this.positiveButton = this.findViewById(this.resources.getId("update_positive_button"));
        // Disabled so the user cannot drag the SeekBar's thumb.
        this.progressBar.setEnabled(false);
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    // Passes this dialog and BUTTON_POSITIVE, following the
                    // DialogInterface.OnClickListener contract.
                    positiveListener.onClick(UpdateDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        this.negativeButton = this.findViewById(this.resources.getId("update_negative_button"));
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(UpdateDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        this.installButton = this.findViewById(this.resources.getId("update_install_button"));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle to write into the layout's own title view; a null or empty
        // title leaves the current text.
        if (title != null && title.length() > 0) {
            this.titleView.setText(title);
        }
    }
}
