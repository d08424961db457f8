/*
 * Wraps a String as a RealmObject so that entities such as Manga can store lists of strings.
 */
package com.solvador.toomics.lezhin.config;

import io.realm.RealmObject;

/**
 * A string held in a RealmList; JSON arrays of strings are read into lists of it (GsonUtil).
 */
public class RealmString extends RealmObject {
    private String val;

    /**
     * Realm creates instances through this no-argument constructor.
     */
    public RealmString() {
    }

    public RealmString(String val) {
        this.val = val;
    }

    public String getValue() {
        return val;
    }
}
