/*
 * A catalog entry stored by mid that can also stand for an ad row in a list. Fields marked @Ignore
 * hold list and sync state only in memory: the ad flag, the ad type, idx and the sync status.
 */
package com.solvador.toomics.lezhin.entity;

import com.solvador.toomics.lezhin.config.RealmLong;
import com.solvador.toomics.lezhin.config.RealmString;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Manga extends RealmObject {
    private long msid;
    /**
     * mid is the key. msid names the source, which DownloadMangaHelper passes when it saves a
     * catalog.
     */
    @PrimaryKey
    private long mid;
    private String oid;
    private int rank;
    private int total;
    private String name;
    private String author;
    private RealmList<RealmLong> categories;
    private RealmList<RealmString> alias;
    /**
     * Boxed, so a value missing from the answer stays null.
     */
    private Boolean completed;

    /**
     * An ad row of a manga list rather than a manga.
     */
    @Ignore
    private boolean isAds;
    /**
     * -1 until an ad type is set on the row.
     */
    @Ignore
    private int adsType = -1;
    @Ignore
    private int idx;
    /**
     * "new" or "delete" in a sync answer.
     */
    @Ignore
    private String status;

    public Manga() {
    }

    /**
     * An ad row leaves every stored field at its default, for example mid 0.
     */
    public Manga(boolean isAds) {
        this.isAds = isAds;
    }

    public long getMsid() {
        return msid;
    }

    public void setMsid(long msid) {
        this.msid = msid;
    }

    public long getMid() {
        return mid;
    }

    public int getRank() {
        return rank;
    }

    public int getTotal() {
        return total;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isAds() {
        return isAds;
    }

    public int getAdsType() {
        return adsType;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getStatus() {
        return status;
    }
}
