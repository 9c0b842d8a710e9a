/*
 * Builds the native service-terms dialog that asks the user to accept or decline. The constructor
 * runs a fixed sequence. initView finds every view and sizes the card for the current orientation.
 * initData fills the title and a span list of content, prompt and clickable agreement titles.
 * initListener wires the two buttons, and applySkin restyles everything when a skin exists. The
 * base dialog supplies the entity, resources and the accept and decline hooks, and
 * onConfigurationChanged repeats the sizing and card skin after rotation.
 */
package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.DeviceUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.common.widgets.Span;
import com.obtarel.lcx.sdk.common.widgets.SpanTextView;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务条款对话框
 *
 */
public class AgreementDialog extends AgreementBaseDialog {

    private RelativeLayout mContentLayout;
    private TextView mTitleTv;
    private SpanTextView mContentTv;
    private Button mAgreementBtn;
    private Button mDisagreeBtn;
    private Space mLeftSpace;
    private Space mRightSpace;

    /**
     * The order matters: initData and initListener use views that initView looks up, and applySkin
     * runs after the text styles set in initView so the skin styles are applied last.
     */
    public AgreementDialog(Context context, AgreementModuleEntity entity) {
        super(context, entity, LCXResources.getInstance(context)
                .getStyleId("LCXThemeDialog"));
        initView();
        initData();
        initListener();
        applySkin();
    }

    private void initView() {
        setContentView(mResources.getLayout("lcx_agreement_dialog"),
                LCXStyle.DialogStyle.A.getLayoutParams(getContext()));
        mContentLayout = findViewById(mResources.getId("lcx_agreement_layout_content"));
        mTitleTv = findViewById(mResources.getId("lcx_agreement_tv_title"));
        mContentTv = findViewById(mResources.getId("lcx_agreement_tv_content"));
        mContentTv.setNormalTextStyle(getContext(), mResources.getStyleId("DenaStyleContentC1"));
        mContentTv.setFeaturedTextStyle(getContext(), mResources.getStyleId("DenaStyleContentC2"));
        mAgreementBtn = findViewById(mResources.getId("lcx_agreement_btn_agree"));
        mDisagreeBtn = findViewById(mResources.getId("lcx_agreement_btn_disagree"));
        mLeftSpace = findViewById(mResources.getId("lcx_agreement_left_space"));
        mRightSpace = findViewById(mResources.getId("lcx_agreement_right_space"));
        // This must follow the lookups above because it replaces layout params on the card, title,
        // text and both spacers.
        setDialogSize(getContext().getResources().getConfiguration());
        // Neither outside touches nor the back key close the dialog, so the user can only leave
        // through one of the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initData() {
        // With no entity the title and text keep whatever the layout defines, but the buttons are
        // still wired afterwards.
        if (null == entity) {
            return;
        }

        mContentTv.setSpans(getSpans(entity));
        mTitleTv.setText(entity.getTitle());
    }

    private void initListener() {
        mDisagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining does not close this dialog here; it opens the base dialog's reminder
                // instead.
                showDisagreeReminderDialog();
            }
        });
        mAgreementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the accept hook runs, so anything the hook starts
                // begins with this dialog already closed.
                dismiss();
                onAgreementAccepted();
            }
        });
    }

    /**
     * Span order is: entity content, then the fixed prompt string, then one clickable featured
     * span per agreement. A null list or null agreement entries are skipped.
     */
    private List<Span> getSpans(AgreementModuleEntity entity) {
        // For example, an entity with two agreements and one null entry yields four spans:
        // content, prompt, then the two titles.
        List<Span> spans = new ArrayList<>();
        spans.add(new Span(entity.getContent(), Span.Type.NORMAL));
        spans.add(new Span(mResources.getString("lcx_agreement_text_check"), Span.Type.NORMAL));
        if (entity.getAgreement() == null) {
            return spans;
        }
        for (final AgreementModuleEntity.Agreement agreement : entity.getAgreement()) {
            if (null == agreement) {
                continue;
            }
            Span span = new Span(agreement.getTitle(), Span.Type.FEATURED);
            span.setOnClickListener(new Span.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL is read at click time from the captured agreement. Anything not
                    // starting with "http", which also covers https, is ignored silently. The
                    // current orientation travels with the URL as an extra.
                    String url = agreement.getUrl();
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        Intent intent = new Intent(getContext(), LCXWebBrowserActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("orientation", getContext().getResources().getConfiguration().orientation);
                        getContext().startActivity(intent);
                    }
                }
            });
            spans.add(span);
        }
        return spans;
    }

    private void applySkin() {
        Context context = getContext();
        // With no skin available, the layout's own styles and the DenaStyle text styles set in
        // initView stay in effect.
        if (Skin.available(context)) {
            Skin.apply(context, new Skin.Styleable[]{
                    new Skin.Styleable(mContentLayout, Skin.Style.TITLE_A),
                    new Skin.Styleable(mTitleTv, Skin.Style.TITLE_B1),
                    new Skin.Styleable(mContentTv.getNormalText(), Skin.Style.CONTENT_C1),
                    new Skin.Styleable(mContentTv.getFeaturedText(), Skin.Style.CONTENT_C2),
                    new Skin.Styleable(mDisagreeBtn, Skin.Style.BUTTON_SECONDARY),
                    new Skin.Styleable(mAgreementBtn, Skin.Style.BUTTON_SHORT),
            });
            // The card background is skinned separately because it depends on orientation;
            // onConfigurationChanged repeats this call.
            applyDialogSkin(context.getResources().getConfiguration());
        }
    }

    public void setDialogSize(Configuration config) {
        int orientation = config.orientation;
        boolean landscape = Configuration.ORIENTATION_LANDSCAPE == orientation;
        // Landscape gives a wide 440 by 280 dp card and portrait a tall 280 by 360 dp one, each
        // converted to pixels for the device density.
        int dialogWidth = DeviceUtil.dip2px(getContext(), landscape ? 440 : 280);
        int dialogHeight = DeviceUtil.dip2px(getContext(), landscape ? 280 : 360);
        // 改变Dialog尺寸
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dialogWidth, dialogHeight);
        mContentLayout.setLayoutParams(layoutParams);

        // 改变标题和内容大小
        int contentWidth = landscape ? dialogWidth - 2 * DeviceUtil.dip2px(getContext(), 40) : LinearLayout.LayoutParams.MATCH_PARENT;

        // The title gets RelativeLayout params and the text LinearLayout params, so these views
        // must stay children of those layout types.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(contentWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTitleTv.setLayoutParams(titleLayoutParams);

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        mContentTv.setLayoutParams(contentLayoutParams);

        // The side spacers pad the landscape layout and are removed entirely in portrait.
        mLeftSpace.setVisibility(landscape ? View.VISIBLE : View.GONE);
        mRightSpace.setVisibility(landscape ? View.VISIBLE : View.GONE);
    }

    private void applyDialogSkin(Configuration config) {
        int orientation = config.orientation;
        boolean landscape = Configuration.ORIENTATION_LANDSCAPE == orientation;
        // Landscape maps to DIALOG_A and portrait to DIALOG_D; only the style's name is passed to
        // Skin.setDialogStyle.
        Skin.Style style = landscape ? Skin.Style.DIALOG_A : Skin.Style.DIALOG_D;
        Skin.setDialogStyle(getContext(), mContentLayout, style.name);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The provider calls this when the host's configuration changes, so rotation resizes and
        // reskins the open dialog without recreating it.
        setDialogSize(config);
        applyDialogSkin(config);
    }

}
