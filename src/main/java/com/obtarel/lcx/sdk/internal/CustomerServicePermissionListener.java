/*
 * Handles the result of a permission request made for the customer service screen. When nothing
 * was denied, it opens the system chooser for any openable file and lets the activity receive the
 * pick. When anything was denied, it answers the activity's pending file-chooser callback with
 * null.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.Intent;

import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.permission.PermissionUtils;
import com.obtarel.lcx.sdk.internal.core.extras.customerservice.CustomerServiceActivity;

public class CustomerServicePermissionListener implements PermissionUtils.OnRegisterPermissionListener {
    public final CustomerServiceActivity activity;

    public CustomerServicePermissionListener(final CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRegisterPermissionsComplete(String... deniedPermissions) {
        // A null or empty denied list counts as all permissions granted.
        if ((deniedPermissions == null || deniedPermissions.length == 0)) {

            LCXLog.d("Permission allowed!");
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // The result comes back to the activity with its own file chooser request code.
            activity.startActivityForResult(Intent.createChooser(intent, "Choose"), CustomerServiceActivity.FILE_CHOOSER_REQUEST_CODE);

        } else {

            LCXLog.d("Permission denied!");

            // The null answer is posted 200 ms later on the activity's handler. The callback is
            // cleared after use so it is answered only once.
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity.fileChooserCallback != null) {
                        activity.fileChooserCallback.onReceiveValue(null);
                        activity.fileChooserCallback = null;
                    }
                }
            }, 200);
        }
    }
}
