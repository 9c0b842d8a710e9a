package com.obtarel.lcx.sdk;

import android.app.Activity;

import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.internal.core.extras.activation.ActivationCodeProvider;

/**
 * 激活码: the server asks for an activation code before sign-in. The game shows the SDK's dialog
 * or its own, then calls proceed with the code or cancel.
 */
public class LCXActivation {
    private final String title;
    private final String content;
    private final FunctionalCallback2<String, Boolean> callback;

    /**
     * @param callback gets (code, false) on proceed and (null, true) on cancel.
     */
    public LCXActivation(String title, String content, FunctionalCallback2<String, Boolean> callback) {
        this.title = title;
        this.content = content;
        this.callback = callback;
    }

    public void proceed(String activationCode) {
        callback.onComplete(activationCode, false);
    }

    public void cancel() {
        callback.onComplete(null, true);
    }

    /**
     * 显示SDK默认激活码对话框
     */
    public void showDefaultDialog(Activity activity) {
        ActivationCodeProvider.getInstance().showActivationCodeDialog(activity, title, content, new LCXActivationCallback(this));
    }
}
