package com.obtarel.lcx.sdk.common.domain.callback;

/**
 * Two-value callback. The order of the values is the caller's choice, for example
 * (error, result) or (result, error).
 */
@FunctionalInterface
public interface FunctionalCallback2<T1, T2> {
    void onComplete(T1 first, T2 second);
}
