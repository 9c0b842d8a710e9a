/*
 * Relays Firebase Cloud Messaging callbacks to the hosting app as broadcasts limited to its own
 * package, with one action string per event: sent, send error, deleted, received and token
 * refresh. An incoming data message is broadcast only while the app is in the foreground.
 * Otherwise it is shown as a status-bar notification under a random id, and that same id is stored
 * with the message and extras through DBFetcher. A message with an empty data map is ignored.
 */
package com.obtarel.lcx.push.firebase;

import android.content.Intent;

import com.obtarel.lcx.push.firebase.utils.Utils;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.db.DBFetcher;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class LCXFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate(){
        super.onCreate();
        LCXLog.d("onCreate");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LCXLog.d("onDestroy");
    }

    /**
     *     消息发送成功,上报消息id
     */
    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        LCXLog.d("onMessageSent msgId: " + msgId);
        Intent intent = new Intent();
        // Setting the package limits delivery to receivers inside this app, so other apps never
        // get the message id.
        intent.setPackage(getPackageName());
        intent.setAction("lcx.gcm.action.message_sent");
        intent.putExtra("extra_msg_id", msgId);
        sendBroadcast(intent);
    }

    /**
     *  消息发送失败,上报消息id和异常
     */
    @Override
    public void onSendError(String msgId, Exception error) {
        super.onSendError(msgId, error);
        LCXLog.e("onSendError msgId: " + msgId + " error: " + error.getMessage());
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("lcx.gcm.action.sent_error");
        intent.putExtra("extra_msg_id", msgId);
        // The exception travels as a Serializable extra, and receivers read it back under
        // "extra_error".
        intent.putExtra("extra_error", error);
        sendBroadcast(intent);
    }

    /**
     *  已删除的消息
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        LCXLog.d("onDeletedMessages");
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("lcx.gcm.action.deleted_message");
        sendBroadcast(intent);
    }

    /**
     *   app端收到消息
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LCXLog.i("onMessageReceived");
        Map<String, String> map = remoteMessage.getData();
        // A message with no data entries produces no broadcast, no notification and no database
        // row.
        if (!map.isEmpty()) {
            String from = remoteMessage.getFrom();
            // Either key may be missing, and then null is passed on in the broadcast or the stored
            // entity.
            String extras = map.get("extras");
            String message = map.get("message");
            LCXLog.d("From: " + from);
            LCXLog.d("Extras: " + extras);
            LCXLog.d("Message: " + message);
            // 根据前后台状态对消息进行处理
            if (AppUtil.isAppForeground()) {
                Intent intent = new Intent();
                intent.setPackage(getPackageName());
                intent.setAction("lcx.gcm.action.message_received");
                intent.putExtra("extra_from", from);
                intent.putExtra("extra_extras", extras);
                intent.putExtra("extra_message", message);
                sendBroadcast(intent);
            } else {
                // The id is drawn between 1 and Integer.MAX_VALUE and is used for both the
                // notification and the database row, which links the stored row to the
                // notification shown.
                int notificationId = Utils.genRandomInt(1, Integer.MAX_VALUE);
                showStatusBarNotification(notificationId, message, extras);
                // 插入通知栏消息表
                NotificationEntity entity = new NotificationEntity();
                entity.setNotificationId(notificationId);
                entity.setMessage(message);
                entity.setExtras(extras);
                // The row is inserted only after the notification has been posted.
                DBFetcher.insert(entity);
            }
        }
    }
    /**
     * Firebase token refresh
     *
     * @param token String containing the Instance ID token.
     */
    @Override
    public void onNewToken(String token) {
        LCXLog.d("onNewToken");
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        // The intent carries no token, so receivers must obtain the new token by other means.
        intent.setAction("lcx.gcm.action.token_refresh");
        sendBroadcast(intent);
    }

    /**
     *    状态栏的通知告知app有新消息
     */
    private void showStatusBarNotification(int notificationId, String message, String extras) {
        LCXLog.d("showStatusBarNotification notificationId:" + notificationId + " message:" + message);
        NotificationUtils.sendNotification(getApplicationContext(), notificationId, message);
    }
}
