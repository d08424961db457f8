/*
 * One page of a chapter. cid, order and url are stored, and the four flags live only in memory.
 * ReadingViewHelper builds these pages from the API's URL list and uses order as the page's cache
 * key.
 */
package com.solvador.toomics.lezhin.entity;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

/**
 * One page of a chapter: its image URL, and its order, the key of the page in the chapter's
 * BitmapDiskLruCache. The flags mark the reader's placeholder pages.
 */
public class ChapterImage extends RealmObject {
    /**
     * The chapter the page belongs to, which also names the cache folder chapters/cid.
     */
    private int cid;
    private int order;
    private String url;

    @Ignore
    private boolean isLoading;
    @Ignore
    private boolean isAds;
    @Ignore
    private boolean isLoadPrevChapter;
    @Ignore
    private boolean isLoadNextChapter;

    public ChapterImage() {
    }

    /**
     * order must be unique within a chapter because it becomes the cache key; two pages with the
     * same order would share one image.
     */
    public ChapterImage(int cid, int order, String url) {
        this.cid = cid;
        this.order = order;
        this.url = url;
    }

    public int getCid() {
        return cid;
    }

    public int getOrder() {
        return order;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isAds() {
        return isAds;
    }

    public boolean isLoadPrevChapter() {
        return isLoadPrevChapter;
    }

    public void setLoadPrevChapter(boolean loadPrevChapter) {
        isLoadPrevChapter = loadPrevChapter;
    }

    public boolean isLoadNextChapter() {
        return isLoadNextChapter;
    }

    public void setLoadNextChapter(boolean loadNextChapter) {
        isLoadNextChapter = loadNextChapter;
    }
}
