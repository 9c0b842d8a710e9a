package com.obtarel.lcx.sdk.common.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.obtarel.lcx.sdk.common.LCXResources;

/**
 * A dialog that explains a runtime permission before the system asks for it. Its buttons report
 * to mOnItemClickListener and leave dismissing to it.
 */
public abstract class LCXPermissionInfoBaseDialog extends Dialog {

    public interface OnItemClickListener {
        void onOkClicked(LCXPermissionInfoBaseDialog dialog);

        void onCancelClicked(LCXPermissionInfoBaseDialog dialog);
    }

    protected OnItemClickListener mOnItemClickListener;

    protected LCXPermissionInfoBaseDialog(Context context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public abstract LCXPermissionInfoBaseDialog setTitleText(CharSequence title);

    public abstract LCXPermissionInfoBaseDialog setContentText(CharSequence content);

    public abstract LCXPermissionInfoBaseDialog setCancelButtonText(CharSequence text);

    public abstract LCXPermissionInfoBaseDialog setOkButtonText(CharSequence text);

    public abstract CharSequence getTitleText();

    public abstract CharSequence getContentText();

    public abstract CharSequence getCancelButtonText();

    public abstract CharSequence getOkButtonText();

    /**
     * The text that explains the permission, or null for one the dialog does not know.
     */
    public abstract CharSequence getPermissionInstruction(String permission);

    /**
     * A copy of this dialog, texts included, that shows on the given activity.
     */
    public abstract LCXPermissionInfoBaseDialog recreate(Activity activity);
}
