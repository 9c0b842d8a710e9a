/*
 * Computes a value once, on the first get, through the subclass's initialize, and returns that
 * same value from then on across threads; a null result is kept too.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

public abstract class Lazy<T> {

    private static final Object NO_INIT = new Object();

    private volatile T object = (T) NO_INIT;

    public T get() {
        if (object == NO_INIT) {
            synchronized (this) {
                // Checked again under the lock so that a thread that waited does not initialize a
                // second time; volatile makes the stored value visible to the unlocked first
                // check.
                if (object == NO_INIT) {
                    object = initialize();
                }
            }
        }
        return object;
    }

    protected abstract T initialize();
}
