/*
 * Shows the debug menu as a small floating window that can be dragged. The constructor builds a
 * DebugMenuView as its content and makes the window square from one dimension resource. It also
 * works out a default spot whose x is the screen width and whose y centres the window vertically.
 * A touch listener on the view moves the window during a drag, snaps it to the left or right edge
 * on release, and turns a short, still touch into performClick on the view. show places the window
 * over an activity's decor view, and onConfigurationChanged recomputes the sizes, moves the window
 * back to the default spot and passes the change to the view.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.obtarel.lcx.sdk.common.LCXResources;

/**
 * DescriptionDebug菜单栏
 */
public class DebugMenuBar extends PopupWindow {
    private DebugMenuView mDebugView;//菜单View
    /**
     * Used on release to choose the edge to snap to; getScreenSize refreshes it on every
     * configuration change.
     */
    private int mScreenWidth;
    private final int mGravity; // PopupWindow 显示位置的 Gravity
    private int defaultX; // PopupWindow 坐标
    private int defaultY; // PopupWindow 坐标

    public DebugMenuBar(Context context) {
        this.mGravity = Gravity.START | Gravity.TOP;
        // initView must run before setOnListener, which attaches the listener to mDebugView, and
        // getScreenSize must run before show reads defaultX and defaultY.
        initView(context);//布局
        getScreenSize(context);//获取屏幕宽度
        setOnListener();//触摸事件
        // The window takes no focus, so the host activity keeps key input, and taps outside it
        // leave it open.
        setFocusable(false);//设置PopupWindow不能获取焦点
        setOutsideTouchable(false);//点击外部不关闭PopupWindow
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文
     */
    private void getScreenSize(Context context) {
        // Width and height come from the same resource, so the window is square.
        final int widthSize = LCXResources.getInstance(context).getDimensionPixelSize("lcx_debug_tool_size");
        setWidth(widthSize);
        final int heightSize = LCXResources.getInstance(context).getDimensionPixelSize("lcx_debug_tool_size");
        setHeight(heightSize);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // 默认布局位置
        defaultX = mScreenWidth;
        // Centres the window vertically: a screen height of 2000 and a size of 120 give (2000 -
        // 120) / 2 = 940.
        defaultY = (screenHeight - heightSize) / 2;
    }

    /**
     * 创建菜单
     */
    private void initView(Context context) {
        mDebugView = new DebugMenuView(context);
        setContentView(mDebugView);
    }

    /**
     * 设置菜单监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setOnListener() {
        mDebugView.setOnTouchListener(new View.OnTouchListener() {
            // These values live in the anonymous listener and carry from ACTION_DOWN to the
            // matching ACTION_UP; isMoved is reset only on ACTION_DOWN.
            int lastX, lastY; // 记录移动的最后的位置
            int lastRawX, lastRawY; // 记录移动的最后的位置
            int offsetX, offsetY; // 偏移量
            long downTime;
            boolean isMoved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取坐标
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 点击屏幕
                        // 获取相对View的坐标，即以此View左上角为原点
                        lastX = (int) event.getX();
                        lastY = (int) event.getY();
                        // 获取到距离父布局的距离，即在整个屏幕的坐标
                        lastRawX = (int) event.getRawX();
                        lastRawY = (int) event.getRawY();
                        // get down time
                        downTime = System.currentTimeMillis();
                        isMoved = false;
                        break;
                    // lastRawX and lastRawY are not updated while moving, so each move event more
                    // than 10 px from the down point on either axis moves the window.
                    case MotionEvent.ACTION_MOVE:// 移动
                        // 移动
                        if (Math.abs(event.getRawX() - lastRawX) >= 10 || Math.abs(event.getRawY() - lastRawY) >= 10) {
                            // 获移动后的位置 + 偏移量
                            offsetX = (int) event.getRawX() - lastX;
                            // Subtracting the touch point inside the view keeps the same spot
                            // under the finger: a down at raw (500, 800) with local (20, 30), then
                            // a move to raw (515, 800), puts the window's top-left at (495, 770).
                            offsetY = (int) event.getRawY() - lastY;
                            // 刷新PopupWindow
                            update(offsetX, offsetY, -1, -1, true);
                            isMoved = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP: // 抬起，即触摸结束
                        if (isMoved) {
                            // 根据是贴边还是贴右边，左边坐标
                            int gotoEdge = mScreenWidth / 2;
                            // After a drag, x snaps to 0 or to mScreenWidth depending on which
                            // half the finger is released in. On a 1080 px screen, a release at
                            // raw x 600 (more than 540) snaps right, and y stays at the last
                            // dragged offsetY.
                            if ((int) event.getRawX() > gotoEdge) {
                                offsetX = mScreenWidth;
                            } else {
                                offsetX = 0;
                            }
                            update(offsetX, offsetY, -1, -1, true);
                        } else {
                            // Without a drag, a touch counts as a tap only if it lasted at most
                            // 1000 ms and ended less than 10 px from the down point on both axes.
                            int dx = (int) event.getRawX() - lastRawX;
                            int dy = (int) event.getRawY() - lastRawY;

                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - downTime <= 1000L && Math.abs(dx) < 10 && Math.abs(dy) < 10)
                                mDebugView.performClick();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true on ACTION_DOWN keeps the later move and up events coming to this
                // listener; clicks are raised only through the explicit performClick call.
                return true;
            }
        });
    }

    /**
     * 展示PopupWindow
     */
    public void show(final Activity activity) {
        // DecorView获取当前窗口
        final View root = activity.getWindow().getDecorView();
        // 设置菜单显示的位置
        root.post(new Runnable() {
            @Override
            public void run() {
                // View.post queues the runnable until the decor view is attached, so show can be
                // called before the activity's window is ready.
                showAtLocation(root, mGravity, defaultX, defaultY);
            }
        });
    }

    public void onConfigurationChanged(final Activity activity, Configuration newConfig) {
        this.getScreenSize(activity);
        // Puts the window back at the default spot for the new screen size, dropping wherever the
        // user dragged it.
        update(defaultX, defaultY, -1, -1, true);

        if (mDebugView != null) {
            mDebugView.onConfigurationChanged(activity, newConfig);
        }
    }
}
