/*
 * Converts dp to whole pixels using the system display density, rounded to the nearest pixel.
 */
package com.solvador.toomics.lezhin.util;

import android.content.res.Resources;

public class SizeUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
