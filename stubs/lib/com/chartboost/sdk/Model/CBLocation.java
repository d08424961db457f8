// Stand-in for the Chartboost SDK's CBLocation: location names.
package com.chartboost.sdk.Model;

public final class CBLocation {
    public static final String LOCATION_DEFAULT = "Default";
}
