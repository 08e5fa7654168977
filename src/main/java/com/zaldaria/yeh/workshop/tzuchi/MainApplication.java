/*
 * Saves the application context in a static field when the process starts, and writes screen and
 * event tracking calls as info lines under the Tracker tag.
 */
package com.zaldaria.yeh.workshop.tzuchi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Holds the application context for FavoritesDatabase and tracks screens and events; the log
 * stands in for an analytics service.
 */
public class MainApplication extends Application {
    /**
     * Null until onCreate has run, so anything that reads it earlier gets null.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public void trackScreen(String name) {
        Log.i("Tracker", "screen " + name);
    }

    public void trackEvent(String category, String action, String label, long value) {
        Log.i("Tracker", "event " + category + " / " + action + " / " + label + " / " + value);
    }
}
