/*
 * Shows a modal dialog that asks whether the user is underage and reports the answer through
 * Listener. The constructor runs initView, then initListener, then applySkin, because the last two
 * use the views that initView finds. Each button dismisses the dialog before calling onChecked.
 * The back key goes through the superclass and calls onCancel instead.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.google;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

public class CheckUnderageDialog extends Dialog {
    /**
     * May be null. Every callback checks it before use, so a null listener only closes the dialog.
     */
    private final Listener mListener;

    private RelativeLayout mContentLayout;
    private TextView mContentTv;
    private Button mAgreeBtn;
    private Button mDisagreeBtn;

    public CheckUnderageDialog(Context context, Listener l) {
        // The theme is a style resource looked up by name, so that style must exist in the host
        // resources.
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        mListener = l;
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        LCXResources R = LCXResources.getInstance(this.getContext());
        setContentView(R.getLayout("lcx_check_underage_dialog"),
                LCXStyle.DialogStyle.C.getLayoutParams(this.getContext()));

        mContentLayout =  (RelativeLayout) findViewById(R.getId("lcx_check_underage_layout_content"));
        mContentTv =  (TextView) findViewById(R.getId("lcx_check_underage_content_text"));
        mAgreeBtn = findViewById(R.getId("lcx_check_underage_btn_agree"));
        mDisagreeBtn = findViewById(R.getId("lcx_check_underage_btn_disagree"));

        mContentTv.setText(R.getString("lcx_check_underage_message"));
        mAgreeBtn.setText(R.getString("lcx_check_underage_agree_text"));
        mDisagreeBtn.setText(R.getString("lcx_check_underage_disagree_text"));

        // Lets a long message scroll inside the TextView rather than being cut off.
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Touches outside the dialog do nothing, so only the two buttons or the back key end it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // The superclass cancels the dialog when it is cancelable, and onCancel is reported after
        // that.
        super.onBackPressed();
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    private void initListener() {
        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckUnderageDialog.this.dismiss();
                if (mListener != null) {
                    // The agree button maps to isUnderage == false, and the disagree button below
                    // maps to true.
                    mListener.onChecked(false);
                }
            }
        });

        mDisagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckUnderageDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onChecked(true);
                }
            }
        });
    }

    private void applySkin(){
        // Disagree gets the secondary button style and agree gets the short button style.
        Skin.apply(getContext(), new Skin.Styleable[]{
            new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_C),
            new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
            new Skin.Styleable(mDisagreeBtn, Skin.Style.BUTTON_SECONDARY),
            new Skin.Styleable(mAgreeBtn, Skin.Style.BUTTON_SHORT)
        });
    }

    public interface Listener {
        void onChecked(boolean isUnderage);
        void onCancel();
    }
}
