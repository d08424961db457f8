/*
 * Robolectric tests of the home screen. They cover the current source's labels and list, the ad
 * row mixed into the list, the catalog sync and opening the library. They also cover what happens
 * when the status call is slow, fails or reports a newer app version. text is a static helper that
 * other test classes use to read a TextView's string by id.
 */
package com.solvador.toomics.lezhin;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.LibraryActivity;
import com.solvador.toomics.lezhin.view.activity.MainActivity;
import com.solvador.toomics.lezhin.view.activity.UpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    @Test
    public void homeListsTheSourceWithAdsAndSyncsItsCatalog() throws Exception {
        MainActivity home = startHome("Manga Finder (suggested)");
        // Home shows the source name without the picker's suffix, together with the default sort,
        // status and genre labels.
        assertEquals("Manga Finder", text(home, R.id.mt_source));
        assertEquals("Rank", text(home, R.id.txt_sort));
        assertEquals("All", text(home, R.id.txt_status));
        assertEquals("All", text(home, R.id.txt_genres));

        // the backend marks 7107 new and 7106 deleted after the catalog's time; the first page may
        // be read before or after the sync, so home is opened again once it is done
        waitFor("sync", () -> ModelUtil.getMangaModel().findOne(7107) != null && ModelUtil.getMangaModel().findOne(7106) == null);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);
        waitFor("mangas", () -> mangas.getChildCount() > 0);
        assertEquals(Arrays.asList("Dragon Path", "Silent Harbor", "Laughing Fox", "Night Lantern", "Crimson Blade", "Iron Garden"),
                texts(mangas, R.id.manga_name));
        assertEquals(Arrays.asList("Test ad"), texts(mangas, R.id.ads_headline));
        // Child 5 must be three cells wide against the one-cell manga at child 0; because of
        // integer division, any width ratio from 3 up to just under 4 passes.
        assertEquals(3, mangas.getChildAt(5).getWidth() / mangas.getChildAt(0).getWidth());

        home.findViewById(R.id.show_favorites).performClick();
        // The favorites button opens the library on its favorites tab, passed as the CONFIG_TAB
        // extra.
        assertEquals("CONFIG_TAB_FAVORITE", next(LibraryActivity.class).getIntent().getStringExtra("CONFIG_TAB"));
    }

    @Test
    public void homeOpensWhenTheStatusIsSlowOrFails() throws Exception {
        startHome("Manga Finder (suggested)");
        // Home in the drawer while the status call is still under way
        backend.hold("configuration_android.json");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.change_home).performClick();
        // Releasing after the drawer click makes the status answer arrive after Home was chosen,
        // and the list must still load.
        backend.release();
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);
        waitFor("mangas", () -> mangas.getChildCount() > 0);

        // With the status call failing, home still loads its list and hides the loading layer.
        backend.fail("configuration_android.json");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) again.findViewById(R.id.manga_recycler_view);
        waitFor("mangas", () -> list.getChildCount() > 0);
        assertEquals(View.GONE, again.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void newerVersionOpensUpdatePrompt() throws Exception {
        startHome("Manga Finder (suggested)");
        // With CONFIG_IS_UPDATE_APP stored as "2", setup finishes home and opens the update screen
        // instead.
        ModelUtil.getConfigModel().save(new Config("CONFIG_IS_UPDATE_APP", "2"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateActivity update = next(UpdateActivity.class);
        assertTrue(home.isFinishing());

        update.findViewById(R.id.update_button).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The update button opens the app's store page through a market URI.
        assertEquals(Uri.parse("market://details?id=com.solvador.toomics.lezhin"), store.getData());
    }

    /**
     * Casts the view to TextView, so the id must name a TextView or a subclass; anything else
     * throws ClassCastException.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
