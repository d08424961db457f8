/*
 * The library state of one manga, keyed by mid, with msid for its source. Each flag and its time
 * change through separate setters, so clearing a flag leaves its time as it was.
 */
package com.solvador.toomics.lezhin.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A manga's place in the library: recent, downloaded and favorite, with the times shown there.
 */
public class MangaStatus extends RealmObject {
    @PrimaryKey
    private long mid;
    private long msid;
    private boolean isFavorite;
    private boolean isDownloaded;
    private boolean isRecent;
    private long recentTime;
    private long favoriteTime;

    public MangaStatus() {
    }

    /**
     * Sets all seven fields at once; the times are stored as given.
     */
    public MangaStatus(long mid, long msid, boolean isFavorite, boolean isDownloaded, boolean isRecent, long recentTime, long favoriteTime) {
        this.mid = mid;
        this.msid = msid;
        this.isFavorite = isFavorite;
        this.isDownloaded = isDownloaded;
        this.isRecent = isRecent;
        this.recentTime = recentTime;
        this.favoriteTime = favoriteTime;
    }

    public long getMid() {
        return mid;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setRecent(boolean recent) {
        isRecent = recent;
    }

    public long getRecentTime() {
        return recentTime;
    }

    /**
     * setRecent does not change this time, so a manga that becomes recent keeps its old time until
     * this is called; a new record built with 0 starts at 0.
     */
    public void setRecentTime(long recentTime) {
        this.recentTime = recentTime;
    }

    public long getFavoriteTime() {
        return favoriteTime;
    }

    /**
     * setFavorite does not change this time either, so it is set on its own.
     */
    public void setFavoriteTime(long favoriteTime) {
        this.favoriteTime = favoriteTime;
    }
}
