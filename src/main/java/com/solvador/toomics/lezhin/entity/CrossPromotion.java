/*
 * Holds a changeId read from an API answer.
 */
package com.solvador.toomics.lezhin.entity;

public class CrossPromotion {
    private String changeId;

    public String getChangeId() {
        return changeId;
    }
}
