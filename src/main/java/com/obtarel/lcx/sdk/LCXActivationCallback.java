/*
 * Adapts ActivationCodeProvider callbacks to an LCXActivation: a delivered secret code continues
 * it through proceed, and cancellation calls cancel.
 */
package com.obtarel.lcx.sdk;

import com.obtarel.lcx.sdk.internal.core.extras.activation.ActivationCodeProvider;

class LCXActivationCallback implements ActivationCodeProvider.ActivationCodeProviderCallback {
    final LCXActivation activation;

    LCXActivationCallback(LCXActivation activation) {
        this.activation = activation;
    }

    @Override
    public void onSuccess(String secretCode) {
        activation.proceed(secretCode);
    }

    @Override
    public void onCancel() {
        activation.cancel();
    }
}
