/*
 * Holds the foreground activity for the services object: resume always replaces it, and pause
 * clears it only when it still matches.
 */
package com.elravo.giservices.utils;

import android.app.Activity;

import com.elravo.giservices.GIServices;

/**
 * Keeps the activity that is in front: set when it resumes, cleared when it pauses.
 */
public class ActivityTracker {
    public GIServices services;
    public Activity currentActivity;

    public ActivityTracker(GIServices aServices) {
        services = aServices;
        currentActivity = null;
    }

    public void resume(Activity activity) {
        GILogger.d("Activity resumed: " + activity);
        currentActivity = activity;
    }

    public void pause(Activity activity) {
        GILogger.d("Activity paused: " + activity);
        // The identity check stops a late pause of an older activity from clearing one that has
        // already resumed.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
