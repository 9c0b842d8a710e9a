/*
 * Shows the SDK log file in a full-screen dialog that closes only through its close button. The
 * constructor inflates the views, picks the title from logType, sizes the window to the display,
 * and then reads the file. The ad view keeps only lines tagged "[AD]:", strips the tag and spaces
 * them with a blank line. The base view shows every line and colours error lines red and warning
 * lines blue.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.LCXResources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebugLogDialog extends Dialog implements View.OnClickListener {

    /**
     * Any logType other than LOG_TYPE_AD is treated as the base log, with every line and the base
     * title.
     */
    public static final int LOG_TYPE_AD = 1;
    public static final int LOG_TYPE_BASE = 2;
    private final int logType;
    private TextView mTitleTv;
    private TextView mLogContentTv;
    private ImageView mCloseBtn;

    public DebugLogDialog(Context context, int logType) {
        super(context, LCXResources.getInstance(context).getStyleId("LCXTransparentDialog"));
        // Must be assigned before initViews, which chooses the title from it.
        this.logType = logType;
        initViews(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setSize(context);
        setContent(context);
    }

    private void initViews(Context context) {
        setContentView(LCXResources.getInstance(context).getLayoutId("lcx_debug_tool_log_dialog"));

        mTitleTv = findViewById(LCXResources.getInstance(context).getId("lcx_debug_tool_log_title"));
        mLogContentTv = findViewById(LCXResources.getInstance(context).getId("lcx_debug_tool_log_content"));

        mCloseBtn = findViewById(LCXResources.getInstance(context).getId("lcx_debug_tool_close_image"));
        mCloseBtn.setOnClickListener(this);

        final String defaultAdTitleTxt = LCXResources.getInstance(context).getString("lcx_debug_tool_ad_log_text");
        final String defaultBaseTitleTxt = LCXResources.getInstance(context).getString("lcx_debug_tool_base_log_text");

        mTitleTv.setText(logType == LOG_TYPE_AD ? defaultAdTitleTxt : defaultBaseTitleTxt);

    }

    public void setTitle(String dialogTitle) {
        if (mTitleTv != null) mTitleTv.setText(dialogTitle);
    }

    private void setSize(Context context) {

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        final WindowManager.LayoutParams oldParams = this.getWindow().getAttributes();
        // Copying the current attributes keeps the window's other settings and changes only the
        // size; e.g. a 1080x2340 pixel display gives a 1080x2340 dialog.
        params.copyFrom(oldParams);
        params.width = width;
        params.height = height;
        this.getWindow().setAttributes(params);
    }

    /**
     * Not an override, so it runs only when called; it resizes the dialog to the given activity's
     * current display metrics.
     */
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        setSize(activity);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == this.mCloseBtn.getId()) this.dismiss();
    }

    private CharSequence getStyledLine(String line) {

        // Error is checked before warning, so a line that contains both " E/" and " W/" is
        // coloured red; other lines are returned unstyled.
        if (line.contains(" E/")) {
            SpannableString errorLine = new SpannableString(line);
            errorLine.setSpan(new ForegroundColorSpan(Color.RED), 0, line.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return errorLine;
        }
        if (line.contains(" W/")) {
            SpannableString warnLine = new SpannableString(line);
            warnLine.setSpan(new ForegroundColorSpan(Color.BLUE), 0, line.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return warnLine;
        }
        return line;
    }

    private void setContent(Context context) {

        final File logFile = LCXLog.getLogFile(context);
        // With no log file, the content view keeps whatever the layout shows.
        if (logFile == null) return;

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            // flushToFile runs before the file is opened, so whatever it writes is included in
            // this read.
            LCXLog.flushToFile();
            fis = new FileInputStream(logFile);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            String line;
            SpannableStringBuilder totalStr = new SpannableStringBuilder();

            if (LOG_TYPE_AD == logType) { // only ad logs
                while ((line = br.readLine()) != null) {
                    if (line.contains("[AD]:")) {
                        // Removes only the first tag on the line; untagged lines are skipped
                        // entirely.
                        line = line.replaceFirst("\\[AD]:", "");
                        totalStr.append(line).append("\n\n");
                    }
                }
            } else {
                // default case, we print out base and ad logs, highlight error/warn messages
                while ((line = br.readLine()) != null)
                    totalStr.append(getStyledLine(line)).append("\n");
            }
            // The whole file is built in memory and set in one call; an IOException leaves the
            // text unset and is only logged.
            mLogContentTv.setText(totalStr);

        } catch (IOException e) {
            LCXLog.e("Failed to read log from file: " + e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the others
            // be closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LCXLog.e(e.getMessage());
                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    LCXLog.e(e.getMessage());
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LCXLog.e(e.getMessage());
                }
            }
        }
    }
}
