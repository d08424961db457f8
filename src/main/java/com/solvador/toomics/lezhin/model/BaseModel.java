/*
 * Realm storage for one entity class. Each method opens the default Realm, does one query or
 * transaction, and closes it before returning. Subclasses add lookups that follow the same open,
 * copy, close pattern.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

/**
 * Storage of one entity class. Every call opens its own Realm, so models work from any thread.
 */
public class BaseModel<T extends RealmObject> {
    /**
     * Selects the table for the where queries in count and getAll.
     */
    private Class<T> clazz;
    protected Context context;

    public BaseModel(Class<T> clazz, Context context) {
        this.clazz = clazz;
        this.context = context;
    }

    public Realm getRealm() {
        return Realm.getDefaultInstance();
    }

    /**
     * Inserts the object, or updates the stored one with the same primary key.
     */
    public void save(T object) {
        Realm realm = getRealm();
        realm.beginTransaction();
        // copyToRealmOrUpdate requires T to declare a primary key; without one, Realm throws.
        realm.copyToRealmOrUpdate(object);
        realm.commitTransaction();
        realm.close();
    }

    public long count() {
        Realm realm = getRealm();
        // Counts rows in the database without loading them.
        long count = realm.where(clazz).count();
        realm.close();
        return count;
    }

    /**
     * Detached copies, readable after the realm is closed.
     */
    public List<T> getAll() {
        Realm realm = getRealm();
        List<T> list = realm.copyFromRealm(realm.where(clazz).findAll());
        realm.close();
        return list;
    }
}
