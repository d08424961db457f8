/*
 * A manga source, as the API lists it and as stored by msid. The API's category map is not stored,
 * so it is turned into listCategories for the categories to persist with the source.
 */
package com.solvador.toomics.lezhin.entity;

import java.util.Map;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Source extends RealmObject {
    /**
     * The primary key. Category has none, so categories exist only inside this list.
     */
    @PrimaryKey
    private int msid;
    private String name;
    private String language;
    private String status;
    /**
     * Boxed, so getRate can return null, and unboxing that null to double throws.
     */
    private Double rate;
    private String logo;
    /**
     * Null until set; setListCategories replaces the whole list.
     */
    private RealmList<Category> listCategories;
    /**
     * Category id to name, as the API sends it; stored as listCategories.
     */
    @Ignore
    private Map<String, String> categories;

    public int getMsid() {
        return msid;
    }

    public void setMsid(int msid) {
        this.msid = msid;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getStatus() {
        return status;
    }

    public Double getRate() {
        return rate;
    }

    public String getLogo() {
        return logo;
    }

    public RealmList<Category> getListCategories() {
        return listCategories;
    }

    public void setListCategories(RealmList<Category> listCategories) {
        this.listCategories = listCategories;
    }

    /**
     * Null on a source read back from Realm because the field is not stored; getListCategories
     * holds the categories there.
     */
    public Map<String, String> getCategories() {
        return categories;
    }
}
