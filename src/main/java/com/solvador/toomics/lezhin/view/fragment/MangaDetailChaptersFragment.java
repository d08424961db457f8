/*
 * Shows a manga's chapters newest first, each tagged with its stored read status. setData must
 * supply the MangaDetail before the view is created. onCreateView sorts the chapters on a worker
 * thread, then on the UI thread joins them with statuses fetched by chapter id and installs a
 * ChapterListViewAdapter. onResume reloads the detail from the model and pushes it into that
 * adapter, but only once the list has been set up.
 */
package com.solvador.toomics.lezhin.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.ChapterStatus;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.MainActivity;
import com.solvador.toomics.lezhin.view.adapter.ChapterListViewAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MangaDetailChaptersFragment extends Fragment {
    /**
     * Assigned only after the adapter is installed; onResume treats null here as meaning there is
     * no list to refresh.
     */
    public ListView listViewChapter;
    private MangaDetail mangaDetail;

    private View view;

    public MangaDetailChaptersFragment() {

    }

    public static MangaDetailChaptersFragment newInstance(String param1, String param2) {
        MangaDetailChaptersFragment fragment = new MangaDetailChaptersFragment();
        return fragment;
    }

    public void setData(MangaDetail mangaDetail) {
        this.mangaDetail = mangaDetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_manga_detail_chapters, container, false);

        // With no detail or no chapters the list is never filled and listViewChapter stays null,
        // so the layout's default views stay in place.
        if (mangaDetail != null && mangaDetail.getChapters() != null && mangaDetail.getChapters().size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sorts the shared chapter list in place by descending order; for example,
                    // orders 1, 3, 2 become 3, 2, 1.
                    Collections.sort(mangaDetail.getChapters(), new Comparator<Chapter>() {
                        @Override
                        public int compare(Chapter o1, Chapter o2) {
                            return Integer.compare(o2.getOrder(), o1.getOrder());
                        }
                    });

                    final Activity activity = getActivity();

                    // The fragment may be detached by the time sorting ends; in that case nothing
                    // is shown.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.findViewById(R.id.no_result).setVisibility(View.GONE);

                                Integer[] cids = new Integer[mangaDetail.getChapters().size()];

                                for (int i = 0; i < mangaDetail.getChapters().size(); i++) {
                                    cids[i] = mangaDetail.getChapters().get(i).getCid();
                                }

                                // Statuses may come back in any order and for only some of the
                                // chapters, so they are keyed by cid. If a cid appears twice, the
                                // last status seen is kept.
                                List<ChapterStatus> chapterStatuses = ModelUtil.getChapterStatusModel().getAllStatusOfChapter(mangaDetail.getMid(), cids);
                                Map<Integer, ChapterStatus> mapData = new HashMap<>();

                                for (ChapterStatus chapterStatus : chapterStatuses) {
                                    mapData.put(chapterStatus.getCid(), chapterStatus);
                                }

                                for (Chapter chapter : mangaDetail.getChapters()) {
                                    // Chapters without a stored status get null.
                                    chapter.setChapterStatus(mapData.get(chapter.getCid()));
                                }

                                listViewChapter = (ListView) view.findViewById(R.id.list_chapters);
                                listViewChapter.setVisibility(View.VISIBLE);
                                listViewChapter.setAdapter(new ChapterListViewAdapter(mangaDetail, activity, MangaDetailChaptersFragment.this));
                            }
                        });
                    }
                }
            }).start();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The worker thread only checks the list and posts the refresh; the model lookup and the
        // sort both run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If list chapter is not show, it's nothing to do.
                if (listViewChapter == null) {
                    return;
                }

                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // get latest mangaDetail

                                mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByManga(mangaDetail.getMid());

                                Collections.sort(mangaDetail.getChapters(), new Comparator<Chapter>() {
                                    @Override
                                    public int compare(Chapter o1, Chapter o2) {
                                        return Integer.compare(o2.getOrder(), o1.getOrder());
                                    }
                                });

                                ((ChapterListViewAdapter) listViewChapter.getAdapter()).setMangaDetail(mangaDetail);
                                ((ChapterListViewAdapter) listViewChapter.getAdapter()).notifyDataSetChanged();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Catches failures such as getActivity returning null after the fragment has
                    // detached.
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the helper held by MainActivity.
        MainActivity.mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
