/*
 * Keeps one process-wide provider that shows the activation code dialog on the given activity's UI
 * thread and relays the result to the caller's callback. The dialog is cached and rebuilt only
 * when a different activity is passed. Each call replaces the callbacks and sets the texts. It
 * also brackets the showing with RatingReminder.saveState before show and restoreState on dismiss.
 */
package com.obtarel.lcx.sdk.internal.core.extras.activation;

import android.app.Activity;
import android.content.DialogInterface;

import com.obtarel.lcx.sdk.internal.core.extras.government.cn.RatingReminder;

public class ActivationCodeProvider {
    private final static ActivationCodeProvider instance = new ActivationCodeProvider();
    private ActivationCodeDialog activationCodeDialog;
    /**
     * The activity the cached dialog was built with. It is compared by identity to decide whether
     * the dialog can be reused.
     */
    private Activity activationCodeActivity;

    public static ActivationCodeProvider getInstance() {
        return instance;
    }

    private ActivationCodeProvider() {
    }

    public void showActivationCodeDialog(Activity activity, String title, String content, ActivationCodeProviderCallback callback) {
        // All dialog work is posted to the activity's UI thread, so this returns before the dialog
        // is shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activationCodeDialog == null || activationCodeActivity != activity) {
                    // The dialog is created for each new activity passed in and reused while the
                    // activity stays the same.
                    activationCodeDialog = new ActivationCodeDialog(activity);
                    activationCodeActivity = activity;
                }
                // Replaced on every call, so only the most recent caller's callback receives the
                // result. A null callback sends the result nowhere.
                activationCodeDialog.setOnActivationCodeCallback(new ActivationCodeDialog.OnActivationCodeCallback() {
                    @Override
                    public void onComplete(String code) {
                        if (callback != null) callback.onSuccess(code);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) callback.onCancel();
                    }
                });
                activationCodeDialog.update(title, content);
                // Both dialog buttons cancel the dialog, which dismisses it, so the saved state is
                // restored whichever button closes it.
                activationCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RatingReminder.restoreState();
                    }
                });
                RatingReminder.saveState();
                activationCodeDialog.show();
            }
        });
    }

    public interface ActivationCodeProviderCallback {
        void onSuccess(String code);

        void onCancel();
    }
}
