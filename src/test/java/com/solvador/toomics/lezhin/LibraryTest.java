/*
 * Robolectric test of the library's three tabs (recents, downloads and favorites), of opening a
 * manga from a tab, and of deleting single entries and a whole tab in edit mode. The data comes
 * from earlier steps of the same test: opening Dragon Path and marking it favorite, then
 * downloading a chapter of Laughing Fox.
 */
package com.solvador.toomics.lezhin;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.LibraryActivity;
import com.solvador.toomics.lezhin.view.activity.MainActivity;
import com.solvador.toomics.lezhin.view.activity.MangaDetailActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class LibraryTest extends AppTestBase {

    @Test
    public void tabsListRecentsDownloadsFavoritesAndDelete() throws Exception {
        MainActivity home = startHome("Manga Finder (suggested)");
        MangaDetailActivity dragonPath = MangaDetailTest.open(7101);
        waitFor("detail", () -> dragonPath.findViewById(R.id.manga_detail_layout).getVisibility() == View.VISIBLE);
        dragonPath.findViewById(R.id.favorite).performClick();
        ChaptersTest.download(ChaptersTest.chapters(MangaDetailTest.open(7103)), 0);
        waitFor("download", () -> "1".equals(config("CONFIG_FREE_DOWNLOAD_TIMES")));

        home.findViewById(R.id.show_recent).performClick();
        LibraryActivity library = next(LibraryActivity.class);
        TabLayout tabs = (TabLayout) library.findViewById(R.id.tab);
        final ListView list = (ListView) library.findViewById(R.id.list_library);
        idle();
        // Recents are newest first, and Laughing Fox was opened after Dragon Path.
        assertEquals(Arrays.asList("Laughing Fox", "Dragon Path"), texts(list, R.id.manga_name));
        // today, as a date: Robolectric's clock, which "today" goes by, is not the real one
        String today = new SimpleDateFormat("dd/MMM/yyyy").format(new Date());
        // Each recent row shows its date in the dd/MMM/yyyy form built above.
        assertEquals(Arrays.asList(today, today), texts(list, R.id.manga_more_detail));
        tabs.getTabAt(1).select();
        idle();
        // The downloads tab shows downloaded over total chapters: 1 of Laughing Fox's 4.
        assertEquals(Collections.singletonList("1/4 downloaded"), texts(list, R.id.manga_more_detail));
        tabs.getTabAt(2).select();
        idle();
        assertEquals(Collections.singletonList("Dragon Path"), texts(list, R.id.manga_name));

        tap(list, "Dragon Path");
        // The manga id reaches the detail screen as a long CONFIG_MDID extra, the same extra that
        // MangaDetailTest.open sets.
        assertEquals(7101L, next(MangaDetailActivity.class).getIntent().getLongExtra("CONFIG_MDID", 0));

        library.findViewById(R.id.edit).performClick();
        View row = list.getChildAt(0);
        // Edit mode shows the delete control on each row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_layout).getVisibility());
        row.findViewById(R.id.delete_library).performClick();
        waitFor("favorite deleted", () -> list.getChildCount() == 0);
        // Deleting from favorites clears the favorite flag in 7101's status row, but the row
        // itself remains.
        assertFalse(ModelUtil.getMangaStatusModel().findOne(7101).isFavorite());

        tabs.getTabAt(0).select();
        library.findViewById(R.id.edit).performClick();
        // Back on recents, delete all empties the tab and the stored recents of source 71.
        library.findViewById(R.id.delete_all).performClick();
        idle();
        assertEquals(0, list.getChildCount());
        assertEquals(0, ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_RECENTS", 71).size());
    }
}
