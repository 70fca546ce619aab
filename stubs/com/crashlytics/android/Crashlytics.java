// Stand-in for the Crashlytics SDK: logs reported exceptions.
package com.crashlytics.android;

import android.util.Log;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void logException(Throwable t) { Log.d("Crashlytics", "logException", t); }
}
