/*
 * Lists the downloaded chapters of one manga, whose id arrives as the "mid" intent extra, and lets
 * the user delete them. onCreate sets up the toolbar, loads the manga and shows its name, then
 * fills the list unless loading has already finished the activity. edit and cancel switch the
 * adapter's delete mode together with the header buttons and the visible rows' delete controls.
 * deleteAll removes every listed chapter on a worker thread, clears the manga's downloaded flag
 * and reloads the list on the UI thread. When the list is empty on leaving, back sets
 * DOWNLOADED_CHAPTER_RESPONSE so the caller can reload.
 */
package com.solvador.toomics.lezhin.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.ChapterStatus;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.entity.MangaStatus;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.util.ValidatorUtil;
import com.solvador.toomics.lezhin.view.adapter.DownloadedChapterListViewAdapter;

import java.io.Serializable;
import java.util.List;

public class DownloadedChapterActivity extends BaseActivity {

    private Manga manga;

    private List<Chapter> chapters;

    private DownloadedChapterListViewAdapter adapter;

    private ListView listView;

    /**
     * Result code sent only when no downloaded chapter is left; LibraryActivity checks it in
     * onActivityResult to reload its list.
     */
    public static final int DOWNLOADED_CHAPTER_RESPONSE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_chapter);
        initToolbar();
        initView();
        // initView finishes the activity when the id is missing and leaves manga null, so the list
        // is not built in that case.
        if (!isFinishing()) {
            initListView();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's own title is hidden; initView writes the manga name into a separate text
        // view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initView() {
        // Any Serializable is turned into text, so a Long 42 and a String "42" both give "42"; a
        // missing extra gives null.
        Serializable extra = getIntent().getSerializableExtra("mid");
        String mid = extra == null ? null : extra.toString();
        if (!ValidatorUtil.validString(mid)) {
            finish();
            return;
        }

        // Long.parseLong throws NumberFormatException for text that is not a decimal long, such as
        // "12a".
        manga = ModelUtil.getMangaModel().findOne(Long.parseLong(mid));

        ((TextView) findViewById(R.id.manga_name)).setText(manga.getName());
    }

    private void initListView() {
        // chapters is shared with back, deleteAll and showButtonDelete; each call replaces both it
        // and the adapter, so later edit and cancel calls act on the newest adapter.
        chapters = ModelUtil.getChapterStatusModel().getAllChapterDownloadedOfManga(manga.getMid());

        listView = (ListView) findViewById(R.id.listview_downloaded_chapter);
        adapter = new DownloadedChapterListViewAdapter(chapters, manga, this);
        listView.setAdapter(adapter);
    }

    public void back(View view) {
        // The result is set only for an empty list; otherwise the caller gets the default
        // RESULT_CANCELED. After deleteAll, the count comes from the reloaded list.
        if (chapters.size() == 0) {
            setResult(DOWNLOADED_CHAPTER_RESPONSE);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // back ignores its view argument, so null is passed. It sets the result before the
        // activity finishes, when the result is sent.
        back(null);
        super.onBackPressed();
    }

    public void edit(View view) {
        adapter.setDelete(true);
        showDeleteAction(true);
        showButtonDelete(true);
    }

    public void cancel(View view) {
        adapter.setDelete(false);
        showDeleteAction(false);
        showButtonDelete(false);
    }

    public void deleteAll(View view) {
        showLoading(true);
        final Activity activity = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; each chapter's status is looked up by its cid and passed
                // with the chapter to the delete call.
                for (int i = 0; i < chapters.size(); i++) {
                    ChapterStatus chapterStatus = ModelUtil.getChapterStatusModel().findOneByCid(chapters.get(i).getCid());

                    ModelUtil.getChapterStatusModel().deleteChapterDownloaded(chapters.get(i), chapterStatus);
                }

                MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(manga.getMid());
                mangaStatus.setDownloaded(false);
                ModelUtil.getMangaStatusModel().save(mangaStatus);

                // View changes must run on the UI thread; initListView also refreshes chapters, so
                // back then sees the remaining count.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        initListView();
                        showDeleteAction(false);
                    }
                });
            }
        }).start();
    }

    public void showLoading(boolean isShow) {
        findViewById(R.id.loading_layout).setVisibility(isShow ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.loading_message)).setText(getString(R.string.deleting_chapter));
    }

    public void showDeleteAction(boolean isShow) {
        findViewById(R.id.delete_all).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.cancel).setVisibility(isShow ? View.VISIBLE : View.GONE);
        findViewById(R.id.edit).setVisibility(isShow ?  View.GONE : View.VISIBLE);
        findViewById(R.id.back).setVisibility(isShow ?  View.GONE : View.VISIBLE);
    }

    private void showButtonDelete(boolean isShow) {
        // getChildAt counts only the rows the ListView currently holds as children, so index i is
        // the i-th visible row rather than chapter i, and nulls past the last one are skipped.
        for (int i = 0; i < chapters.size(); i++) {
            if (listView.getChildAt(i) != null) {
                listView.getChildAt(i).findViewById(R.id.delete_layout).setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }
}
