/*
 * Shows a modal quit-confirmation dialog built from named layout resources. The constructor
 * inflates and binds the views, attaches the button handlers and then styles them. The user's
 * choice goes to the callback: true for quit, false for back. Touching outside and the back key
 * cannot close it, so one of the two buttons is the only way out.
 */
package com.obtarel.lcx.sdk.internal.core.extras.quit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

public class QuitGameDialog extends Dialog {

    /**
     * May be null, so both button handlers check it before reporting.
     */
    private FunctionalCallback<Boolean> callback;

    private RelativeLayout mContentLayout;
    private TextView mContentTv;
    private Button mBackBtn;
    private Button mQuitBtn;

    public QuitGameDialog(Context context, FunctionalCallback<Boolean> callback) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        this.callback = callback;
        // Order matters: initListener and applySkin use the views bound in initView, and those
        // fields would still be null if either ran first.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        final LCXResources res = LCXResources.getInstance(getContext());
        final View layout = res.getLayout("lcx_quit_game_dialog");
        setContentView(layout, LCXStyle.DialogStyle.C.getLayoutParams(getContext()));

		// Ids are resolved at runtime from names, so the layout must define all four names or
		// findViewById leaves the field null.
		mContentLayout = findViewById(res.getId("lcx_quit_game_content_layout"));
        mContentTv = findViewById(res.getId("lcx_quit_game_tv_content"));
        mBackBtn = findViewById(res.getId("lcx_quit_game_btn_back"));
        mQuitBtn = findViewById(res.getId("lcx_quit_game_btn_quit"));

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before reporting, so the callback always runs with it
                // already closed.
                dismiss();
                if (callback != null) {
                    callback.onComplete(false);
                }
            }
        });

        mQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onComplete(true);
                }
            }
        });
    }

    private void applySkin() {
        Skin.apply(getContext(),
                new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_C),
                new Skin.Styleable(mContentTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(mQuitBtn, Skin.Style.BUTTON_SHORT)
        );
    }
}
