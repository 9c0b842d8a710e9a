/*
 * Shows a dialog with close, left and right buttons, whose title and text come from the confirm
 * entity cached in MinorityHelper. Views are built in onCreate, and the listeners are read only at
 * click time, so the setters can be called any time before the user acts. Right reports to the
 * positive listener, while the close button and the back key report to the close listener. Left
 * dismisses this dialog and, if a negative listener is set, opens MinorityInputDialog and forwards
 * its back or submit to the negative listener with a null or entered birthday.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.jp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.repository.entities.init.MinorityTextEntity;

public class MinorityConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Resolved once in the constructor and used by initView to find the layout and view ids by
     * name.
     */
    private final LCXResources R;

    public MinorityConfirmDialog(Context context) {
        // The default theme is a transparent dialog style looked up by name.
        this(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
    }

    public MinorityConfirmDialog(Context context, int theme) {
        super(context, theme);
        R = LCXResources.getInstance(context);
    }

    private View contentView;
    private TextView title;
    private TextView content;
    private ImageView btnClose;
    private TextView btnLeft;
    private TextView btnRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored, so only the buttons or the back key close the dialog.
        this.setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    private void initView() {
        setContentView(R.getLayout("lcx_jp_minority_confirm_dialog"),
            LCXStyle.DialogStyle.B.getLayoutParams(getContext()));

        contentView = findViewById(R.getId("dialog_layout"));
        title = findViewById(R.getId("title"));
        content = findViewById(R.getId("content"));
        btnClose = findViewById(R.getId("close_button"));
        btnLeft = findViewById(R.getId("button_left"));
        btnRight = findViewById(R.getId("button_right"));
        btnClose.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

        // If no confirm entity has been stored yet, the text from the layout stays as it is.
        MinorityTextEntity entity = MinorityHelper.getMinorityConfirmEntity();
        if (entity != null) {
            title.setText(entity.getTitle());
            content.setText(entity.getContent());
        }
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
            new Skin.Styleable(contentView, Skin.Style.DIALOG_B),
            new Skin.Styleable(title, Skin.Style.TITLE_A),
            new Skin.Styleable(content, Skin.Style.CONTENT_C1),
            new Skin.Styleable(btnClose, Skin.Style.ICON_CLOSE),
            new Skin.Styleable(btnLeft, Skin.Style.BUTTON_SHORT),
            new Skin.Styleable(btnRight, Skin.Style.BUTTON_SHORT)
        });
    }

    public interface OnPositiveClickListener {
        void onClick(DialogInterface dialog);
    }

    public interface OnNegativeClickListener {
        /**
         * birthday is null when the user backed out of the input dialog. Otherwise it is the
         * validated year-month, such as 2005-03.
         */
        void onClick(DialogInterface dialog, String birthday);
    }

    public interface OnCloseClickListener {
        void onClose(DialogInterface dialog);
    }

    private OnPositiveClickListener onPositiveClickListener;
    private OnNegativeClickListener onNegativeClickListener;
    private OnCloseClickListener onCloseClickListener;

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
    }

    public void setOnNegativeClickListener(OnNegativeClickListener onNegativeClickListener) {
        this.onNegativeClickListener = onNegativeClickListener;
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
    }

    @Override
    public void onBackPressed() {
        // The superclass cancels the dialog when it is cancelable, then the close listener gets
        // the same call as the close button gives.
        super.onBackPressed();
        if (onCloseClickListener != null) {
            onCloseClickListener.onClose(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view's id with each button's id. A click from any
        // other view does nothing.
        final int id = v.getId();
        if (id == btnClose.getId()) {
            dismiss();
            if (onCloseClickListener != null) {
                onCloseClickListener.onClose(this);
            }
        } else if (id == btnRight.getId()) {
            dismiss();
            if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(this);
            }
        } else if (id == btnLeft.getId()) {
            // The dialog is dismissed even when no negative listener is set, and in that case
            // nothing further happens.
            dismiss();
            if (onNegativeClickListener != null) {
                // The input dialog is shown after this one has been dismissed, and its callbacks
                // pass this dismissed dialog to the negative listener.
                final MinorityInputDialog dialog = new MinorityInputDialog(getContext());
                dialog.setOnBackClickListener(new MinorityInputDialog.OnBackClickListener() {
                    @Override
                    public void onBack(DialogInterface dialog) {
                        // Backing out of the input dialog, by its back button or the back key,
                        // yields a null birthday.
                        onNegativeClickListener.onClick(MinorityConfirmDialog.this, null);
                    }
                });
                dialog.setOnSubmitClickListener(new MinorityInputDialog.OnSubmitClickListener() {
                    @Override
                    public void onSubmit(DialogInterface dialog, String birthday) {
                        // Submit fires only after the input dialog has validated both fields, so
                        // birthday has the form 2005-03.
                        onNegativeClickListener.onClick(MinorityConfirmDialog.this, birthday);
                    }
                });
                dialog.show();
            }
        }
    }
}
