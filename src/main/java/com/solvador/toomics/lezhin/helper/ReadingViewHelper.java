/*
 * Fetches a chapter's page list and page images for the reader and puts each page into its row
 * view. getChapterImages turns the API's URL list into ChapterImage entries numbered from 0.
 * downloadImage saves a page into the chapter's BitmapDiskLruCache under that number. loadImage
 * runs the download and decoding on a new thread, then switches the row between its loading, image
 * and error layouts on the UI thread.
 */
package com.solvador.toomics.lezhin.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.config.RealmString;
import com.solvador.toomics.lezhin.entity.BaseResponse;
import com.solvador.toomics.lezhin.entity.ChapterImage;
import com.solvador.toomics.lezhin.network.RequestApi;
import com.solvador.toomics.lezhin.util.ValidatorUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import io.realm.RealmList;
import retrofit2.Response;

public class ReadingViewHelper {

    /**
     * The pages of a chapter from the API, in order; throws when the API gives none. Call it off the
     * UI thread.
     */
    public static RealmList<ChapterImage> getChapterImages(int cid, long msid) throws IOException {
        // execute is Retrofit's blocking call, which is why this method must run off the UI
        // thread.
        Response<BaseResponse<RealmList<RealmString>>> response = RequestApi.getAPI().getChapterImages(cid, "" + msid, "United State").execute();
        // An invalid response and a response without data both become an IOException, so callers
        // handle one kind of failure.
        if (!ValidatorUtil.validResponse(response) || response.body().getData() == null) {
            throw new IOException("No pages for chapter " + cid);
        }
        RealmList<ChapterImage> chapterImages = new RealmList<>();
        for (RealmString url : response.body().getData()) {
            // order is the list size before the add, so pages are numbered in API order: three
            // URLs give orders 0, 1 and 2, which are also their cache keys.
            chapterImages.add(new ChapterImage(cid, chapterImages.size(), url.getValue()));
        }
        return chapterImages;
    }

    /**
     * Downloads the page's image into the cache unless it is there already; true when the cache
     * holds it. Call it off the UI thread.
     */
    public static boolean downloadImage(BitmapDiskLruCache bitmapDiskLruCache, ChapterImage chapterImage) {
        // The same string key that loadImage reads back: order 5 gives "5".
        String key = "" + chapterImage.getOrder();
        try {
            if (!bitmapDiskLruCache.contains(key)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(chapterImage.getUrl()).openConnection();
                try {
                    // Any status other than 200 stores nothing, so the final contains check
                    // returns false.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        bitmapDiskLruCache.put(key, connection.getInputStream());
                    }
                } finally {
                    // The connection is closed even when put throws.
                    connection.disconnect();
                }
            }
            // Checked again rather than assumed, because put skips the write when another editor
            // holds the key.
            return bitmapDiskLruCache.contains(key);
        } catch (IOException e) {
            // Network and disk errors count as not cached.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the page loading, downloads its image if needed and shows it; the error layout, with
     * its reload control, when that fails.
     */
    public static void loadImage(final Context context, final BitmapDiskLruCache bitmapDiskLruCache, final ChapterImage chapterImage,
                                 final SubsamplingScaleImageView imageView, final View itemView) {
        // The loading layout shows at once on the calling thread, before the worker thread starts.
        show(itemView, R.id.loading_layout);
        // Starts one new thread per call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (downloadImage(bitmapDiskLruCache, chapterImage)) {
                        // Decoding happens here, off the UI thread. An undecodable image gives
                        // null, which leads to the error layout.
                        bitmap = bitmapDiskLruCache.get("" + chapterImage.getOrder());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final variable so that the UI runnable can capture it. context
                // must be an Activity, or the cast below throws ClassCastException.
                final Bitmap result = bitmap;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            imageView.setImage(ImageSource.bitmap(result));
                            show(itemView, R.id.chapter_image);
                        } else {
                            show(itemView, R.id.error_layout);
                        }
                    }
                });
            }
        }).start();
    }

    private static void show(View itemView, int shownId) {
        // Exactly one of the three views is visible afterwards, and the row layout must contain
        // all three ids.
        for (int id : new int[]{R.id.chapter_image, R.id.error_layout, R.id.loading_layout}) {
            itemView.findViewById(id).setVisibility(id == shownId ? View.VISIBLE : View.GONE);
        }
    }
}
