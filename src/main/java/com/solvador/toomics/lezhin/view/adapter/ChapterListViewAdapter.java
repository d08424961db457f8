/*
 * Lists a MangaDetail's chapters, each row showing the name, a read mark, and either a downloaded
 * mark or a download button. A row tap saves the chapter as current in the stored detail and opens
 * ReadingActivity with its cid and mid. The download button fetches the page list and every image
 * into the chapter's disk cache on a worker thread. It then records the chapter and manga as
 * downloaded, raises the free download counter and reports the result in a toast. Free downloads
 * are counted in config and capped unless the pro entry exists.
 */
package com.solvador.toomics.lezhin.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.ChapterImage;
import com.solvador.toomics.lezhin.entity.ChapterStatus;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.entity.MangaStatus;
import com.solvador.toomics.lezhin.helper.BitmapDiskLruCache;
import com.solvador.toomics.lezhin.helper.ReadingViewHelper;
import com.solvador.toomics.lezhin.model.ConfigModel;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.MangaDetailActivity;
import com.solvador.toomics.lezhin.view.activity.ReadingActivity;
import com.solvador.toomics.lezhin.view.fragment.MangaDetailChaptersFragment;

import io.realm.RealmList;

/**
 * The chapters of a manga, each with its read and downloaded marks and a download control. A tap
 * reads the chapter.
 */
public class ChapterListViewAdapter extends BaseAdapter {
    private MangaDetail mangaDetail;
    private Activity activity;
    private MangaDetailChaptersFragment fragment;

