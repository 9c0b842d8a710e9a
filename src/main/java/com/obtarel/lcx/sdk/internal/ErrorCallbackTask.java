/*
 * Holds, as a CallbackRegistry task, a session and product together with the error to report and
 * the callback that receives it; every field is final and set once in the constructor.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;

public class ErrorCallbackTask implements CallbackRegistry.Task {

    public final SdkSession owner;
    public final Product product;

    public final LCXError error;
    public final FunctionalCallback callback;

    public ErrorCallbackTask(
        SdkSession owner,
        Product product, LCXError error,
        FunctionalCallback callback)
    {
        this.owner = owner;
        this.product = product;
        this.error = error;
        this.callback = callback;
    }
}
