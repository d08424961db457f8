/*
 * Keeps per-manga library flags (recent, downloaded, favorite) in MangaStatus rows keyed by mid,
 * and turns them into manga lists. The type strings LIBRARY_RECENTS, LIBRARY_DOWNLOADS and
 * LIBRARY_FAVORITES pick the flag. Reads return detached copies, and listing resolves each status
 * to its Manga through the manga model.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.entity.MangaStatus;
import com.solvador.toomics.lezhin.util.ModelUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class MangaStatusModel extends BaseModel<MangaStatus> {
    public MangaStatusModel(Context context) {
        super(MangaStatus.class, context);
    }

    public MangaStatus findOne(long _mid) {
        Realm realm = getRealm();
        MangaStatus status = realm.where(MangaStatus.class).equalTo("mid", _mid).findFirst();
        MangaStatus mangaStatus = status == null ? null : realm.copyFromRealm(status);
        realm.close();
        return mangaStatus;
    }

    /**
     * Lists mangas of source _msid whose flag for type is set, newest first: favorites by
     * favoriteTime, the other types by recentTime. The realm is closed before each status is
     * resolved through MangaModel.findOne, and statuses whose manga no longer exists are skipped.
     */
    public List<Manga> getAllMangaByStatusTrue(String type, long _msid) {
        String mangaStatusColumn = "";
        List<Manga> mangaList;
        Realm realm = getRealm();
        switch (type) {
            case "LIBRARY_RECENTS":
                mangaStatusColumn = "isRecent";
                break;
            case "LIBRARY_DOWNLOADS":
                mangaStatusColumn = "isDownloaded";
                break;
            case "LIBRARY_FAVORITES":
                mangaStatusColumn = "isFavorite";
                break;
        }
        mangaList = new ArrayList<>();
        RealmResults<MangaStatus> db = realm.where(MangaStatus.class)
                .equalTo(mangaStatusColumn, true)
                .equalTo("msid", _msid)
                .findAllSorted(type.equals("LIBRARY_FAVORITES") ? "favoriteTime" : "recentTime", Sort.DESCENDING);
        List<MangaStatus> mangaStatusList = realm.copyFromRealm(db);
        realm.close();
        for (MangaStatus mangaStatus : mangaStatusList) {
            Manga manga = ModelUtil.getMangaModel().findOne(mangaStatus.getMid());
            if (manga != null)
                mangaList.add(manga);
        }
        return mangaList;
    }

    /**
     * Only updates an existing status row; with no row for _mid nothing is created. The row is
     * copied out, the flag chosen by type is changed on the copy, and the copy is written back
     * with copyToRealmOrUpdate. An unrecognised type writes the row back unchanged.
     */
    public void setMangaStatusByLibrary(int _mid, String type, boolean value) {
        Realm realm = getRealm();
        MangaStatus db = realm.where(MangaStatus.class).equalTo("mid", _mid).findFirst();

        if (db != null) {
            MangaStatus status = realm.copyFromRealm(db);
            switch (type) {
                case "LIBRARY_RECENTS":
                    status.setRecent(value);
                    break;

                case "LIBRARY_DOWNLOADS":
                    status.setDownloaded(value);
                    break;

                case "LIBRARY_FAVORITES":
                    status.setFavorite(value);
                    break;
            }
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(status);
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Removes every status row for the mid in one transaction; when nothing matches, an empty
     * transaction is committed.
     */
    public void delete(final long _mid) {
        Realm realm = getRealm();
        realm.beginTransaction();
        final RealmResults<MangaStatus> rows = realm.where(MangaStatus.class).equalTo("mid", _mid).findAll();
        if (rows != null && rows.size() > 0) {
            rows.deleteAllFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }
}
