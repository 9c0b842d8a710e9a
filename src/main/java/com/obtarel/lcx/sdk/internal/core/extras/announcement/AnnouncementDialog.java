/*
 * Shows a modal announcement with a title, a message and one button, styled through Skin and sized
 * by orientation. showDialog builds and shows it on the main thread and keeps the newest one in a
 * static field. The static onConfigurationChanged and onDestroy act on that field to restyle and
 * resize the dialog, or to close it and drop the reference. Both the button and the close icon
 * close the dialog and pass canSkip to the listener.
 */
package com.obtarel.lcx.sdk.internal.core.extras.announcement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

public class AnnouncementDialog extends Dialog {

    private RelativeLayout mContentLayout;
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mCloseIv;
    private Button mButton;

    public interface OnAnnounceListener {
        void onComplete(boolean canSkip);
    }

    private OnAnnounceListener mOnAnnounceListener;
    private boolean preSignIn;
    private boolean canSkip;
    /**
     * Holds the dialog most recently created by showDialog; onDestroy sets it to null.
     */
    private static AnnouncementDialog mDialog;

    /**
     * initView must run first, because the listener and skin steps use the views it finds.
     */
    public AnnouncementDialog(Context context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        LCXResources resources = LCXResources.getInstance(getContext());
        // Dialog style A supplies the root layout params; setDialogSize then sizes the inner
        // content layout.
        setContentView(resources.getLayout("lcx_announcement_dialog"), LCXStyle.DialogStyle.A.getLayoutParams(getContext()));
        mContentLayout = findViewById(resources.getId("lcx_announcement_layout_content"));
        mTitleTv = findViewById(resources.getId("lcx_announcement_tv_title"));
        mContentTv = findViewById(resources.getId("lcx_announcement_tv_content"));
        mCloseIv = findViewById(resources.getId("lcx_announcement_btn_close"));
        mButton = findViewById(resources.getId("lcx_announcement_btn"));

        setDialogSize(getContext().getResources().getConfiguration());
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Both handlers close the dialog before calling onComplete with the current canSkip value.
     */
    private void initListener() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnnouncementDialog.this.dismiss();
                if (null != mOnAnnounceListener) {
                    mOnAnnounceListener.onComplete(canSkip);
                }
            }
        });
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnnouncementDialog.this.dismiss();
                if (null != mOnAnnounceListener) {
                    mOnAnnounceListener.onComplete(canSkip);
                }
            }
        });
    }

    /**
     * Reads canSkip and preSignIn, so call it after setting them, as showDialog does. A skippable
     * announcement shows "ok". Otherwise the text is "exit" before sign-in and "back" after.
     */
    public void setButtonText() {
        if (canSkip) {
            mButton.setText(LCXResources.getInstance(getContext()).getString("lcx_common_text_ok"));
        } else {
            if (preSignIn) {
                mButton.setText(LCXResources.getInstance(getContext()).getString("lcx_common_text_exit"));
            } else {
                mButton.setText(LCXResources.getInstance(getContext()).getString("lcx_common_text_back"));
            }
        }
    }

    public void setOnAnnounceListener(OnAnnounceListener listener) {
        this.mOnAnnounceListener = listener;
    }

    /**
     * Writes to the layout's own title text view, not the window title.
     */
    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setMessage(CharSequence message) {
        mContentTv.setText(message);
    }

    public void setPreSignIn(boolean preSignIn) {
        this.preSignIn = preSignIn;
    }

    /**
     * The close icon is shown only when skipping is allowed.
     */
    public void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
        mCloseIv.setVisibility(canSkip ? View.VISIBLE : View.GONE);
    }

    /**
     * Posting to the main looper lets callers use this from any thread. Each call creates a new
     * dialog and replaces the static reference.
     */
    public static void showDialog(Activity activity, String title, String content, boolean preSignIn, boolean canSkip, OnAnnounceListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mDialog = new AnnouncementDialog(activity);
            mDialog.setPreSignIn(preSignIn);
            mDialog.setCanSkip(canSkip);
            mDialog.setButtonText();
            mDialog.setTitle(title);
            mDialog.setMessage(content);
            mDialog.setOnAnnounceListener(listener);
            mDialog.show();
        });
    }

    /**
     * After the view styles, the dialog background style is chosen by the current orientation.
     */
    private void applySkin() {
        Skin.apply(
                getContext(),
                new Skin.Styleable[]{
                        new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                        new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                        new Skin.Styleable(mButton, Skin.Style.BUTTON_SHORT),
                        new Skin.Styleable(mCloseIv, Skin.Style.ICON_CLOSE)
                }
        );
        Resources res = getContext().getResources();
        applyDialogSkin(res.getConfiguration());
    }

    /**
     * Landscape gives 440x280 dp with 10 dp start and end margins on the message. Portrait gives
     * 280x360 dp with no margins.
     */
    private void setDialogSize(Configuration configuration) {
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        int width = DeviceUtil.dip2px(getContext(), isLandscape ? 440F : 280F);
        int height = DeviceUtil.dip2px(getContext(), isLandscape ? 280F : 360F);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        mContentLayout.setLayoutParams(params);

        FrameLayout.LayoutParams contentTvParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentTvParams.setMarginStart(isLandscape ? DeviceUtil.dip2px(getContext(), 10F) : 0);
        contentTvParams.setMarginEnd(isLandscape ? DeviceUtil.dip2px(getContext(), 10F) : 0);
        mContentTv.setLayoutParams(contentTvParams);
    }

    /**
     * Landscape uses DIALOG_A and portrait uses DIALOG_D.
     */
    private void applyDialogSkin(Configuration configuration) {
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        Skin.setDialogStyle(getContext(), mContentLayout, isLandscape ? Skin.Style.DIALOG_A.name: Skin.Style.DIALOG_D.name);
    }

    /**
     * Does nothing if showDialog has not created a dialog or onDestroy has already cleared it.
     */
    public static void onConfigurationChanged(Configuration configuration) {
        if (null != mDialog) {
            mDialog.applyDialogSkin(configuration);
            mDialog.setDialogSize(configuration);
        }
    }

    /**
     * Closes the tracked dialog only if it is showing, and clears the reference in either case.
     */
    public static void onDestroy() {
        if (null != mDialog) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
