/*
 * Drives a horizontally paged chapter reader. Each page is built from chapterImages by position
 * and shows one of four things: a loading placeholder, an ad, a prompt to load the previous or
 * next chapter, or a chapter image read from the disk bitmap cache on a background task. The page
 * count comes from the separate views list, which callers fill through addView and removeView. A
 * position past the end of chapterImages is caught and yields an unconfigured page.
 * getItemPosition and getPageWidth use the same position index to decide when a page is rebuilt
 * and how wide chapter prompt pages are.
 */
package com.solvador.toomics.lezhin.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.ChapterImage;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.helper.BitmapDiskLruCache;
import com.solvador.toomics.lezhin.helper.ReadingViewHelper;
import com.solvador.toomics.lezhin.util.DialogUtil;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.ReadingActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class ReadingViewPagerAdapter extends PagerAdapter {
    private Context context;
    private BitmapDiskLruCache bitmapDiskLruCache;
    private List<ChapterImage> chapterImages;

    /**
     * Sets getCount. Entries change only through addView and removeView, while page content comes
     * from chapterImages.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private long mid;
    /**
     * Set by the first caught out-of-memory error, so the error dialog appears at most once per
     * adapter.
     */
    private boolean isOutOfMemories = false;
    private LayoutInflater inflater;

    public ReadingViewPagerAdapter(long mid, List<ChapterImage> chapterImages, Context context, BitmapDiskLruCache bitmapDiskLruCache) {
        this.mid = mid;
        this.chapterImages = chapterImages;
        this.context = context;
        this.bitmapDiskLruCache = bitmapDiskLruCache;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are the inflated roots returned by instantiateItem, so the key object is cast to
        // RelativeLayout and matches only its own view.
        return view == ((RelativeLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View itemView = inflater.inflate(R.layout.item_horizontal_reading_view, null);
        // getItemPosition reads this position tag back to find the page's image.
        itemView.setTag(position);

        try {
            final ChapterImage chapterImage = chapterImages.get(position);
            MangaDetail mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(mid);

            // The context must be the ReadingActivity. Its shared touch listener goes on the page
            // and on each child that can cover it, so touches reach it whichever layer is visible.
            itemView.setOnTouchListener(((ReadingActivity) context).onTouchListener);
            itemView.findViewById(R.id.next_chapter).setOnTouchListener(((ReadingActivity) context).onTouchListener);
            itemView.findViewById(R.id.error_layout).setOnTouchListener(((ReadingActivity) context).onTouchListener);
            itemView.findViewById(R.id.loading_layout).setOnTouchListener(((ReadingActivity) context).onTouchListener);
            itemView.findViewById(R.id.chapter_image).setOnTouchListener(((ReadingActivity) context).onTouchListener);

            itemView.setTag(position);
            // Direction 1 leaves the page unrotated. Any other value flips it 180 degrees about
            // the vertical axis, mirroring it for the opposite reading direction.
            itemView.setRotationY(mangaDetail.getDirection() == 1 ? 0 : 180);

            // The checks run in order, so a loading item shows the loading layout even if it is
            // also flagged as an ad or a chapter prompt.
            if (chapterImage.isLoading()) {
                showElement(itemView, false, false, true, false, false);
            }
            else if (chapterImage.isAds()) {
                showElement(itemView, false, false, false, false, true);
            }
            else if (chapterImage.isLoadPrevChapter() || chapterImage.isLoadNextChapter()) {
                // The prompt layout's default text stays for the next chapter; only the
                // previous-chapter case replaces it.
                if (chapterImage.isLoadPrevChapter()) {
                    ((TextView) itemView.findViewById(R.id.next_chapter)).setText(context.getString(R.string.load_previous_chapter));
                }

                showElement(itemView, false, false, false, true, false);
            }
            else {
                final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.chapter_image);

                // The image view is shown at once, and the error layout replaces it only if the
                // cache yields no bitmap.
                showElement(itemView, true, false, false, false, false);

                new AsyncTask<Bitmap, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Bitmap... params) {
                        Bitmap bitmap = null;

                        try {
                            // The cache key is the image order as a string. Any other exception
                            // leaves bitmap null, which onPostExecute treats as a load error.
                            bitmap = bitmapDiskLruCache.get("" + chapterImage.getOrder());
                        }
                        catch (Exception ex) {

                        }
                        catch (OutOfMemoryError ex) {
                            // Out of memory is reported on the UI thread only for the first
                            // occurrence, and null is still returned so the page shows the error
                            // layout.
                            if (!isOutOfMemories) {
                                isOutOfMemories = true;

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.showOutOfMemoriesError(context);
                                    }
                                });
                            }
                        }

                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        if (bitmap != null) {
                            imageView.setImage(ImageSource.bitmap(bitmap));

                            // This is height over width. A 720 by 1440 image gives 2.0, which is
                            // above 1.6, so it switches to center-crop minimum scaling and
                            // recenters on source point (0, 0) at the current scale. Wider images
                            // keep the default scaling.
                            float rate = 1f * bitmap.getHeight() / bitmap.getWidth();

                            if (rate > 1.6f) {
                                imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                                imageView.setScaleAndCenter(imageView.getScale(), new PointF(0, 0));
                            }
                        }
                        else {
                            showElement(itemView, false, true, false, false, false);
                        }
                    }
                }.execute();

                // The reload button retries through ReadingViewHelper with the same cache, image
                // and views.
                itemView.findViewById(R.id.reload_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReadingViewHelper.loadImage(context, bitmapDiskLruCache, chapterImage, imageView, itemView);
                    }
                });
            }
        }
        catch (Exception ex) {
            // Any failure while configuring, including a position past the end of chapterImages,
            // is logged, and the page is still added to the container.
            ex.printStackTrace();
        }

        container.addView(itemView);

        return itemView;
    }

    /**
     * Shows each group only when its flag is set and hides the rest. Callers pass exactly one true
     * flag, and the ad flag controls both ad views.
     */
    private void showElement(View view, boolean isShowChapter,
                             boolean isShowError, boolean isShowLoading, boolean isShowNext, boolean isShowAds) {
        view.findViewById(R.id.chapter_image).setVisibility(isShowChapter ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.error_layout).setVisibility(isShowError ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.loading_layout).setVisibility(isShowLoading ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.next_chapter).setVisibility(isShowNext ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ads_install_view).setVisibility(isShowAds ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ads_content_view).setVisibility(isShowAds ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes by the object returned from instantiateItem, which is the page view itself.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        try {
            ChapterImage chapterImage = chapterImages.get(position);

            // Previous and next chapter prompts take 30 percent of the pager width, so they sit
            // beside a full page. Every other page, and any position past the list, is full width.
            if (chapterImage.isLoadPrevChapter() || chapterImage.isLoadNextChapter()) {
                return 0.3f;
            }

            return 1f;
        }
        catch (Exception ex) {
            return 1f;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        int position;

        try {
            // Recovers the position stored as the page tag in instantiateItem.
            int key = (int) ((RelativeLayout) object).getTag();

            ChapterImage currentChapterImage = chapterImages.get(key);
            // The last page has no following one.
            ChapterImage nextChapterImage = key + 1 < chapterImages.size() ? chapterImages.get(key + 1) : null;

            // recreate the page while it or the following one is still loading
            if ((nextChapterImage != null && nextChapterImage.isLoading()) || currentChapterImage.isLoading()) {
                // POSITION_NONE makes the pager destroy and rebuild this page, so it picks up the
                // new state once loading ends; otherwise the existing page is kept.
                position = POSITION_NONE;
            }
            else {
                position = POSITION_UNCHANGED;
            }
        }
        catch (IndexOutOfBoundsException ex) {
            // A tag past the end of the list keeps the page as it is.
            position = POSITION_UNCHANGED;
        }

        return position;
    }

    public int addView(View v) {
        // Appends at the end and returns the new index.
        return addView(v, views.size());
    }

    public int addView(View v, int position) {
        // Inserting changes getCount, so the pager is notified right away.
        views.add(position, v);
        notifyDataSetChanged();

        return position;
    }

    public int removeView(ViewPager pager, View v) {
        // indexOf returns -1 for a view not in the list. The remove below then fails, the failure
        // is caught there, and -1 is returned.
        return removeView(pager, views.indexOf(v));
    }

    public int removeView(ViewPager pager, int position) {
        try {
            // The adapter is detached and reattached around the removal, so the pager drops its
            // pages and rebuilds them against the new count.
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);
            notifyDataSetChanged();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return position;
    }

    public View getView(int position) {
        // Throws IndexOutOfBoundsException for a position outside the views list.
        return views.get(position);
    }
}
