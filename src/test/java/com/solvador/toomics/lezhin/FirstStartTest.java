/*
 * Robolectric tests of the source picker shown at first start. The picker loads the sources into
 * language tabs; a pick stores the source and opens home with its catalog, and an already stored
 * source sends the picker straight to home. Other cases cover the automatic pick of source 71 when
 * the backend is not in development mode, and the error paths when the sources, the status file or
 * the whole host fail. The backend double is set before each activity is built, because the picker
 * calls it during setup.
 */
package com.solvador.toomics.lezhin;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvador.toomics.lezhin.view.activity.MainActivity;
import com.solvador.toomics.lezhin.view.activity.Source2Activity;

import com.solvador.toomics.lezhin.util.ModelUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FirstStartTest extends AppTestBase {

    @Test
    public void sourcePickedOnFirstStartOpensHomeWithItsMangas() throws Exception {
        Source2Activity picker = Robolectric.buildActivity(Source2Activity.class).setup().get();
        final RecyclerView sources = (RecyclerView) picker.findViewById(R.id.source_recycler_view);
        waitFor("sources", () -> sources.getChildCount() > 0);

        TabLayout tabs = (TabLayout) picker.findViewById(R.id.tab);
        // Exactly two language tabs, with English first.
        assertEquals(2, tabs.getTabCount());
        assertEquals("English", tabs.getTabAt(0).getText());
        assertEquals("Vietnamese", tabs.getTabAt(1).getText());
        // by rate, the disabled source left out
        assertEquals(Arrays.asList("Manga Finder (suggested)", "Comic Harbor"), texts(sources, R.id.source_name));

        // A pick here opens home directly instead of returning a result.
        tap(sources, "Comic Harbor");
        MainActivity home = next(MainActivity.class);
        assertEquals("72", config("CONFIG_CURRENT_SOURCE"));
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);
        waitFor("mangas", () -> mangas.getChildCount() > 0);
        assertEquals(Arrays.asList("Sky Runner", "Rose Letter", "Clockwork Cat"), texts(mangas, R.id.manga_name));

        // a stored source opens home at once
        Source2Activity again = Robolectric.buildActivity(Source2Activity.class).setup().get();
        // Home is started during the second picker's setup, before any tap, because
        // CONFIG_CURRENT_SOURCE is already stored.
        final RecyclerView list = (RecyclerView) next(MainActivity.class).findViewById(R.id.manga_recycler_view);
        assertTrue(again.isFinishing());
        waitFor("mangas", () -> list.getChildCount() > 0);
    }

    @Test
    public void outsideDevelopmentSource71IsChosenByItself() throws Exception {
        // With development off, the picker shows no list and stores source 71 by itself.
        backend.setDevelopment(false);
        Robolectric.buildActivity(Source2Activity.class).setup();
        MainActivity home = next(MainActivity.class);
        assertEquals("71", config("CONFIG_CURRENT_SOURCE"));
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);
        waitFor("mangas", () -> mangas.getChildCount() > 0);
        // only the default data, in its order
        assertEquals(Arrays.asList("Laughing Fox", "Dragon Path", "Silent Harbor"), texts(mangas, R.id.manga_name));
    }

    @Test
    public void failedSourcesOrStatusLeaveThePickerUsable() throws Exception {
        // Both the sources and the status file fail, so the picker shows the error dialog, hides
        // its loading layer and builds no tabs.
        backend.fail("sources");
        backend.fail("configuration_android.json");
        Source2Activity empty = Robolectric.buildActivity(Source2Activity.class).setup().get();
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        waitFor("loading hidden", () -> empty.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(0, ((TabLayout) empty.findViewById(R.id.tab)).getTabCount());

        // with the sources back, a failed status still shows the picker
        backend.reset();
        backend.fail("configuration_android.json");
        // Only the status fails this time; the picker still lists the sources and hides the
        // loading layer.
        Source2Activity picker = Robolectric.buildActivity(Source2Activity.class).setup().get();
        final RecyclerView sources = (RecyclerView) picker.findViewById(R.id.source_recycler_view);
        waitFor("sources", () -> sources.getChildCount() > 0);
        assertEquals(View.GONE, picker.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void unreachableEndpointShowsErrorDialog() throws Exception {
        // Points api.host at a local address where nothing answers, so every request fails and no
        // source is stored.
        System.setProperty("api.host", "http://127.0.0.1:1");
        Robolectric.buildActivity(Source2Activity.class).setup();
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ModelUtil.getSourceModel().count());
    }
}
