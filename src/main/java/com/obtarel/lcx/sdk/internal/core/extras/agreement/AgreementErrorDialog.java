/*
 * Shows a blocking, full-screen dialog with a message and a single reload button. The constructor
 * hides the system bars, inflates the layout and applies skin styles. The caller supplies the
 * reload behaviour through setOnClickListener, and because the dialog cannot be cancelled, that
 * listener is the user's only way out.
 */
package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

/**
 * 协议错误对话框
 *
 */
public class AgreementErrorDialog extends Dialog {

    private final Context mContext;
    private RelativeLayout mContentView;
    private TextView mContentTv;
    private Button mReloadBtn;

    public AgreementErrorDialog(Context context) {
        super(context, LCXResources.getInstance(context)
                .getStyleId("LCXThemeDialog"));
        mContext = context;
        // The window exists once the Dialog constructor returns, so the bar flags can be set
        // before any content view.
        setFullScreen();
        initView();
        applySkin();
    }

    private void initView() {
        LCXResources resources = LCXResources.getInstance(mContext);
        setContentView(resources.getLayout("lcx_agreement_error_dialog"),
                LCXStyle.DialogStyle.C.getLayoutParams(mContext));

        mContentView = findViewById(resources.getId("lcx_agreement_error_content"));
        mContentTv = findViewById(resources.getId("lcx_agreement_error_content_tv"));
        mReloadBtn = findViewById(resources.getId("lcx_agreement_error_reload_btn"));
        setCanceledOnTouchOutside(false);
        // With cancelling disabled, if the caller never sets a reload listener the dialog stays
        // open until it is dismissed in code.
        setCancelable(false);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // This is null only if the layout lacks the reload button id.
        if (null != mReloadBtn) {
            mReloadBtn.setOnClickListener(listener);
        }
    }

    private void applySkin() {
        Skin.apply(mContext, new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_C),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mReloadBtn, Skin.Style.BUTTON_LONG),
        });
    }

    private void setFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Whenever the bars reappear, for instance after a swipe from the screen edge, the
        // listener sets the flags again. This time it adds the layout-stable and layout-fullscreen
        // flags, so the content keeps its size while the bars come and go.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // 设全屏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        });
    }

}
