/*
 * A key-value record for stored settings: remote config copies under CONFIG_ plus the upper-cased
 * key, and helper values such as CONFIG_PERSONALIZED_ADS.
 */
package com.solvador.toomics.lezhin.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Config extends RealmObject {
    @PrimaryKey
    private String key;
    /**
     * Always text: flags and numbers are stored as strings such as "true" or a timestamp.
     */
    private String value;

    public Config() {
    }

    public Config(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
