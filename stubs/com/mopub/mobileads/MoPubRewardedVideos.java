// Stand-in for the MoPub SDK: rewarded videos that load at once and play through when shown (callbacks posted).
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.mopub.common.MoPubReward;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final String T = "MoPubRewardedVideos";
    /** Test switches: whether a load fills, whether a shown video completes (else started, closed). */
    public static boolean loadFills = true, videoCompletes = true;
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> loaded = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) { Log.d(T, "setRewardedVideoListener " + l); listener = l; }

    public static void loadRewardedVideo(final String id) {
        Log.d(T, "loadRewardedVideo " + id + " fills=" + loadFills);
        final boolean fill = loadFills;
        post(() -> {
            if (fill) loaded.add(id);
            if (listener == null) return;
            if (fill) listener.onRewardedVideoLoadSuccess(id);
            else listener.onRewardedVideoLoadFailure(id, MoPubErrorCode.NO_FILL);
        });
    }

    public static boolean hasRewardedVideo(String id) { return loaded.contains(id); }

    public static void showRewardedVideo(final String id) {
        Log.d(T, "showRewardedVideo " + id + " completes=" + videoCompletes);
        if (!loaded.remove(id)) {
            post(() -> { if (listener != null) listener.onRewardedVideoPlaybackError(id, MoPubErrorCode.VIDEO_PLAYBACK_ERROR); });
            return;
        }
        post(() -> { if (listener != null) listener.onRewardedVideoStarted(id); });
        // The video plays through instantly with nothing shown; real MoPub reports completion only
        // after the user watches it.
        if (videoCompletes) post(() -> { if (listener != null) listener.onRewardedVideoCompleted(Collections.singleton(id), new MoPubReward()); });
        post(() -> { if (listener != null) listener.onRewardedVideoClosed(id); });
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
