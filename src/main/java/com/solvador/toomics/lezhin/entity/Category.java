/*
 * One id and name pair of a source's categories, held in Source.listCategories.
 */
package com.solvador.toomics.lezhin.entity;

import io.realm.RealmObject;

/**
 * A genre of a source. Ids repeat across sources, so it has no primary key.
 */
public class Category extends RealmObject {
    private String id;
    private String name;

    /**
     * Realm creates instances through this no-argument constructor.
     */
    public Category() {
    }

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
