/*
 * The full record of one manga, stored by mid: its metadata, description, reading options and
 * chapters. Unlike Manga, every field here is stored. The reading position is kept in cid, and the
 * boxed Booleans read as false when unset.
 */
package com.solvador.toomics.lezhin.entity;

import com.solvador.toomics.lezhin.config.RealmLong;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MangaDetail extends RealmObject {
    /**
     * The chapter read last, -1 before the first read.
     */
    private int cid = -1;
    private boolean completed;
    private boolean removed;
    /**
     * Keyed by mid, as Manga and MangaStatus are.
     */
    @PrimaryKey
    private long mid;
    private String oid;
    /**
     * Seconds.
     */
    private long lastUpdate;
    /**
     * Held as an int, as in Source.msid; Manga keeps msid as a long.
     */
    private int msid;
    private int rank;
    private int totalChapters;
    private String name;
    private String author;
    private RealmList<RealmLong> categories;
    private String description;
    /**
     * 1 reads left to right; any other value mirrors the pages.
     */
    private int direction;
    /**
     * Boxed; isVerticalReading turns null into false, so a record stored without the option reads
     * horizontally.
     */
    private Boolean isVerticalReading;
    private RealmList<Chapter> chapters;
    private Boolean isWebtoon;

    public int getCid() {
        return cid;
    }

    /**
     * Takes the cid of the chapter being read; the value stays -1 until the first one.
     */
    public void setCid(int cid) {
        this.cid = cid;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getMid() {
        return mid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Expects seconds: for example 1500000000, not the millisecond value 1500000000000.
     */
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getMsid() {
        return msid;
    }

    public void setMsid(int msid) {
        this.msid = msid;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public void setTotalChapters(int totalChapters) {
        // Counted apart from chapters, so it can differ from getChapters().size() until both are
        // updated.
        this.totalChapters = totalChapters;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public RealmList<RealmLong> getCategories() {
        return categories;
    }

    public void setCategories(RealmList<RealmLong> categories) {
        this.categories = categories;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Every value other than 1 mirrors the pages, so 0, the default of a new record, mirrors them.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isVerticalReading() {
        return Boolean.TRUE.equals(isVerticalReading);
    }

    public void setVerticalReading(boolean verticalReading) {
        isVerticalReading = verticalReading;
    }

    public RealmList<Chapter> getChapters() {
        return chapters;
    }
}
