/*
 * Shows a full-screen dialog with a title, a message, a close icon and a row of action buttons,
 * and passes the action string of whichever control is tapped to a RiskActionCallback. The buttons
 * come from a recheck entity, or, with the title-and-content constructor, from one default back
 * button whose action is "close". onCreate inflates the layout, fills in the texts, adds the
 * buttons with spacers between them, makes the window immersive, and only then applies the skin.
 * That order matters because the skin pass restyles the buttons already in the row. Nothing in
 * this class dismisses the dialog; the callback receives it and decides.
 */
package com.obtarel.lcx.sdk.internal.core.extras.risk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.internal.core.extras.government.cn.RatingReminder;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskButtonEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskRecheckEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * risk message dialog
 */

public class RiskMessageDialog extends Dialog implements View.OnClickListener {
    private final LCXResources mResources;
    private final RiskActionCallback mCallback;
    private final String mTitle;
    private final String mContent;

    private ViewGroup mContentView;
    private LinearLayout mButtonLayout;
    private ImageView mBtnClose;
    private TextView mTitleText;
    private TextView mContentText;
    /**
     * Action buttons in display order. When the recheck entity supplies null, no action buttons
     * are added and only the close icon remains.
     */
    private List<RiskButtonEntity> mButtonEntities;


    /**
     * constructor.
     *
     * @param context the context.
     * @param title the title.
     * @param content the content.
     * @param callback callback.
     */
    public RiskMessageDialog(Context context, String title, String content, RiskActionCallback callback) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));

        mResources = LCXResources.getInstance(context);
        mTitle = title;
        mContent = content;
        mCallback = callback;

        // Only this constructor sets a default button; the recheck constructor uses the entity's
        // list as given.
        initDefaultButton();
    }

    /**
     * constructor.
     *
     * @param context the context.
     * @param recheckEntity the recheck entity.
     * @param callback the callback.
     */
    public RiskMessageDialog(Context context, RiskRecheckEntity recheckEntity, RiskActionCallback callback) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));

        mResources = LCXResources.getInstance(context);

        mTitle = recheckEntity.getTitle();
        mContent = recheckEntity.getContent();
        mCallback = callback;
        // Kept as returned by the entity, so any later change to that list also changes the
        // buttons built in onCreate.
        mButtonEntities = recheckEntity.getButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back-press and outside touches are both disabled, so the close icon and the action
        // buttons, reported through the callback, are the only ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initView();
        applySkin();
    }

    private void initView() {
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(mResources.getLayout("lcx_risk_message_dialog"), layoutParams);

        mContentView = findViewById(mResources.getId("lcx_risk_message_layout"));
        mButtonLayout = findViewById(mResources.getId("lcx_risk_message_buttons"));

        mTitleText = findViewById(mResources.getId("lcx_risk_message_title"));
        // An empty or null title leaves whatever text the layout already defines.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleText.setText(mTitle);
        }

        mContentText = findViewById(mResources.getId("lcx_risk_message_content"));
        if (!TextUtils.isEmpty(mContent)) {
            mContentText.setText(mContent);
        }

        mBtnClose = findViewById(mResources.getId("lcx_risk_message_btn_close"));
        // This is the same action string the default back button carries, so the callback sees one
        // value for both.
        mBtnClose.setTag("close");
        mBtnClose.setOnClickListener(this);

        // Add buttons
        addActionButtons();

        // hide StatusBar/NavigationBar.
        setWindowFullscreen();

        // When shown, an allowed rating reminder is closed and reopened on this dialog's decor
        // view, which attaches it to the dialog's window rather than to the one beneath it.
        setOnShowListener(dialog -> {
            if(!RatingReminder.canShow()) return;
            Window window = ((Dialog) dialog).getWindow();
            if(window != null){
                RatingReminder.close();
                RatingReminder.show(window.getDecorView());
            }
        });
    }

    private void setWindowFullscreen() {
        Window win = getWindow();
        if(win != null){
            // Sticky immersive mode hides the status and navigation bars; a swipe shows them only
            // briefly before they hide again.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            win.getDecorView().setSystemUiVisibility(uiOptions);
            WindowManager.LayoutParams attr = win.getAttributes();
            // The window fills the screen in both directions.
            attr.width = WindowManager.LayoutParams.MATCH_PARENT;
            attr.height = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(attr);
        }
    }

    private void addActionButtons() {

        if (mButtonEntities != null) {
            boolean singleButton = false;
            // Fewer than two buttons selects the long style. For example, one button is long and
            // two are short. An empty list also sets the flag, but the loop then adds nothing.
            if (mButtonEntities.size() < 2) {
                singleButton = true;
            }

            for (RiskButtonEntity btn : mButtonEntities) {
                mButtonLayout.addView(getActionButton(btn, singleButton));
                Space sp = getSpace(btn);
                if (sp != null) {
                    mButtonLayout.addView(sp);
                }
            }
        }
    }


    private void initDefaultButton() {
        mButtonEntities = new ArrayList<>();

        String text = mResources.getString("lcx_common_text_back");
        RiskButtonEntity entity = new RiskButtonEntity(text, "close");
        mButtonEntities.add(entity);
    }

    private Button getActionButton(RiskButtonEntity button, boolean singleButton) {
        int style = mResources.getStyleId(singleButton ? "DenaStyleButtonLong" : "DenaStyleButtonShort");
        Button btnView = new Button(getContext(), null, 0, style);
        // Each button has weight 1, so the buttons share the row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        btnView.setLayoutParams(params);

        btnView.setText(button.getText());
        btnView.setTag(button.getAction());
        btnView.setOnClickListener(this);

        return btnView;
    }

    private Space getSpace(RiskButtonEntity button) {
        int index = mButtonEntities.indexOf(button);
        // A spacer goes after every button except the last, so n buttons get n-1 spacers. For
        // example, three buttons get two 20dp gaps and one button gets none.
        if (mButtonEntities.size() > 1 && index < mButtonEntities.size() - 1) {
            Space btnSpace = new Space(getContext());
            // 20 is in dp and is converted to pixels for the current screen density.
            int spaceWidth = DeviceUtil.dip2px(getContext(), 20);
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(spaceWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            btnSpace.setLayoutParams(spaceParams);

            return btnSpace;
        }

        return null;
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleText, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentText, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mBtnClose, Skin.Style.ICON_CLOSE)});

        // When a skin is available, every Button in the row gets the short button style, even when
        // a single long button was built. Spacers are skipped by the instanceof check.
        if (Skin.available(getContext())) {
            for (int i = 0; i < mButtonLayout.getChildCount(); i++) {
                if (mButtonLayout.getChildAt(i) instanceof Button) {
                    Button button = (Button) mButtonLayout.getChildAt(i);
                    Skin.setButtonStyle(getContext(), button, Skin.Style.BUTTON_SHORT.name);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each tag holds an action string. Taps on views without a String tag, or with no callback
        // set, do nothing.
        Object action = v.getTag();
        if (action instanceof String && mCallback != null) {
            mCallback.onComplete(this, (String) action);
        }
    }


    /**
     * risk action callback
     */
    public interface RiskActionCallback {

        /**
         * callback
         *
         * @param dialog interface of the dialog
         * @param action action identifier
         */
        void onComplete(DialogInterface dialog, String action);
    }
}
