package com.obtarel.store.common.async;

/**
 * The end of an {@link AsyncJob}: its result, or the exception it failed with.
 */
public interface Callback {
    void onResult(Object result);

    void onError(Exception e);
}
