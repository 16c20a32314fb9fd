/*
 * Tracks the app's activities through lifecycle callbacks: each created activity is appended to
 * one static synchronized list, and each destroyed one is removed from it and finished. Started
 * and stopped callbacks keep a per-instance count of visible activities and log a marker whenever
 * that count leaves or returns to zero. Static helpers treat the newest list entry as the current
 * activity, finish activities by instance, by class name or all at once, and look one up by type.
 * The list is static, so every instance and every static helper sees the same entries.
 */
package com.dorroro;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.abs.kit.KitLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private String TAG = getClass().getName();
    /**
     * Creation order is kept, so the last element is the most recently created activity that has
     * not yet been destroyed.
     */
    private static List<Activity> mActivitys = Collections.synchronizedList(new LinkedList());
    /**
     * Counts activities that are started and not yet stopped; for example, A starts (1), B starts
     * (2), A stops (1) with no log, then B stops (0) and the background marker is logged.
     */
    private int refCount = 0;
    private static final String BLACK_WAKE_ACTION = "com.dorroro.black";
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated()");
        pushActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted()");
        // The marker is logged only on the step from 0 to 1, so moving between activities inside
        // the app does not log it again.
        if(this.refCount == 0) {
            KitLog.i("**********切到前台**********");
        }
        this.refCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed()");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused()");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped()");
        this.refCount--;
        if(this.refCount == 0) {
            KitLog.i("**********切到后台**********");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState()");

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed()");
        // This removes the activity from the list so that later lookups no longer return it.
        finishActivity(activity);
    }

    public void pushActivity(Activity object) {
        Log.d(TAG, "pushActivity()");
        if (object != null) {
            mActivitys.add(object);
        }
    }

    public void popActivity(Activity object) {
        Log.d(TAG, "popActivity()");
        if (object != null) {
            mActivitys.remove(object);
        }
    }

    /**
     * Returns the newest entry, or null when the list is empty.
     */
    public static Activity currentActivity() {
        KitLog.d("currentActivity()");
        Activity object = null;
        if (null != mActivitys && !mActivitys.isEmpty()) {
            object = mActivitys.get(mActivitys.size() - 1);
        }
        return object;
    }

    public static void finishCurrentActivity() {
        KitLog.d("finishCurrentActivity()");
        Activity object = null;
        if (null != mActivitys && !mActivitys.isEmpty()) {
            object = mActivitys.get(mActivitys.size() - 1);
            finishActivity(object);
        }
    }

    /**
     * Removal happens only when the list is not empty, and the activity is removed before finish
     * is called; with an empty list even a non-null activity is not finished.
     */
    public static void finishActivity(Activity object) {
        KitLog.d("finishActivity()");
        if (null != mActivitys && !mActivitys.isEmpty()) {
            if (object != null) {
                mActivitys.remove(object);
                object.finish();
            }
        }
    }

    /**
     * Class names are compared exactly, so subclasses do not match; only the oldest match is
     * finished, and the break stops the loop right after the list has been changed.
     */
    public static void finishActivity(Class<?> cls) {
        KitLog.d("finishActivity()");
        if (null != mActivitys && !mActivitys.isEmpty()) {
            Iterator<Activity> iterator = mActivitys.iterator();
            while (iterator.hasNext()) {
                Activity object = iterator.next();
                if (cls != null && object.getClass().getName().equals(cls.getName())) {
                    finishActivity(object);
                    break;
                }
            }
        }
    }

    /**
     * Unlike finishActivity(Class), this uses isInstance, so subclasses also match; it returns the
     * oldest match cast to cls, or null.
     */
    public static <Result> Result findActivity(Class<Result> cls) {
        KitLog.d("findActivity()");
        Result result = null;
        if (null != mActivitys && !mActivitys.isEmpty()) {
            Iterator<Activity> iterator = mActivitys.iterator();
            while (iterator.hasNext()) {
                Activity object = iterator.next();
                if (object != null && cls != null && cls.isInstance(object)) {
                    result = cls.cast(object);
                    break;
                }
            }
        }
        return result;
    }

    public String getTopActivityName() {
        KitLog.d("getTopActivityName()");
        Activity activity = null;
        // Holding the list's lock keeps size and get consistent, so the index cannot go stale
        // between the two calls.
        synchronized (mActivitys) {
            int last = mActivitys.size() - 1;
            if (last < 0) {
                return null;
            }
            activity = mActivitys.get(last);
        }
        return activity.getClass().getName();
    }

    /**
     * Entries are finished but not removed here; each one leaves the list later, when its
     * onActivityDestroyed runs.
     */
    public static void finishAllActivity() {
        KitLog.d("finishAllActivity()");
        if (null != mActivitys && !mActivitys.isEmpty()) {
            Iterator<Activity> iterator = mActivitys.iterator();
            while (iterator.hasNext()) {
                Activity object = iterator.next();
                if (object != null) {
                    object.finish();
                }
            }
        }
    }

    public static void appExit() {
        KitLog.d("appExit()");
        // Any exception thrown while finishing is swallowed, so appExit never throws.
        try {
            finishAllActivity();
        } catch (Exception e) {
        }
    }
}
