/*
 * On a fresh start, checks that home shows a native ad row with its headline, body and action
 * text. Choosing personalized ads in the consent dialog must store CONFIG_PERSONALIZED_ADS as
 * "true" and close the dialog. A second start of home must not ask again.
 */
package com.solvador.toomics.lezhin;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.solvador.toomics.lezhin.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AdsTest extends AppTestBase {

    @Test
    public void nativeAdRowsAndConsentAskedOnce() throws Exception {
        MainActivity home = startHome("Manga Finder (suggested)");
        RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);
        // Exactly one ad row among the rows laid out; texts reads them in order.
        assertEquals(Collections.singletonList("Test ad"), texts(mangas, R.id.ads_headline));
        assertEquals(Collections.singletonList("An ad from the ad stand-in"), texts(mangas, R.id.ads_body));
        assertEquals("Open", ((Button) mangas.findViewById(R.id.ads_action)).getText().toString());

        DialogFragment consent = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("consent");
        consent.getDialog().findViewById(R.id.btnPersonalizeAds).performClick();
        assertEquals("true", config("CONFIG_PERSONALIZED_ADS"));
        // The dialog goes away on a later looper pass, so idle runs before the check.
        idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("consent"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) again.findViewById(R.id.manga_recycler_view);
        // Waits until the list fills, so that startup, where the dialog would appear, has run.
        waitFor("mangas", () -> list.getChildCount() > 0);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("consent"));
    }
}
