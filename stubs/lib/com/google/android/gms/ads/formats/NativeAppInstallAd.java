// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd: an ad with no content of its own.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
