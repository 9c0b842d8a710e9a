/*
 * Holds the SDK service interfaces in static fields and builds the menu bar from them. The setters
 * store the interfaces. show removes any earlier bar and always adds a user-center button. It adds
 * agreement, customer-service and debug buttons only when that interface is set and reports itself
 * available. It then pins the bar in a corner of the activity's content view and keeps a weak
 * reference for hide. MenuBarAgreementDialog and ForgetPasswordDialog read the same interfaces
 * through the getters.
 */
package com.obtarel.store.dstore.menubar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.lcx.sdk.common.LCXResources;
import com.obtarel.lcx.sdk.common.domain.interfaces.StoreInterface;
import com.obtarel.store.dstore.menubar.ui.MenuBarAgreementDialog;

import java.lang.ref.WeakReference;

/**
 * The store's menu bar, a row of buttons in a corner of the game's screen, and the SDK services
 * its buttons and the login screens open (agreements, customer service, debug tool).
 */
public final class MenuBarController {
    /**
     * Indexed by show's position, for example 3 gives BOTTOM|END. A value outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException at the addView call, after the old bar is already gone.
     */
    private static final int[] GRAVITIES = {
            Gravity.TOP | Gravity.START, Gravity.TOP | Gravity.END,
            Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END};

    private static StoreInterface.AgreementInterface sAgreementInterface;
    private static StoreInterface.CustomerServiceInterface sCustomerServiceInterface;
    private static StoreInterface.DebugToolInterface sDebugToolInterface;
    /**
     * The reference is weak so a remembered bar does not keep its activity's views alive. It
     * starts out empty, so hide works even before any show.
     */
    private static WeakReference<View> sMenuBar = new WeakReference<>(null);

    private MenuBarController() {
    }

    public static StoreInterface.AgreementInterface getAgreementInterface() {
        return sAgreementInterface;
    }

    public static void setAgreementInterface(StoreInterface.AgreementInterface agreementInterface) {
        sAgreementInterface = agreementInterface;
    }

    public static StoreInterface.CustomerServiceInterface getCustomerServiceInterface() {
        return sCustomerServiceInterface;
    }

    public static void setCustomerServiceInterface(StoreInterface.CustomerServiceInterface customerServiceInterface) {
        sCustomerServiceInterface = customerServiceInterface;
    }

    public static void setDebugToolInterface(StoreInterface.DebugToolInterface debugToolInterface) {
        sDebugToolInterface = debugToolInterface;
    }

    /**
     * Shows the bar in the corner a MenuBarPosition names (0 top left, 1 top right, 2 bottom left,
     * 3 bottom right), in place of one shown before.
     */
    public static void show(Activity activity, int position, Runnable showUserCenter) {
        // Removing the earlier bar first keeps only one bar on screen when show is called again,
        // even from another activity.
        hide();
        LCXResources r = LCXResources.getInstance(activity);
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundResource(r.getDrawableId("lcx_panel_bg"));
        addButton(bar, r, "dena_store_menubar_user_center", v -> showUserCenter.run());
        // Availability is checked once, when the bar is built; an interface set or turned on later
        // adds its button only at the next show.
        if (sAgreementInterface != null && sAgreementInterface.agreementAvailable()) {
            addButton(bar, r, "dena_store_menubar_agreement", v -> MenuBarAgreementDialog.show(activity));
        }
        if (sCustomerServiceInterface != null && sCustomerServiceInterface.customerServiceAvailable()) {
            addButton(bar, r, "dena_store_menubar_customer_service",
                    v -> sCustomerServiceInterface.showCustomerService(activity));
        }
        if (sDebugToolInterface != null && sDebugToolInterface.isDebugMode()) {
            addButton(bar, r, "dena_store_menubar_debug", v -> sDebugToolInterface.openDebugTool(activity));
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        // FrameLayout.LayoutParams carries the gravity, so the bar sizes to its buttons and sits
        // in the chosen corner of the content view.
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITIES[position]));
        sMenuBar = new WeakReference<>(bar);
    }

    private static void addButton(LinearLayout bar, LCXResources r, String textName, View.OnClickListener listener) {
        // Each button is given the short-button style at construction, because the style id is
        // passed as the view's default style.
        TextView button = new TextView(bar.getContext(), null, 0, r.getStyleId("DenaStyleButtonShort"));
        button.setText(r.getString(textName));
        button.setOnClickListener(listener);
        bar.addView(button);
    }

    public static void hide() {
        View bar = sMenuBar.get();
        // The bar is detached only when it still exists and still has a ViewGroup parent; a bar
        // that was collected or already removed is left alone.
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        // Cleared in every case, so a second hide finds nothing to remove.
        sMenuBar = new WeakReference<>(null);
    }
}
