/*
 * One Robolectric test walks the settings screen. The two swipe buttons write the reading mode
 * into config. The rate, share and feedback buttons start intents that are read back from the
 * application shadow. Both purchase buttons fail with a toast, leaving the purchase layouts shown
 * and CONFIG_PRO_VERSION empty. Finally the screen is built again with AppConfig.TEST_MODE on to
 * show consume_item. The flag is reset in finally because it is static and would otherwise stay on
 * for later tests.
 */
package com.solvador.toomics.lezhin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solvador.toomics.lezhin.config.AppConfig;
import com.solvador.toomics.lezhin.view.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    @Test
    public void readingModeIntentsAndUnpaidPurchases() throws Exception {
        startHome("Manga Finder (suggested)");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The reading mode is stored under CONFIG_DO_NOT_SHOW_TIP and starts as horizontal.
        assertEquals("READING_MODE_HORIZONTAL", config("CONFIG_DO_NOT_SHOW_TIP"));
        settings.findViewById(R.id.swipe_vertical).performClick();
        assertEquals("READING_MODE_VERTICAL", config("CONFIG_DO_NOT_SHOW_TIP"));
        settings.findViewById(R.id.swipe_horizontal).performClick();
        assertEquals("READING_MODE_HORIZONTAL", config("CONFIG_DO_NOT_SHOW_TIP"));

        settings.findViewById(R.id.rate).performClick();
        assertEquals(Uri.parse("market://details?id=com.solvador.toomics.lezhin"), nextIntent().getData());
        settings.findViewById(R.id.share).performClick();
        Intent share = nextIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.solvador.toomics.lezhin", share.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.feedback).performClick();
        // Feedback starts an intent whose EXTRA_INTENT carries the mail intent.
        Intent mail = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());

        settings.findViewById(R.id.subscription).performClick();
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.remove_ads).performClick();
        // There are two toasts, one for each failed purchase.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.subscription_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.remove_ads_layout).getVisibility());
        assertEquals("", config("CONFIG_PRO_VERSION"));
        assertEquals(View.GONE, settings.findViewById(R.id.consume_item).getVisibility());

        // The first screen kept consume_item GONE, so a new screen is built to see the flag's
        // effect.
        AppConfig.TEST_MODE = true;
        try {
            SettingActivity testMode = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals(View.VISIBLE, testMode.findViewById(R.id.consume_item).getVisibility());
        } finally {
            AppConfig.TEST_MODE = false;
        }
    }

    /**
     * Each call takes the next started intent off the shadow's queue, so calls must follow the
     * clicks one for one.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
