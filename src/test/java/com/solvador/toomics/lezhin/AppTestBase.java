/*
 * Base for the Robolectric tests. Before each test the backend is taken for the app and reset, and
 * static app flags are set; after it, the backend is released and the test waits until its calls
 * are quiet. Tests drive the app with waitFor and idle, which run the main looper and give worker
 * threads time. They read and tap list rows by their texts, follow started intents with next, and
 * reach home through startHome. The tall screen qualifier lays out more rows at once, since the
 * helpers see only rows that are laid out.
 */
package com.solvador.toomics.lezhin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.MainActivity;
import com.solvador.toomics.lezhin.view.activity.Source2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the backend stand-in, waiting on the app, and the way in through its first
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public abstract class AppTestBase {
    /**
     * One instance for the test class, replaced before each test.
     */
    protected static Backend backend;
    /**
     * The controller of the activity that next() or MangaDetailTest.open() started last.
     */
    public static ActivityController<? extends Activity> started;

    @Before
    public void startBackend() {
        backend = Backend.useForApp();
        // Reset so one test's data does not carry into the next.
        backend.reset();
        // static state of the app, which a new process would start with
        MainActivity.isDevelopment = true;
        MainActivity.languageDefault = "en";
    }

    /**
     * Lets the calls still under way land in this test rather than in the next one's app.
     */
    @After
    public void settle() throws Exception {
        backend.release();
        // Uses the same ten-second limit as any other wait.
        waitFor("calls under way", () -> backend.isQuiet(500));
    }

    /**
     * Runs the main looper, and lets other threads work, until the condition holds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A ten-second limit from now; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle step, so one that already holds returns at
        // once without running the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            idle();
        }
    }

    public static void idle() throws InterruptedException {
        // Advances the looper's clock by 50 ms, running the posted and delayed tasks due by then,
        // such as runOnUiThread results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // A real sleep, so worker threads can make progress between looper steps.
        Thread.sleep(10);
    }

    public static String config(String key) {
        // Reads the value stored in the app's config model.
        return ModelUtil.getConfigModel().getStringConfig(key);
    }

    /**
     * Waits until the app starts an activity, checks its class and starts it.
     */
    public static <T extends Activity> T next(Class<T> activityClass) throws Exception {
        // peek leaves the intent queued, and get below takes it off, so each next consumes one
        // started activity.
        waitFor(activityClass.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Compares full class names and fails when the app started a different screen.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the app's own intent.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started = controller;
        return controller.get();
    }

    /**
     * The texts of the views with that id in the list's rows, in order.
     */
    public static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // Looks only at direct children, which for a RecyclerView are the rows laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(id);
            // Rows without a view of that id, such as other kinds of row, are skipped.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Taps the row of the list that shows the text.
     */
    public static void tap(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // textsOf gathers every text in the row, so a row matches when any of its texts equals
            // the given one; the first match wins.
            if (textsOf(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail("No row shows " + text);
    }

    /**
     * Clicks the view that shows exactly that text.
     */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("Nothing shows " + text);
        }
        // Never reached with null, since fail throws.
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first, parent before children, and the first match in tree order wins; buttons are
        // TextViews, so button labels match too.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        // Only a TextView's own text is taken; it is not searched further.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * A fresh app's first start: the source picker, a tap on the source, and home with its mangas.
     */
    public static MainActivity startHome(String sourceName) throws Exception {
        // A fresh start opens the source picker directly.
        Source2Activity picker = Robolectric.buildActivity(Source2Activity.class).setup().get();
        final RecyclerView sources = (RecyclerView) picker.findViewById(R.id.source_recycler_view);
        waitFor("sources", () -> sources.getChildCount() > 0);
        tap(sources, sourceName);
        // The tap makes the picker start MainActivity, which next builds and runs.
        MainActivity home = next(MainActivity.class);
        final RecyclerView mangas = (RecyclerView) home.findViewById(R.id.manga_recycler_view);
        // Home counts as ready once its list has any row.
        waitFor("mangas", () -> mangas.getChildCount() > 0);
        return home;
    }
}
