/*
 * Robolectric tests of a manga's chapter tab: reading a chapter, downloading within the free
 * count, and the popup that appears once the free downloads are used up. The static helpers
 * chapters and download are shared with other test classes. chapters must run before download,
 * because download indexes into rows that chapters waits for. Progress is read from the config,
 * the chapter and manga status models and the bitmap disk cache.
 */
package com.solvador.toomics.lezhin;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.solvador.toomics.lezhin.helper.BitmapDiskLruCache;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.MangaDetailActivity;
import com.solvador.toomics.lezhin.view.activity.ReadingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChaptersTest extends AppTestBase {

    @Test
    public void chaptersReadAndDownloadWithinTheFreeCount() throws Exception {
        startHome("Manga Finder (suggested)");
        final MangaDetailActivity detail = MangaDetailTest.open(7103);
        final ListView chapters = chapters(detail);
        // Chapters are listed newest first, so row 0 is Chapter 4 (cid 710304) and row 2 is
        // Chapter 2 (cid 710302).
        assertEquals(Arrays.asList("Chapter 4", "Chapter 3", "Chapter 2", "Chapter 1"), texts(chapters, R.id.chapter_name));
        // Taken now because open sets started, and a later open would replace it; the pause and
        // resume below must act on this detail screen.
        ActivityController<? extends Activity> detailController = started;

        download(chapters, 0);
        // Each free download adds one to CONFIG_FREE_DOWNLOAD_TIMES, so this wait ends once the
        // first download has been counted.
        waitFor("download", () -> "1".equals(config("CONFIG_FREE_DOWNLOAD_TIMES")));
        assertTrue(ModelUtil.getChapterStatusModel().findOneByCid(710304).isDownloaded());
        assertEquals(1, ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_DOWNLOADS", 71).size());
        // Page images are cached per chapter id, and an entry under "2" must exist for chapter
        // 710304.
        assertTrue(BitmapDiskLruCache.open(RuntimeEnvironment.getApplication(), 710304).get("2") != null);
        waitFor("downloaded mark", () -> chapters.getChildAt(0).findViewById(R.id.chapter_downloaded).getVisibility() == View.VISIBLE);

        tap(chapters, "Chapter 2");
        ReadingActivity reader = next(ReadingActivity.class);
        assertEquals(710302, reader.getIntent().getIntExtra("cid", 0));
        // Opening a chapter records it as the manga's last read chapter in its detail row.
        assertEquals(710302, ModelUtil.getMangaDetailModel().findMangaDetailByManga(7103).getCid());
        // back from the reader, the reloaded chapters keep their marks
        detailController.pause().resume();
        // Row 2 is Chapter 2, the one just read, so its read mark must show after the reload.
        waitFor("reloaded chapters", () -> chapters.getChildAt(2).findViewById(R.id.chapter_read).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chapters.getChildAt(0).findViewById(R.id.chapter_downloaded).getVisibility());
        assertEquals(View.GONE, chapters.getChildAt(0).findViewById(R.id.chapter_download).getVisibility());

        download(chapters, 1);
        waitFor("second download", () -> "2".equals(config("CONFIG_FREE_DOWNLOAD_TIMES")));
        // the free downloads are used up
        download(chapters, 2);
        // The first two downloads used the free count, so this third tap shows the popup instead
        // of downloading, and chapter 710302 gets no status row.
        View popup = detail.findViewById(R.id.popup_ofb);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(null, ModelUtil.getChapterStatusModel().findOneByCid(710302));

        detail.findViewById(R.id.btn_buy).performClick();
        // A failed purchase leaves the popup open.
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, popup.getVisibility());

        detail.findViewById(R.id.btn_watch).performClick();
        // Watching sets the free count back to 0 and closes the popup.
        assertEquals("0", config("CONFIG_FREE_DOWNLOAD_TIMES"));
        assertEquals(View.GONE, popup.getVisibility());
    }

    /**
     * Waits for the detail to load, switches the pager to tab 1 where the chapter list is, then
     * waits for rows to be laid out, so callers can index rows right away.
     */
    static ListView chapters(final MangaDetailActivity detail) throws Exception {
        waitFor("detail", () -> detail.findViewById(R.id.manga_detail_layout).getVisibility() == View.VISIBLE);
        ((ViewPager) detail.findViewById(R.id.tabs_pager)).setCurrentItem(1);
        final ListView chapters = (ListView) detail.findViewById(R.id.list_chapters);
        waitFor("chapters", () -> chapters.getChildCount() > 0);
        return chapters;
    }

    /**
     * Clicks the download icon of the row-th laid-out child, so it reaches only rows that are on
     * screen.
     */
    static void download(ListView chapters, int row) {
        chapters.getChildAt(row).findViewById(R.id.chapter_download).performClick();
    }
}
