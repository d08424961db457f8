/*
 * Key/value settings stored as Config rows. Every getter goes through findOne and getStringConfig,
 * which turn a missing key or a null value into "". The typed getters parse from that string. Each
 * call reads Realm again, so nothing is cached here.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.Config;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class ConfigModel extends BaseModel<Config> {
    public ConfigModel(Context context) {
        super(Config.class, context);
    }

    /**
     * A detached copy, so it can be changed and saved later; null when the key is not stored.
     */
    public Config findOne(String key) {
        Realm realm = getRealm();
        Config config = realm.where(Config.class).equalTo("key", key).findFirst();
        Config c = config == null ? null : realm.copyFromRealm(config);
        realm.close();
        return c;
    }

    /**
     * The stored value, "" when the key is missing.
     */
    public String getStringConfig(String key) {
        Config config = findOne(key);
        return config == null || config.getValue() == null ? "" : config.getValue();
    }

    public boolean getBooleanConfig(String key) {
        // Boolean.parseBoolean is true only for "true", ignoring case. A missing key or any other
        // text gives false.
        return Boolean.parseBoolean(getStringConfig(key));
    }

    public int getIntegerConfig(String key) {
        try {
            // Surrounding spaces are trimmed, so " 30 " gives 30. A missing or non-numeric value
            // gives 0.
            return Integer.parseInt(getStringConfig(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A comma-separated value as a list, e.g. "UNITY,APPLOVIN" gives [UNITY, APPLOVIN].
     */
    public List<String> getListStringConfig(String key) {
        List<String> list = new ArrayList<>();
        // Empty items are dropped, so "" gives an empty list and "A,,B" gives [A, B].
        for (String item : getStringConfig(key).split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    public List<Integer> getListIntConfig(String key) {
        List<Integer> list = new ArrayList<>();
        for (String item : getListStringConfig(key)) {
            // Unlike getIntegerConfig, this does not default: any item that is not an integer
            // throws NumberFormatException.
            list.add(Integer.parseInt(item));
        }
        return list;
    }

    /**
     * The mids shown outside development, in their order (CONFIG_DEFAULT_DATA).
     */
    public Long[] getDefaultData() {
        List<String> list = getListStringConfig("CONFIG_DEFAULT_DATA");
        Long[] mids = new Long[list.size()];
        for (int i = 0; i < mids.length; i++) {
            // Throws NumberFormatException for an item that is not a whole number. The array keeps
            // the config's order.
            mids[i] = Long.parseLong(list.get(i));
        }
        return mids;
    }

    public void deleteConfig(String key) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // Deletes every row with the key, duplicates included. A key that is not stored still
        // commits an empty transaction.
        realm.where(Config.class).equalTo("key", key).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }
}
