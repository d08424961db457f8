package com.solvador.toomics.lezhin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class SearchTest extends AppTestBase {

    @Test
    public void typingSuggestsSubmittingListsAndClosingRestores() throws Exception {
        MainActivity home = startHome("Manga Finder (suggested)");
        final AutoCompleteTextView searchBox = (AutoCompleteTextView) home.findViewById(R.id.search_box);
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);

        // an author matches only within the chosen genres
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_GENRES", "1"));
        searchBox.setText("mori");
        waitFor("no suggestion", () -> searchBox.getAdapter() != null && searchBox.getAdapter().getCount() == 0);
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_GENRES", "CATEGORY_ALL_ID"));

        // the author matches too
        searchBox.setText("kim");
        waitFor("suggestions", () -> searchBox.getAdapter() != null && searchBox.getAdapter().getCount() == 1);
        assertEquals("Dragon Path", searchBox.getAdapter().getItem(0));

        searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("results", () -> home.findViewById(R.id.close_search).getVisibility() == View.VISIBLE);
        idle();
        assertEquals(Collections.singletonList("Dragon Path"), texts(mangas, R.id.manga_name));

        searchBox.setText("zzz");
        searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("no result", () -> home.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mangas.getVisibility());

        home.findViewById(R.id.close_search).performClick();
        waitFor("full list", () -> mangas.getVisibility() == View.VISIBLE && mangas.getChildCount() > 2);
        assertEquals("", searchBox.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.no_result_layout).getVisibility());
        assertEquals(Arrays.asList("Dragon Path", "Silent Harbor"), texts(mangas, R.id.manga_name).subList(0, 2));
    }
}
