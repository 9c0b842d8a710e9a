/*
 * Runs on a dialog's show event and, only when RatingManager's immersive flag is set, applies
 * RatingManager's window preparation and decor-view setup to that dialog's window.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;

/**
 * A callback will be called when the risk reject dialog is shown.
 */
public class ImmersiveShowListener implements DialogInterface.OnShowListener {

    public ImmersiveShowListener(RiskRejectDialog dialog) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (RatingManager.immersiveMode) {
            Window window = ((Dialog) dialog).getWindow();
            // A dialog can report no window, so the immersive setup is skipped in that case.
            if (window != null) {
                RatingManager.prepareWindow();
                RatingManager.applyToDecorView(window.getDecorView());
            }
        }
    }
}
