/*
 * Finds one Chapter by its cid and returns a detached copy, or null when no chapter matches.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.Chapter;

import io.realm.Realm;

public class ChapterModel extends BaseModel<Chapter> {
    public ChapterModel(Context context) {
        super(Chapter.class, context);
    }

    public Chapter findOneByCid(int cid) {
        Realm realm = getRealm();
        // findFirst takes the first match if several rows share the cid.
        Chapter chapter = realm.where(Chapter.class).equalTo("cid", cid).findFirst();
        Chapter c = chapter == null ? null : realm.copyFromRealm(chapter);
        realm.close();
        return c;
    }
}
