// Stand-in for the Google Mobile Ads SDK's AdMobAdapter: only used as a class token for network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
