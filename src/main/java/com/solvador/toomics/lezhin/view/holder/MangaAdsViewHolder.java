/*
 * Fills a list row with a native ad instead of a manga. bindViewHolder asks AdsHelper to load an
 * ad. When a content ad arrives, setContentAds draws it and the row's Manga gets a sequence number
 * from a shared per-type counter in AdsHelper.adsTypeCountMap. The Manga also records an ad type
 * chosen at random.
 */
package com.solvador.toomics.lezhin.view.holder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.helper.AdsHelper;
import com.solvador.toomics.lezhin.helper.AdsLoadedCallback;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.Random;

public class MangaAdsViewHolder extends BaseViewHolder<Manga> {
    private Context context;

    public MangaAdsViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void bindViewHolder(final View view, final Manga manga) {
        try {
            AdsHelper.loadNativeAds(context, new AdsLoadedCallback() {
                @Override
                public void onLoadedContentAds(NativeContentAd ad) {
                    try {
                        setContentAds(ad);
                        // Takes the current content-ad counter as this row's index, then bumps the
                        // counter; for example, a counter of 2 gives index 2 and leaves the
                        // counter at 3.
                        manga.setIdx(AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_LIST"));
                        AdsHelper.adsTypeCountMap.put("NATIVE_CONTENT_TYPE_LIST", AdsHelper.adsTypeCountMap.get("NATIVE_CONTENT_TYPE_LIST") + 1);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onLoadedInstallAds(NativeAppInstallAd ad) {
                    try {
                        // Install ads take an index from their own counter in the same way.
                        manga.setIdx(AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_LIST"));
                        AdsHelper.adsTypeCountMap.put("NATIVE_INSTALL_TYPE_LIST", AdsHelper.adsTypeCountMap.get("NATIVE_INSTALL_TYPE_LIST") + 1);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // nextInt(2) yields 0 or 1. A roll of 0, or a stored type of 0, sets type 0; otherwise
            // the roll was 1 and type 1 is set. So a stored 0 is never changed to 1.
            int adsType = new Random().nextInt(2);

            if(adsType == 0 || manga.getAdsType() == 0) {
                manga.setAdsType(0);
            } else if (adsType == 1 || manga.getAdsType() == 1) {
                manga.setAdsType(1);
            }
        } catch (Exception ex) {
            // If the load request or the type choice throws, both the ad type and the index are
            // set to -1.
            ex.printStackTrace();
            manga.setAdsType(-1);
            manga.setIdx(-1);
        }
    }

    /**
     * Switches the row to the content-ad layout, registers the headline, body, image and action
     * views with the ad view, and fills them from the ad.
     */
    private void setContentAds(NativeContentAd ad) {
        itemView.findViewById(R.id.ads_install).setVisibility(View.GONE);
        NativeContentAdView nativeContentAdView = (NativeContentAdView) itemView.findViewById(R.id.ads_content);
        nativeContentAdView.setVisibility(View.VISIBLE);
        nativeContentAdView.setImageView(nativeContentAdView.findViewById(R.id.ads_image));
        nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.ads_headline));
        nativeContentAdView.setBodyView(nativeContentAdView.findViewById(R.id.ads_body));
        nativeContentAdView.setCallToActionView(nativeContentAdView.findViewById(R.id.ads_action));
        ((TextView) nativeContentAdView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) nativeContentAdView.getBodyView()).setText(ad.getBody());
        ((Button) nativeContentAdView.getCallToActionView()).setText(ad.getCallToAction());

        // The logo is used in preference to the first image; with neither, the image view keeps
        // its previous bitmap. The image's drawable is cast to BitmapDrawable.
        if (ad.getLogo() != null || ad.getImages().size() > 0) {
            NativeAd.Image image = ad.getLogo() == null ? ad.getImages().get(0) : ad.getLogo();
            BitmapDrawable bd = (BitmapDrawable) image.getDrawable();

            ((ImageView) nativeContentAdView.getImageView()).setImageBitmap(bd.getBitmap());
        }

        // Called after the asset views are registered, so the ad view links the ad to them.
        nativeContentAdView.setNativeAd(ad);
    }
}
