/*
 * As Application lifecycle callbacks it keeps a running count of started activities: each start
 * adds one, each stop removes one, and the other callbacks do nothing.
 */
package com.welbevia.longzmdyw.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started, not yet stopped, activities (0 = app in the background).
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    /**
     * Moving between screens, the next activity's start normally comes before the previous one's
     * stop, so the count only reaches 0 when the last visible activity stops.
     */
    private int refCount = 0;

    public int getRefCount() {
        return refCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        refCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        refCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
