/*
 * One-value callback with which a call reports its result or error.
 */
package com.obtarel.lcx.sdk.common.domain.callback;

@FunctionalInterface
public interface FunctionalCallback<T> {
    void onComplete(T value);
}
