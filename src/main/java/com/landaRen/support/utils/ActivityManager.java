package com.landaRen.support.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's open pages, keyed by the page class name. The listener hears when the last one closes.
 */
public class ActivityManager {

    public interface OnActivityListener {
        void onActivityEmpty();
    }

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final Map<String, Activity> activities = new LinkedHashMap<>();
    private OnActivityListener listener;

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void setActivityEmptyListener(OnActivityListener listener) {
        this.listener = listener;
    }

    public synchronized void setActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public synchronized Activity getActivity(String name) {
        return activities.get(name);
    }

    /**
     * Forgets the page if it is still the one stored under that name.
     */
    public void onDestroy(String name, Activity activity) {
        boolean empty;
        synchronized (this) {
            if (activities.get(name) != activity) {
                return;
            }
            activities.remove(name);
            empty = activities.isEmpty();
        }
        if (empty && listener != null) {
            listener.onActivityEmpty();
        }
    }

    /**
     * Finishes and forgets every open page; the listener hears of it if any was open.
     */
    public void clear() {
        ArrayList<Activity> list;
        synchronized (this) {
            list = new ArrayList<>(activities.values());
            activities.clear();
        }
        for (Activity activity : list) {
            if (activity != null) {
                activity.finish();
            }
        }
        if (!list.isEmpty() && listener != null) {
            listener.onActivityEmpty();
        }
    }
}
