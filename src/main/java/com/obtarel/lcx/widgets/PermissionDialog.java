/*
 * Concrete permission-explanation dialog built on LCXPermissionInfoBaseDialog. The constructor
 * inflates permission_dialog, binds the title, message and two button views, makes the dialog
 * non-cancelable and keeps its window in sticky immersive mode. Fluent setters and matching
 * getters expose the four texts, and recreate uses them to copy the texts into a new instance for
 * another Activity. getPermissionInstruction maps storage, media and notification permissions to
 * resource strings, and button clicks go to the base class's mOnItemClickListener.
 */
package com.obtarel.lcx.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.widgets.LCXPermissionInfoBaseDialog;

/**
 * Acts as the click listener for its own two buttons, so onClick tells them apart by view id.
 */
public class PermissionDialog extends LCXPermissionInfoBaseDialog implements View.OnClickListener {
    private TextView mMsgTv;
    private TextView mTitleTv;
    private TextView mCancelBtn;
    private TextView mOkBtn;

    /**
     * initView must run before initListener, or the button fields would still be null when the
     * click handlers are attached.
     */
    protected PermissionDialog(Context context) {
        super(context);
        initView();
        initListener();
    }

    private void initView() {
        LCXResources rsc = LCXResources.getInstance(getContext());
        // The layout and view ids are resolved by name through LCXResources at runtime.
        setContentView(rsc.getLayoutId("permission_dialog"));
        mMsgTv = findViewById(rsc.getId("sample_permission_dialog_message"));
        mTitleTv = findViewById(rsc.getId("sample_permission_dialog_title"));
        mCancelBtn = findViewById(rsc.getId("sample_permission_dialog_btn_cancel"));
        mOkBtn = findViewById(rsc.getId("sample_permission_dialog_btn_ok"));
    }

    private void initListener() {
        mCancelBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        // The back key and outside touches are disabled, so the user must answer with one of the
        // two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // Without this listener, bars revealed by a swipe or by a system event would stay
            // visible.
            setHideVirtualKey(window);
            // Re-apply immersive mode whenever the system bars become visible again
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    setHideVirtualKey(window);
                }
            });
        }
    }

    /**
     * Hides the navigation and status bars; the sticky immersive flag lets a swipe show them only
     * briefly.
     */
    public static void setHideVirtualKey(Window window) {
        //设置全屏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public PermissionDialog setTitleText(CharSequence title) {
        // A null title is ignored and the current text is kept; the other three setters follow the
        // same rule.
        if (mTitleTv != null && title != null) {
            mTitleTv.setText(title);
        }
        return this;
    }

    @Override
    public PermissionDialog setContentText(CharSequence msg) {
        if (mMsgTv != null && msg != null) {
            mMsgTv.setText(msg);
        }
        return this;
    }

    @Override
    public PermissionDialog setCancelButtonText(CharSequence text) {
        if (mCancelBtn != null && text != null) {
            mCancelBtn.setText(text);
        }
        return this;
    }

    @Override
    public PermissionDialog setOkButtonText(CharSequence text) {
        if (mOkBtn != null && text != null) {
            mOkBtn.setText(text);
        }
        return this;
    }

    @Override
    public CharSequence getTitleText() {
        // Each getter returns null when its view was not found in the layout.
        return mTitleTv == null ? null : mTitleTv.getText();
    }

    @Override
    public CharSequence getContentText() {
        return mMsgTv == null ? null : mMsgTv.getText();
    }

    @Override
    public CharSequence getCancelButtonText() {
        return mCancelBtn == null ? null : mCancelBtn.getText();
    }

    @Override
    public CharSequence getOkButtonText() {
        return mOkBtn == null ? null : mOkBtn.getText();
    }

    @Override
    public CharSequence getPermissionInstruction(String permission) {
        // Switch on a String, so a null permission throws NullPointerException, and any permission
        // not listed returns null.
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return LCXResources.getInstance(getContext()).getString("sample_permission_info_write_external_storage");
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return LCXResources.getInstance(getContext()).getString("sample_permission_info_read_external_storage");
            case Manifest.permission.READ_MEDIA_IMAGES:
                return LCXResources.getInstance(getContext()).getString("sample_permission_info_read_media_image");
            case Manifest.permission.READ_MEDIA_AUDIO:
                return LCXResources.getInstance(getContext()).getString("sample_permission_info_read_media_audio");
            case Manifest.permission.READ_MEDIA_VIDEO:
                return LCXResources.getInstance(getContext()).getString("sample_permission_info_read_media_video");
            case Manifest.permission.POST_NOTIFICATIONS:
                return LCXResources.getInstance(getContext()).getString("sample_permission_info_post_notifications");
            default:
                return null;
        }
    }

    /**
     * Null arguments leave the layout's default texts in place, because each setter ignores null.
     */
    public static PermissionDialog create(Activity context, String title, String msg, String posiText, String negaText) {
        return new PermissionDialog(context)
                .setTitleText(title)
                .setContentText(msg)
                .setOkButtonText(posiText)
                .setCancelButtonText(negaText);
    }

    public static PermissionDialog create(Activity context) {
        return new PermissionDialog(context);
    }

    @Override
    public PermissionDialog recreate(Activity context) {
        return new PermissionDialog(context)
                .setTitleText(getTitleText())
                .setContentText(getContentText())
                .setOkButtonText(getOkButtonText())
                .setCancelButtonText(getCancelButtonText());
    }


    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener is set; any view other than the two buttons is
        // ignored.
        if (v.getId() == mOkBtn.getId()) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onOkClicked(this);
            }
        } else if (v.getId() == mCancelBtn.getId()) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onCancelClicked(this);
            }
        }
    }
}
