/*
 * The data of a catalog answer. DownloadMangaHelper saves the list under the source and stores the
 * timestamp as CONFIG_TIMESTAMP_OF_SOURCE_ plus msid.
 */
package com.solvador.toomics.lezhin.entity;

import java.util.List;

/**
 * A source's mangas with the server time in seconds, the timestamp of the next sync.
 */
public class MangaData {
    private List<Manga> list;
    private long timestamp;

    public List<Manga> getList() {
        return list;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
