/*
 * A frame holding one inflated row: a checkbox and a span text line built from a single
 * agreement's pre-text and clickable title. Callers fill it through setSpanText, read or set the
 * box, and draw attention to it with startScaleAnima. They must apply skin styles themselves
 * through applySkin, which the constructor does not call. Click and check listeners go to the
 * checkbox rather than the frame.
 */
package com.obtarel.lcx.sdk.internal.core.extras.agreement;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.Span;
import com.obtarel.lcx.sdk.common.widgets.SpanTextView;
import com.obtarel.lcx.sdk.internal.common.ui.browser.LCXWebBrowserActivity;
import com.obtarel.lcx.sdk.internal.repository.entities.init.AgreementModuleEntity;

import java.util.ArrayList;
import java.util.List;

public class AgreementItemView extends FrameLayout {

    private CheckBox mCheckbox;
    private SpanTextView mAgreementNameTv;

    public AgreementItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LCXResources resources = LCXResources.getInstance(getContext());
        // The row layout comes back as a View from the resource helper. Both lookups search it
        // before it is added as this frame's child.
        View layout = resources.getLayout("lcx_agreement_dialog_item_view");
        mCheckbox = layout.findViewById(resources.getId("lcx_agreement_item_cb"));
        mAgreementNameTv = layout.findViewById(resources.getId("lcx_agreement_item_name"));
        mAgreementNameTv.setNormalTextStyle(getContext(), resources.getStyleId("DenaStyleContentC1"));
        mAgreementNameTv.setFeaturedTextStyle(getContext(), resources.getStyleId("DenaStyleContentC2"));
        addView(layout);
    }

    public void setSpanText(AgreementModuleEntity.Agreement agreement) {
        // Either part is skipped when empty. A null agreement passes an empty list to setSpans.
        List<Span> spans = new ArrayList<>();
        if (null != agreement) {
            if (!TextUtils.isEmpty(agreement.getPreText())) {
                spans.add(new Span(agreement.getPreText(), Span.Type.NORMAL));
            }
            if (!TextUtils.isEmpty(agreement.getTitle())) {
                Span span = new Span(agreement.getTitle(), Span.Type.FEATURED);
                span.setOnClickListener(view -> {
                    String url = agreement.getUrl();
                    // Only links starting with "http" open the in-app browser, with the current
                    // orientation passed along; other links are ignored.
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        Intent intent = new Intent(getContext(), LCXWebBrowserActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("orientation", getContext().getResources().getConfiguration().orientation);
                        getContext().startActivity(intent);
                    }
                });
                spans.add(span);
            }
        }
        mAgreementNameTv.setSpans(spans);
    }

    public boolean isChecked() {
        // Reports false when the checkbox lookup failed instead of throwing.
        return (null != mCheckbox) && mCheckbox.isChecked();
    }

    public void setChecked(boolean flag) {
        mCheckbox.setChecked(flag);
    }

    public void startScaleAnima() {
        // Scales the box up to 130% around its centre over 500 ms. The single reverse repeat then
        // brings it back, about one second in total.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        mCheckbox.startAnimation(scaleAnimation);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckbox.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mCheckbox.setOnClickListener(listener);
    }

    /**
     * Only the two text styles are skinned; the checkbox keeps its layout styling.
     */
    public void applySkin() {
        Context context = getContext();
        Skin.apply(context, new Skin.Styleable[]{
                new Skin.Styleable(mAgreementNameTv.getNormalText(), Skin.Style.CONTENT_C1),
                new Skin.Styleable(mAgreementNameTv.getFeaturedText(), Skin.Style.CONTENT_C2),
        });
    }

}
