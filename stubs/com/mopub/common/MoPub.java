// Stand-in for the MoPub SDK: logs lifecycle calls, initialization finishes at once (posted) and
// makes the consent manager.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static final String T = "MoPub";
    private static PersonalInfoManager personalInfoManager;

    public static void initializeSdk(Context c, SdkConfiguration conf, final SdkInitializationListener l) {
        Log.d(T, "initializeSdk " + conf);
        personalInfoManager = new PersonalInfoManager(c.getApplicationContext());
        // Calls the listener on the next main-loop turn with no real setup; MoPub calls it only
        // after its asynchronous initialization.
        new Handler(Looper.getMainLooper()).post(() -> { if (l != null) l.onInitializationFinished(); });
    }

    public static PersonalInfoManager getPersonalInformationManager() { return personalInfoManager; }

    public static void onCreate(Activity a) { Log.d(T, "onCreate " + a); }
    public static void onStart(Activity a) { Log.d(T, "onStart " + a); }
    public static void onRestart(Activity a) { Log.d(T, "onRestart " + a); }
    public static void onResume(Activity a) { Log.d(T, "onResume " + a); }
    public static void onPause(Activity a) { Log.d(T, "onPause " + a); }
    public static void onStop(Activity a) { Log.d(T, "onStop " + a); }
    public static void onDestroy(Activity a) { Log.d(T, "onDestroy " + a); }
    public static void onBackPressed(Activity a) { Log.d(T, "onBackPressed " + a); }
}
