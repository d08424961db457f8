// Stand-in for the Google Mobile Ads SDK's NativeContentAd: plain texts, no logo and no images.
package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

public class NativeContentAd extends NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;

    /**
     * The SDK's class is abstract and has no public constructor; this one is built directly from
     * its three texts.
     */
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    /** Always null: the stand-in's ads have no logo. */
    public NativeAd.Image getLogo() {
        return null;
    }

    /** Always empty: the stand-in's ads have no images. */
    public List<NativeAd.Image> getImages() {
        return new ArrayList<>();
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
