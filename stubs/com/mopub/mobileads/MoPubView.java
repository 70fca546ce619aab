// Stand-in for the MoPub SDK: an empty banner view that loads at once (callback posted).
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private static final String T = "MoPubView";
    private String adUnitId;
    private BannerAdListener listener;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerClicked(MoPubView banner);
    }

    public MoPubView(Context c, AttributeSet attrs) { super(c, attrs); }

    public void setAdUnitId(String id) { adUnitId = id; }

    public void setBannerAdListener(BannerAdListener l) { listener = l; }

    public void loadAd() {
        Log.d(T, "loadAd " + adUnitId);
        // Reports loaded without fetching or showing anything; the real view requests an ad and
        // may fail.
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onBannerLoaded(this); });
    }

    public void destroy() { Log.d(T, "destroy " + adUnitId); listener = null; }
}
