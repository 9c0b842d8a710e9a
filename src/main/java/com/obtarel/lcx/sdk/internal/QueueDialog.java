/*
 * Shows a modal waiting dialog that back presses and outside touches cannot dismiss; the close
 * icon is its only control, and it exits the app. A Timer runs DotsAnimationTask every 500 ms from
 * construction until dismiss.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.Skin;
import com.obtarel.lcx.sdk.common.widgets.LCXStyle;

import java.util.Timer;

public class QueueDialog extends Dialog {

  public final Context context;

  public View layout;
  public TextView titleView;
  public TextView contentView;
  public ImageView closeIcon;

  /**
   * Views are looked up first, then listeners and skin are applied to them; calling setListeners
   * earlier would hit a null closeIcon.
   */
  public QueueDialog(Context context) {
    super(context, LCXResources.getInstance(context).getStyleId("LCXThemeDialog"));
    this.context = context;

    initViews();
    setListeners();
    applySkin();
  }

  public final void initViews() {
    LCXResources resources = LCXResources.getInstance(context);
    // The layout and every view id are resolved by name through LCXResources.
    setContentView(resources.getLayout("lcx_request_queue_dialog"), LCXStyle.DialogStyle.C.getLayoutParams(context));
    layout = findViewById(resources.getId("lcx_request_queue_layout"));
    titleView = (TextView) findViewById(resources.getId("lcx_request_queue_title"));
    contentView = (TextView) findViewById(resources.getId("lcx_request_queue_content"));
    closeIcon = (ImageView) findViewById(resources.getId("lcx_request_queue_close"));
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    // The timer is created only when none exists; the task runs once at once and then every 500 ms
    // on the timer's own background thread.
    if (timer == null) {
      timer = new Timer();
      DotsAnimationTask timerTask = new DotsAnimationTask(this);
      timer.schedule(timerTask, 0, 500);
    }
  }

  public final void applySkin() {
    Skin.apply(getContext(), new Skin.Styleable[]{new Skin.Styleable(layout, Skin.Style.DIALOG_C),
      new Skin.Styleable(titleView, Skin.Style.TITLE_A),
      new Skin.Styleable(contentView, Skin.Style.CONTENT_C1),
      new Skin.Styleable(closeIcon, Skin.Style.ICON_CLOSE)});
  }

  public Timer timer;

  public final void setListeners() {
    // The context must be an Activity, since the click casts it before exiting the app.
    closeIcon.setOnClickListener(view -> AppUtil.exitApp((Activity) context));
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Cancelling and nulling the timer stops the animation task, so a later initViews call would
    // start a fresh timer.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

}
