// Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads at once and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Set at once, whereas the SDK reports a load only after a network request.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows nothing; the ad stays loaded. */
    public void show() {
    }
}
