/*
 * Robolectric tests of search on the home screen. Typing fills the search box's suggestion
 * adapter, the done action replaces the manga list with the hits, and close_search restores the
 * full list and clears the box. The second test first saves a large source into the manga model,
 * then checks that paging past the first page of hits brings more hits and nothing else. Both
 * drive the box through setText and onEditorAction and wait on views, since suggestions and
 * results arrive asynchronously.
 */
package com.solvador.toomics.lezhin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.google.gson.Gson;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.MainActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestBase {

    @Test
    public void typingSuggestsSubmittingListsAndClosingRestores() throws Exception {
        MainActivity home = startHome("Manga Finder (suggested)");
        final AutoCompleteTextView searchBox = (AutoCompleteTextView) home.findViewById(R.id.search_box);
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);

        // an author matches only within the chosen genres
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_GENRES", "1"));
        searchBox.setText("mori");
        // The wait needs the adapter to exist and be empty, because with only genre 1 chosen the
        // author's manga is filtered out.
        waitFor("no suggestion", () -> searchBox.getAdapter() != null && searchBox.getAdapter().getCount() == 0);
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_GENRES", "CATEGORY_ALL_ID"));

        // the author matches too
        searchBox.setText("kim");
        waitFor("suggestions", () -> searchBox.getAdapter() != null && searchBox.getAdapter().getCount() == 1);
        assertEquals("Dragon Path", searchBox.getAdapter().getItem(0));

        // IME_ACTION_DONE submits the text, and close_search becoming visible marks the results as
        // shown.
        searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("results", () -> home.findViewById(R.id.close_search).getVisibility() == View.VISIBLE);
        idle();
        assertEquals(Collections.singletonList("Dragon Path"), texts(mangas, R.id.manga_name));

        searchBox.setText("zzz");
        searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A text with no hits shows no_result_layout and hides the list rather than leaving it
        // empty.
        waitFor("no result", () -> home.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mangas.getVisibility());

        home.findViewById(R.id.close_search).performClick();
        // More than 2 children means the full list is back, not the single hit.
        waitFor("full list", () -> mangas.getVisibility() == View.VISIBLE && mangas.getChildCount() > 2);
        assertEquals("", searchBox.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.no_result_layout).getVisibility());
        assertEquals(Arrays.asList("Dragon Path", "Silent Harbor"), texts(mangas, R.id.manga_name).subList(0, 2));
    }

    @Test
    public void searchScrolledToItsEndLoadsMoreHitsOnly() throws Exception {
        // a source of 640 mangas, every other one a star, their ranks interleaved
        List<Manga> catalog = new ArrayList<>();
        // Odd i gives Star and even i gives Moon, with rank i. In rank order, hits and non-hits
        // therefore alternate: 320 stars, the last of which is Star 639.
        for (int i = 1; i <= 640; i++) {
            String name = (i % 2 == 1 ? "Star " : "Moon ") + i;
            catalog.add(new Gson().fromJson("{mid: " + (80000 + i) + ", rank: " + i + ", name: '" + name + "'}", Manga.class));
        }
        ModelUtil.getMangaModel().saveListManga(catalog, 71L);
        MainActivity home = startHome("Manga Finder (suggested)");
        final AutoCompleteTextView searchBox = (AutoCompleteTextView) home.findViewById(R.id.search_box);
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);

        searchBox.setText("star");
        waitFor("suggestions", () -> searchBox.getAdapter() != null);
        searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("results", () -> home.findViewById(R.id.close_search).getVisibility() == View.VISIBLE);
        // firstPage is however many items the first load holds. Scrolling to its last item must
        // trigger loading the next page.
        final int firstPage = mangas.getAdapter().getItemCount();
        mangas.scrollToPosition(firstPage - 1);
        // The second page counts as done once the item count has grown and the loading layout is
        // gone again.
        waitFor("second page", () -> mangas.getAdapter().getItemCount() > firstPage
                && home.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        idle();
        mangas.scrollToPosition(mangas.getAdapter().getItemCount() - 1);
        idle();
        List<String> last = texts(mangas, R.id.manga_name);
        // Star 639, the star with the largest rank, ends the list. Every name shown is a star, so
        // no non-hit was added by paging.
        assertEquals("Star 639", last.get(last.size() - 1));
        for (String name : last) {
            assertTrue(name, name.startsWith("Star "));
        }
    }
}
