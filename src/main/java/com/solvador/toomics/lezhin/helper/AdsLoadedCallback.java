package com.solvador.toomics.lezhin.helper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Receives the native ad that AdsHelper.loadNativeAds loaded.
 */
public interface AdsLoadedCallback {
    void onLoadedContentAds(NativeContentAd ad);

    void onLoadedInstallAds(NativeAppInstallAd ad);
}
