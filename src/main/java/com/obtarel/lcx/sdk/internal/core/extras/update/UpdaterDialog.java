/*
 * Shows a themed, skinned update dialog with a title, a scrollable message, positive and negative
 * buttons, an install button and a download progress area. At most one instance is held in a
 * static field: getInstance(Activity) creates it for that activity, showDialog fills and shows it,
 * and dismissing it or calling onDestroy clears the field so the next getInstance(Activity)
 * creates a new one. Callers switch between prompt, progress and install states through the show
 * methods and drive the progress bar, percentage and size views obtained from the getters.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

public class UpdaterDialog extends Dialog {
    /**
     * Holds the live dialog; null before the first getInstance(Activity) and after dismissal or
     * onDestroy, in which case the no-argument getInstance returns null.
     */
    private static UpdaterDialog mDialog;

    private final Activity mActivity;
    private final LCXResources mResources;
    private TextView mDialogTitle;
    private TextView mDialogContent;
    private LinearLayout mButtonParent;
    private RelativeLayout mInstallParent;
    private RelativeLayout mProgressBarParent;
    private SeekBar mProgressBar;
    private TextView mPercentView;
    private TextView mSizeView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private Button mInstallButton;
    private RelativeLayout mContentLayout;
    /**
     * Assigned only by setButton with a non-null listener and invoked by the click handlers set up
     * in initView.
     */
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;

    private UpdaterDialog(Activity activity) {
        // The dialog theme is resolved by name through LCXResources before any views exist.
        super(activity, LCXResources.getInstance(activity).getStyleId("LCXThemeDialog"));
        mActivity = activity;
        mResources = LCXResources.getInstance(activity);
        // initView must run before applySkin, because the skin entries take the view fields it
        // assigns and would otherwise receive null.
        initView();
        applySkin();
    }

    private void applySkin() {
        // Pairs each view with a skin style so Skin.apply styles them all in one pass.
        Skin.Styleable[] styleables = {
                new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_C),
                new Skin.Styleable(mDialogTitle, Skin.Style.TITLE_A),
                new Skin.Styleable(mDialogContent, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mNegativeButton, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(mPositiveButton, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(mInstallButton, Skin.Style.BUTTON_LONG),
                new Skin.Styleable(mProgressBar, Skin.Style.PROGRESS_BAR)
        };
        Skin.apply(getContext(), styleables);
    }

    private void initView() {
        // The layout and every id below are looked up by name, and the progress bar and buttons
        // are dereferenced directly, so the layout must contain each named view.
        setContentView(
                mResources.getLayout("lcx_update_dialog"),
                LCXStyle.DialogStyle.C.getLayoutParams(getContext()));

        mContentLayout = findViewById(
                mResources.getId("lcx_update_layout_content"));
        mDialogTitle = findViewById(
                mResources.getId("update_dialog_title"));
        mDialogContent = findViewById(
                mResources.getId("update_dialog_content"));
        mDialogContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // With the scrolling movement method, a long message scrolls inside the text view; the
        // 13-line cap applies only in portrait, and no cap is set here for landscape.
        if (mActivity.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDialogContent.setMaxLines(13);
        }
        mButtonParent = findViewById(
                mResources.getId("update_button_parent"));
        mInstallParent = findViewById(
                mResources.getId("update_install_parent"));
        mProgressBarParent = findViewById(
                mResources.getId("update_progress_bar_parent"));
        mProgressBar = findViewById(
                mResources.getId("update_progress_bar"));
        mPercentView = findViewById(
                mResources.getId("update_percent"));
        mSizeView = findViewById(
                mResources.getId("update_size"));
        mPositiveButton = findViewById(
                mResources.getId("update_positive_button"));
        // The bar is a SeekBar disabled so the user cannot drag it; it only displays progress.
        mProgressBar.setEnabled(false);
        // Clicks go to whatever listener setButton has stored at click time, with this dialog and
        // BUTTON_POSITIVE, so the listener may be set after this handler is attached.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(UpdaterDialog.this, Dialog.BUTTON_POSITIVE);
                }
            }
        });
        mNegativeButton = findViewById(
                mResources.getId("update_negative_button"));
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(UpdaterDialog.this, Dialog.BUTTON_NEGATIVE);
                }
            }
        });
        mInstallButton = findViewById(
                mResources.getId("update_install_button"));
    }

    public void resizeWindow(int orientation) {
    }

    /**
     * Does nothing when no dialog is live; otherwise passes the new orientation to resizeWindow.
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        if (mDialog != null) {
            mDialog.resizeWindow(newConfig.orientation);
        }
    }

    public static UpdaterDialog getInstance() {
        return mDialog;
    }

    /**
     * Returns the existing dialog even when a different activity is passed, since the activity is
     * used only while the field is null.
     */
    public static UpdaterDialog getInstance(Activity activity) {
        if (mDialog == null) {
            mDialog = new UpdaterDialog(activity);
        }
        return mDialog;
    }

    public void showDialog(
            String title,
            String message,
            boolean cancelable,
            String positiveButtonText,
            DialogInterface.OnClickListener positiveButtonListener,
            String negativeButtonText,
            DialogInterface.OnClickListener negativeButtonListener,
            View.OnClickListener installButtonListener,
            final DialogInterface.OnDismissListener onDismissListener) {
        // Configures the static instance rather than this, so getInstance(Activity) must have set
        // mDialog beforehand.
        mDialog.setCancelable(cancelable);
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        // A null listener leaves its button as the layout defines it, per setButton.
        mDialog.setButton(Dialog.BUTTON_POSITIVE,
                positiveButtonText,
                positiveButtonListener);
        mDialog.setButton(Dialog.BUTTON_NEGATIVE,
                negativeButtonText,
                negativeButtonListener);
        mDialog.setInstallButtonListener(installButtonListener);
        // The wrapper runs the caller's dismiss listener first, if any, and then clears the static
        // field so the dismissed dialog is not handed out again.
        mDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
                UpdaterDialog.mDialog = null;
            }
        });
        mDialog.show();
    }

    /**
     * Dismisses a showing dialog, then clears the field directly instead of relying on the dismiss
     * listener.
     */
    public static void onDestroy() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title keeps the text already in the view, so the layout default or an
        // earlier title stays.
        if (title != null && title.length() > 0) {
            mDialogTitle.setText(title);
        }
    }

    public void setMessage(CharSequence message) {
        mDialogContent.setText(message);
    }

    /**
     * Returns the SeekBar typed as its ProgressBar superclass, so callers drive it as a plain
     * progress bar.
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public TextView getPercentView() {
        return mPercentView;
    }

    public TextView getSizeView() {
        return mSizeView;
    }

    public void showDialogButtons(boolean isShow) {
        if (mButtonParent != null) {
            // Hides the message whenever this runs, even with isShow true; showInstallButton shows
            // it again, so whichever of the two runs last decides whether the message is visible.
            mDialogContent.setVisibility(View.GONE);
            mButtonParent.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void showProgressBar(boolean isShow) {
        if (mProgressBarParent != null) {
            mProgressBarParent.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void showInstallButton(boolean isShow) {
        if (mInstallParent != null) {
            mDialogContent.setVisibility(View.VISIBLE);
            mInstallParent.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passing null removes the install button's click handler.
     */
    public void setInstallButtonListener(View.OnClickListener listener) {
        if (mInstallButton != null) {
            mInstallButton.setOnClickListener(listener);
        }
    }

    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener) {
        // Only the positive and negative buttons are handled, and any other id is ignored. A
        // button becomes visible and takes its listener only when the listener is non-null, and
        // null or empty text keeps its current label; for example BUTTON_NEGATIVE with text
        // "Later" and a null listener changes nothing.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    mPositiveButton.setVisibility(View.VISIBLE);
                    if (text != null && text.length() > 0) {
                        mPositiveButton.setText(text);
                    }
                    mPositiveButtonListener = listener;
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (listener != null) {
                    mNegativeButton.setVisibility(View.VISIBLE);
                    if (text != null && text.length() > 0) {
                        mNegativeButton.setText(text);
                    }
                    mNegativeButtonListener = listener;
                }
                break;

            default:
                break;
        }
    }
}
