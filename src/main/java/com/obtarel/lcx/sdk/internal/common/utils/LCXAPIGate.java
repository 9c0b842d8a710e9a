/*
 * Lets only one purchase call run at a time. verifyAPIIsCallable returns null and takes the gate
 * only when the SDK is initialized and the gate is free; otherwise it returns an error without
 * taking it. A caller that got null must call release when done, or every later call is refused.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.internal.core.DataContainer;
import com.obtarel.lcx.sdk.internal.core.LCXErrorImpl;

import java.util.concurrent.atomic.AtomicInteger;

public final class LCXAPIGate {
    private static LCXAPIGate purchaseGate;
    private static final int FLAG_ACQUIRED = 1;
    private static final int FLAG_RELEASED = 0;
    private final String message;
    private final AtomicInteger processingFlag;

    private LCXAPIGate(String message) {
        this.message = message;
        processingFlag = new AtomicInteger(FLAG_RELEASED);
    }

    public static synchronized LCXAPIGate purchaseFuncGate() {
        if (purchaseGate == null) { purchaseGate = new LCXAPIGate("purchase is in progress"); }
        return purchaseGate;
    }

    public LCXError verifyAPIIsCallable() {
        if (!DataContainer.getInstance().isSDKInitialized()) { return LCXErrorImpl.uninitializedError(); }
        // compareAndSet checks and takes the gate in one atomic step, so of two racing callers
        // only one gets null.
        if (!processingFlag.compareAndSet(FLAG_RELEASED, FLAG_ACQUIRED)) {
            return LCXErrorImpl.systemError(message);
        }
        return null;
    }

    public void release() {
        processingFlag.set(FLAG_RELEASED);
    }
}
