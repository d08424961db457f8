/*
 * Declares one callback, processFinish, taking no arguments and returning nothing.
 */
package com.solvador.toomics.lezhin.helper;

public interface AsyncReponse {
    void processFinish();
}
