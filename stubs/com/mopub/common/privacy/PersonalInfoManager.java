// Stand-in for the MoPub SDK: consent manager. Consent is needed until the consent dialog has been
// shown once (recorded in the app's preferences); a load succeeds (posted); show logs and records it.
package com.mopub.common.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PersonalInfoManager {
    private static final String T = "PersonalInfoManager";
    private final SharedPreferences prefs;

    public PersonalInfoManager(Context c) { prefs = c.getSharedPreferences("mopub_consent", Context.MODE_PRIVATE); }

    public boolean shouldShowConsentDialog() {
        boolean needed = !prefs.getBoolean("dialog_shown", false);
        Log.d(T, "shouldShowConsentDialog -> " + needed);
        return needed;
    }

    public void loadConsentDialog(final ConsentDialogListener l) {
        Log.d(T, "loadConsentDialog");
        new Handler(Looper.getMainLooper()).post(l::onConsentDialogLoaded);
    }

    public void showConsentDialog() {
        Log.d(T, "showConsentDialog: the consent dialog is shown");
        prefs.edit().putBoolean("dialog_shown", true).apply();
    }
}
