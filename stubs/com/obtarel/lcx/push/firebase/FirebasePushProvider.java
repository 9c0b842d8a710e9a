// Stand-in for the Firebase Cloud Messaging push plug-in. No FCM connection exists here: messages
// come only from a run or test that hands a RemoteMessage (or another callback) to
// LCXFirebaseMessagingService, which broadcasts it inside the app; this provider receives those
// broadcasts and passes them to the SDK's PushListener. The device token is a random one, reported
// at init and replaced on each token refresh.
package com.obtarel.lcx.push.firebase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obtarel.lcx.sdk.common.domain.interfaces.PushInterface;

import java.util.UUID;

public class FirebasePushProvider implements PushInterface {

    private Context context;
    private BroadcastReceiver receiver;

    @Override
    public void init(Activity activity, PushListener listener) {
        context = activity.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                switch (intent.getAction()) {
                    case "lcx.gcm.action.message_received":
                        listener.onMessageReceived(intent.getStringExtra("extra_from"),
                                intent.getStringExtra("extra_message"), intent.getStringExtra("extra_extras"));
                        break;
                    case "lcx.gcm.action.message_sent":
                        listener.onMessageSent(intent.getStringExtra("extra_msg_id"));
                        break;
                    case "lcx.gcm.action.sent_error":
                        listener.onSendError(intent.getStringExtra("extra_msg_id"),
                                String.valueOf(intent.getSerializableExtra("extra_error")));
                        break;
                    case "lcx.gcm.action.deleted_message":
                        listener.onDeletedMessages();
                        break;
                    default:
                        listener.onDeviceTokenRefresh(UUID.randomUUID().toString());
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"message_received", "message_sent", "sent_error", "deleted_message", "token_refresh"}) {
            filter.addAction("lcx.gcm.action." + action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        listener.onDeviceTokenRefresh(UUID.randomUUID().toString());
    }

    @Override
    public void onDestroy(Activity activity) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
