// Stand-in for the Chartboost SDK's Chartboost: a rewarded video that completes at once, with no network.
package com.chartboost.sdk;

public final class Chartboost {
    /** The reward passed to didCompleteRewardedVideo. */
    private static final int REWARD = 1;
    private static volatile ChartboostDelegate delegate;

    public static void setDelegate(ChartboostDelegate newDelegate) {
        delegate = newDelegate;
    }

    public static void showRewardedVideo(String location) {
        ChartboostDelegate current = delegate;
        if (current != null) {
            // This runs at once with a fixed reward, whereas the SDK calls it only after a
            // rewarded video has been shown and watched.
            current.didCompleteRewardedVideo(location, REWARD);
        }
    }
}
