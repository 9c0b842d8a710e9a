/*
 * Downloads one file over HTTP on its own thread, resuming into the target file from its current
 * length, and reports each stage to a Handler. Each stage is a Message whose what code marks start
 * (1000), transfer start (1001), progress (1002), failure (1003) or an already complete file
 * (1004), and every message carries the task id in its data bundle. run records the running thread
 * and sets the shared static flag, then startDownload makes up to three attempts. Each attempt
 * first reads the content length, then reopens the connection with a byte range starting at the
 * bytes already on disk. stopTask interrupts the thread, and the read loop checks that flag before
 * each read.
 */
package com.obtarel.lcx.sdk.internal.core.extras.update;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.obtarel.lcx.sdk.common.LCXLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends Thread {
    /**
     * Static, so it is shared by every task: it is set true when any task's run begins and set
     * false by stopTask.
     */
    public static boolean isDownloading = false;
    private static final int DOWNLOAD_BUFFER_SIZE = 4 * 1024; // 4K
    private final Handler handler;
    // Current thread that is running.
    private Thread currentThread;
    int taskId;
    private final String downloadUrl;
    private final String targetPath;

    /**
     * Only stores its arguments; nothing is downloaded until the thread is started and run calls
     * startDownload.
     */
    public DownloadTask(int id, String url, String path, Handler handler) {
        super();
        this.taskId = id;
        this.downloadUrl = url;
        this.targetPath = path;
        this.handler = handler;

    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTargetPath() {
        return targetPath;
    }

    private void startDownload() {
        LCXLog.i("Task starts.");
        LCXLog.d("taskId: " + taskId + "\n" +
                "downloadUrl: " + downloadUrl + "\n" +
                "targetPath: " + targetPath);
        // Sent before any file or network work, with the URL as obj.
        Message msg = Message.obtain(handler, 1000, 0, 0, downloadUrl);
        msg.getData().putInt("task_id", taskId);
        handler.sendMessage(msg);
        // set the file input stream
        InputStream is = null;
        RandomAccessFile os = null;
        HttpURLConnection conn = null;
        // retry the download at most 3 times
        int retry = 0;
        boolean finished = false;
        // At most 3 attempts. An invalid URL or missing file sends 1003 on each failed attempt; other
        // failures send it only after the last attempt.
        while (!finished && retry < 3) {
            retry++;
            try {
                // check if the directory of the target file exists - if not, create it
                String targetDir;
                String targetName;
                // For "/sdcard/a/b.apk" this gives dir "/sdcard/a" and name "b.apk"; a path with
                // no "/" makes substring(0, -1) throw, which the generic catch treats as a
                // retryable failure.
                int splitIndex = targetPath.lastIndexOf("/");
                targetDir = targetPath.substring(0, splitIndex);
                targetName = targetPath.substring(splitIndex + 1);
                File targetDirFile = new File(targetDir);
                if (!targetDirFile.exists()) {
                    LCXLog.d("Target file directory does not exist, make it.");
                    targetDirFile.mkdirs();
                }
                File targetFile = new File(targetDir, targetName);

                long downloadedSize;
                long fullSize;

                if (!targetFile.exists()) {
                    LCXLog.d("Target file does not exist, create it.");
                    targetFile.createNewFile();
                }
                // get downloaded size
                downloadedSize = targetFile.length();

                // request the file which needs to be downloaded
                URL urlResource = new URL(downloadUrl);
                // This first connection is used only to read the body length from the response
                // headers, and it is closed right after.
                conn = (HttpURLConnection) urlResource.openConnection();
                conn.setConnectTimeout(UpdaterImpl.CONNECTION_TIMEOUT);
                conn.setRequestMethod("GET");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fullSize = conn.getContentLengthLong();
                } else {
                    String contentLength = conn.getHeaderField("content-length");
                    try {
                        fullSize = Long.parseLong(contentLength);
                    } catch (Exception e) {
                        // A missing or non-numeric header gives -1, so the completeness check
                        // below cannot match.
                        fullSize = -1;
                    }
                }
                conn.disconnect();

                // The downloadedSize > 0 test keeps an empty file from counting as complete when
                // the length is 0; break leaves without setting finished, and finally still runs.
                if (downloadedSize > 0 && downloadedSize == fullSize) {
                    LCXLog.w("File has already been downloaded completely. This task is duplicated!");
                    msg = Message.obtain(handler, 1004, 0, 0, targetPath);
                    msg.getData().putInt("task_id", taskId);
                    handler.sendMessage(msg);
                    break;
                }

                // do a request with the range of bytes that will be downloaded
                conn = (HttpURLConnection) urlResource.openConnection();
                conn.setConnectTimeout(UpdaterImpl.CONNECTION_TIMEOUT);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Referer", urlResource.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // With 2048 bytes on disk and a length of 10000, this asks for "bytes=2048-10000".
                conn.setRequestProperty("RANGE", "bytes=" + downloadedSize + "-" + fullSize);
                // Sizes are truncated to whole KB, so 10000 bytes becomes 9; they travel in arg1
                // and arg2.
                int downloadedSizeKB = (int) (downloadedSize / 1024);
                int fullSizeKB = (int) (fullSize / 1024);
                msg = Message.obtain(handler, 1001, downloadedSizeKB, fullSizeKB, targetPath);
                msg.getData().putInt("task_id", taskId);
                handler.sendMessage(msg);

                // write the file to the storage
                os = new RandomAccessFile(targetFile, "rwd");
                // Any status other than 206 means the whole body is coming, so the file is emptied
                // and writing restarts at 0 rather than appending a second copy after the old
                // bytes.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    downloadedSize = 0;
                    os.setLength(0);
                }
                os.seek(downloadedSize);
                is = conn.getInputStream();
                byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];

                // Read after the possible setLength(0), so the running total starts at 0 after
                // truncation and at the resume offset otherwise.
                long totalBytes = targetFile.length();
                int length;
                long lastUpdateTimeMS = System.currentTimeMillis();
                while (!isInterrupted() && (length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                    totalBytes += length;
                    // broadcast the current progress per second
                    downloadedSizeKB = (int) (totalBytes / 1024);
                    long currentTimeMS = System.currentTimeMillis();
                    // Progress is sent at most about once a second, plus when all bytes have
                    // arrived, so the final value is not skipped. A KB count equal to the full size
                    // is only sent once all bytes have arrived.
                    if ((currentTimeMS - lastUpdateTimeMS > 1000 && downloadedSizeKB != fullSizeKB)
                            || totalBytes == fullSize) {
                        // With fullSize 10000, fullSizeKB is 9, so at 9300 bytes the timed branch
                        // is skipped and the next message goes out only when all 10000 bytes have
                        // arrived.
                        msg = Message.obtain(handler, 1002, downloadedSizeKB, fullSizeKB, targetFile.getAbsolutePath());
                        msg.getData().putInt("task_id", taskId);
                        handler.sendMessage(msg);
                        lastUpdateTimeMS = currentTimeMS;
                    }
                }

                // Also reached when the loop stops on interrupt or when the stream ends, so
                // neither case leads to another attempt.
                finished = true;
            } catch (MalformedURLException e) {
                LCXLog.e("Invalid URL!", e);
                msg = Message.obtain(handler, 1003, 0, 0, "Invalid URL!");
                msg.getData().putInt("task_id", taskId);
                handler.sendMessage(msg);
            } catch (FileNotFoundException e) {
                LCXLog.e("File not found!", e);
                msg = Message.obtain(handler, 1003, 0, 0, "File not found!");
                msg.getData().putInt("task_id", taskId);
                handler.sendMessage(msg);
            } catch (Exception e) {
                LCXLog.e("Downloading failed!", e);
                if (retry >= 3) {
                    msg = Message.obtain(handler, 1003, 0, 0, "Downloading failed!");
                    msg.getData().putInt("task_id", taskId);
                    handler.sendMessage(msg);
                }
            } finally {
                // Closes what the attempt opened, including after break; a close failure is only
                // logged.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    LCXLog.e("Closing io stream failed!");
                }
            }
        }
    }

    /**
     * Runs on this task's own thread once start is called.
     */
    public void run() {
        isDownloading = true;
        currentThread = Thread.currentThread();
        startDownload();
    }

    /**
     * Meant to be called from another thread; it only interrupts, so the partial file stays on
     * disk and a later task resumes from its length.
     */
    public void stopTask() {
        LCXLog.d("stop task");
        isDownloading = false;
        if (currentThread != null) {
            currentThread.interrupt();
        }
    }
}
