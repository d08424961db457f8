/*
 * Robolectric test that home, on resume, clears downloaded chapters older than the expiry age and
 * removes the manga from the downloads list, but leaves them alone while a pro version key is
 * stored.
 */
package com.solvador.toomics.lezhin;

import com.solvador.toomics.lezhin.entity.ChapterStatus;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.util.ModelUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExpiryTest extends AppTestBase {

    @Test
    public void expiredDownloadsGoOnResumeOfHomeUnlessPro() throws Exception {
        startHome("Manga Finder (suggested)");
        // Home's controller is taken before open replaces started, so that home itself can be
        // paused and resumed.
        ActivityController<?> home = started;
        ChaptersTest.download(ChaptersTest.chapters(MangaDetailTest.open(7103)), 0);
        waitFor("download", () -> ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(7103) == 1);
        // older than chapter_date_expired (7 days)
        ChapterStatus old = new ChapterStatus(710304, 7103, true, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));

        // Stores chapter 710304 as downloaded 8 days ago.
        ModelUtil.getChapterStatusModel().save(old);
        // With CONFIG_PRO_VERSION stored, the resume below must leave the old chapter downloaded.
        ModelUtil.getConfigModel().save(new Config("CONFIG_PRO_VERSION", "order-1"));
        home.pause().resume();
        // When nothing expires there is no change to wait for, so the looper is drained a fixed 20
        // times before the check.
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertTrue(ModelUtil.getChapterStatusModel().findOneByCid(710304).isDownloaded());

        // Without the pro key, the next resume must expire the chapter.
        ModelUtil.getConfigModel().deleteConfig("CONFIG_PRO_VERSION");
        home.pause().resume();
        waitFor("expiry", () -> !ModelUtil.getChapterStatusModel().findOneByCid(710304).isDownloaded());
        waitFor("manga no longer downloaded", () -> ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_DOWNLOADS", 71).isEmpty());
        assertEquals(0, ModelUtil.getChapterStatusModel().getAllChapterDownloadedOfManga(7103).size());
    }
}
