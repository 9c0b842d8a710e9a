package com.obtarel.store.common.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The wait before another SMS code may be asked for: the send button is disabled and counts the
 * seconds down, then comes back with its own text.
 */
public class DenaStoreTimerManager {
    private static final int SECONDS = 60;

    private final TextView sendButton;
    private final CharSequence sendText;
    private CountDownTimer timer;

    public DenaStoreTimerManager(TextView sendButton) {
        this.sendButton = sendButton;
        this.sendText = sendButton.getText();
    }

    public void startTimer() {
        closeTimer();
        sendButton.setEnabled(false);
        timer = new CountDownTimer(SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendButton.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                closeTimer();
            }
        }.start();
    }

    public void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        sendButton.setEnabled(true);
        sendButton.setText(sendText);
    }
}
