// Stand-in for the TapTap store's update plug-in. The TapTap client isn't installed on this
// device, so an update can't be opened there: a plain dialog says so, and closing it is the
// user's cancel.
package com.obtarel.store.dstore.taptap.update;

import android.app.Activity;
import android.app.AlertDialog;

import com.obtarel.lcx.sdk.common.domain.interfaces.UpdateInterface;

public class TapTapUpdateProvider implements UpdateInterface {

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void update(Activity activity, UpdateCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("TapTap update")
                .setMessage("TapTap is not installed, so the update can't be opened there.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> callback.onActionCancel())
                .show();
    }
}
