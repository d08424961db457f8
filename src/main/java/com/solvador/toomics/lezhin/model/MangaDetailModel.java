/*
 * Reads and deletes MangaDetail rows, matched by manga id mid and, optionally, source id msid.
 * Reads return detached copies, or null when nothing matches.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.MangaDetail;

import io.realm.Realm;

public class MangaDetailModel extends BaseModel<MangaDetail> {
    public MangaDetailModel(Context context) {
        super(MangaDetail.class, context);
    }

    public MangaDetail findMangaDetailByMangaAndSource(long mid, long msid) {
        Realm realm = getRealm();
        // Matches both ids, so this picks the detail of one source of the manga.
        MangaDetail mangaDetail = realm.where(MangaDetail.class).equalTo("mid", mid).equalTo("msid", msid).findFirst();
        MangaDetail m = mangaDetail == null ? null : realm.copyFromRealm(mangaDetail);
        realm.close();
        return m;
    }

    public MangaDetail findMangaDetailByManga(long mid) {
        Realm realm = getRealm();
        // Ignores the source. When a manga has details from several sources, it returns whichever
        // one Realm finds first.
        MangaDetail mangaDetail = realm.where(MangaDetail.class).equalTo("mid", mid).findFirst();
        MangaDetail m = mangaDetail == null ? null : realm.copyFromRealm(mangaDetail);
        realm.close();
        return m;
    }

    /**
     * Removes the details for every source of the manga in one transaction. A mid with no rows
     * commits nothing.
     */
    public void delete(long mid) {
        Realm realm = getRealm();
        realm.beginTransaction();
        realm.where(MangaDetail.class).equalTo("mid", mid).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }
}
