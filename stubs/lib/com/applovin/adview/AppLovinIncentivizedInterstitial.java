// Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial: a rewarded video that is
// ready as soon as it is preloaded and "plays" to the end at once, with no network.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinIncentivizedInterstitial {
    private AppLovinAd readyAd;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    /** Makes an ad ready at once and tells the listener, if any. */
    public void preload(AppLovinAdLoadListener listener) {
        // The SDK loads the ad over the network and reports through the listener later; here
        // adReceived runs before preload returns, and failedToReceiveAd is never called.
        readyAd = new AppLovinAd() { };
        if (listener != null) {
            listener.adReceived(readyAd);
        }
    }

    public boolean isAdReadyToDisplay() {
        return readyAd != null;
    }

    /**
     * When an ad is ready, uses it up (before any callback, so a listener may preload again) and
     * reports it displayed, played to the end, rewarded and hidden. Does nothing otherwise.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener videoListener, AppLovinAdDisplayListener displayListener) {
        AppLovinAd ad = readyAd;
        if (ad == null) {
            return;
        }
        readyAd = null;
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
        if (videoListener != null) {
            videoListener.videoPlaybackBegan(ad);
            videoListener.videoPlaybackEnded(ad, 100, true);
        }
        if (rewardListener != null) {
            Map<String, String> response = new HashMap<>();
            response.put("currency", "coins");
            response.put("amount", "1");
            rewardListener.userRewardVerified(ad, response);
        }
        if (displayListener != null) {
            displayListener.adHidden(ad);
        }
    }
}
