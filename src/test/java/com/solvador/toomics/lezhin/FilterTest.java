/*
 * Robolectric test of the filter screen opened from home. The screen starts from the stored
 * genres, status and sort. Save writes the picks to the config and finishes with result code 2,
 * and home, once given that result, reloads its list and filter labels. A second visit checks that
 * Cancel closes the screen without storing a changed status.
 */
package com.solvador.toomics.lezhin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.FilterActivity;
import com.solvador.toomics.lezhin.view.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilterTest extends AppTestBase {

    @Test
    public void savedFilterReloadsHomeAndCancelKeepsIt() throws Exception {
        MainActivity home = startHome("Manga Finder (suggested)");
        // Waits for the catalog sync, so the filtered list below is drawn from the full catalog.
        waitFor("sync", () -> ModelUtil.getMangaModel().findOne(7107) != null);

        home.findViewById(R.id.change_filter).performClick();
        FilterActivity filter = next(FilterActivity.class);
        Intent filterIntent = filter.getIntent();
        ViewGroup genres = (ViewGroup) filter.findViewById(R.id.flow_layout_genres);
        // Genre box 0 is the all-genres entry, which is checked by default, as are status all and
        // sort by rank.
        assertEquals(7, genres.getChildCount());
        assertTrue(((CheckBox) genres.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) filter.findViewById(R.id.radio_status_all)).isChecked());
        assertTrue(((RadioButton) filter.findViewById(R.id.radio_sort_by_rank)).isChecked());

        click(genres, "Action");
        filter.findViewById(R.id.radio_status_ongoing).performClick();
        filter.findViewById(R.id.radio_sort_by_name).performClick();
        click(filter.getWindow().getDecorView(), "Save");
        // Genres are stored as a comma-joined list, and checking Action kept the all-genres entry
        // first.
        assertEquals("CATEGORY_ALL_ID,1", config("CONFIG_CURRENT_GENRES"));
        assertEquals("ongoing", config("CONFIG_CURRENT_STATUS"));
        assertEquals("name", config("CONFIG_CURRENT_SORT_BY"));
        assertEquals(2, shadowOf(filter).getResultCode());

        // Home is given the saved result by hand, using the intent taken before Save.
        shadowOf(home).receiveResult(filterIntent, 2, null);
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);
        waitFor("filtered list", () -> texts(mangas, R.id.manga_name).size() == 2);
        // Only two ongoing Action mangas remain, ordered by name.
        assertEquals(Arrays.asList("Dragon Path", "Iron Garden"), texts(mangas, R.id.manga_name));
        assertEquals("Name", HomeTest.text(home, R.id.txt_sort));
        assertEquals("Ongoing", HomeTest.text(home, R.id.txt_status));
        assertEquals("All, Action", HomeTest.text(home, R.id.txt_genres));

        home.findViewById(R.id.change_filter).performClick();
        FilterActivity again = next(FilterActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.radio_status_ongoing)).isChecked());
        again.findViewById(R.id.radio_status_completed).performClick();
        click(again.getWindow().getDecorView(), "Cancel");
        assertTrue(again.isFinishing());
        // Cancel finished without saving, so the status is still ongoing.
        assertEquals("ongoing", config("CONFIG_CURRENT_STATUS"));
    }
}
