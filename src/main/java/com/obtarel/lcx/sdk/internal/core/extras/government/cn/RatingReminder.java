/*
 * Shows one app-wide floating badge with the rating icon over an Activity, in one of four corners
 * chosen by manifest metadata. The instance lives in a static field: getInstance creates it once
 * and registers static show, close, canShow and isShown callbacks with RatingUtils, and the static
 * methods act on it while it exists. A static flag, mirrored into CommonCapabilities, decides
 * whether the badge may reappear after the detail dialog closes or on restoreState. Later
 * getInstance calls ignore their arguments until onDestroy drops the instance.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.interfaces.RatingInterface;
import com.obtarel.lcx.sdk.common.utils.AppUtil;
import com.obtarel.lcx.sdk.common.utils.RatingUtils;

public class RatingReminder extends PopupWindow {

    /**
     * Indexed by the rating_reminder_location value: 0 top-start, 1 top-end, 2 bottom-start, 3
     * bottom-end; each bottom entry sits two places after the top entry on the same side, which
     * showView relies on.
     */
    private static final int[] GRAVITIES = {
            Gravity.START | Gravity.TOP,
            Gravity.END | Gravity.TOP,
            Gravity.START | Gravity.BOTTOM,
            Gravity.END | Gravity.BOTTOM
    };

    private static boolean mCanShow;

    private final Activity mContext;
    private final LCXResources mResources;
    private final int mRating;

    private static RatingReminder mInstance;

    private View mParentView;
    private View mPreviousParentView;

    public static RatingReminder getInstance(Context context, int rating) {
        if (mInstance == null) {
            // The context and rating take effect only on this first call; afterwards the existing
            // instance is returned unchanged.
            mInstance = new RatingReminder(context, rating);
            initRatingUtils();
        }
        return mInstance;
    }

    private RatingReminder(Context context, int rating) {
        super(context);
        // The context must be an Activity, since positioning uses its window and resources; any
        // other Context fails this cast.
        mContext = (Activity) context;
        mResources = LCXResources.getInstance(context);
        mRating = rating;
        setView();
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(null);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        getContentView().setOnClickListener(listener);
    }

    private void setView() {
        View view = mResources.getLayout("lcx_rating_reminder_view");

        int image = getRatingIcon();
        // Only a positive id is applied, so a rating without a matching drawable keeps the
        // layout's own image.
        if (image > 0) {
            ((ImageView) view.findViewById(mResources.getId("rating_reminder_image")))
                    .setImageResource(image);
        }

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int getRatingIcon() {
        return mResources.getDrawableId("lcx_rating_icon_" + mRating);
    }

    public void showView(View view) {
        showView(mContext.getResources().getConfiguration(), view);
    }

    public void showView(Configuration config, View view) {
        int location = AppUtil.getMetaDataInteger(mContext, "rating_reminder_location", 0);
        // Values outside 0..3 fall back to the top-start corner.
        if (location < 0 || location > 3) {
            location = 0;
        }

        // In portrait a bottom corner moves to the top corner on the same side, e.g. 3 becomes 1,
        // so bottom placement only happens in landscape.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT && !isGravityTop(location)) {
            location -= 2;
        }

        int x = dp2px(12f);
        // Bottom corners get a 33dp vertical inset and top ones 6dp; x is 12dp from the chosen
        // side either way.
        int y = dp2px(isGravityTop(location) ? 6f : 33f);
        // Remembered so onConfigChanged, saveState and the detail dialog's dismiss handler can
        // re-show against the same anchor.
        mParentView = view != null ? view : mContext.getWindow().getDecorView();
        showAtLocation(mParentView, GRAVITIES[location], x, y);
    }

    private boolean isGravityTop(int index) {
        return index < 2;
    }

    /**
     * Dismissing and re-showing recomputes the corner for the new orientation; a hidden badge
     * stays hidden.
     */
    public void onConfigChanged(Configuration config) {
        if (isShowing()) {
            dismiss();
            showView(config, mParentView);
        }
    }

    private int dp2px(float dp) {
        // Rounds up, so 12dp at density 2.625 (31.5px) becomes 32px.
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics()));
    }

    // Static methods
    public static void setCanShow(boolean canShow) {
        mCanShow = canShow;

        CommonCapabilities.getInstance().setRatingShowing(canShow);
    }

    public static boolean canShow() {
        return mCanShow;
    }

    public static boolean isShown() {
        return mInstance != null && mInstance.isShowing();
    }

    public static void onConfigurationChanged(Configuration config) {
        if (mInstance != null) {
            mInstance.onConfigChanged(config);
        }
    }

    public static void onDestroy() {
        if (mInstance != null) {
            mInstance.dismiss();
            mInstance = null;
        }
    }

    public static void saveState() {
        if (mInstance != null) {
            // The anchor is kept only if the badge is visible, so restoreState falls back to the
            // decor view when it was hidden.
            if (mInstance.isShowing()) {
                mInstance.mPreviousParentView = mInstance.mParentView;
            } else {
                mInstance.mPreviousParentView = null;
            }
        }
    }

    public static void restoreState() {
        // Shows the badge whenever the flag allows it, even if it was hidden when saveState ran.
        if (mCanShow && mInstance != null) {
            mInstance.dismiss();
            mInstance.showView(mInstance.mPreviousParentView);
        }
    }

    public static void close() {
        if (mInstance != null) {
            mInstance.dismiss();
        }
    }

    public static void show(View view) {
        if (mInstance != null) {
            mInstance.showView(view);
        }
    }

    private RatingReminderDetailDialog mRatingReminderDetailDialog;

    public void showRatingReminderDetailDialog(Context context) {
        if (mRatingReminderDetailDialog != null) {
            mRatingReminderDetailDialog = null;
        }

        // The popup hides while the detail dialog is up; that dialog appears only once its content
        // request succeeds, and closing it re-shows the popup at the last anchor if showing is
        // still allowed.
        dismiss();
        mRatingReminderDetailDialog = new RatingReminderDetailDialog(context);
        mRatingReminderDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (canShow()) {
                    show(mParentView);
                }
            }
        });

        mRatingReminderDetailDialog.showDialog();
    }


    private static void initRatingUtils() {
        // Lets RatingUtils callers reach the static methods below without a reference to this
        // class.
        RatingUtils.init(new RatingInterface() {
            @Override
            public void show(View view) {
                RatingReminder.show(view);
            }

            @Override
            public void close() {
                RatingReminder.close();
            }

            @Override
            public boolean canShow() {
                return RatingReminder.canShow();
            }

            @Override
            public boolean isShown() {
                return RatingReminder.isShown();
            }
        });
    }
}
