// Stand-in for the MoPub SDK: consent manager that never needs consent; a load fails (posted).
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.mopub.mobileads.MoPubErrorCode;

public class PersonalInfoManager {
    private static final String T = "PersonalInfoManager";

    public boolean shouldShowConsentDialog() { Log.d(T, "shouldShowConsentDialog -> false"); return false; }

    public void loadConsentDialog(final ConsentDialogListener l) {
        Log.d(T, "loadConsentDialog");
        new Handler(Looper.getMainLooper()).post(() -> l.onConsentDialogLoadFailed(MoPubErrorCode.NO_FILL));
    }

    public void showConsentDialog() { Log.d(T, "showConsentDialog"); }
}
