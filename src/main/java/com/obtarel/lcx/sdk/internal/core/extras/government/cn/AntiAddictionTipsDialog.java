/*
 * Full-screen dialog that shows an anti-addiction notice with a title, a body and one action
 * button. The constructor finds the views, wires the close and action buttons and applies skin
 * styles, in that order, because the later steps use the fields that initView sets. updateMessage
 * fills in the text from JSON and switches between a dismissable notice with a visible close
 * button and a blocking one whose button signs the user out. When the dialog shows, it moves the
 * rating reminder on top of its own window if the reminder may show.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;

import org.json.JSONObject;

public class AntiAddictionTipsDialog extends Dialog {
    private RelativeLayout mContentView;
    private TextView mTitleTv;
    private TextView mContentTv;
    private Button mButton;
    private ImageView mCloseBtn;
    /**
     * Kept because the action button casts it to Activity to sign out, so it must be an Activity
     * whenever the dialog is not cancelable.
     */
    private final Context mContext;
    /**
     * False until updateMessage runs, so the action button signs out by default.
     */
    private boolean mCancelable;

    public AntiAddictionTipsDialog(Context context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));

        mContext = context;
        // initView must run first: initListener and applySkin dereference the views it finds and
        // would throw if they were still null.
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        LCXResources lcxR = LCXResources.getInstance(getContext());

        setContentView(lcxR.getLayout("lcx_anti_addiction_dialog"),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mContentView = findViewById(lcxR.getId("lcx_anti_addiction_layout_content"));
        mTitleTv = findViewById(lcxR.getId("lcx_anti_addiction_tv_title"));
        mContentTv = findViewById(lcxR.getId("lcx_anti_addiction_tv_content"));
        mButton = findViewById(lcxR.getId("lcx_anti_addiction_btn"));
        mCloseBtn = findViewById(lcxR.getId("lcx_anti_addiction_btn_back"));

        // The dialog starts fully blocking, so neither the back key nor an outside tap closes it
        // until updateMessage makes it cancelable.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setWindowFullscreen();
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Closes the reminder and shows it again on this dialog's decor view, so it
                // appears above the dialog; nothing happens if the reminder may not show or the
                // window is missing.
                if(RatingReminder.canShow()) {
                    Window win = ((Dialog) dialog).getWindow();
                    if (win != null) {
                        RatingReminder.close();
                        RatingReminder.show(win.getDecorView());
                    }
                }
            }
        });
    }

    /** remove navigation bar and status bar when dialog shows.*/
    private void setWindowFullscreen() {
        Window win = getWindow();
        if (win != null) {
            // Immersive-sticky mode hides both the status and navigation bars, and MATCH_PARENT on
            // both axes makes the window cover the screen.
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);
        }
    }

    private void initListener() {
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only dismisses and never signs out; it is visible only in
                // cancelable mode.
                dismiss();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out happens after dismissal and only in blocking mode, where this button is
                // the only way out.
                dismiss();
                if (!mCancelable) {
                    LCXSDK.signOut((Activity) mContext);
                }
            }
        });
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mButton, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(mCloseBtn, Skin.Style.ICON_CLOSE)
        });
    }

    /**
     * Reads the keys title, content and btnText; a missing key leaves that view's text empty.
     * setCancelable here also decides whether the back key can close the dialog.
     */
    public void updateMessage(final JSONObject obj, final boolean cancelable) {
        mCancelable = cancelable;
        setCancelable(mCancelable);
        setCloseViewVisible(mCancelable);

        mTitleTv.setText(obj.optString("title"));
        mContentTv.setText(obj.optString("content"));
        mButton.setText(obj.optString("btnText"));
    }

    private void setCloseViewVisible(final boolean isShow) {
        mCloseBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
