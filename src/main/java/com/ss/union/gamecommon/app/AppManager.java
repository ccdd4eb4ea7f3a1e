/*
 * Tracks the app's activities through Application lifecycle callbacks once init has registered it.
 * Created activities go into a list of weak references, the most recently resumed one is kept as
 * current, and destroyed ones are pruned. The methods that touch this state are synchronized on
 * the singleton, so lifecycle callbacks and calls from other threads see one list.
 */
package com.ss.union.gamecommon.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities from init on: the one resumed last is the current one.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static final AppManager INSTANCE = new AppManager();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private WeakReference<Activity> current;
    private boolean registered;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(Context context) {
        // The registered flag means a repeated init adds no second registration. Only the
        // application context is used, so any Context works.
        if (!INSTANCE.registered) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(INSTANCE);
            INSTANCE.registered = true;
        }
    }

    /**
     * Null before any activity has been resumed, or after it was destroyed.
     */
    public synchronized Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    public synchronized void finishAllActivities() {
        for (WeakReference<Activity> ref : new ArrayList<>(activities)) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Walks backward so that removing index i does not shift the entries still to visit. It
        // also drops references whose activity has already been collected.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity tracked = activities.get(i).get();
            if (tracked == null || tracked == activity) {
                activities.remove(i);
            }
        }
        // Clears current only when it is the destroyed activity, so destroying a background
        // activity keeps the resumed one.
        if (getCurrentActivity() == activity) {
            current = null;
        }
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
