// Stand-in for the Google Mobile Ads SDK's AdLoader: delivers a plain-text test ad at once, with no network.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;

    private AdLoader(Builder builder) {
        contentListener = builder.contentListener;
        installListener = builder.installListener;
    }

    /** Calls the content listener with a test ad if one was given, else the install listener. */
    public void loadAd(AdRequest request) {
        if (contentListener != null) {
            // This runs before loadAd returns, whereas the SDK reports a loaded ad later, after a
            // network request for the ad unit.
            contentListener.onContentAdLoaded(
                    new NativeContentAd("Test ad", "An ad from the ad stand-in", "Open"));
        } else if (installListener != null) {
            installListener.onAppInstallAdLoaded(new NativeAppInstallAd() { });
        }
    }

    public static final class Builder {
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
