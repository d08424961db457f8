// Stand-in for the AppLovin SDK's AppLovinAd: an ad handle with nothing in it.
package com.applovin.sdk;

public interface AppLovinAd {
}
