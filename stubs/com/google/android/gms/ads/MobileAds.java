// Stand-in for the Google Mobile Ads SDK: logs initialization.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context c, String appId) { Log.d("MobileAds", "initialize " + appId); }
}
