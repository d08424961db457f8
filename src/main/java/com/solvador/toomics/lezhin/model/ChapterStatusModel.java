/*
 * Queries per-chapter download state, stored as ChapterStatus rows with a cid and a mid. Matching
 * statuses are turned into Chapter objects by looking up each cid through ChapterModel. One
 * manga's downloads are filtered in a Realm query, while expired downloads are found by scanning
 * all rows in memory against config values. Deleting a download first removes each page from the
 * disk cache, then saves the status with isDownloaded false.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.ChapterImage;
import com.solvador.toomics.lezhin.entity.ChapterStatus;
import com.solvador.toomics.lezhin.util.ModelUtil;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChapterStatusModel extends BaseModel<ChapterStatus> {
    public ChapterStatusModel(Context context) {
        super(ChapterStatus.class, context);
    }

    public ChapterStatus findOneByCid(int cid) {
        Realm realm = getRealm();
        ChapterStatus status = realm.where(ChapterStatus.class).equalTo("cid", cid).findFirst();
        ChapterStatus s = status == null ? null : realm.copyFromRealm(status);
        realm.close();
        return s;
    }

    /**
     * Newest chapter first.
     */
    public List<Chapter> getAllChapterDownloadedOfManga(long mid) {
        Realm realm = getRealm();
        // Realm sorts by cid in descending order, so higher chapter ids come first, and
        // getChapters keeps that order.
        List<ChapterStatus> statuses = realm.copyFromRealm(realm.where(ChapterStatus.class)
                .equalTo("mid", mid).equalTo("isDownloaded", true).findAllSorted("cid", Sort.DESCENDING));
        // The statuses are copied, so they stay usable after close. The Realm is closed before
        // getChapters, which opens its own Realm for each lookup.
        realm.close();
        return getChapters(statuses);
    }

    /**
     * Downloads older than CONFIG_CHAPTER_DATE_EXPIRED days. A pro version keeps its downloads
     * unless CONFIG_IS_REMOVE_DOWNLOAD_PRO is set.
     */
    public List<Chapter> getAllChapterDownloadedExpired() {
        ConfigModel configModel = ModelUtil.getConfigModel();
        List<ChapterStatus> expired = new ArrayList<>();
        // Checks only that a CONFIG_PRO_VERSION entry exists, not its value. Without it, or with
        // the remove flag true, expiry applies; otherwise the list is empty.
        if (configModel.findOne("CONFIG_PRO_VERSION") == null || configModel.getBooleanConfig("CONFIG_IS_REMOVE_DOWNLOAD_PRO")) {
            // Example: with CONFIG_CHAPTER_DATE_EXPIRED = 7, a download at or before now minus
            // 604800000 ms expires. A missing or non-numeric value gives 0 days, so every download
            // expires.
            long limit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(configModel.getIntegerConfig("CONFIG_CHAPTER_DATE_EXPIRED"));
            // getAll copies every status into memory, and the filtering happens here rather than
            // in a Realm query.
            for (ChapterStatus status : getAll()) {
                if (status.isDownloaded() && status.getDownloadedTime() <= limit) {
                    expired.add(status);
                }
            }
        }
        return getChapters(expired);
    }

    /**
     * Statuses whose chapter is not stored are dropped, so the result can be shorter than the
     * input. Each lookup opens and closes its own Realm.
     */
    private List<Chapter> getChapters(List<ChapterStatus> statuses) {
        List<Chapter> chapters = new ArrayList<>();
        for (ChapterStatus status : statuses) {
            Chapter chapter = ModelUtil.getChapterModel().findOneByCid(status.getCid());
            if (chapter != null) {
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    /**
     * Removes the chapter's stored pages and marks it not downloaded.
     */
    public void deleteChapterDownloaded(Chapter chapter, ChapterStatus chapterStatus) {
        // A chapter without images skips the cache step but is still marked not downloaded.
        if (chapter.getChapterImages() != null) {
            for (ChapterImage chapterImage : chapter.getChapterImages()) {
                ModelUtil.getChapterImageModel().deleteChapterImageDownloaded(chapterImage);
            }
        }
        chapterStatus.setDownloaded(false);
        // save replaces the stored row with the same primary key, so chapterStatus must be this
        // chapter's row.
        save(chapterStatus);
    }

    public int countChapterDownloadedOfManga(long mid) {
        Realm realm = getRealm();
        long count = realm.where(ChapterStatus.class).equalTo("mid", mid).equalTo("isDownloaded", true).count();
        realm.close();
        return (int) count;
    }

    /**
     * Returns the stored statuses of the given chapters of one manga. A cid without a stored
     * status is simply absent from the result.
     */
    public List<ChapterStatus> getAllStatusOfChapter(long mid, Integer[] cids) {
        Realm realm = getRealm();
        List<ChapterStatus> statuses = realm.copyFromRealm(realm.where(ChapterStatus.class)
                .equalTo("mid", mid).in("cid", cids).findAll());
        realm.close();
        return statuses;
    }
}
