/*
 * init hands the plug-in a PushListener, through which it reports incoming messages, send results
 * and errors, token refreshes and deleted messages.
 */
package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.app.Activity;

/**
 * A push plug-in (FCM, Baidu).
 */
public interface PushInterface extends LifecycleInterface {
    void init(Activity activity, PushListener listener);

    interface PushListener {
        void onMessageReceived(String from, String message, String extras);

        void onMessageSent(String messageId);

        void onSendError(String messageId, String error);

        void onDeviceTokenRefresh(String token);

        void onDeletedMessages();
    }
}
