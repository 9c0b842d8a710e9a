/*
 * Shows a full-screen, non-cancelable dialog in which the user types or pastes an activation code,
 * then either submits it or backs out. The constructor finds the views, wires the three buttons
 * and then applies the skin, so the view fields must be assigned before either later step uses
 * them. update() sets the texts and clears the input before each showing. The outcome goes to the
 * single OnActivationCodeCallback set through setOnActivationCodeCallback: onComplete with the
 * entered code, or onCancel.
 */
package com.obtarel.lcx.sdk.internal.core.extras.activation;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.RatingReminder;

public class ActivationCodeDialog extends Dialog {
    /**
     * Receiver of the outcome. When it is null, the buttons still close the dialog but nothing is
     * notified.
     */
    private OnActivationCodeCallback callback;
    private RelativeLayout mContentLayout;
    private TextView mTitleTextView;
    private EditText mCodeEditText;
    private Button mPasteBtn;
    private Button mBackBtn;
    private Button mActivationBtn;
    private TextView mContentTextView;

    public ActivationCodeDialog(Context context) {
        // The order matters because initListener and applySkin both use the view fields that
        // initView assigns.
        super(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        LCXResources lcxResources = LCXResources.getInstance(getContext());
        setContentView(lcxResources.getLayout("lcx_activation_code_dialog"), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mContentLayout = findViewById(lcxResources.getId("lcx_activation_layout_content"));
        mTitleTextView = findViewById(lcxResources.getId("lcx_activation_title_tv"));

        mContentTextView = findViewById(lcxResources.getId("lcx_activation_tv_content"));

        mCodeEditText = findViewById(lcxResources.getId("lcx_activation_et_code"));
        mPasteBtn = findViewById(lcxResources.getId("lcx_activation_btn_paste"));
        mBackBtn = findViewById(lcxResources.getId("lcx_activation_btn_back"));
        mActivationBtn = findViewById(lcxResources.getId("lcx_activation_btn_activation"));
        mContentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Touching outside and the back key are both disabled, so the dialog closes only through
        // the Back and Activate buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setWindowFullscreen();
        // On each showing, if RatingReminder allows it, the reminder is closed and shown again on
        // this dialog's decor view, so it is attached to this dialog's window.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (RatingReminder.canShow()) {
                    Window window = ((Dialog) dialog).getWindow();
                    if (window != null) {
                        RatingReminder.close();
                        RatingReminder.show(window.getDecorView());
                    }
                }
            }
        });
    }

    private void setWindowFullscreen() {
        Window window = getWindow();
        if (window != null) {
            // Hides the status and navigation bars. The sticky immersive flag lets them reappear
            // briefly on a swipe and then hide again.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Stretches the window to the full screen in both directions.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    private void initListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the callback fires, so the caller sees it already
                // closed.
                cancel();
                if (callback != null)
                    callback.onCancel();
            }
        });
        mActivationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a hint toast and keeps the dialog open. Neither
                // callback is called in that case.
                if (TextUtils.isEmpty(mCodeEditText.getText())) {
                    Toast.makeText(getContext(), LCXResources.getInstance(getContext()).getString("lcx_activation_code_tip"), Toast.LENGTH_SHORT).show();
                } else {
                    // This branch is reached only with non-empty text, so onComplete receives the
                    // field's text exactly as typed, without trimming.
                    cancel();
                    if (callback != null)
                        callback.onComplete(!TextUtils.isEmpty(mCodeEditText.getText()) ? mCodeEditText.getText().toString() : null);
                }
            }
        });
        mPasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the first clip item is used. If the clipboard is empty or holds no items,
                // the field is left unchanged.
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                if (primaryClip != null && primaryClip.getItemCount() > 0) {
                    ClipData.Item item = primaryClip.getItemAt(0);
                    CharSequence text = item.getText();
                    // non-text clips (e.g. URIs) have no text
                    if (text != null) {
                        // Replaces whatever was already in the field rather than appending to it,
                        // and strips surrounding whitespace first.
                        mCodeEditText.setText(text.toString().trim());
                    }
                }
            }
        });
    }

    /**
     * Called before each showing. Clearing the input keeps a code from an earlier showing out of a
     * reused dialog.
     */
    public void update(String title, String contentText) {
        mTitleTextView.setText(title);
        mContentTextView.setText(contentText);
        mCodeEditText.setText("");
    }

    private void applySkin() {
        // Maps each view to a named skin style in one call.
        Skin.apply(getContext(),
                new Skin.Styleable[]{new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTextView, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTextView, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mCodeEditText, Skin.Style.INPUT),
                new Skin.Styleable(mPasteBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SECONDARY),
                new Skin.Styleable(mActivationBtn, Skin.Style.BUTTON_SHORT)});
    }

    public void setOnActivationCodeCallback(OnActivationCodeCallback callback) {
        this.callback = callback;
    }

    /**
     * onComplete receives a non-empty code from the Activate button. onCancel follows the Back
     * button.
     */
    public interface OnActivationCodeCallback {

        void onComplete(String code);

        void onCancel();
    }
}
