/*
 * Robolectric test of switching the catalog source from home. The drawer's change-source button
 * opens the picker, and a tap on another source stores it as current and resets the status filter.
 * Home is then handed the picker's result and reloads its list and source title. State passes
 * between the steps only through the stored config and model rows, which the assertions read after
 * each step.
 */
package com.solvador.toomics.lezhin;

import android.support.v7.widget.RecyclerView;

import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.MainActivity;
import com.solvador.toomics.lezhin.view.activity.Source2Activity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChangeSourceTest extends AppTestBase {

    @Test
    public void anotherSourceFromTheDrawerReloadsHome() throws Exception {
        MainActivity home = startHome("Manga Finder (suggested)");
        // Stores a non-default status first, so the later check can show that changing the source
        // resets it to all.
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_STATUS", "completed"));

        home.findViewById(R.id.change_source).performClick();
        Source2Activity picker = next(Source2Activity.class);
        final RecyclerView sources = (RecyclerView) picker.findViewById(R.id.source_recycler_view);
        waitFor("sources", () -> sources.getChildCount() > 0);
        // While the picker is open it holds the current source, 71, under a temporary key; the
        // real key changes only after a pick.
        assertEquals("71", config("CONFIG_TEMP_CURRENT_SOURCE"));
        tap(sources, "Comic Harbor");
        waitFor("catalog", () -> picker.isFinishing());
        // Result code 1 is what the picker sets after a pick, and the same code is handed to home
        // below.
        assertEquals(1, shadowOf(picker).getResultCode());
        assertEquals(3, ModelUtil.getMangaModel().countBySoureId(72));
        assertEquals("72", config("CONFIG_CURRENT_SOURCE"));
        assertEquals("all", config("CONFIG_CURRENT_STATUS"));

        // Home is given the result by hand here; without this line its list would still show
        // source 71.
        shadowOf(home).receiveResult(picker.getIntent(), 1, null);
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);
        waitFor("mangas of 72", () -> texts(mangas, R.id.manga_name).contains("Sky Runner"));
        assertEquals(Arrays.asList("Sky Runner", "Rose Letter", "Clockwork Cat"), texts(mangas, R.id.manga_name));
        assertEquals("Comic Harbor", HomeTest.text(home, R.id.mt_source));
    }
}
