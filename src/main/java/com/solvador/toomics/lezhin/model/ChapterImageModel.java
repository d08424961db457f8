/*
 * Deletes downloaded page images, which live in a per-chapter disk cache rather than in Realm.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.ChapterImage;
import com.solvador.toomics.lezhin.helper.BitmapDiskLruCache;

public class ChapterImageModel extends BaseModel<ChapterImage> {
    public ChapterImageModel(Context context) {
        super(ChapterImage.class, context);
    }

    /**
     * Removes the page's image from its chapter's disk cache.
     */
    public void deleteChapterImageDownloaded(ChapterImage chapterImage) {
        // The cache is chosen by chapter id, and the entry is keyed by page order as text; e.g.
        // order 3 removes key "3".
        BitmapDiskLruCache.open(context, chapterImage.getCid()).remove("" + chapterImage.getOrder());
    }
}
