/*
 * Tracks the app's visible activities through the lifecycle callbacks and opens and closes an
 * SDKClient session around them. A session starts when the tracker is built, and again on the
 * first activity start after a close. It ends once every tracked activity has stopped. Activities
 * are keyed by hashCode and map to whether they are currently started.
 */
package com.eltenix.core.logic.client;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.eltenix.core.logic.SDKClient;

import java.util.HashMap;

public class ActivitySessionTracker implements Application.ActivityLifecycleCallbacks {
    private boolean sessionEnded = true;
    private HashMap<Integer, Boolean> activeActivities = new HashMap<>();

    public ActivitySessionTracker() {
        startSession();
    }

    private void endSession() {
        SDKClient.getInstance().endSession();
        sessionEnded = true;
    }

    /**
     * Also returns true for an empty map. Example: A and B started, then A stopped, leaves B true,
     * so the session stays open; stopping B makes both false and the session ends.
     */
    private boolean allActivitiesStopped() {
        for (Boolean isStarted : activeActivities.values()) {
            if (isStarted)
                return false;
        }
        return true;
    }

    private void startSession() {
        SDKClient.getInstance().startSession();
        sessionEnded = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activeActivities.put(activity.hashCode(), true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeActivities.put(activity.hashCode(), true);
        //если прошлая сессия была закрыта
        if(sessionEnded)
            //то следует начать новую
            startSession();
        activeActivities.put(activity.hashCode(), true);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sessionEnded = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeActivities.put(activity.hashCode(), false);
        if (allActivitiesStopped()) {
            endSession();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing the entry keeps a destroyed activity out of later stop checks.
        activeActivities.remove(activity.hashCode());
    }
}
