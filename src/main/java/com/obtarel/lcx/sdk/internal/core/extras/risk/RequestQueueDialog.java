/*
 * A non-cancelable dialog telling the user they are queued, with an animated title and a close
 * icon that exits the app. Its timer starts while the dialog is built and ticks every 500 ms on
 * the Timer's thread, posting each title change to the main thread. dismiss cancels the timer.
 */
package com.obtarel.lcx.sdk.internal.core.extras.risk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

import java.util.Timer;
import java.util.TimerTask;

public class RequestQueueDialog extends Dialog {

    private final Context mContext;
    private View mContentLayout;
    private TextView mTitleTv;
    private TextView mContentTv;
    private ImageView mCloseIv;

    private Timer timer;

    public RequestQueueDialog(Context context) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
        mContext = context;
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        LCXResources resources = LCXResources.getInstance(mContext);
        setContentView(resources.getLayout("lcx_request_queue_dialog"), LCXStyle.DialogStyle.C.getLayoutParams(mContext));

        mContentLayout = findViewById(resources.getId("lcx_request_queue_layout"));
        mTitleTv = findViewById(resources.getId("lcx_request_queue_title"));
        mContentTv = findViewById(resources.getId("lcx_request_queue_content"));
        mCloseIv = findViewById(resources.getId("lcx_request_queue_close"));

        // Back presses and outside touches cannot close it, so only the close icon or a
        // programmatic dismiss ends it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        startTimer();
    }

    private void initListener() {
        mCloseIv.setOnClickListener(v -> {
            // The context passed to the constructor must be an Activity, since it is cast here to
            // exit the app.
            AppUtil.exitApp((Activity) mContext);
        });
    }

    private void applySkin() {
        Skin.apply(getContext(),
                new Skin.Styleable(mContentLayout, Skin.Style.DIALOG_C),
                new Skin.Styleable(mTitleTv, Skin.Style.TITLE_A),
                new Skin.Styleable(mContentTv, Skin.Style.CONTENT_C1),
                new Skin.Styleable(mCloseIv, Skin.Style.ICON_CLOSE)
        );
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs off the main thread, so the view change is posted to the main
                    // looper; a new Handler is built each tick.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        // A title ending in "..." loses its last three characters; any other
                        // ending gains one dot. From "Wait" the title goes "Wait.", "Wait..",
                        // "Wait...", then back to "Wait", one step every 500 ms.
                        if (mTitleTv.getText().toString().endsWith("...")) {
                            mTitleTv.setText(mTitleTv.getText().toString().substring(0, mTitleTv.length() - 3));
                        } else if (mTitleTv.getText().toString().endsWith("..")) {
                            mTitleTv.append(".");
                        } else if (mTitleTv.getText().toString().endsWith(".")) {
                            mTitleTv.append(".");
                        } else {
                            mTitleTv.append(".");
                        }
                    });
                }
            };
            timer.schedule(task, 0, 500);
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared to let startTimer
            // build a new one.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void dismiss() {
        // A tick already posted before the cancel may still run and change the hidden dialog's
        // title.
        super.dismiss();
        cancelTimer();
    }
}
