/*
 * Entry point for quitting the game. quit posts to the main thread, the plugin gets the first
 * chance to handle the request, and only if it declines is the built-in QuitGameDialog shown;
 * confirming in that dialog exits the app. One eagerly created instance is shared, and the
 * optional callback learns whether the quit was handled or a dialog was shown.
 */
package com.obtarel.lcx.sdk.internal.core.extras.quit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

public class QuitGameProvider {

    private static final QuitGameProvider provider = new QuitGameProvider();

    private QuitGameProvider() {

    }
    public static QuitGameProvider getInstance() {
        return provider;
    }

    public void quit(final Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper lets quit be called from any thread while the dialog is still
        // created on the UI thread.
        handler.post(() -> showQuitGameDialog(activity, null));
    }

    public void quit(final Activity activity, final FunctionalCallback<Boolean> callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> showQuitGameDialog(activity, callback));
    }

    /**
     * Lets the plugin handle quitting first, then falls back to the built-in dialog.
     *
     * @param activity activity
     * @param callback callback for quit game
     */
    private void showQuitGameDialog(final Activity activity, final FunctionalCallback<Boolean> callback) {

        PluginDataStore.getInstance().quit(activity, new FunctionalCallback<Boolean>() {
            @Override
            public void onComplete(Boolean handledByPlugin) {
                boolean showQuitDialog = AppUtil.getMetaDataBoolean(
                        activity, "lcx_quit_reminder_enabled", false);
                // If the plugin handled it, no dialog is shown. With no callback, the dialog is
                // always shown. With a callback, the dialog appears only when the manifest flag
                // lcx_quit_reminder_enabled is true.
                if (handledByPlugin || (callback != null && !showQuitDialog)) {
                    // handled by the plugin or left to the caller
                } else {
                    showQuitGameDialog(activity);
                }
                if (callback != null) {
                    // Reports true when the plugin handled the quit or the flag was set. For
                    // example, not handled with the flag false gives false, and the caller is left
                    // to prompt the user.
                    callback.onComplete(handledByPlugin | showQuitDialog);
                }
            }
        });
    }

    private void showQuitGameDialog(final Activity activity) {
        QuitGameDialog dialog = new QuitGameDialog(activity, new FunctionalCallback<Boolean>() {
            @Override
            public void onComplete(Boolean quitConfirmed) {
                if (quitConfirmed) {
                    AppUtil.exitApp(activity);
                }
            }
        });
        dialog.show();
    }
}
