// Stand-in for the MoPub SDK: ad error codes.
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_FILL, VIDEO_PLAYBACK_ERROR }
