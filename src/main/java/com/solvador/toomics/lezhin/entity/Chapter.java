/*
 * A stored chapter keyed by cid, with its pages, its order and whether it was read. chapterStatus
 * is attached in memory and comes from the ChapterStatus record with the same cid.
 */
package com.solvador.toomics.lezhin.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Chapter extends RealmObject {
    /**
     * As the primary key, cid allows one stored chapter per value.
     */
    @PrimaryKey
    private int cid;
    private String oid;
    private String name;
    private int order;
    /**
     * The pages in reading order; null until set.
     */
    private RealmList<ChapterImage> chapterImages;
    private long updatedAt;
    /**
     * Boxed so that an unset value stays null; isRead turns null into false.
     */
    private Boolean isRead;

    /**
     * Realm does not store it, so a chapter read back from Realm has null here until it is set.
     */
    @Ignore
    private ChapterStatus chapterStatus;

    public int getCid() {
        return cid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public RealmList<ChapterImage> getChapterImages() {
        return chapterImages;
    }

    public void setChapterImages(RealmList<ChapterImage> chapterImages) {
        this.chapterImages = chapterImages;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Boolean.TRUE.equals returns false for null, so an unread chapter and a chapter with no value
     * read the same.
     */
    public boolean isRead() {
        return Boolean.TRUE.equals(isRead);
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public ChapterStatus getChapterStatus() {
        return chapterStatus;
    }

    public void setChapterStatus(ChapterStatus chapterStatus) {
        this.chapterStatus = chapterStatus;
    }
}
