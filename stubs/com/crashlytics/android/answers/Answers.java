// Stand-in for the Fabric Answers SDK: logs custom and share events.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() { return INSTANCE; }

    public void logCustom(CustomEvent e) { Log.d("Answers", "logCustom " + e); }

    public void logShare(ShareEvent e) { Log.d("Answers", "logShare " + e); }
}
