// Stand-in for the MoPub SDK: an interstitial that fills at once and is dismissed right after it is shown (callbacks posted).
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {
    private static final String T = "MoPubInterstitial";
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity a, String adUnitId) { this.adUnitId = adUnitId; Log.d(T, "new " + adUnitId); }

    public void setInterstitialAdListener(InterstitialAdListener l) { listener = l; }

    public void load() {
        Log.d(T, "load " + adUnitId);
        // Always fills; the real load may fail via onInterstitialFailed.
        post(() -> { ready = true; if (listener != null) listener.onInterstitialLoaded(this); });
    }

    public boolean isReady() { return ready; }

    public boolean show() {
        Log.d(T, "show " + adUnitId + " ready=" + ready);
        if (!ready) return false;
        ready = false;
        post(() -> { if (listener != null) listener.onInterstitialShown(this); });
        // Dismissed at once with nothing displayed; real MoPub waits for the user to close it.
        post(() -> { if (listener != null) listener.onInterstitialDismissed(this); });
        return true;
    }

    public void destroy() { Log.d(T, "destroy " + adUnitId); listener = null; ready = false; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
