// Stand-in for the AppLovin SDK: logs initialization.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static void initializeSdk(Context c) { Log.d("AppLovinSdk", "initializeSdk"); }
}
