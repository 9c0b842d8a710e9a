/*
 * Holds weak references ordered oldest to newest. Creating or resuming an activity moves it to the
 * end, destroying it removes it, and getTopActivity reads from the end. Each activity appears at
 * most once, because every add first removes it.
 */
package com.obtarel.lcx.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in the order they were last created or resumed, fed by the
 * application's lifecycle callbacks (registered by CommonApplication).
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    /**
     * Weak references let an activity that is never reported as destroyed still be collected. Its
     * cleared entry is skipped on reads and pruned on the next removal.
     */
    private final List<WeakReference<Activity>> mStack = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The most recently created or resumed activity that is not destroyed yet, or null.
     */
    public synchronized Activity getTopActivity() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    private synchronized void remove(Activity activity) {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity a = mStack.get(i).get();
            // This also drops entries whose activity was collected, so dead references do not pile
            // up.
            if (a == null || a == activity) {
                mStack.remove(i);
            }
        }
    }

    private synchronized void moveToTop(Activity activity) {
        // For example, with the stack [A, B], resuming A removes it and appends it, giving [B, A],
        // so A is the top. Calling the synchronized remove inside this method is fine because Java
        // locks are reentrant.
        remove(activity);
        mStack.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
