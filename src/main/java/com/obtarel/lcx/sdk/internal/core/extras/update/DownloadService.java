package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.internal.AppPreferences;
import com.obtarel.lcx.sdk.internal.DownloadTask;
import com.obtarel.lcx.sdk.internal.NotificationHelper;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

import java.io.File;
import java.util.LinkedList;

/**
 * Foreground service that queues DownloadTasks and starts at most one at a time from a worker
 * thread. Task messages are handled by uiHandler.
 */
public class DownloadService extends Service {

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so these
     * messages are handled on the main thread.
     */
    public final Handler uiHandler = new DownloadMessageHandler();
    public TaskThreadHandler workHandler;
    public DownloadTask currentTask;
    public LinkedList<DownloadTask> taskQueue;

    public DownloadService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LCXLog.i("onCreate");

        // 10 equals Process.THREAD_PRIORITY_BACKGROUND.
        final HandlerThread thread = new HandlerThread("DownloadServiceThread", 10);
        thread.start();
        workHandler = new TaskThreadHandler(thread.getLooper());
        currentTask = null;
        taskQueue = new LinkedList<DownloadTask>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LCXLog.i("onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LCXLog.i("onStartCommand");

        String downloadUrl;
        String targetPath;

        Message message = workHandler.obtainMessage();
        // The startId becomes the task's taskId. It is later passed to stopSelf(int), which stops
        // the service only if no newer start has arrived since.
        message.arg1 = startId;
        // 100 asks TaskThreadHandler to start the next queued task.
        message.what = 100;
        message.setData(intent.getExtras());

        downloadUrl = message.getData().getString("download_url");
        targetPath = message.getData().getString("target_path");

        DownloadTask task = new DownloadTask(message.arg1, downloadUrl, targetPath, uiHandler);

        taskQueue.add(task);
        LCXLog.i("New task with download url: " + downloadUrl);
        LCXLog.i("Task count: " + taskQueue.size());
        String updateUrl = AppPreferences.getInstance().getUpdateUrl();
        // An update left unfinished by an earlier error is handled here. The same URL just clears
        // the flag. A different URL deletes the stale file and forgets the stored URL and path.
        if (updateUrl != null) {
            if (updateUrl.equals(downloadUrl)) {
                AppPreferences.getInstance().setHasUnfinishedUpdate(false);
            } else {
                String updatePath = AppPreferences.getInstance().getPreferences("lcx_force_update").getString("UpdatePath", null);
                if (updatePath != null) {
                    AppPreferences.getInstance().setHasUnfinishedUpdate(false);
                    File file = new File(updatePath);
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppPreferences.getInstance().setUpdateUrl(null);
                    AppPreferences.getInstance().setUpdatePath(null);
                }
            }
        }

        // Reuse the cached download notification or build a new one
        NotificationHelper helper = NotificationHelper.getInstance(this);
        // Notification id 1 is shared by every task. Caching it lets repeated starts reuse a
        // single notification.
        if (helper.notifications.containsKey(1)) {
            helper.notification = helper.notifications.get(1);
        } else {
            // API 26 and later require a channel and use the builder. Older versions use a custom
            // RemoteViews layout.
            if (Build.VERSION.SDK_INT >= 26) {
                int appIcon = helper.context.getApplicationInfo().icon;
                Bitmap largeIcon = BitmapFactory.decodeResource(helper.context.getResources(), appIcon);
                int drawableId = helper.resources.getDrawableId("lcx_dena_small_icon");
                // A resource id of 0 means the icon was not found, so the app icon is used
                // instead.
                int smallIcon = drawableId != 0 ? drawableId : appIcon;
                Intent launchIntent = helper.context.getPackageManager()
                        .getLaunchIntentForPackage(helper.context.getPackageName());
                PendingIntent contentIntent = PendingIntent.getActivity(helper.context, 0, launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationChannel channel = new NotificationChannel("lcx_update_notification",
                        helper.context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
                helper.notificationManager.createNotificationChannel(channel);
                helper.builder = new Notification.Builder(helper.context, "lcx_update_notification")
                        .setSmallIcon(smallIcon).setLargeIcon(largeIcon)
                        .setTicker(AppUtil.getAppName(helper.context)).setAutoCancel(true)
                        .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
                        .setContentTitle(helper.resources.getString("lcx_update_notification_title"))
                        .setContentText("");
                int colorId = helper.resources.getColorId("lcx_default_notification_color");
                if (colorId != 0) {
                    helper.builder.setColor(helper.context.getResources().getColor(colorId, helper.context.getTheme()));
                }
                // The notification is built before setProgress, so the first foreground
                // notification has no bar. The bar appears once a 1002 message rebuilds from
                // helper.builder.
                helper.notification = helper.builder.build();
                helper.builder.setProgress(100, 0, false);
            } else {
                helper.notification = new Notification();
                helper.notification.tickerText = AppUtil.getAppName(helper.context);
                helper.notification.when = System.currentTimeMillis();
                helper.notification.icon = helper.context.getApplicationInfo().icon;
                Intent launchIntent = helper.context.getPackageManager()
                        .getLaunchIntentForPackage(helper.context.getPackageName());
                // FLAG_IMMUTABLE exists only from API 23.
                int intentFlags = Build.VERSION.SDK_INT < 23
                        ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                helper.notification.contentIntent = PendingIntent.getActivity(helper.context, 0, launchIntent, intentFlags);
                helper.remoteViews = new RemoteViews(helper.context.getPackageName(),
                        helper.resources.getLayoutId("lcx_update_notification"));
                helper.remoteViews.setImageViewResource(helper.resources.getId("lcx_update_icon"),
                        helper.context.getApplicationInfo().icon);
                helper.notification.contentView = helper.remoteViews;
            }
            helper.notifications.put(1, helper.notification);
        }

        Notification notification = helper.notification;
        // From Q on, the foreground service type is passed as data sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, notification);
        }

        // The message is sent only after the task is queued and the service is in the foreground.
        // While a task is alive, extra 100 messages do nothing.
        workHandler.sendMessage(message);

        // If the process is killed, the system restarts the service and redelivers the intent,
        // which queues the download again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Task handler
     */
    public final class TaskThreadHandler extends Handler {

        public TaskThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LCXLog.d("handleMessage: " + (msg.what == 100 ? "MESSAGE_NEXT_TASK" : msg.what));

            switch (msg.what) {
                case 100:
                    // At most one task runs at a time. The next task starts only once the current
                    // one is no longer alive.
                    if (currentTask == null || currentTask.isAlive() == false) {
                        currentTask = taskQueue.poll();
                        if (currentTask != null) {
                            currentTask.start();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Download message handler
     */
    public final class DownloadMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1000:
                    if (msg.obj instanceof String) {
                        String url = (String) msg.obj;
                        LCXLog.d("MESSAGE_CONNECTING_STARTED. downloadUrl: " + url);
                    }
                    break;

                case 1001:
                    if (msg.obj instanceof String) {
                        // filepath
                        String filepath = (String) msg.obj;
                        // size
                        int sizeInKB = msg.arg1;
                        // Both arg1 and arg2 hold sizes in KB.
                        int totalSizeInKB = msg.arg2;
                        LCXLog.d("MESSAGE_DOWNLOAD_STARTED. currentSizeInKB: " + sizeInKB + " totalSizeInKB: " + totalSizeInKB + " targetPath: " + filepath);
                        onProgressUpdated(sizeInKB, totalSizeInKB);
                    }
                    break;

                case 1002:
                    int downloadSize = msg.arg1;
                    int totalSize = msg.arg2;
                    String targetPath = (String) msg.obj;
                    LCXLog.d("MESSAGE_UPDATE_PROGRESS. downloadSize: " + downloadSize + " totalSize: " + totalSize + " targetPath: " + targetPath);

                    NotificationHelper helper = NotificationHelper.getInstance(DownloadService.this);
                    LCXLog.d("updateProcess. notificationId=1 downloaded=" + downloadSize + " total=" + totalSize);
                    Notification progressNotification = helper.notifications.get(1);
                    if (progressNotification != null) {
                        // The value is computed in double so downloadSize * 100 cannot overflow
                        // int, and it truncates. For example, 512 of 2048 gives 25.
                        int percent = (int) ((double) downloadSize * 100.0 / (double) totalSize);
                        String percentText = percent + "%";
                        if (Build.VERSION.SDK_INT >= 26) {
                            Notification.Builder builder = helper.builder;
                            if (builder != null) {
                                // The cached builder is reused for each update. setOnlyAlertOnce
                                // keeps repeated updates silent.
                                helper.notification = builder.setProgress(100, percent, false)
                                        .setContentText(percentText).setOnlyAlertOnce(true).build();
                                helper.notifications.put(1, helper.notification);
                                helper.notificationManager.notify(1, helper.notification);
                            }
                        } else {
                            helper.remoteViews.setTextViewText(helper.resources.getId("lcx_update_percent"), percentText);
                            // Before API 26, the bar uses the raw sizes as max and progress, not
                            // the percent.
                            progressNotification.contentView.setProgressBar(helper.resources.getId("lcx_update_progress_bar"),
                                    totalSize, downloadSize, false);
                            helper.notificationManager.notify(1, progressNotification);
                        }
                    }
                    onProgressUpdated(downloadSize, totalSize);

                    // Equal sizes mean the download is complete. The notification is removed, and
                    // the worker is stopped through the static running flag and an interrupt.
                    if (downloadSize == totalSize) {
                        NotificationHelper cancelHelper = NotificationHelper.getInstance(DownloadService.this);
                        if (cancelHelper.notificationManager != null) {
                            cancelHelper.notificationManager.cancel(1);
                            cancelHelper.notifications.remove(1);
                        }
                        if (currentTask != null) {
                            LCXLog.d("Stop current task.");
                            LCXLog.d("stop task");
                            DownloadTask.running = false;
                            Thread workerThread = currentTask.workerThread;
                            if (workerThread != null) {
                                workerThread.interrupt();
                            }
                        }
                        // A total of 0 also satisfies the equality above. Only a nonzero total
                        // marks the task done and moves on to the next one.
                        if (totalSize != 0) {
                            LCXLog.d("Download complete. downloadSize: " + downloadSize + " totalSize: " + totalSize + " targetPath: " + targetPath);
                            String updateUrl = AppPreferences.getInstance().getUpdateUrl();
                            // The unfinished flag is cleared only when the stored update URL
                            // belongs to this task.
                            if (AppPreferences.getInstance().getPreferences("lcx_force_update").getBoolean("HasUnfinishedUpdate", false)
                                    && updateUrl != null && updateUrl.equals(currentTask.downloadUrl)) {
                                AppPreferences.getInstance().setHasUnfinishedUpdate(false);
                            }
                            stopSelf(currentTask.taskId);
                            sendNextTaskIfQueued(DownloadService.this);
                        }
                    }
                    break;

                case 1004:
                    LCXLog.w("MESSAGE_DUPLICATED_TASK.");
                    stopSelf(currentTask.taskId);
                    sendNextTaskIfQueued(DownloadService.this);
                    break;

                case 1003:
                    String errMsg = "MESSAGE_ENCOUNTERED_ERROR.";
                    if (msg.obj instanceof String) {
                        errMsg += " errorMsg: " + msg.obj;
                    }
                    LCXLog.e(errMsg);
                    onDownloadError(LCXErrorImpl.systemError(errMsg));

                    // The URL and path are recorded so that a later onStartCommand can tell
                    // whether it is resuming the same update or must discard the stale file.
                    AppPreferences.getInstance().setHasUnfinishedUpdate(true);
                    AppPreferences.getInstance().setUpdateUrl(currentTask.downloadUrl);
                    AppPreferences.getInstance().setUpdatePath(currentTask.targetPath);
                    stopSelf(currentTask.taskId);
                    sendNextTaskIfQueued(DownloadService.this);
                    break;
            }
        }

        /**
         * Sizes are widened to long for the listener. A missing listener is only logged.
         */
        private void onProgressUpdated(long downloadSize, long totalSize) {
            UpdaterImpl.ProgressUpdateListener progressUpdateListener = UpdaterImpl.getProcessUpdateListener();
            if (progressUpdateListener != null) {
                progressUpdateListener.onProcessUpdated(downloadSize, totalSize);
            } else {
                LCXLog.e("ProgressUpdateListener is null!");
            }
        }

        private void onDownloadError(LCXError error) {
            UpdaterImpl.ProgressUpdateListener progressUpdateListener = UpdaterImpl.getProcessUpdateListener();
            if (progressUpdateListener != null) {
                progressUpdateListener.onError(error);
            } else {
                LCXLog.e("ProgressUpdateListener is null!");
            }
        }
    }

    /**
     * Message 100 is posted only while tasks remain in the queue.
     */
    public static void sendNextTaskIfQueued(DownloadService service) {
        if (service.taskQueue.size() > 0) {
            service.workHandler.sendEmptyMessage(100);
        }
    }

}
