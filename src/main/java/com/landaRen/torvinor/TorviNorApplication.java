/*
 * Starts TorviNor with the base context and then with the application, and turns activity start
 * and stop events into app-wide foreground and background signals by counting started activities.
 */
package com.landaren.torvinor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.torvinor.framework.TorviNor;

/**
 * The app: it starts the SDK and tells it when the app comes to the front or goes to the back.
 */
public class TorviNorApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities between onStart and onStop; 0 means none is visible.
     */
    private int startedActivities;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        TorviNor.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        TorviNor.appOnCreate(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Fires only on the step from 0 to 1. Going from activity A to B starts B before A stops,
        // so the count runs 1, 2, 1 and neither signal fires.
        if (startedActivities++ == 0) {
            TorviNor.onAppForward();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Fires only on the step from 1 to 0, such as when the user leaves to the home screen.
        if (--startedActivities == 0) {
            TorviNor.onAppBackground();
        }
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
