/*
 * Lists a manga's downloaded chapters for DownloadedChapterActivity. A tap opens ReadingActivity
 * on the chapter, first setting the reading mode from the settings if the manga was never read.
 * With delete mode on, each row's delete area removes that chapter's download on a worker thread
 * and clears the manga's downloaded flag once none are left. The row is then dropped. The chapters
 * list is the caller's own, so removals change it too.
 */
package com.solvador.toomics.lezhin.view.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.entity.MangaStatus;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.DownloadedChapterActivity;
import com.solvador.toomics.lezhin.view.activity.ReadingActivity;

import java.util.List;

/**
 * The downloaded chapters of a manga. A tap reads one from its cache, with the reading mode of the
 * settings on the first read; in delete mode each row's delete_layout deletes that download.
 */
public class DownloadedChapterListViewAdapter extends BaseAdapter {
    private List<Chapter> chapters;
    private Manga manga;
    private DownloadedChapterActivity activity;
    private boolean isDelete;

    public DownloadedChapterListViewAdapter(List<Chapter> chapters, Manga manga, DownloadedChapterActivity activity) {
        this.chapters = chapters;
        this.manga = manga;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Chapter getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are cids.
        return chapters.get(position).getCid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows get their name, listeners and delete visibility set again on each bind.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_downloaded_chapter, parent, false);
        final Chapter chapter = chapters.get(position);
        ((TextView) view.findViewById(R.id.chapter_name)).setText(chapter.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MangaDetail detail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(manga.getMid());
                // The detail is saved here only on a first read, when cid is -1; ReadingActivity
                // then stores the chosen chapter itself.
                if (detail.getCid() == -1) {
                    detail.setVerticalReading(ModelUtil.getConfigModel().getStringConfig("CONFIG_DO_NOT_SHOW_TIP").equals("READING_MODE_VERTICAL"));
                    ModelUtil.getMangaDetailModel().save(detail);
                }
                Intent intent = new Intent(activity, ReadingActivity.class);
                intent.putExtra("cid", chapter.getCid());
                intent.putExtra("mid", manga.getMid());
                activity.startActivity(intent);
            }
        });
        // Follows isDelete at bind time; setDelete alone does not redraw rows, so a
        // notifyDataSetChanged is needed after it.
        view.findViewById(R.id.delete_layout).setVisibility(isDelete ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(chapter);
            }
        });
        return view;
    }

    /**
     * Deletes the chapter's download; the manga is no longer downloaded once none is left.
     */
    private void delete(final Chapter chapter) {
        // The loading overlay stays up until the row is removed.
        activity.showLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The chapter's status, looked up by cid, is passed along with the chapter to
                // remove the download.
                ModelUtil.getChapterStatusModel().deleteChapterDownloaded(chapter, ModelUtil.getChapterStatusModel().findOneByCid(chapter.getCid()));
                // Counted after the delete, so removing the last download gives 0 and clears the
                // manga's flag.
                if (ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(manga.getMid()) == 0) {
                    MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(manga.getMid());
                    mangaStatus.setDownloaded(false);
                    ModelUtil.getMangaStatusModel().save(mangaStatus);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list changes only on the UI thread, where the adapter also reads it.
                        chapters.remove(chapter);
                        activity.showLoading(false);
                        if (chapters.isEmpty()) {
                            // With no rows left, the delete action is turned off.
                            activity.showDeleteAction(false);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
