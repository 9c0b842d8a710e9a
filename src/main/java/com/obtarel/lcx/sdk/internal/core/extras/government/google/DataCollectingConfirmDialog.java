/*
 * Shows a modal dialog asking for consent to data collection and reports the choice through
 * Listener.onChecked. The constructor runs initView, initListener and applySkin in that order,
 * because the latter two use the views that initView finds. Agree dismisses the dialog and reports
 * true, and the back key cancels through the superclass and reports false. Disagree reports false
 * but leaves the dialog showing with both buttons disabled.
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

public class DataCollectingConfirmDialog extends Dialog {
    /**
     * May be null. When it is, the disagree button does nothing at all.
     */
    private final Listener mListener;

    private RelativeLayout mContentLayout;
    private TextView mContentTv;
    private Button mAgreeBtn;
    private Button mDisagreeBtn;


    public DataCollectingConfirmDialog(Context context, Listener l) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        mListener = l;
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        LCXResources R = LCXResources.getInstance(this.getContext());
        setContentView(R.getLayout("lcx_data_collecting_confirm_dialog"),
                LCXStyle.DialogStyle.C.getLayoutParams(this.getContext()));

        mContentLayout =  (RelativeLayout) findViewById(R.getId("lcx_data_collecting_confirm_layout_content"));
        mContentTv =  (TextView) findViewById(R.getId("lcx_data_collecting_confirm_content_text"));
        mAgreeBtn = findViewById(R.getId("lcx_data_collecting_confirm_btn_agree"));
        mDisagreeBtn = findViewById(R.getId("lcx_data_collecting_confirm_btn_disagree"));

        mContentTv.setText(R.getString("lcx_data_collecting_confirm_message"));
        mAgreeBtn.setText(R.getString("lcx_data_collecting_confirm_agree_text"));
        mDisagreeBtn.setText(R.getString("lcx_data_collecting_confirm_disagree_text"));

        // Lets a long message scroll inside the TextView.
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // The superclass cancels the dialog when it is cancelable, then a back press counts as
        // declining.
        super.onBackPressed();
        if (mListener != null) {
            mListener.onChecked(false);
        }
    }

    private void initListener() {
        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCollectingConfirmDialog.this.dismiss();
                if (mListener != null) {
                    mListener.onChecked(true);
                }
            }
        });

        mDisagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener this click is ignored and both buttons stay enabled.
                if(mListener != null) {
                    if (mAgreeBtn != null) {
                        // Disabling both buttons stops a second tap from reporting another answer
                        // while the dialog is still visible.
                        mAgreeBtn.setEnabled(false);
                    }
                    if(mDisagreeBtn != null) {
                        mDisagreeBtn.setEnabled(false);
                    }
                    // Unlike agree, this path does not dismiss, so the dialog stays on screen
                    // after reporting false.
                    mListener.onChecked(false);
                }
            }
        });
    }

    private void applySkin(){
        Skin.apply(getContext(), new Skin.Styleable[]{
            new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_C),
            new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
            new Skin.Styleable(mAgreeBtn, Skin.Style.BUTTON_SHORT),
            new Skin.Styleable(mDisagreeBtn, Skin.Style.BUTTON_SECONDARY)
        });
    }

    public interface Listener {
        /**
         * consented is true only when it comes from the agree button, and false from disagree or
         * the back key.
         */
        void onChecked(boolean consented);
    }
}
