/*
 * Robolectric tests of the downloaded-chapters screen reached from the library. The first test
 * lists a manga's downloads, opens one in the reader, deletes one and then all, and reports back
 * so the library drops the manga. It creates its own data by turning on vertical swipe in the
 * settings and downloading two chapters through the chapter tab helpers. The second test checks
 * that the screen closes itself when started without a manga.
 */
package com.solvador.toomics.lezhin;

import android.view.View;
import android.widget.ListView;

import com.solvador.toomics.lezhin.helper.BitmapDiskLruCache;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.DownloadedChapterActivity;
import com.solvador.toomics.lezhin.view.activity.LibraryActivity;
import com.solvador.toomics.lezhin.view.activity.MainActivity;
import com.solvador.toomics.lezhin.view.activity.ReadingActivity;
import com.solvador.toomics.lezhin.view.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadedChapterTest extends AppTestBase {

    @Test
    public void downloadsReadDeleteAndReportBackToTheLibrary() throws Exception {
        MainActivity home = startHome("Manga Finder (suggested)");
        // Vertical reading is turned on before any manga is read, so the first read below picks up
        // that mode.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.swipe_vertical).performClick();
        ListView chapters = ChaptersTest.chapters(MangaDetailTest.open(7103));
        ChaptersTest.download(chapters, 0);
        ChaptersTest.download(chapters, 1);
        // Downloads finish in the background, so the count of downloaded chapters of 7103 is
        // polled until both are in.
        waitFor("downloads", () -> ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(7103) == 2);

        home.findViewById(R.id.show_downloads).performClick();
        LibraryActivity library = next(LibraryActivity.class);
        final ListView mangas = (ListView) library.findViewById(R.id.list_library);
        // The library fills its rows after start, so the looper is drained before the tap.
        idle();
        tap(mangas, "Laughing Fox");
        DownloadedChapterActivity downloads = next(DownloadedChapterActivity.class);
        final ListView list = (ListView) downloads.findViewById(R.id.listview_downloaded_chapter);
        idle();
        // Only the two downloaded chapters are listed, newest first.
        assertEquals(Arrays.asList("Chapter 4", "Chapter 3"), texts(list, R.id.chapter_name));

        // the manga's first read takes the reading mode of the settings
        tap(list, "Chapter 3");
        ReadingActivity reader = next(ReadingActivity.class);
        assertEquals(710303, reader.getIntent().getIntExtra("cid", 0));
        // Vertical mode shows the recycler reader, and the choice is saved in the manga's detail
        // row.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.reading_recycler).getVisibility());
        assertTrue(ModelUtil.getMangaDetailModel().findMangaDetailByManga(7103).isVerticalReading());

        // Edit mode shows each row's delete control; row 0 is Chapter 4, cid 710304.
        downloads.findViewById(R.id.edit).performClick();
        list.getChildAt(0).findViewById(R.id.delete_layout).performClick();
        waitFor("one deleted", () -> list.getChildCount() == 1);
        assertFalse(ModelUtil.getChapterStatusModel().findOneByCid(710304).isDownloaded());
        // Deleting also removes the chapter's pages from the disk cache.
        assertFalse(BitmapDiskLruCache.open(RuntimeEnvironment.getApplication(), 710304).contains("0"));

        downloads.findViewById(R.id.delete_all).performClick();
        waitFor("all deleted", () -> list.getChildCount() == 0);
        // With no downloads left, the manga leaves the downloads list of source 71.
        assertEquals(0, ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_DOWNLOADS", 71).size());

        downloads.findViewById(R.id.back).performClick();
        assertTrue(downloads.isFinishing());
        // Back finishes with result code 1, which is then passed to the library by hand; after the
        // reload the library lists nothing.
        assertEquals(1, shadowOf(downloads).getResultCode());
        shadowOf(library).receiveResult(downloads.getIntent(), 1, null);
        idle();
        assertEquals(Collections.emptyList(), texts(mangas, R.id.manga_name));
    }

    @Test
    public void openedWithoutAMangaItFinishes() {
        // With no manga in the intent, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(DownloadedChapterActivity.class).setup().get().isFinishing());
    }
}
