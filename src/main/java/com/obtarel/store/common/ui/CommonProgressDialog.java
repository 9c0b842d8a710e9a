package com.obtarel.store.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.obtarel.lcx.sdk.common.LCXResources;

/**
 * A spinner over the screen while the store server answers.
 */
public class CommonProgressDialog extends Dialog {
    public CommonProgressDialog(Context context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCMBaseTransparentDialog"));
        setContentView(new ProgressBar(context));
    }
}
