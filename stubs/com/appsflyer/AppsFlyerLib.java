// Stand-in for the AppsFlyer SDK: logs init, tracking start and events.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import java.util.Map;

public class AppsFlyerLib {
    private static final String T = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() { return INSTANCE; }

    /**
     * Ignores the listener; real AppsFlyer reports attribution data to it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener l, Context c) { Log.d(T, "init " + devKey); return this; }

    public void startTracking(Application app) { Log.d(T, "startTracking"); }

    public void trackEvent(Context c, String name, Map<String, Object> values) { Log.d(T, "trackEvent " + name + " " + values); }
}
