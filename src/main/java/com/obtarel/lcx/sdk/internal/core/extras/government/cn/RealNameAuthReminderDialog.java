/*
 * Shows a full-screen dialog that cannot be cancelled, with a title and message read from a JSON
 * string. Both back controls dismiss it and report false to the Callback, and the confirm button
 * reports true. When the dialog appears, any rating overlay from RatingUtils is closed and shown
 * again on this dialog's window.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.RatingUtils;
import com.obtarel.lcx.sdk.common.utils.Skin;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthReminderDialog extends Dialog {

    private final Callback callback;
    private RelativeLayout mContentView;
    private ImageView mBackIv;
    private Button mBackBtn, mConfirmBtn;
    private TextView mTitleTv, mMessageTv;

    /**
     * The content view must be set by initViews before the listeners, skin and window settings use
     * its views.
     */
    public RealNameAuthReminderDialog(Context context, String message, Callback callback) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        this.callback = callback;

        initViews(message);
        initListeners();

        applySkin();
        setWindowFullscreen();

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The overlay is shown on this dialog's decor view, after closing any overlay that
                // was already showing.
                if (RatingUtils.canShow()) {
                    Window window = ((Dialog) dialog).getWindow();
                    if (window != null) {
                        RatingUtils.close();
                        RatingUtils.show(window.getDecorView());
                    }
                }
            }
        });

    }

    private void setWindowFullscreen() {
        Window window = getWindow();
        if (window != null) {
            // This hides the status and navigation bars.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            WindowManager.LayoutParams wlp = window.getAttributes();
            // The window fills the screen.
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(wlp);
        }
    }

    private void initViews(String message) {
        LCXResources resources = LCXResources.getInstance(getContext());
        setContentView(resources.getLayout("lcx_real_name_auth_reminder"),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mContentView = findViewById(resources.getId("lcx_real_name_reminder_content"));
        mBackIv = findViewById(resources.getId("lcx_real_name_reminder_iv_back"));
        mBackBtn = findViewById(resources.getId("lcx_real_name_reminder_btn_back"));
        mConfirmBtn = findViewById(resources.getId("lcx_real_name_reminder_btn_ok"));
        mTitleTv = findViewById(resources.getId("lcx_real_name_reminder_tv_title"));
        mMessageTv = findViewById(resources.getId("lcx_real_name_reminder_tv_message"));

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // parse string
        try {
            JSONObject jsonObject = new JSONObject(message);
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("content");
            mTitleTv.setText(title);
            mMessageTv.setText(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the callback runs. A null callback is allowed,
                // and then the click only closes the dialog.
                if (callback != null)
                    callback.onComplete(false);
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null)
                    callback.onComplete(false);
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null)
                    callback.onComplete(true);

            }
        });
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mMessageTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mConfirmBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mBackIv, Skin.Style.ICON_BACK)
        });
    }

    /**
     * Called once per button click, with true only from the confirm button.
     */
    interface Callback {
        void onComplete(boolean confirmed);
    }

}
