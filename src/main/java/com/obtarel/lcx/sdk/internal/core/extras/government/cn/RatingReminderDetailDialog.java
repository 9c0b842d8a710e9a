/*
 * Fetches age-limited content from WebDataStore and shows its title, HTML body and rating icon in
 * a modal dialog. The constructor builds the views, wires the back button and applies skin styles,
 * in that order because the later steps read the view fields. Nothing is displayed until the
 * request started by showDialog completes: on an error its message is toasted and the dialog is
 * never shown, on success the views are filled and the dialog is shown.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.repository.entities.auth.AgeLimitedEntity;
import com.obtarel.lcx.sdk.internal.repository.web.WebDataStore;

public class RatingReminderDetailDialog extends Dialog {


    private LCXResources mRes;

    private RelativeLayout mContentView;
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mRatingIv;
    private Button mBackBtn;

    public RatingReminderDetailDialog(Context context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));

        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        // Kept in a field because getRatingIcon needs it after the asynchronous request returns.
        mRes = LCXResources.getInstance(getContext());

        View view = mRes.getLayout("lcx_rating_reminder_detail_dialog");
        setContentView(view, LCXStyle.DialogStyle.B.getLayoutParams(getContext()));

        mContentView = findViewById(mRes.getId("lcx_rating_layout_content"));
        mTitleTv = findViewById(mRes.getId("lcx_rating_title"));
        mContentTv = findViewById(mRes.getId("lcx_rating_tv_content"));
        mRatingIv = findViewById(mRes.getId("lcx_rating_ic_rating"));
        mBackBtn = findViewById(mRes.getId("lcx_rating_btn_back"));


        // Lets long content scroll inside its text view.
        mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        setCanceledOnTouchOutside(false);
        setCancelable(false); // 退出にはボタン操作のみ
    }

    private void initListener() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData(AgeLimitedEntity data) {
        // Null data leaves the layout's default texts, yet the caller still shows the dialog.
        if (data == null) {
            return;
        }
        try {
            mTitleTv.setText(data.getTitle());
            mContentTv.setText(Html.fromHtml(data.getContent()));
            // The level must be a decimal integer string; a parse failure is caught below after
            // title and content were already set, so only the icon stays at its default.
            int ratingIcon = getRatingIcon(Integer.parseInt(data.getLevel()));
            // A non-positive id sets no drawable, keeping the default icon.
            if (ratingIcon > 0) {
                mRatingIv.setImageResource(ratingIcon);
            }
        } catch (Exception e) {
            LCXLog.e("Failed to show rating reminder detail");
        }

    }


    private int getRatingIcon(int level) {
        return mRes.getDrawableId("lcx_rating_icon_" + level);
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
                new Skin.Styleable(mContentView, Skin.Style.DIALOG_B),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mBackBtn, Skin.Style.BUTTON_LONG)});
    }

    private void requestAgeLimitedContent() {
        WebDataStore.getInstance().requestAgeLimitedContent(new FunctionalCallback2<LCXError,
                AgeLimitedEntity>() {
            @Override
            public void onComplete(LCXError error, AgeLimitedEntity data) {
                // On failure the dialog is not shown at all, and an empty error message produces
                // no toast either.
                if (error != null) {
                    showErrorMessage(error.getErrorMessage());
                    return;
                }
                initData(data);
                show();
            }
        });
    }

    private void showErrorMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void showDialog() {
        requestAgeLimitedContent();
    }
}
