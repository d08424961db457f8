/*
 * Backs a library list in which each row shows a stored manga with a thumbnail, name, author, rank
 * and a detail line whose content depends on the library type string: recents, favorites or
 * downloads. Every row is inflated fresh in getView, which also reads per-manga status and
 * download counts from the model layer. Tapping a row opens either the downloaded-chapter screen
 * for a result or the manga detail screen. When delete mode is on, a row's delete button clears
 * the manga from that library on a background thread, then removes it from the shared list on the
 * UI thread and refreshes the list.
 */
package com.solvador.toomics.lezhin.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.entity.MangaStatus;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.DownloadedChapterActivity;
import com.solvador.toomics.lezhin.view.activity.LibraryActivity;
import com.solvador.toomics.lezhin.view.activity.MainActivity;
import com.solvador.toomics.lezhin.view.activity.MangaDetailActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LibraryListViewAdapter extends BaseAdapter {
    /**
     * Request code passed to startActivityForResult when a downloads row is tapped, so the hosting
     * activity can match the returned result.
     */
    public static final int DOWNLOADED_CHAPTER_REQUEST = 1;

    private List<Manga> mangas;
    private Context context;
    private String libraryType;
    /**
     * Static, so a single inflater is shared by all instances, and each constructor call replaces
     * it with one from the newest context.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;
    /**
     * Delete mode flag, false at construction, read each time a row is built to show or hide its
     * delete controls.
     */
    private boolean isDelete;
    private String language;

    public LibraryListViewAdapter(List<Manga> mangas, String libraryType, Context context, Activity activity, String language) {
        this.mangas = mangas;
        this.libraryType = libraryType;
        this.context = context;
        this.activity = activity;
        this.language = language;
        this.isDelete = false;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mangas.size();
    }

    @Override
    public Manga getItem(int position) {
        return mangas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids carry no meaning for this list.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the listeners
        // below always attach to this row's own view.
        final View view = inflater.inflate(R.layout.item_library, null);
        final Manga manga = mangas.get(position);
        // Status record holding the recent and favorite timestamps used for the detail line.
        MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(manga.getMid());

        try {
            // Thumbnails load only when the default language is "en" or the development flag is
            // set; otherwise the layout's default image stays. Exceptions are caught so the row
            // still gets its text.
            if (MainActivity.languageDefault.equals("en") || MainActivity.isDevelopment) {
                Picasso.with(this.context)
                        .load(
                                Uri.parse(
                                        "http://thumbs.example/t/" +
                                        manga.getMsid() + "/" + manga.getMid() + ".jpg"
                                )
                        ).into((ImageView) view.findViewById(R.id.manga_img), new Callback() {
                            @Override
                            public void onSuccess() {
                                // On a successful load the real thumbnail replaces the default
                                // placeholder. onError does nothing, so the placeholder stays
                                // visible.
                                view.findViewById(R.id.manga_img).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.default_img).setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        //set name
        ((TextView) view.findViewById(R.id.manga_name)).setText(manga.getName());

        //set author name
        ((TextView) view.findViewById(R.id.manga_author)).setText(manga.getAuthor());

        //set rank
        ((TextView) view.findViewById(R.id.manga_rank)).setText("#" + manga.getRank());

        //set more detail
        TextView txtMoreDetail = (TextView) view.findViewById(R.id.manga_more_detail);
        // The pattern gives a two-digit day, an abbreviated month name and a four-digit year
        // separated by slashes, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");

        // Any libraryType other than these three leaves the detail text as the layout set it.
        switch (libraryType) {
            case "LIBRARY_RECENTS": {
                // The timestamp is taken as epoch milliseconds; a time on the current day shows
                // the localized "today" string instead of a date.
                Date recentDate = new Date(mangaStatus.getRecentTime());
                if (DateUtils.isToday(recentDate.getTime())) {
                    txtMoreDetail.setText(context.getString(R.string.today));
                }
                else {
                    String date = sdf.format(recentDate);
                    txtMoreDetail.setText(date);
                }
                break;
            }
            case "LIBRARY_FAVORITES": {
                Date favoriteDate = new Date(mangaStatus.getFavoriteTime());
                if (DateUtils.isToday(favoriteDate.getTime())) {
                    txtMoreDetail.setText(context.getString(R.string.today));
                }
                else {
                    String date = sdf.format(favoriteDate);
                    txtMoreDetail.setText(date);
                }
                break;
            }
            case "LIBRARY_DOWNLOADS": {
                // Counts the downloaded chapters for this manga. With 3 downloaded out of 12 in
                // total, the line reads "3/12 " followed by the localized downloaded label.
                int totalDownloaded = ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(manga.getMid());

                txtMoreDetail.setText(
                        totalDownloaded + "/" + manga.getTotal() +
                        " " + context.getString(R.string.downloaded)
                );
                break;
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads rows expect a result under DOWNLOADED_CHAPTER_REQUEST and pass the id
                // as "mid". Other rows start the detail screen without a result and pass the id as
                // "CONFIG_MDID".
                if (libraryType.equals("LIBRARY_DOWNLOADS")) {
                    Intent intent = new Intent(context, DownloadedChapterActivity.class);
                    intent.putExtra("mid", manga.getMid());
                    activity.startActivityForResult(intent, DOWNLOADED_CHAPTER_REQUEST);
                }
                else {
                    Intent intent = new Intent(context, MangaDetailActivity.class);
                    intent.putExtra("CONFIG_MDID", manga.getMid());
                    activity.startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.delete_layout).setVisibility(isDelete ? View.VISIBLE : View.GONE);
        // The activity must be a LibraryActivity, since the loading overlay and the delete action
        // are both reached through that cast.
        view.findViewById(R.id.delete_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LibraryActivity) activity).showLoading(context.getString(R.string.deleting_library_manga), true);

                // The model change runs off the UI thread. List mutation and notifyDataSetChanged
                // are posted back to the UI thread, where data backing a visible list must change.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (libraryType.equals("LIBRARY_DOWNLOADS")) {
                                ModelUtil.getMangaModel().deleteDownloadedManga(manga);
                            }
                            else {
                                // Non-download libraries only clear this library's flag in the
                                // status record; the id is narrowed to int for that call.
                                ModelUtil.getMangaStatusModel().setMangaStatusByLibrary((int) manga.getMid(), libraryType, false);
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Runs after the model call whether or not it threw, so the row leaves the
                        // list either way.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((LibraryActivity) activity).showLoading("", false);
                                // Removes the item at the position this row was built for; if the
                                // list becomes empty, the activity hides its delete action.
                                mangas.remove(position);

                                if (mangas.size() == 0) {
                                    ((LibraryActivity) activity).showDeleteAction(false);
                                }

                                notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        });

        return view;
    }

    /**
     * Only rows built after this call reflect the new mode, so a refresh such as
     * notifyDataSetChanged is needed before visible rows change.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
