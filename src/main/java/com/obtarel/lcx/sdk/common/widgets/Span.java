package com.obtarel.lcx.sdk.common.widgets;

import android.view.View;

/**
 * One part of a SpanTextView's text: NORMAL or FEATURED (a link) look, clickable when it has a
 * listener.
 */
public class Span {
    public enum Type {
        NORMAL, FEATURED
    }

    public interface OnClickListener {
        /**
         * @param view the SpanTextView's text view
         */
        void onClick(View view);
    }

    private final String mText;
    private final Type mType;
    private OnClickListener mOnClickListener;

    public Span(String text, Type type) {
        mText = text;
        mType = type;
    }

    public String getText() {
        return mText;
    }

    public Type getType() {
        return mType;
    }

    public OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }
}
