/*
 * Loads and shows ads: a rewarded video preloaded at start, interstitials, rewarded videos and
 * native ads for list rows. Every request is built by buildAdRequest, which reads the stored
 * CONFIG_PERSONALIZED_ADS choice. The user is asked for that choice through a consent dialog the
 * first time native ads load from a FragmentActivity. The state is static and shared: isStop
 * blocks interstitials, and adsTypeCountMap counts native ads by type for the current list.
 */
package com.solvador.toomics.lezhin.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBLocation;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.BaseActivity;
import com.solvador.toomics.lezhin.view.dialog.ConsentDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class AdsHelper {
    private static final String NATIVE_ADS_UNIT_ID = "ca-app-pub-native";
    private static final String INTERSTITIAL_ADS_UNIT_ID = "ca-app-pub-interstitial";

    /**
     * Set once the home screen is gone; no interstitial shows after that.
     */
    public static boolean isStop = false;
    /**
     * How many native ads of each type the current list has shown.
     */
    public static Map<String, Integer> adsTypeCountMap = new HashMap<>();
    /**
     * init creates and preloads it, so it is null until MangaApplication has started.
     */
    public static AppLovinIncentivizedInterstitial appLovinIncent;

    /**
     * Sets the ads up when the app starts: the rewarded video is loaded ahead.
     */
    public static void init(Context context) {
        // Reset at each start so that interstitials are allowed again.
        isStop = false;
        appLovinIncent = AppLovinIncentivizedInterstitial.create(context);
        // Preloads with no listener, so the result of the load is not seen here.
        appLovinIncent.preload(null);
    }

    /**
     * The network of a video config such as "APPLOVIN,0": the name before the comma.
     */
    public static String isCurrentAds(String configKey) {
        // Takes the text before the first comma: "APPLOVIN,0" gives "APPLOVIN", and a value with
        // no comma gives the whole value.
        return ModelUtil.getConfigModel().getStringConfig(configKey).split(",")[0];
    }

    /**
     * Shows an interstitial, unless ads are removed, there is no activity to show it on or a video
     * ad shows there.
     */
    public static void showAds(BaseActivity activity, boolean isRemoveAds) {
        // The null check comes before activity.isShowAds, so that call is made only on a real
        // activity.
        if (isRemoveAds || isStop || activity == null || activity.isShowAds()) {
            return;
        }
        // A new InterstitialAd on each call; nothing is kept between calls.
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(INTERSTITIAL_ADS_UNIT_ID);
        interstitialAd.loadAd(buildAdRequest());
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static void showChartBoostRewardedVideo() {
        Chartboost.showRewardedVideo(CBLocation.LOCATION_DEFAULT);
    }

    /**
     * Loads a native ad for a list row. Before the first ad, the user is asked once whether ads may
     * be personalized; until the choice is stored, ads are not personalized.
     */
    public static void loadNativeAds(Context context, final AdsLoadedCallback callback) {
        // Asks only while no choice is stored, and only from a FragmentActivity, because the
        // dialog needs its fragment manager. The load below does not wait for the answer.
        if (ModelUtil.getConfigModel().findOne("CONFIG_PERSONALIZED_ADS") == null && context instanceof FragmentActivity) {
            showConsentDialog(((FragmentActivity) context).getSupportFragmentManager());
        }
        // The loader accepts both content ads and install ads; whichever one is served comes back
        // through the matching callback method.
        new AdLoader.Builder(context, NATIVE_ADS_UNIT_ID)
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        callback.onLoadedContentAds(ad);
                    }
                })
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        callback.onLoadedInstallAds(ad);
                    }
                })
                .build()
                .loadAd(buildAdRequest());
    }

    private static void showConsentDialog(FragmentManager fragmentManager) {
        // The tag check stops a second dialog when several rows load ads before the first one is
        // answered.
        if (fragmentManager.findFragmentByTag("consent") != null) {
            return;
        }
        final ConsentDialogFragment dialog = new ConsentDialogFragment();
        dialog.setConsentDialogListener(new ConsentDialogFragment.ConsentDialogListener() {
            @Override
            public void onSelectPersonalizedAds() {
                // Stored as text; buildAdRequest reads it back through getBooleanConfig.
                ModelUtil.getConfigModel().save(new Config("CONFIG_PERSONALIZED_ADS", "true"));
                dialog.dismiss();
            }

            @Override
            public void onSelectNonPersonalizedAds() {
                ModelUtil.getConfigModel().save(new Config("CONFIG_PERSONALIZED_ADS", "false"));
                dialog.dismiss();
            }
        });
        dialog.show(fragmentManager, "consent");
        // Runs the show transaction now, so the next call's findFragmentByTag finds the dialog
        // instead of adding another.
        fragmentManager.executePendingTransactions();
    }

    private static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // When personalized ads are not chosen, the npa extra set to "1" asks AdMob for
        // non-personalized ads.
        if (!ModelUtil.getConfigModel().getBooleanConfig("CONFIG_PERSONALIZED_ADS")) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
