// Stand-in for the MoPub SDK: logs the app-open conversion report.
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

public class MoPubConversionTracker {
    public MoPubConversionTracker(Context c) { }

    public void reportAppOpen() { Log.d("MoPubConversionTracker", "reportAppOpen"); }
}
