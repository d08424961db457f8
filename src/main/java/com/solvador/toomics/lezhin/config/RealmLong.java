/*
 * Wraps a Long as a RealmObject so that entities such as Manga and MangaDetail can store lists of
 * numbers.
 */
package com.solvador.toomics.lezhin.config;

import io.realm.RealmObject;

/**
 * A number held in a RealmList; JSON arrays of numbers are read into lists of it (GsonUtil).
 */
public class RealmLong extends RealmObject {
    private Long val;

    /**
     * Realm creates instances through this no-argument constructor.
     */
    public RealmLong() {
    }

    public RealmLong(Long val) {
        this.val = val;
    }

    public Long getValue() {
        return val;
    }
}
