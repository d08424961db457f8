/*
 * Download state of one chapter, kept apart from Chapter under the same cid; mid ties it to its
 * manga.
 */
package com.solvador.toomics.lezhin.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChapterStatus extends RealmObject {
    /**
     * The same cid as the Chapter, so a chapter has at most one status.
     */
    @PrimaryKey
    private int cid;
    private long mid;
    private boolean isDownloaded;
    /**
     * There is no setter, so the value is fixed when the record is created.
     */
    private long downloadedTime;

    public ChapterStatus() {
    }

    public ChapterStatus(int cid, long mid, boolean isDownloaded, long downloadedTime) {
        this.cid = cid;
        this.mid = mid;
        this.isDownloaded = isDownloaded;
        this.downloadedTime = downloadedTime;
    }

    public int getCid() {
        return cid;
    }

    public long getMid() {
        return mid;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }
}
