/*
 * Abstracts a dialog the SDK can show, give a message and close in three ways.
 */
package com.obtarel.lcx.sdk.internal;

public interface DialogView {

    void show();

    void setListener(SdkDialog.DialogListener listener);

    void setMessage(String message);

    void dismiss();

    void cancel();

    void confirm();

    boolean isShowing();
}
