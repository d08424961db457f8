// Stand-in for the Unity Ads SDK's UnityAds: a video is always ready and completes at once, with no network.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {
    /** The placement named in the callbacks of show(Activity). */
    private static final String DEFAULT_PLACEMENT = "video";
    private static volatile IUnityAdsListener listener;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, INTERNAL_ERROR, SHOW_ERROR }

    public static void setListener(IUnityAdsListener newListener) {
        listener = newListener;
    }

    public static boolean isReady() {
        return true;
    }

    /** Reports the default placement's video started and completed, if a listener is set. */
    public static void show(Activity activity) {
        // The activity is never used here, while Unity Ads shows the video in it.
        IUnityAdsListener current = listener;
        if (current != null) {
            current.onUnityAdsStart(DEFAULT_PLACEMENT);
            current.onUnityAdsFinish(DEFAULT_PLACEMENT, FinishState.COMPLETED);
        }
    }
}
