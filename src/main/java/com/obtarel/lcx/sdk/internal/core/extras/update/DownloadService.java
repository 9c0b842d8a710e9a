/*
 * Runs downloads one at a time inside a started foreground service. Each start command turns its
 * intent extras into a DownloadTask, appends it to a shared queue and posts a next-task message
 * (what 100) to a background HandlerThread. That handler starts the head of the queue only when no
 * task thread is alive. Tasks report back through uiHandler with codes 1000 to 1004. After a
 * finish, a duplicate or an error, the handler calls stopSelf with the task's start id and posts
 * another next-task message if work remains. LocalDataStore keeps the URL and path of a download
 * that failed, so a later start for a different URL deletes the partial file.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;
import com.obtarel.lcx.sdk.internal.repository.local.LocalDataStore;

import java.io.File;
import java.util.LinkedList;

public class DownloadService extends Service {

    /**
     * Created during construction, so it runs on the looper of the thread that constructs the
     * service, normally the main thread.
     */
    public final Handler uiHandler = new DownloadMessageHandler();
    public TaskThreadHandler workHandler;
    public volatile DownloadTask currentTask;
    /**
     * Shared by the main thread and the worker thread; every access below is synchronized on the
     * list itself.
     */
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

        // The worker thread only decides when a task starts; the downloads run on the DownloadTask
        // threads themselves.
        final HandlerThread thread = new HandlerThread("DownloadServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workHandler = new TaskThreadHandler(thread.getLooper());
        currentTask = null;
        taskQueue = new LinkedList<DownloadTask>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LCXLog.i("onDestroy");
        // Quitting the looper drops pending next-task messages; a task thread that is already
        // running is separate and is not touched here.
        workHandler.getLooper().quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LCXLog.i("onStartCommand");

        String downloadUrl;
        String targetPath;

        Message message = workHandler.obtainMessage();
        // The start id becomes the task id. stopSelf(taskId) later stops the service only if no
        // newer start has arrived since.
        message.arg1 = startId;
        message.what = 100;
        message.setData(intent.getExtras());

        downloadUrl = message.getData().getString("download_url");
        targetPath = message.getData().getString("target_path");

        // The task receives uiHandler, so its progress and result messages arrive at
        // DownloadMessageHandler.
        DownloadTask task = new DownloadTask(message.arg1, downloadUrl, targetPath, uiHandler);

        synchronized (taskQueue) {
            taskQueue.add(task);
            LCXLog.i("New task with download url: " + downloadUrl);
            LCXLog.i("Task count: " + taskQueue.size());
        }
        // Handles a failed download recorded earlier. If it has the same URL, only the flag is
        // cleared, since this task retries it. If the URL differs and a path is stored, the
        // partial file is deleted and the stored URL and path are cleared.
        String updateUrl = LocalDataStore.getInstance().getUpdateUrl();
        if (updateUrl != null) {
            if (updateUrl.equals(downloadUrl)) {
                LocalDataStore.getInstance().setHasUnfinishedUpdate(false);
            } else {
                String updatePath = LocalDataStore.getInstance().getUpdatePath();
                if (updatePath != null) {
                    LocalDataStore.getInstance().setHasUnfinishedUpdate(false);
                    File file = new File(updatePath);
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LocalDataStore.getInstance().saveUpdateUrl(null);
                    LocalDataStore.getInstance().saveUpdatePath(null);
                }
            }
        }

        // Reuse the cached download notification or build a new one. Notification id 1 is shared
        // by every task, so repeated starts reuse a single notification.
        Notification notification = NotificationHelper.getInstance(this).getNotification(NotificationHelper.NOTIFICATION_ID);
        // From Android Q a foreground service type is passed, here data sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NotificationHelper.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(NotificationHelper.NOTIFICATION_ID, notification);
        }

        // Posted after startForeground so the service is already in the foreground when the
        // next-task check runs.
        workHandler.sendMessage(message);

        // If the process is killed before stopSelf, the system restarts the service with the same
        // intent.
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
                    // While a task thread is alive, this message does nothing. The next task is
                    // started later, when the finishing task's result triggers
                    // sendNextTaskIfQueued.
                    if (currentTask == null || currentTask.isAlive() == false) {
                        synchronized (taskQueue) {
                            currentTask = taskQueue.poll();
                        }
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
                        // arg1 is the current size and arg2 the total size, both in KB; obj is the
                        // target path.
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

                    NotificationHelper.getInstance(DownloadService.this).updateProgress(NotificationHelper.NOTIFICATION_ID, downloadSize, totalSize);
                    onProgressUpdated(downloadSize, totalSize);

                    // Equal sizes mark completion. When both are 0, the notification is cancelled
                    // and the task stopped, but the service is not stopped and no next task is
                    // posted.
                    if (downloadSize == totalSize) {
                        NotificationHelper.getInstance(DownloadService.this).cancel(NotificationHelper.NOTIFICATION_ID);
                        if (currentTask != null) {
                            LCXLog.d("Stop current task.");
                            currentTask.stopTask();
                        }
                        if (totalSize != 0) {
                            LCXLog.d("Download complete. downloadSize: " + downloadSize + " totalSize: " + totalSize + " targetPath: " + targetPath);
                            String updateUrl = LocalDataStore.getInstance().getUpdateUrl();
                            // The unfinished flag is cleared only when the stored update URL is
                            // the one this task just completed.
                            if (LocalDataStore.getInstance().hasUnfinishedUpdate()
                                    && updateUrl != null && updateUrl.equals(currentTask.getDownloadUrl())) {
                                LocalDataStore.getInstance().setHasUnfinishedUpdate(false);
                            }
                            stopSelf(currentTask.taskId);
                            sendNextTaskIfQueued(DownloadService.this);
                        }
                    }
                    break;

                // A duplicate task ends its start id and moves on to the next queued task.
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

                    // Recording the URL and path together lets the next onStartCommand either
                    // retry this download or delete its partial file.
                    LocalDataStore.getInstance().setHasUnfinishedUpdate(true);
                    LocalDataStore.getInstance().saveUpdateUrl(currentTask.getDownloadUrl());
                    LocalDataStore.getInstance().saveUpdatePath(currentTask.getTargetPath());
                    stopSelf(currentTask.taskId);
                    sendNextTaskIfQueued(DownloadService.this);
                    break;
            }
        }

        /**
         * The listener is read from UpdaterImpl on each call, so it can change between messages;
         * when it is null, the event is only logged.
         */
        private void onProgressUpdated(long downloadSize, long totalSize) {
            UpdaterImpl.ProgressUpdateListener progressUpdateListener = UpdaterImpl.getProgressUpdateListener();
            if (progressUpdateListener != null) {
                progressUpdateListener.onProgressUpdated(downloadSize, totalSize);
            } else {
                LCXLog.e("ProgressUpdateListener is null!");
            }
        }

        private void onDownloadError(LCXError error) {
            UpdaterImpl.ProgressUpdateListener progressUpdateListener = UpdaterImpl.getProgressUpdateListener();
            if (progressUpdateListener != null) {
                progressUpdateListener.onError(error);
            } else {
                LCXLog.e("ProgressUpdateListener is null!");
            }
        }
    }

    /**
     * Posts a next-task message only when the queue is non-empty; the worker handler then polls
     * the queue and starts that task.
     */
    public static void sendNextTaskIfQueued(DownloadService service) {
        synchronized (service.taskQueue) {
            if (service.taskQueue.size() > 0) {
                service.workHandler.sendEmptyMessage(100);
            }
        }
    }

}
