// Stand-in for the Google Analytics SDK: logs setup and hands out trackers.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static final String T = "GoogleAnalytics";
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context c) { return INSTANCE; }

    public void setLocalDispatchPeriod(int seconds) { Log.d(T, "setLocalDispatchPeriod " + seconds); }

    public Tracker newTracker(String propertyId) { Log.d(T, "newTracker " + propertyId); return new Tracker(); }
}
