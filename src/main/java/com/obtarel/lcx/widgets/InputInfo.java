package com.obtarel.lcx.widgets;

import android.text.InputType;
import android.widget.EditText;

/**
 * Describes the content of an input field.
 *
 */
public final class InputInfo {
    final String label;
    final String initValue;
    final String hint;
    /**
     * Number of visible text lines. A value of 1 or less leaves the field single-line.
     */
    final int lines;

    /**
     * Instantiates a new Input info.
     *
     * @param label     the label
     * @param initValue the init value
     * @param hint      the hint
     */
    public InputInfo(String label, String initValue, String hint) {
        this.label = label;
        this.initValue = initValue;
        this.hint = hint;
        this.lines = 1;
    }

    /**
     * Instantiates a new Input info.
     *
     * @param label     the label
     * @param initValue the init value
     * @param hint      the hint
     * @param lines     the lines
     */
    public InputInfo(String label, String initValue, String hint, int lines) {
        this.label = label;
        this.initValue = initValue;
        this.hint = hint;
        this.lines = lines;
    }

    /**
     * Apply.
     *
     * @param editText the edit text
     */
    void apply(EditText editText) {
        // The multi-line flag is OR'ed onto the field's existing input type, so flags already set
        // are kept.
        if (lines > 1) {
            editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            editText.setLines(lines);
        }
        // A null value leaves the field's current text or hint untouched.
        if (initValue != null) {
            editText.setText(initValue);
        }
        if (hint != null) {
            editText.setHint(hint);
        }
    }

}
