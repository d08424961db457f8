/*
 * Looks up one Category by its id field and returns a detached copy, or null when none matches.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.Category;

import io.realm.Realm;

public class CategoryModel extends BaseModel<Category> {
    public CategoryModel(Context context) {
        super(Category.class, context);
    }

    public Category findOne(String id) {
        Realm realm = getRealm();
        Category category = realm.where(Category.class).equalTo("id", id).findFirst();
        // The copy is made before close, because the managed object cannot be used once the Realm
        // is closed.
        Category c = category == null ? null : realm.copyFromRealm(category);
        realm.close();
        return c;
    }
}
