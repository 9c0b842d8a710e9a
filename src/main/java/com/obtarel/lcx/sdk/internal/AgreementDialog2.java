/*
 * Builds and shows an agreement dialog whose title, text and links come from the
 * AgreementModuleEntity held by the base class. The constructor runs initViews,
 * fillAgreementContent, bindClickListeners and applySkin in that order, because each later step
 * reads view fields that initViews looks up from the inflated layout. Size and skin style depend
 * on orientation: updateDialogLayout and updateDialogStyle run during setup and again from
 * onConfigurationChanged. Agreeing dismisses the dialog and then calls onAgreed, while disagreeing
 * opens the reminder dialog instead.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.Context;
import android.content.res.Configuration;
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
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;

import java.util.ArrayList;

public class AgreementDialog2 extends BaseAgreementDialog {

    public TextView titleView;
    public SpanTextView contentView;
    public Space leftSpace;
    public Space rightSpace;
    public Button agreeButton;
    public Button disagreeButton;
    public RelativeLayout contentLayout;


    /**
     * Builds one span list in display order: the entity's content text, then the localized check
     * text, then one clickable FEATURED span per agreement, whose listener gets that agreement.
     * For example, agreements [A, null, B] give spans content, check, A, B. With a null entity
     * neither the content nor the title is set.
     */
    public final void fillAgreementContent() {
        if (entity != null) {

            SpanTextView spanTextView = contentView;

            ArrayList<Span> spans = new ArrayList<>();
            Span normalSpan = new Span(entity.getContent(), Span.Type.NORMAL);
            spans.add(normalSpan);

            Span normalSpan1 = new Span(resources.getString("lcx_agreement_text_check"), Span.Type.NORMAL);
            spans.add(normalSpan1);

            if (entity.getAgreement() != null) {
                for (final AgreementModuleEntity.Agreement agreement : entity.getAgreement()) {
                    if (agreement == null) {
                        continue;
                    }
                    Span featuredSpan = new Span(agreement.getTitle(), Span.Type.FEATURED);
                    featuredSpan.setOnClickListener(new AgreementLinkListener(this, agreement));
                    spans.add(featuredSpan);
                }
            }
            spanTextView.setSpans(spans);

            titleView.setText(entity.getTitle());
        }
    }

    public AgreementDialog2(Context context, AgreementModuleEntity entity) {
        super(context, entity, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        initViews();
        fillAgreementContent();
        bindClickListeners();
        applySkin();
    }

    public final void updateDialogStyle(Configuration configuration) {
        boolean isHorizontal = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        // Landscape uses DIALOG_A, and any other orientation value, portrait or undefined, uses
        // DIALOG_D.
        Skin.setDialogStyle(getContext(), contentLayout, (isHorizontal ? Skin.Style.DIALOG_A : Skin.Style.DIALOG_D).name);
    }

    public void updateDialogLayout(Configuration configuration) {
        boolean isHorizontal = Configuration.ORIENTATION_LANDSCAPE == configuration.orientation;
        // Sizes are given in dp and converted to px: 440x280 in landscape, 280x360 otherwise.
        int width = DeviceUtil.dip2px(getContext(), isHorizontal ? 440 : 280);
        int height = DeviceUtil.dip2px(getContext(), isHorizontal ? 280 : 360);
        FrameLayout.LayoutParams textContainerParams = new FrameLayout.LayoutParams(width, height);
        contentLayout.setLayoutParams(textContainerParams);

        // In landscape the text is narrowed by 40 dp on each side, so title and content get px(440
        // dp) minus 2 * px(40 dp), about 360 dp. In portrait they fill the parent.
        int textWidth = isHorizontal ? (width - DeviceUtil.dip2px(getContext(), 40) * 2) : FrameLayout.LayoutParams.MATCH_PARENT;

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                textWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setLayoutParams(titleParams);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                textWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentView.setLayoutParams(contentParams);

        // The side spaces show only in landscape, beside the narrowed text. GONE removes them from
        // the portrait layout entirely.
        leftSpace.setVisibility(isHorizontal ? View.VISIBLE : View.GONE);
        rightSpace.setVisibility(isHorizontal ? View.VISIBLE : View.GONE);
    }

    public final void applySkin() {
        // Without an available skin, neither the per-view styles nor the orientation style are
        // applied here.
        if (Skin.available(getContext())) {
            Skin.apply(getContext(),
                    new Skin.Styleable[]{new Skin.Styleable(contentLayout, Skin.Style.TITLE_A),
                    new Skin.Styleable(titleView, Skin.Style.TITLE_B1),
                    new Skin.Styleable(contentView.getNormalText(), Skin.Style.CONTENT_C1),
                    new Skin.Styleable(contentView.getFeaturedText(), Skin.Style.CONTENT_C2),
                    new Skin.Styleable(disagreeButton, Skin.Style.BUTTON_SECONDARY),
                    new Skin.Styleable(agreeButton, Skin.Style.BUTTON_SHORT)});
            // During construction, this is the only place the orientation style is applied.
            updateDialogStyle(getContext().getResources().getConfiguration());
        }
    }

    public final void bindClickListeners() {
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderDialog();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so onAgreed runs with the dialog already closed.
                dismiss();
                onAgreed();
            }
        });
    }

    public final void initViews() {
        // The layout, ids and styles are looked up by name through resources, so these names have
        // to match the SDK resource files for findViewById to find the views.
        setContentView(resources.getLayout("lcx_agreement_dialog"), LCXStyle.DialogStyle.A.getLayoutParams(getContext()));
        contentLayout = (RelativeLayout) findViewById(resources.getId("lcx_agreement_layout_content"));
        titleView = (TextView) findViewById(resources.getId("lcx_agreement_tv_title"));
        contentView = (SpanTextView) findViewById(resources.getId("lcx_agreement_tv_content"));
        // Normal and featured spans get separate text styles, and applySkin later restyles the
        // same two text parts.
        contentView.setNormalTextStyle(getContext(), resources.getStyleId("DenaStyleContentC1"));
        contentView.setFeaturedTextStyle(getContext(), resources.getStyleId("DenaStyleContentC2"));
        agreeButton = (Button) findViewById(resources.getId("lcx_agreement_btn_agree"));
        disagreeButton = (Button) findViewById(resources.getId("lcx_agreement_btn_disagree"));
        leftSpace = (Space) findViewById(resources.getId("lcx_agreement_left_space"));
        rightSpace = (Space) findViewById(resources.getId("lcx_agreement_right_space"));

        updateDialogLayout(getContext().getResources().getConfiguration());
        // With both flags off, neither the back key nor a tap outside closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Layout goes first, then style, on every configuration change. Unlike applySkin, this
        // path does not check Skin.available.
        updateDialogLayout(newConfig);
        updateDialogStyle(newConfig);
    }
}
