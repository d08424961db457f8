/*
 * Stores a response code and a message. Any code other than 0 counts as a failure, so user
 * canceled (1) is a failure too.
 */
package com.solvador.toomics.lezhin.iab;

/**
 * The outcome of a billing operation: the store's response code and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return message;
    }
}
