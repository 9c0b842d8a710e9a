/*
 * Animates a trailing ellipsis on the queue dialog's title each time this TimerTask fires. The
 * change is posted to the main looper because the timer calls run on its own thread. Each tick
 * adds a dot until three are present, and the next tick strips them: "Wait" → "Wait." → "Wait.." →
 * "Wait..." → "Wait".
 */
package com.obtarel.lcx.sdk.internal;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.TimerTask;

public class DotsAnimationTask extends TimerTask {
    public final QueueDialog dialog;

    public DotsAnimationTask(QueueDialog queueDialog) {
        this.dialog = queueDialog;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (dialog.titleView.getText().toString().endsWith("...")) {
                TextView titleView = dialog.titleView;
                titleView.setText(titleView.getText().toString().substring(0, dialog.titleView.length() - 3));
            } else if (dialog.titleView.getText().toString().endsWith("..")) {
                dialog.titleView.append(".");
            } else if (dialog.titleView.getText().toString().endsWith(".")) {
                dialog.titleView.append(".");
            } else {
                dialog.titleView.append(".");
            }
        });
    }
}
