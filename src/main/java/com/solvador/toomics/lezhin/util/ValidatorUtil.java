/*
 * Null-tolerant checks that treat a missing value the same as an empty or false one.
 */
package com.solvador.toomics.lezhin.util;

import retrofit2.Response;

public class ValidatorUtil {

    /**
     * A successful HTTP answer with a body.
     */
    public static boolean validResponse(Response<?> response) {
        return response != null && response.isSuccessful() && response.body() != null;
    }

    public static boolean validBoolean(Boolean value) {
        return value != null && value;
    }

    public static boolean validString(String value) {
        // A string of spaces passes; only null and "" fail.
        return value != null && !value.isEmpty();
    }
}
