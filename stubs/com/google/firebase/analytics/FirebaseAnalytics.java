// Stand-in for Firebase Analytics: logs each event with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /**
     * Only LEVEL_UP; Firebase's real Event class defines many more.
     */
    public static class Event {
        public static final String LEVEL_UP = "level_up";
    }

    public static FirebaseAnalytics getInstance(Context c) { return INSTANCE; }

    public void logEvent(String name, Bundle params) { Log.d("FirebaseAnalytics", "logEvent " + name + " " + params); }
}
