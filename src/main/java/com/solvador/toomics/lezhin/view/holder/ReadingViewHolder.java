/*
 * Binds one page slot of the chapter reader. The slot shows one state at a time, chosen from
 * ChapterImage flags in a fixed priority: loading, next-chapter prompt, previous-chapter prompt,
 * ad, and otherwise the page image read from the BitmapDiskLruCache. A missing or unreadable
 * cached bitmap switches to the error view, whose reload button hands the work to
 * ReadingViewHelper.loadImage.
 */
package com.solvador.toomics.lezhin.view.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.ChapterImage;
import com.solvador.toomics.lezhin.helper.BitmapDiskLruCache;
import com.solvador.toomics.lezhin.helper.ReadingViewHelper;
import com.solvador.toomics.lezhin.util.DialogUtil;
import com.solvador.toomics.lezhin.view.activity.ReadingActivity;

public class ReadingViewHolder extends BaseViewHolder<ChapterImage> {
    /**
     * Set on the first OutOfMemoryError, so this holder shows the memory warning dialog only once.
     */
    private boolean isOutOfMemories = false;

    private Context context;
    private BitmapDiskLruCache bitmapDiskLruCache;

    public ReadingViewHolder(View view, Context context, BitmapDiskLruCache bitmapDiskLruCache) {
        super(view);
        this.context = context;
        this.bitmapDiskLruCache = bitmapDiskLruCache;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void bindViewHolder(View view, final ChapterImage chapterImage) {
        // The context must be a ReadingActivity. All three views share its touch listener, so
        // gestures reach the reader from any state.
        view.findViewById(R.id.error_layout).setOnTouchListener(((ReadingActivity) context).onTouchListener);
        view.findViewById(R.id.loading_layout).setOnTouchListener(((ReadingActivity) context).onTouchListener);
        view.findViewById(R.id.chapter_image).setOnTouchListener(((ReadingActivity) context).onTouchListener);

        // The order of checks matters: a slot flagged both as loading and as an ad shows only the
        // loading view.
        if (chapterImage.isLoading()) {
            showElement(view, false, false, true, false, false, false);
        } else if (chapterImage.isLoadNextChapter()) {
            showElement(view, false, false, false, false, false, true);
        } else if (chapterImage.isLoadPrevChapter()) {
            showElement(view, false, false, false, false, true, false);
        } else if (chapterImage.isAds()) {
            showElement(view, false, false, false, true, false, false);
        } else {
            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.chapter_image);

            showElement(view, true, false, false, false, false, false);
            try {
                // Pages are cached under their order as a string; for example, order 5 is stored
                // under the key "5".
                Bitmap bitmap = bitmapDiskLruCache.get("" + chapterImage.getOrder());

                if (bitmap != null) {
                    imageView.setImage(ImageSource.bitmap(bitmap));
                } else {
                    showElement(view, false, true, false, false, false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();

                showElement(view, false, true, false, false, false, false);
            } catch (OutOfMemoryError e) {
                if(!isOutOfMemories) {
                    isOutOfMemories = true;
                    DialogUtil.showOutOfMemoriesError(context);
                }
            }

            // Set only for page slots; the click reloads this page into the same image view and
            // row.
            view.findViewById(R.id.reload_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadingViewHelper.loadImage(context, bitmapDiskLruCache, chapterImage, imageView, view);
                }
            });
        }
    }

    /**
     * Sets all seven views on every call, so no view from the previous state stays visible. The ad
     * flag drives both the install and content ad views.
     */
    private void showElement(View view, boolean isShowChapter, boolean isShowError, boolean isShowLoading, boolean isShowAds, boolean isShowPrevious, boolean isShowNext) {
        view.findViewById(R.id.chapter_image).setVisibility(isShowChapter ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.error_layout).setVisibility(isShowError ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.loading_layout).setVisibility(isShowLoading ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ads_install_view).setVisibility(isShowAds ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.ads_content_view).setVisibility(isShowAds ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.prev_chapter).setVisibility(isShowPrevious ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.next_chapter).setVisibility(isShowNext ? View.VISIBLE : View.GONE);
    }
}
