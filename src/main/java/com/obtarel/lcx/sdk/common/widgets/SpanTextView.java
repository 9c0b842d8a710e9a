package com.obtarel.lcx.sdk.common.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a list of spans as one flowing text. NORMAL parts look like the normal template text
 * view and FEATURED parts like the featured one; the templates are not shown, and their colour,
 * size and typeface are read when the text is drawn, so restyling them (as the skin does) after
 * setSpans still takes effect. Spans with a listener are clickable.
 */
public class SpanTextView extends FrameLayout {
    private final TextView mText;
    private final TextView mNormalText;
    private final TextView mFeaturedText;

    public SpanTextView(Context context) {
        this(context, null);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mText = new TextView(context);
        mText.setMovementMethod(LinkMovementMethod.getInstance());
        mText.setHighlightColor(Color.TRANSPARENT);
        addView(mText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mNormalText = new TextView(context);
        mFeaturedText = new TextView(context);
    }

    public void setNormalTextStyle(Context context, int styleResId) {
        mNormalText.setTextAppearance(context, styleResId);
    }

    public void setFeaturedTextStyle(Context context, int styleResId) {
        mFeaturedText.setTextAppearance(context, styleResId);
    }

    public TextView getNormalText() {
        return mNormalText;
    }

    public TextView getFeaturedText() {
        return mFeaturedText;
    }

    /**
     * Replaces the text; spans with no text are left out.
     */
    public void setSpans(List<Span> spans) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Span span : spans) {
            if (span == null || TextUtils.isEmpty(span.getText())) {
                continue;
            }
            int start = text.length();
            text.append(span.getText());
            TextView template = span.getType() == Span.Type.FEATURED ? mFeaturedText : mNormalText;
            text.setSpan(new TemplateSpan(template), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Span.OnClickListener listener = span.getOnClickListener();
            if (listener != null) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        // The template gives the look; no link colour or underline.
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mText.setText(text);
    }

    private static class TemplateSpan extends MetricAffectingSpan {
        private final TextView mTemplate;

        TemplateSpan(TextView template) {
            mTemplate = template;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTextSize(mTemplate.getTextSize());
            paint.setTypeface(mTemplate.getTypeface());
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            updateMeasureState(paint);
            paint.setColor(mTemplate.getCurrentTextColor());
        }
    }
}
