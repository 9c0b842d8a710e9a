package com.obtarel.lcx.sdk.internal.common.ui.selector;

/**
 * One row of an LCXSelector: a code, the text shown, and whether it is checked.
 */
public class Item {
    private final int code;
    private final String name;
    private boolean checked;

    public Item(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
