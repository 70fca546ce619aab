// Stand-in for the Facebook SDK: logs initialization.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static boolean initialized;

    public static boolean isInitialized() { return initialized; }

    public static void sdkInitialize(Context c) { Log.d("FacebookSdk", "sdkInitialize"); initialized = true; }
}
