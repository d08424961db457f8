/*
 * Robolectric tests of the manga detail screen. They cover the fields shown from the server's
 * detail, entry into recents, the favorite toggle and the reading tip. They also cover refreshing
 * a stored detail that is out of date, keeping a stored detail the server no longer has, and the
 * error for an unknown manga. The static open helper builds the screen for a manga id and is used
 * by other test classes. open replaces the shared started controller, so a caller that needs an
 * earlier controller must take it before calling open.
 */
package com.solvador.toomics.lezhin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.Gson;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.MangaDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MangaDetailTest extends AppTestBase {

    @Test
    public void tappedMangaShowsItsDetailAndBecomesRecent() throws Exception {
        RecyclerView mangas = (RecyclerView) startHome("Manga Finder (suggested)").findViewById(R.id.manga_recycler_view);
        tap(mangas, "Dragon Path");
        MangaDetailActivity detail = next(MangaDetailActivity.class);
        waitFor("detail", () -> detail.findViewById(R.id.manga_detail_layout).getVisibility() == View.VISIBLE);
        idle();

        assertEquals("Dragon Path", HomeTest.text(detail, R.id.manga_name));
        assertEquals("Kim Lee", HomeTest.text(detail, R.id.manga_author));
        assertEquals("Ongoing", HomeTest.text(detail, R.id.manga_status));
        assertEquals("5 chapters", HomeTest.text(detail, R.id.manga_chapter));
        assertEquals("Rank 1", HomeTest.text(detail, R.id.manga_rank));
        assertEquals("Action, Fantasy", HomeTest.text(detail, R.id.manga_genres));
        assertEquals("A young smith follows an old map along the dragon path.", HomeTest.text(detail, R.id.manga_description));
        // Opening the detail puts the manga first in the recents of source 71.
        assertEquals("Dragon Path", ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_RECENTS", 71).get(0).getName());

        // Each click flips the favorite flag in the manga's status row.
        detail.findViewById(R.id.favorite).performClick();
        assertTrue(ModelUtil.getMangaStatusModel().findOne(7101).isFavorite());
        detail.findViewById(R.id.favorite).performClick();
        assertFalse(ModelUtil.getMangaStatusModel().findOne(7101).isFavorite());

        // the reading tip until "don't show" is chosen
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The negative button is the "don't show" choice, which stores CONFIG_DO_NOT_SHOW_TIP as
        // "true".
        tip.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("true", config("CONFIG_DO_NOT_SHOW_TIP"));
        // Clears the recorded dialogs, so the null check below sees only dialogs raised by the new
        // open.
        ShadowDialog.reset();
        open(7101);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void staleStoredDetailIsUpdatedFromInfo() throws Exception {
        startHome("Manga Finder (suggested)");
        MangaDetailActivity first = open(7103);
        waitFor("detail", () -> first.findViewById(R.id.manga_detail_layout).getVisibility() == View.VISIBLE);
        MangaDetail stored = ModelUtil.getMangaDetailModel().findMangaDetailByManga(7103);
        stored.setName("Old name");
        // A last update of 0 makes the stored detail older than any server time, so the next open
        // refreshes it.
        stored.setLastUpdate(0);
        ModelUtil.getMangaDetailModel().save(stored);

        MangaDetailActivity detail = open(7103);
        // The stored detail is shown at once, before the refresh arrives.
        assertEquals("Old name", HomeTest.text(detail, R.id.manga_name));
        waitFor("update", () -> "Laughing Fox".equals(ModelUtil.getMangaDetailModel().findMangaDetailByManga(7103).getName()));

        // the server no longer has the manga: its stored detail stays
        ModelUtil.getMangaDetailModel().save(new Gson().fromJson("{mid: 7199, msid: 71, name: 'Gone', categories: [], chapters: []}", MangaDetail.class));
        MangaDetailActivity gone = open(7199);
        // Waits until the backend reports itself quiet for 500, so the info request has been
        // answered before the name is read.
        waitFor("info answered", () -> backend.isQuiet(500));
        assertEquals("Gone", HomeTest.text(gone, R.id.manga_name));
    }

    @Test
    public void unknownMangaShowsErrorDialog() throws Exception {
        startHome("Manga Finder (suggested)");
        open(9999);
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // A failed first load stores no detail.
        assertEquals(null, ModelUtil.getMangaDetailModel().findMangaDetailByManga(9999));
    }

    /**
     * Builds, creates, starts and resumes the screen with the id as a long CONFIG_MDID extra.
     */
    static MangaDetailActivity open(long mid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MangaDetailActivity.class).putExtra("CONFIG_MDID", mid);
        ActivityController<MangaDetailActivity> controller = Robolectric.buildActivity(MangaDetailActivity.class, intent).setup();
        started = controller;
        MangaDetailActivity detail = controller.get();
        // Drains the looper so that work posted during setup runs before the caller inspects the
        // screen.
        idle();
        return detail;
    }
}
