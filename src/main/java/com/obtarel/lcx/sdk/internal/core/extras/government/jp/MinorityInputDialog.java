/*
 * Collects a birth year and month in a dialog whose title and text come from the input entity in
 * MinorityHelper, and reports them as a year-month string. Views are built in onCreate, and
 * listeners are read only when a click or back press arrives. Submit checks both fields and, on
 * bad input, shows a toast and stays open; otherwise it dismisses and passes a value such as
 * 2005-03. The back button and the back key both report onBack.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.jp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;
import com.obtarel.lcx.sdk.internal.repository.entities.init.MinorityTextEntity;

import java.util.Calendar;

public class MinorityInputDialog extends Dialog implements View.OnClickListener {
    private final LCXResources R;

    public MinorityInputDialog(Context context) {
        this(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
    }

    public MinorityInputDialog(Context context, int theme) {
        super(context, theme);
        R = LCXResources.getInstance(context);
    }

    private View contentView;
    private TextView title;
    private TextView content;
    private TextView inputHint;
    private TextView yearHint;
    private TextView monthHint;
    private EditText yearText;
    private EditText monthText;
    private ImageView btnBack;
    private TextView btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches are ignored, so the user must submit or go back.
        this.setCanceledOnTouchOutside(false);
        initView();
        applySkin();
    }

    private void initView() {
        setContentView(R.getLayout("lcx_jp_minority_input_dialog"),
            LCXStyle.DialogStyle.B.getLayoutParams(getContext()));

        contentView = findViewById(R.getId("dialog_layout"));
        title = findViewById(R.getId("title"));
        content = findViewById(R.getId("content"));
        inputHint = findViewById(R.getId("input_hint"));
        yearHint = findViewById(R.getId("year_hint"));
        monthHint = findViewById(R.getId("month_hint"));
        yearText = findViewById(R.getId("year_text"));
        monthText = findViewById(R.getId("month_text"));
        btnBack = findViewById(R.getId("back_button"));
        btnSubmit = findViewById(R.getId("submit_button"));
        btnBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // A null input entity leaves the layout's own text in place.
        MinorityTextEntity entity = MinorityHelper.getMinorityInputEntity();
        if (entity != null) {
            title.setText(entity.getTitle());
            content.setText(entity.getContent());
        }
    }

    private void applySkin() {
        Skin.apply(getContext(), new Skin.Styleable[]{
            new Skin.Styleable(contentView, Skin.Style.DIALOG_B),
            new Skin.Styleable(title, Skin.Style.TITLE_A),
            new Skin.Styleable(content, Skin.Style.CONTENT_C1),
            new Skin.Styleable(inputHint, Skin.Style.INPUT_HINT),
            new Skin.Styleable(yearHint, Skin.Style.INPUT_HINT),
            new Skin.Styleable(monthHint, Skin.Style.INPUT_HINT),
            new Skin.Styleable(yearText, Skin.Style.INPUT),
            new Skin.Styleable(monthText, Skin.Style.INPUT),
            new Skin.Styleable(btnBack, Skin.Style.ICON_BACK),
            new Skin.Styleable(btnSubmit, Skin.Style.BUTTON_SHORT)
        });
    }

    public interface OnSubmitClickListener {
        void onSubmit(DialogInterface dialog, String birthday);
    }

    public interface OnBackClickListener {
        void onBack(DialogInterface dialog);
    }

    private OnSubmitClickListener onSubmitClickListener;
    private OnBackClickListener onBackClickListener;

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        this.onSubmitClickListener = onSubmitClickListener;
    }

    @Override
    public void onBackPressed() {
        // The superclass cancels the dialog when it is cancelable, then onBack fires just as it
        // does for the back button.
        super.onBackPressed();
        if (onBackClickListener != null) {
            onBackClickListener.onBack(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id, and a click from any other view does nothing.
        final int id = v.getId();
        if (id == btnBack.getId()) {
            dismiss();
            if (onBackClickListener != null) {
                onBackClickListener.onBack(this);
            }
        } else if (id == btnSubmit.getId()) {
            // Without a submit listener, the submit button does nothing: it neither validates nor
            // dismisses.
            if (onSubmitClickListener != null) {
                // The year is checked first, so a bad year shows the toast without the month being
                // looked at.
                String year = getYear(yearText.getText());
                if (year == null) {
                    Toast.makeText(getContext(), R.getString("lcx_jp_minority_input_error_text"), Toast.LENGTH_SHORT).show();
                    return;
                }
                String month = getMonth(monthText.getText());
                if (month == null) {
                    Toast.makeText(getContext(), R.getString("lcx_jp_minority_input_error_text"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed only after both fields pass.
                dismiss();
                // For example, year "2005" and month "3" give "2005-03".
                onSubmitClickListener.onSubmit(this, year + "-" + month);
            }
        }
    }

    /**
     * Accepts exactly four characters that parse to a number above 1900 and no later than the
     * current year, and returns null otherwise. For example, "1999" gives "1999", "1900" gives
     * null, and "0999" parses to 999 and gives null.
     */
    private String getYear(CharSequence yearText) {
        if (yearText != null && yearText.length() == 4) {
            try {
                int year = Integer.parseInt(yearText.toString());
                // The current year comes from the default time zone's calendar.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                if (year > 1900 && year <= currentYear) {
                    return "" + year;
                }
            } catch (Exception e) {
                // Text that is not a number, such as "19a5", ends here as null.
                return null;
            }
        }

        return null;
    }

    /**
     * Accepts one or two characters that parse to 1 through 12 and pads them to two digits. For
     * example, "3" and "03" both give "03", "12" gives "12", and "0" or "13" give null.
     */
    private String getMonth(CharSequence monthText) {
        if (monthText != null) {
            int length = monthText.length();
            if (length == 1 || length == 2) {
                try {
                    int month = Integer.parseInt(monthText.toString());
                    if (month > 0 && month < 13) {
                        return (month < 10 ? "0" : "") + month;
                    }
                } catch (Exception e) {
                    // Text that is not a number, such as "1a", returns null here.
                    return null;
                }
            }
        }

        return null;
    }
}
