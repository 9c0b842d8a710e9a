/*
 * Announces the content rating for a given level in a modal dialog whose text arrives as JSON
 * through setMessage. The back button only dismisses it, while the learn-more button hands off to
 * the RatingReminder singleton to open the detail dialog and then dismisses itself. The
 * constructor sets up views before listeners and skin, which read those fields.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

import org.json.JSONObject;

public class RatingReminderDialog extends Dialog {

    /**
     * Selects the lcx_rating_icon_ drawable for this level, and seeds the RatingReminder singleton
     * if none exists yet.
     */
    private final int level;

    private RelativeLayout mContentView;
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mImageIv;
    private Button mLearnMoreBtn;
    private Button mBackBtn;

    public RatingReminderDialog(Context context, int level) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));

        this.level = level;

        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        LCXResources res = LCXResources.getInstance(getContext());

        View view = res.getLayout("lcx_rating_reminder_dialog");
        setContentView(view, LCXStyle.DialogStyle.B.getLayoutParams(getContext()));

        mContentView = findViewById(res.getId("lcx_rating_layout_content"));
        mTitleTv = findViewById(res.getId("lcx_rating_reminder_title"));
        mContentTv = findViewById(res.getId("lcx_rating_reminder_tv_content"));
        mImageIv = findViewById(res.getId("lcx_rating_reminder_ic_age"));
        mLearnMoreBtn = findViewById(res.getId("lcx_rating_reminder_btn_learn_more"));
        mBackBtn = findViewById(res.getId("lcx_rating_reminder_btn_back"));

        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        setCanceledOnTouchOutside(false);
        setCancelable(false); // 退出にはボタン操作のみ
    }

    public void setMessage(String message) {
        try {
            // Empty or null input changes nothing, including the icon.
            if (!TextUtils.isEmpty(message)) {
                // The icon is set before parsing, so it stays even when the JSON is malformed.
                mImageIv.setImageResource(getRatingIcon());

                JSONObject json = new JSONObject(message);
                // optString yields an empty string for a missing key, so an absent title or
                // content clears that text view rather than failing.
                String title = json.optString("title");
                String content = json.optString("content");
                mTitleTv.setText(title);
                mContentTv.setText(content);
            }
        } catch (Exception e) {
            // Any failure is only logged; the dialog keeps whatever text it already had.
            LCXLog.e("Fail to parse the message: " + e);
        }
    }

    private int getRatingIcon() {
        LCXResources res = LCXResources.getInstance(getContext());
        return res.getDrawableId("lcx_rating_icon_" + level);
    }

    private void initListener() {
        mLearnMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through the singleton lets the detail dialog, once closed, re-show the
                // rating popup at its last anchor if showing is allowed; this level is used only
                // when the singleton does not exist yet.
                RatingReminder.getInstance(getContext(), level).showRatingReminderDetailDialog(getContext());
                dismiss();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_SHORT),
                new Skin.Styleable(mLearnMoreBtn, Skin.Style.BUTTON_SECONDARY)});
    }
}