    public ChapterListViewAdapter(MangaDetail mangaDetail, Activity activity, MangaDetailChaptersFragment fragment) {
        this.mangaDetail = mangaDetail;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Shows a reloaded detail, whose chapters carry no status: each gets its stored one.
     */
    public void setMangaDetail(MangaDetail mangaDetail) {
        this.mangaDetail = mangaDetail;
        for (Chapter chapter : mangaDetail.getChapters()) {
            // The status is looked up by cid and is null for a chapter never downloaded; rows are
            // redrawn only on the next notifyDataSetChanged.
            chapter.setChapterStatus(ModelUtil.getChapterStatusModel().findOneByCid(chapter.getCid()));
        }
    }

    @Override
    public int getCount() {
        return mangaDetail.getChapters().size();
    }

    @Override
    public Chapter getItem(int position) {
        return mangaDetail.getChapters().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are cids, so a chapter keeps its id wherever it sits in the list.
        return getItem(position).getCid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every mark and listener is set again on each bind; otherwise a
        // reused row would keep the last chapter's marks and clicks.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_chapter, parent, false);
        final Chapter chapter = getItem(position);
        final ChapterStatus chapterStatus = chapter.getChapterStatus();
        // A chapter with no stored status counts as not downloaded, so its row offers the download
        // button.
        boolean isDownloaded = chapterStatus != null && chapterStatus.isDownloaded();

        ((TextView) view.findViewById(R.id.chapter_name)).setText(chapter.getName());
        view.findViewById(R.id.chapter_read).setVisibility(chapter.isRead() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.chapter_downloaded).setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.chapter_download).setVisibility(isDownloaded ? View.GONE : View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read(chapter);
            }
        });
        view.findViewById(R.id.chapter_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(chapter);
            }
        });
        return view;
    }

    /**
     * Stores the chapter as the one to resume, with the reading mode of the settings on the first
     * read, and opens the reader.
     */
    private void read(Chapter chapter) {
        // Works on the stored detail looked up by mid, not on the adapter's copy.
        MangaDetail detail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(mangaDetail.getMid());
        // A cid of -1 means no chapter was opened yet, so the reading mode comes from the settings
        // just this once; a setting of READING_MODE_VERTICAL then gives vertical reading, and
        // later reads keep whatever mode the detail holds.
        if (detail.getCid() == -1) {
            detail.setVerticalReading(ModelUtil.getConfigModel().getStringConfig("CONFIG_DO_NOT_SHOW_TIP").equals("READING_MODE_VERTICAL"));
        }
        detail.setCid(chapter.getCid());
        ModelUtil.getMangaDetailModel().save(detail);
        Intent intent = new Intent(activity, ReadingActivity.class);
        intent.putExtra("cid", chapter.getCid());
        intent.putExtra("mid", mangaDetail.getMid());
        // Started through the fragment rather than through the activity.
        fragment.startActivity(intent);
    }

    /**
     * Stores the chapter's pages for offline reading. Past CONFIG_NUM_FREE_DOWNLOAD_TIME downloads
     * an app that is not pro gets the popup instead.
     */
    private void download(final Chapter chapter) {
        final ConfigModel configModel = ModelUtil.getConfigModel();
        // Read once here; on success the worker writes back this value plus one.
        final int freeDownloadTimes = configModel.getIntegerConfig("CONFIG_FREE_DOWNLOAD_TIMES");
        // Any stored CONFIG_PRO_VERSION entry, whatever its value, lifts the cap. With a limit of
        // 5 and 4 used, the download runs and success stores 5; the next tap gets the popup.
        if (configModel.findOne("CONFIG_PRO_VERSION") == null && freeDownloadTimes >= configModel.getIntegerConfig("CONFIG_NUM_FREE_DOWNLOAD_TIME")) {
            MangaDetailActivity.showPopup(true);
            // Redraws the rows after the popup.
            notifyDataSetChanged();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isDownloaded = false;
                try {
                    RealmList<ChapterImage> chapterImages = ReadingViewHelper.getChapterImages(chapter.getCid(), mangaDetail.getMsid());
                    // One cache per cid, the same one ReadingActivity opens for this chapter.
                    BitmapDiskLruCache cache = BitmapDiskLruCache.open(activity, chapter.getCid());
                    isDownloaded = true;
                    for (ChapterImage chapterImage : chapterImages) {
                        // &= runs every call, so all images are attempted even after one fails,
                        // but a single failure makes the whole download count as failed.
                        isDownloaded &= ReadingViewHelper.downloadImage(cache, chapterImage);
                    }
                    // On any failure nothing is recorded: the chapter stays not downloaded and the
                    // counter is unchanged.
                    if (isDownloaded) {
                        Chapter storedChapter = ModelUtil.getChapterModel().findOneByCid(chapter.getCid());
                        // The page list goes on the stored chapter, which lets ReadingActivity
                        // show it from the cache.
                        storedChapter.setChapterImages(chapterImages);
                        ModelUtil.getChapterModel().save(storedChapter);
                        // The in-memory chapter gets the status too, so its row shows the
                        // downloaded mark after the refresh below.
                        chapter.setChapterStatus(new ChapterStatus(chapter.getCid(), mangaDetail.getMid(), true, System.currentTimeMillis()));
                        ModelUtil.getChapterStatusModel().save(chapter.getChapterStatus());
                        MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(mangaDetail.getMid());
                        if (mangaStatus == null) {
                            // A manga with no status yet gets a new one before being marked
                            // downloaded.
                            mangaStatus = new MangaStatus(mangaDetail.getMid(), mangaDetail.getMsid(), false, true, false, 0L, 0L);
                        }
                        mangaStatus.setDownloaded(true);
                        ModelUtil.getMangaStatusModel().save(mangaStatus);
                        // The counter is stored as text.
                        configModel.save(new Config("CONFIG_FREE_DOWNLOAD_TIMES", "" + (freeDownloadTimes + 1)));
                    }
                } catch (Exception e) {
                    // Any exception, whether in fetching, caching or storing, ends in the failure
                    // toast.
                    e.printStackTrace();
                    isDownloaded = false;
                }
                final boolean isSuccess = isDownloaded;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(isSuccess ? R.string.download_success : R.string.download_failure), Toast.LENGTH_SHORT).show();
                        // Redraws the rows so the new marks appear.
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
