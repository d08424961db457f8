/*
 * Reads and writes Manga rows in Realm, mostly for one source id (msid): filtered and paged
 * listings, keyword search, lookups, counts, bulk upserts and deletes. Each method opens a Realm
 * through getRealm and closes it before returning, and hands back detached copies made with
 * copyFromRealm. Listing filters come from config values (sort field, completion status and a
 * comma-separated genre list). Outside development they also use the default-data mid list.
 * Deletion and download cleanup also call the detail, status, chapter-status and chapter-image
 * models through ModelUtil.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.ChapterImage;
import com.solvador.toomics.lezhin.entity.ChapterStatus;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.util.ModelUtil;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MangaModel  extends BaseModel<Manga> {
    public MangaModel(Context context) {
        super(Manga.class, context);
    }

    /**
     * Returns one page of up to 300 mangas of source _msid, starting at offset from, after
     * applying the configured genre, status and sort settings. Outside development only
     * default-data mids are included, and the page is reordered to follow that list.
     */
    public List<Manga> getMangasBySource(long _msid, int from, boolean isDevelopment) {
        Realm realm = getRealm();
        String sortBy = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SORT_BY").getValue();
        String status = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_STATUS").getValue();
        String listGenres = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_GENRES").getValue();
        List<Integer> listIntGenres = new ArrayList<>();

        // Builds the genre filter by splitting on commas and dropping the CATEGORY_ALL_ID token
        // and empty tokens, so "3,,7,CATEGORY_ALL_ID" yields [3, 7] and an all-genres setting adds
        // no condition.
        if (listGenres != null && !listGenres.isEmpty()) {
            for (String genre : listGenres.split(",")) {
                if (!genre.equals("CATEGORY_ALL_ID") && !genre.isEmpty()) {
                    listIntGenres.add(Integer.parseInt(genre));
                }
            }
        }

        RealmQuery<Manga> query = realm.where(Manga.class)
                .equalTo("msid", _msid);

        if (!isDevelopment) {
            query.in("mid", ModelUtil.getConfigModel().getDefaultData());
        }

        if (listIntGenres.size() > 0) {
            query.in("categories.val", listIntGenres.toArray(new Integer[listIntGenres.size()]));
        }

        // The value all disables the filter; completed selects completed mangas, and any other
        // value selects those not completed.
        if (!status.equals("all")) {
            query.equalTo("completed", status.equals("completed"));
        }

        List<Manga> mangas = query.findAllSorted(sortBy, Sort.ASCENDING);
        try {
            // The page end is clamped to the result count. With 450 results, from 300 gives items
            // 300 to 449. From 600 makes subList throw, and the catch closes the realm and returns
            // an empty list.
            int to = from + 300;
            if (mangas.size() <= to) {
                to = mangas.size();
            }
            mangas = mangas.subList(from, to);
        } catch (Exception ignored) {
            realm.close();
            return new ArrayList<>();
        }
        List<Manga> mangaList = realm.copyFromRealm(mangas);

        if(!isDevelopment) {
            // keep the order given by the default data list
            Collections.sort(mangaList, new Comparator<Manga>() {
                @Override
                public int compare(Manga lhs, Manga rhs) {
                    // Each side's rank is its index in the default-data list, so the page follows
                    // that list's order; only the 300-item slice already picked in sortBy order is
                    // reordered.
                    int idx = Collections.indexOfSubList(Arrays.asList(ModelUtil.getConfigModel().getDefaultData()), Collections.singletonList(lhs.getMid()));
                    int idxAnother = Collections.indexOfSubList(Arrays.asList(ModelUtil.getConfigModel().getDefaultData()), Collections.singletonList(rhs.getMid()));
                    return (idx == idxAnother) ? 0 : (idx < idxAnother) ? -1 : 1;
                }
            });
        }

        realm.close();
        return mangaList;
    }

    /**
     * Returns at most size mangas from offset from. Outside development the keyword matches only names
     * of default-data mangas, and the genre setting is ignored. In development the keyword matches
     * name or author.
     */
    public List<Manga> getMangasBySourceAndKeyword(long _msid, String _keyword, int from, int size, boolean isDevelopment) {
        String listGenres = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_GENRES").getValue();
        List<Integer> listIntGenres = new ArrayList<>();

        if (listGenres != null && !listGenres.isEmpty()) {
            for (String genre : listGenres.split(",")) {
                if (!genre.equals("CATEGORY_ALL_ID") && !genre.isEmpty()) {
                    listIntGenres.add(Integer.parseInt(genre));
                }
            }
        }

        Realm realm = getRealm();
        RealmQuery<Manga> query;
        query = realm.where(Manga.class)
                .equalTo("msid", _msid);

        if (!isDevelopment) {
            query.in("mid", ModelUtil.getConfigModel().getDefaultData())
                    .contains("name", _keyword, Case.INSENSITIVE);
        } else if (listIntGenres.size() > 0) {
            // The genre filter and the name-or-author group are joined with AND; the group keeps
            // the OR from widening the category condition.
            query.in("categories.val", listIntGenres.toArray(new Integer[listIntGenres.size()]))
                    .beginGroup().contains("name", _keyword, Case.INSENSITIVE).or().contains("author", _keyword, Case.INSENSITIVE).endGroup();
        } else {
            query.beginGroup().contains("name", _keyword, Case.INSENSITIVE).or().contains("author", _keyword, Case.INSENSITIVE).endGroup();
        }

        List<Manga> mangas = query.findAll();
        try {
            // For example, from 20 and size 10 gives items 20 to 29, fewer if the results run out.
            int to = from + size;
            if (mangas.size() <= to) {
                to = mangas.size();
            }
            mangas = mangas.subList(from, to);
        } catch (Exception ignored) {
            realm.close();
            return new ArrayList<>();
        }
        List<Manga> mangaList = realm.copyFromRealm(mangas);
        realm.close();
        return mangaList;
    }

    public Manga findOne(long _mid) {
        Realm realm = getRealm();
        Manga manga = realm.where(Manga.class).equalTo("mid", _mid).findFirst();
        Manga m = manga == null ? null : realm.copyFromRealm(manga);
        realm.close();
        return m;
    }

    /**
     * Removes every Manga row with this mid in one transaction and commits. Only then does it have
     * the detail and status models delete their rows for the same mid.
     */
    public void delete(final long _mid) {
        Realm realm = getRealm();
        realm.beginTransaction();
        final RealmResults<Manga> rows = realm.where(Manga.class).equalTo("mid", _mid).findAll();
        if (rows != null && rows.size() > 0) {
            rows.deleteAllFromRealm();
        }
        realm.commitTransaction();
        realm.close();
        ModelUtil.getMangaDetailModel().delete(_mid);
        ModelUtil.getMangaStatusModel().delete(_mid);
    }

    public long countBySoureId(final long _msid) {
        Realm realm = getRealm();
        long count = realm.where(Manga.class).equalTo("msid", _msid).count();
        realm.close();
        return count;
    }

    /**
     * Undoes a manga's downloads. It first clears its LIBRARY_DOWNLOADS flag. Then, for each
     * chapter the chapter-status model reports as downloaded, it passes every page image to
     * deleteChapterImageDownloaded and saves that chapter's status with downloaded set to false.
     */
    public void deleteDownloadedManga(Manga manga) {
        ModelUtil.getMangaStatusModel().setMangaStatusByLibrary((int) manga.getMid(), "LIBRARY_DOWNLOADS", false);
        List<Chapter> chapters = ModelUtil.getChapterStatusModel().getAllChapterDownloadedOfManga(manga.getMid()); //get list chater downloaded
        for(int i = 0; i < chapters.size(); i++) {
            ChapterStatus chapterStatus = ModelUtil.getChapterStatusModel().findOneByCid(chapters.get(i).getCid());
            for(ChapterImage chapterImage : chapters.get(i).getChapterImages()) {
                ModelUtil.getChapterImageModel().deleteChapterImageDownloaded(chapterImage);
            }
            chapterStatus.setDownloaded(false);
            ModelUtil.getChapterStatusModel().save(chapterStatus);
        }
    }

    /**
     * Stamps each manga with msid so it is listed under that source, then upserts all of them in
     * one transaction. copyToRealmOrUpdate replaces rows whose primary key already exists, and the
     * passed objects themselves are modified.
     */
    public void saveListManga(List<Manga> mangas, Long msid) {
        Realm realm = getRealm();
        realm.beginTransaction();
        for (Manga m : mangas) {
            m.setMsid(msid);
            realm.copyToRealmOrUpdate(m);
        }
        realm.commitTransaction();
        realm.close();
    }
}
