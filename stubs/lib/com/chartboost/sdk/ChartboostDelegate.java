// Stand-in for the Chartboost SDK's ChartboostDelegate: callbacks with empty defaults.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
    public void didCompleteRewardedVideo(String location, int reward) {
    }
}
