/*
 * Shows the user's library for the current source in three tabs, recent, downloaded and favorite
 * manga, and lets the user clear the shown tab. The starting tab comes from the "CONFIG_TAB"
 * extra. Selecting a tab stores its tag and position and calls changeList, which queries manga
 * statuses by that tag and builds a new adapter. The edit, cancel and delete-all buttons toggle
 * the adapter's delete mode and the header controls. Clearing downloads deletes each manga on a
 * worker thread, while the other tabs only have their status flag turned off.
 */
package com.solvador.toomics.lezhin.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.entity.Source;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.adapter.LibraryListViewAdapter;

import java.util.List;

public class LibraryActivity extends BaseActivity {

    /**
     * Tag of the shown tab; it decides what changeList queries and whether delete-all removes
     * downloads or only clears a flag.
     */
    private String currentTab = "LIBRARY_RECENTS";

    private LibraryListViewAdapter adapter;

    private List<Manga> mangas;

    private ListView listView;

    private ImageView imgEdit;

    private TextView txtCancel;

    private TextView txtDeleteAll;

    private ImageView imgClose;

    private TabLayout tabLayout;

    private Source source;

    /**
     * Set by onResume just before reselecting the tab, so the listener skips its reload once; the
     * listener then clears it.
     */
    private boolean isResume = false;

    private int currentTabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        source = ModelUtil.getSourceModel().getCurrentSource(MainActivity.isDevelopment);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        imgEdit = (ImageView) findViewById(R.id.edit);
        txtCancel = (TextView) findViewById(R.id.cancel);
        txtDeleteAll = (TextView) findViewById(R.id.delete_all);
        imgClose = (ImageView) findViewById(R.id.close);

        // Stays 0, the recent tab, when the extra holds an unknown value. A missing extras bundle
        // or a missing value throws NullPointerException (a switch on a null String does too), and
        // the catch absorbs it.
        Integer selectTab = 0;
        try {
            switch ((String) getIntent().getExtras().get("CONFIG_TAB")) {
                case "CONFIG_TAB_RECENT":
                    selectTab = 0;
                    break;
                case "CONFIG_TAB_DOWNLOAD":
                    selectTab = 1;
                    break;
                case "CONFIG_TAB_FAVORITE":
                    selectTab = 2;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initTabs(selectTab);
        initOnClickEvent();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mangas != null) {
            isResume = true;

            // The stored tab is already selected, so this fires onTabReselected, which, with
            // isResume set, only clears the flag.
            tabLayout.getTabAt(currentTabIndex).select();
        }
    }

    private void initTabs(final Integer selectTab) {
        isResume = false;
        // addTab's second argument selects the tab; the listener is added afterwards, so these
        // selections fire no callback.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_recent)).setTag("LIBRARY_RECENTS"), selectTab == 0);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_downloads)).setTag("LIBRARY_DOWNLOADS"), selectTab == 1);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_favorites)).setTag("LIBRARY_FAVORITES"), selectTab == 2);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs always hides the delete-mode header controls, whether or not the
                // reload is skipped.
                showDeleteAction(false);
                if (!isResume) {
                    currentTab = tab.getTag().toString();
                    currentTabIndex = tabLayout.getSelectedTabPosition();

                    changeList();
                }
                isResume = false;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (!isResume) {
                    currentTab = tab.getTag().toString();
                    currentTabIndex = tabLayout.getSelectedTabPosition();

                    changeList();
                }
                isResume = false;
            }
        });

        // addTab has already selected this tab, so this call reaches onTabReselected, which
        // records currentTab and currentTabIndex and loads the list. Without it, currentTab would
        // stay the recents tag for the changeList call below.
        tabLayout.getTabAt(selectTab).select();
        changeList();
    }

    private void changeList() {
        // mangas is shared with delete-all and showButtonDelete; each call replaces both it and
        // the adapter.
        mangas = ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue(currentTab, source.getMsid());

        adapter = new LibraryListViewAdapter(mangas, currentTab, getApplicationContext(), this, source.getLanguage());
        listView = (ListView) findViewById(R.id.list_library);
        listView.setAdapter(adapter);
    }

    private void initOnClickEvent() {
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setDelete(true);
                showDeleteAction(true);
                showButtonDelete(true);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setDelete(false);
                showDeleteAction(false);
                showButtonDelete(false);
            }
        });
        txtDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the downloads tab deletes stored content, on a worker thread that reloads
                // when done; the other tabs clear each manga's flag for the current tab
                // synchronously.
                if (currentTab.equals("LIBRARY_DOWNLOADS")) {
                    showLoading(getString(R.string.deleting_library_manga), true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (Manga manga : mangas) {
                                ModelUtil.getMangaModel().deleteDownloadedManga(manga);
                            }

                            LibraryActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeList();
                                    showLoading("", false);
                                }
                            });
                        }
                    }).start();
                } else {
                    for (Manga manga : mangas) {
                        ModelUtil.getMangaStatusModel().setMangaStatusByLibrary((int) manga.getMid(), currentTab, false);
                    }
                }

                // Runs right after the branch above, so for downloads it reloads before the worker
                // finishes, and the worker's own changeList reloads again at the end.
                changeList();
                showDeleteAction(false);
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showButtonDelete(boolean isShow) {
        // getChildAt indexes only the ListView's current child rows, so i is the i-th visible row
        // rather than manga i, and nulls past the last visible row are skipped.
        for (int i = 0; i < mangas.size(); i++) {
            if (listView.getChildAt(i) != null) {
                listView.getChildAt(i).findViewById(R.id.delete_layout).setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void showDeleteAction(boolean isShow) {
        // Delete-all and cancel show together while close and edit hide, and the reverse when
        // isShow is false.
        txtDeleteAll.setVisibility(isShow ? View.VISIBLE : View.GONE);
        imgClose.setVisibility(isShow ? View.GONE : View.VISIBLE);
        txtCancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
        imgEdit.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Reloads when the downloaded chapters report that none is left.
        if (requestCode == LibraryListViewAdapter.DOWNLOADED_CHAPTER_REQUEST
                && resultCode == DownloadedChapterActivity.DOWNLOADED_CHAPTER_RESPONSE) {
            changeList();
        }
    }
}
