/*
 * Robolectric tests of the reader. One opens a chapter in paged mode and walks to the next chapter
 * and back through the link on the edge pages. The other switches settings to vertical mode,
 * downloads a chapter, points the API at an address expected not to answer, and reads that chapter
 * from its cache. Both start the home screen and open a manga's chapter list through the detail
 * and chapter test helpers. Because pages load asynchronously, both then poll views or the models
 * with waitFor. read and shows are package-private static helpers; tapPage and touch are private.
 */
package com.solvador.toomics.lezhin;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvador.toomics.lezhin.helper.BitmapDiskLruCache;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.MangaDetailActivity;
import com.solvador.toomics.lezhin.view.activity.ReadingActivity;
import com.solvador.toomics.lezhin.view.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReadingTest extends AppTestBase {

    @Test
    public void pagesShowSideBySideAndLeadToTheNextAndPreviousChapter() throws Exception {
        startHome("Manga Finder (suggested)");
        ChaptersTest.chapters(MangaDetailTest.open(7103));
        // read() builds the reader directly from an intent carrying the cid and mid extras,
        // instead of tapping a row in the chapter list.
        ReadingActivity reader = read(710302, 7103);
        final ViewPager pager = (ViewPager) reader.findViewById(R.id.reading_pager);
        // the chapter is not downloaded: its pages come from the API
        waitFor("pages", () -> pager.getAdapter() != null);
        // previous chapter, 3 pages, next chapter
        assertEquals(5, pager.getAdapter().getCount());
        // Item 0 is the previous-chapter page, so the first real page sits at index 1 and the
        // reader opens there.
        assertEquals(1, pager.getCurrentItem());
        // Pages are found by a tag equal to their position. The wait ends once shows() sees the
        // image visible and the loading layout gone.
        waitFor("page image", () -> shows(pager.findViewWithTag(1), R.id.chapter_image));
        // Opening a chapter makes it the manga's current chapter in MangaDetail and marks the
        // chapter as read.
        assertEquals(710302, ModelUtil.getMangaDetailModel().findMangaDetailByManga(7103).getCid());
        assertTrue(ModelUtil.getChapterModel().findOneByCid(710302).isRead());

        // Position 4 is the next-chapter page. Tapping its link changes the manga's current
        // chapter, and the new pages arrive later, which is why both are polled.
        tapPage(pager, 4);
        waitFor("next chapter", () -> ModelUtil.getMangaDetailModel().findMangaDetailByManga(7103).getCid() == 710303);
        // The next chapter also has a previous page, 3 pages and a next page, so the count is 5
        // again.
        waitFor("its pages", () -> pager.getAdapter().getCount() == 5 && shows(pager.findViewWithTag(1), R.id.chapter_image));

        // Position 0 is the previous-chapter page, and its link leads back to the chapter read
        // first.
        tapPage(pager, 0);
        waitFor("previous chapter", () -> ModelUtil.getMangaDetailModel().findMangaDetailByManga(7103).getCid() == 710302);
    }

    @Test
    public void verticalModeOfSettingsAndDownloadedChapterWithoutNetwork() throws Exception {
        startHome("Manga Finder (suggested)");
        // Clicking swipe_vertical in a freshly set-up settings screen stores vertical mode before
        // any reader exists, so the reader later shows its RecyclerView.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.swipe_vertical).performClick();
        MangaDetailActivity detail = MangaDetailTest.open(7102);
        ListView chapters = ChaptersTest.chapters(detail);
        ChaptersTest.download(chapters, 2);
        waitFor("download", () -> ModelUtil.getChapterStatusModel().findOneByCid(710201) != null);

        // From here on, API calls go to a local address that is expected not to answer, so only
        // the downloaded chapter can supply pages.
        System.setProperty("api.host", "http://127.0.0.1:1");
        tap(chapters, "Chapter 1");
        ReadingActivity reader = next(ReadingActivity.class);
        final RecyclerView pages = (RecyclerView) reader.findViewById(R.id.reading_recycler);
        assertEquals(View.VISIBLE, pages.getVisibility());
        // 3 pages from the chapter's cache, then the next chapter
        assertEquals(4, pages.getAdapter().getItemCount());
        idle();
        assertTrue(shows(pages.getChildAt(0), R.id.chapter_image));

        // a page whose image is gone shows the reload control, which loads it again
        BitmapDiskLruCache.open(reader, 710201).remove("1");
        // Rebinding position 1 makes the adapter load that page again, now without its cached
        // file.
        pages.getAdapter().notifyItemChanged(1);
        idle();
        // page is final and kept because the reload must bring the image back on this same view.
        final View page = pages.getLayoutManager().findViewByPosition(1);
        assertTrue(shows(page, R.id.error_layout));
        page.findViewById(R.id.reload_img).performClick();
        waitFor("reloaded page", () -> shows(page, R.id.chapter_image));

        // Position 3 is the next-chapter item that follows the 3 pages.
        pages.scrollToPosition(3);
        idle();
        View nextChapter = pages.getLayoutManager().findViewByPosition(3).findViewById(R.id.next_chapter);
        assertEquals(View.VISIBLE, nextChapter.getVisibility());
        // nothing covers the offline pages
        touch(nextChapter);
        // chapter 2 is not downloaded and the API can't be reached
        waitFor("error dialog", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
    }

    /**
     * cid goes in as an int extra and mid as a long. setup() runs the activity through create,
     * start and resume before it is returned.
     */
    static ReadingActivity read(int cid, long mid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class).putExtra("cid", cid).putExtra("mid", mid);
        return Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
    }

    /**
     * This gives false for a null view, so waitFor keeps polling until the page exists. It is true
     * only when the child is visible and the loading layout is GONE, not merely INVISIBLE.
     */
    static boolean shows(View page, int id) {
        return page != null && page.findViewById(id).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.loading_layout).getVisibility() == View.GONE;
    }

    private static void tapPage(ViewPager pager, int position) throws Exception {
        // Jumping without animation selects the page at once. idle() then lets it be laid out
        // before it is looked up by tag.
        pager.setCurrentItem(position, false);
        idle();
        TextView link = (TextView) pager.findViewWithTag(position).findViewById(R.id.next_chapter);
        assertEquals(View.VISIBLE, link.getVisibility());
        touch(link);
    }

    /**
     * A tap where the user sees the view, through the window: whatever covers the view gets it.
     */
    private static void touch(View view) {
        // The touch point is 5 pixels right of and below the view's top-left corner, in window
        // coordinates. A down and an up event dispatched from the root view make a tap that goes
        // to whichever view is on top at that point.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
    }
}
