/*
 * Shows a chapter's pages in a ViewPager, or in a RecyclerView for vertical reading, and moves
 * between chapters through marker pages placed before and after the pages. showChapter picks the
 * chapter and saves it as read and current. It then either uses the stored pages of a downloaded
 * chapter or fetches the page list on a worker thread. showPages builds chapterImages with the
 * markers and hands it to the right adapter; downloadPages then fills the chapter's disk cache
 * page by page, and refreshPage redraws each page. chapterIndex and chapterImages are the shared
 * state, and only the UI thread assigns them.
 */
package com.solvador.toomics.lezhin.view.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.ChapterImage;
import com.solvador.toomics.lezhin.entity.ChapterStatus;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.helper.BitmapDiskLruCache;
import com.solvador.toomics.lezhin.helper.ReadingViewHelper;
import com.solvador.toomics.lezhin.util.DialogUtil;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.adapter.ReadingRecyclerViewAdapter;
import com.solvador.toomics.lezhin.view.adapter.ReadingViewPagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the chapter of the extras "cid" (int) of the manga "mid" (long): its pages side by side,
 * or one under the other when the manga reads vertically, with a page before and after them that
 * leads to the previous and next chapter.
 */
public class ReadingActivity extends BaseActivity {
    /**
     * The pages hand their touches here: a tap on a previous or next chapter page opens that
     * chapter.
     */
    public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // pageOf gives null for touches outside the pager's pages, such as in the vertical
            // list.
            ChapterImage page = pageOf(view);
            // Ordinary pages return false and keep their usual touch handling, so the pager still
            // gets swipes.
            if (page == null || !(page.isLoadPrevChapter() || page.isLoadNextChapter())) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                openChapter(page.isLoadPrevChapter() ? -1 : 1);
            }
            // Marker pages claim the whole gesture from the down event on, which is what lets the
            // up event arrive here; the chapter opens once, on release.
            return true;
        }
    };

    private MangaDetail mangaDetail;
    /**
     * The manga's chapters sorted by order; chapterIndex is the shown chapter's place in this
     * list.
     */
    private List<Chapter> chapters;
    private int chapterIndex;
    /**
     * A new list is built for each chapter, so its identity tells a worker whether its chapter is
     * still the one shown.
     */
    private List<ChapterImage> chapterImages = new ArrayList<>();
    /**
     * The cache of the chapter shown, opened by its cid.
     */
    private BitmapDiskLruCache bitmapDiskLruCache;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private ReadingViewPagerAdapter pagerAdapter;
    private ReadingRecyclerViewAdapter recyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);
        viewPager = (ViewPager) findViewById(R.id.reading_pager);
        recyclerView = (RecyclerView) findViewById(R.id.reading_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(getIntent().getLongExtra("mid", -1));
        chapters = new ArrayList<>(mangaDetail.getChapters());
        // Sorted ascending by getOrder so index -1 and +1 are the neighbouring chapters; orders 3,
        // 1, 2 become 1, 2, 3.
        Collections.sort(chapters, new Comparator<Chapter>() {
            @Override
            public int compare(Chapter o1, Chapter o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
        // With no chapter matching cid, nothing is shown.
        int cid = getIntent().getIntExtra("cid", -1);
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getCid() == cid) {
                showChapter(i);
            }
        }
    }

    /**
     * Opens the chapter step places after the one shown (-1: the previous one).
     */
    private void openChapter(int step) {
        // At index 0 of 5 chapters, step -1 gives -1 and nothing happens; at index 4, step 1 gives
        // 5 and nothing happens.
        if (chapterIndex + step >= 0 && chapterIndex + step < chapters.size()) {
            showChapter(chapterIndex + step);
        }
    }

    /**
     * Stores the chapter as read and as the one to resume, then shows its pages: from its cache
     * when it is downloaded, else from the API.
     */
    private void showChapter(int index) {
        // Set before showPages, which reads it to decide the markers and the first page.
        chapterIndex = index;
        final Chapter chapter = chapters.get(index);
        chapter.setRead(true);
        mangaDetail.setCid(chapter.getCid());
        // Saved before loading, so the chapter counts as read and resumable even if loading fails.
        ModelUtil.getMangaDetailModel().save(mangaDetail);
        // Each chapter has its own cache, so switching chapters opens a new one.
        bitmapDiskLruCache = BitmapDiskLruCache.open(this, chapter.getCid());

        ChapterStatus chapterStatus = ModelUtil.getChapterStatusModel().findOneByCid(chapter.getCid());
        // A downloaded chapter with no stored pages falls through to the API fetch.
        if (chapterStatus != null && chapterStatus.isDownloaded() && chapter.getChapterImages() != null && chapter.getChapterImages().size() > 0) {
            // isLoading false: the pages are already cached, so downloadPages is not called.
            showPages(chapter.getChapterImages(), false);
            return;
        }
        showLoading("", true);
        // The page list comes over the network, which must not run on the UI thread; results come
        // back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<ChapterImage> pages = ReadingViewHelper.getChapterImages(chapter.getCid(), mangaDetail.getMsid());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading("", false);
                            // Pages are shown first as loading, then downloaded into the cache.
                            downloadPages(showPages(pages, true));
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading("", false);
                            // On failure the screen keeps whatever it showed before, and an error
                            // dialog appears.
                            DialogUtil.showErrorMessage(ReadingActivity.this, getString(R.string.error_title), getString(R.string.error_message_load_api), null);
                        }
                    });
                }
            }
        }).start();
    }

    private List<ChapterImage> showPages(List<ChapterImage> pages, boolean isLoading) {
        chapterImages = new ArrayList<>();
        // The previous marker is added only when an earlier chapter exists, and the next marker
        // only when a later one exists; the first of three chapters gets only a next marker.
        if (chapterIndex > 0) {
            ChapterImage prevChapter = new ChapterImage();
            prevChapter.setLoadPrevChapter(true);
            chapterImages.add(prevChapter);
        }
        for (ChapterImage page : pages) {
            // Marks the pages still to be fetched into the cache; downloadPages picks exactly
            // these.
            page.setLoading(isLoading);
            chapterImages.add(page);
        }
        if (chapterIndex < chapters.size() - 1) {
            ChapterImage nextChapter = new ChapterImage();
            nextChapter.setLoadNextChapter(true);
            chapterImages.add(nextChapter);
        }

        boolean isVertical = mangaDetail.isVerticalReading();
        viewPager.setVisibility(isVertical ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(isVertical ? View.VISIBLE : View.GONE);
        if (isVertical) {
            recyclerAdapter = new ReadingRecyclerViewAdapter(this, chapterImages, bitmapDiskLruCache);
            recyclerView.setAdapter(recyclerAdapter);
        } else {
            pagerAdapter = new ReadingViewPagerAdapter(mangaDetail.getMid(), chapterImages, this, bitmapDiskLruCache);
            for (int i = 0; i < chapterImages.size(); i++) {
                // The pager adapter is given one empty placeholder view per entry before it is
                // attached.
                pagerAdapter.addView(new View(this));
            }
            viewPager.setAdapter(pagerAdapter);
            // Opens on the first real page: item 1 when a previous marker sits at item 0.
            viewPager.setCurrentItem(chapterIndex > 0 ? 1 : 0, false);
        }
        // Returns the very list now shown, so downloadPages can later tell whether it is still
        // current.
        return chapterImages;
    }

    /**
     * Downloads the shown pages into the chapter's cache one by one; each page shows its image
     * once it is there.
     */
    private void downloadPages(final List<ChapterImage> pages) {
        // Kept in a local so that a chapter change mid-download keeps writing to this chapter's
        // cache.
        final BitmapDiskLruCache cache = bitmapDiskLruCache;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pages.size(); i++) {
                    final ChapterImage page = pages.get(i);
                    final int position = i;
                    // Only entries marked loading are fetched; already cached pages are skipped.
                    if (!page.isLoading()) {
                        continue;
                    }
                    // Runs on this worker thread, one page at a time in list order.
                    ReadingViewHelper.downloadImage(cache, page);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            page.setLoading(false);
                            // After a chapter change this list is no longer the shown one, so its
                            // pages are marked done but nothing is redrawn.
                            if (pages == chapterImages) {
                                refreshPage(position);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Redraws one page in whichever reader is visible; position is the page's index in
     * chapterImages.
     */
    private void refreshPage(int position) {
        if (viewPager.getVisibility() == View.VISIBLE) {
            // the pager rebuilds a page only while a page is loading, so every page is rebuilt
            int currentItem = viewPager.getCurrentItem();
            viewPager.setAdapter(pagerAdapter);
            // Keeps the reader on the page it was showing, with no animation.
            viewPager.setCurrentItem(currentItem, false);
        } else {
            // In the vertical list only the changed row is rebound.
            recyclerAdapter.notifyItemChanged(position);
        }
    }

    /**
     * The page a touched view belongs to, in the horizontal reader.
     */
    private ChapterImage pageOf(View view) {
        // Climbs the parents until the view is a direct child of viewPager, that is, a whole page;
        // it ends with null when the chain leaves the views without meeting the pager.
        while (view != null && view.getParent() != viewPager) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // The page view's tag is read as its index into chapterImages.
        return view == null ? null : chapterImages.get((Integer) view.getTag());
    }

    /**
     * Takes a View so it can serve as a click handler; steps one chapter back with the same bounds
     * check as a marker tap.
     */
    public void openPreviousChapter(View view) {
        openChapter(-1);
    }

    public void openNextChapter(View view) {
        openChapter(1);
    }
}
