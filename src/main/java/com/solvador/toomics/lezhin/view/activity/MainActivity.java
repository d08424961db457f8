/*
 * Runs the app's home screen: onCreate reads stored config into the static isDevelopment flag and
 * language, then either opens an update screen or asks the server for status, and every status
 * outcome ends in initView. initView builds the drawer menu labels, the search box and a
 * three-column grid that pages mangas from the local model 300 at a time, with ad rows mixed in.
 * The fields mangas, page, isLoading and source are shared between the UI thread and worker
 * threads that fill the list. Search reuses the same RecyclerView and fields. Background threads
 * sync manga changes and API URLs and remove expired downloaded chapters.
 */
package com.solvador.toomics.lezhin.view.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appmaster.mangatoonreader.util.DateUtil;
import com.solvador.toomics.lezhin.MangaApplication;
import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.BaseResponse;
import com.solvador.toomics.lezhin.entity.Category;
import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.ChapterStatus;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.entity.CrossPromotion;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.entity.MangaData;
import com.solvador.toomics.lezhin.entity.MangaStatus;
import com.solvador.toomics.lezhin.entity.RequestAPIReponse;
import com.solvador.toomics.lezhin.entity.RequestStatusReponse;
import com.solvador.toomics.lezhin.entity.Source;
import com.solvador.toomics.lezhin.helper.AdsHelper;
import com.solvador.toomics.lezhin.helper.AsyncReponse;
import com.solvador.toomics.lezhin.helper.DownloadMangaHelper;
import com.solvador.toomics.lezhin.network.RequestApi;
import com.solvador.toomics.lezhin.util.GsonUtil;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.util.ValidatorUtil;
import com.solvador.toomics.lezhin.view.adapter.MangaRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Worker threads append to mangas and advance page, and the UI thread only calls
 * notifyDataSetChanged after each worker finishes, so the adapter and the list it wraps must stay
 * paired through rebuilds.
 */
public class MainActivity extends BaseActivity {
    // config this value onsource review
    public static boolean isDevelopment = true;
    /**
     * Public and static like isDevelopment; it is overwritten from the second comma part of the
     * stored CONFIG_STATUS value in onCreate and again from the server reply in getStatus.
     */
    public static String languageDefault = "en";

    /**
     * Looked up only in getStatus, so this and loadingMessage stay null until the status check
     * starts; getStatus also hands both to DownloadMangaHelper.
     */
    private RelativeLayout loadingLayout;
    private TextView loadingMessage;
    // view
    private DrawerLayout drawer;
    /**
     * Starts in onCreate as a bare Source with msid 71 and is replaced by the model's current
     * source only in initView and after a source change, so getStatus still sees msid 71.
     */
    private Source source;
    /**
     * Next page index for database reads: each load asks for offset page * 300 and then increments
     * it, giving offsets 0, 300, 600. initRecyclerView and search reset it to 0.
     */
    private int page;
    private GridLayoutManager gridLayoutManager;
    private MangaRecyclerViewAdapter adapter;
    /**
     * Home paging and search both put their rows here; search assigns a new list object to the
     * field, and the span lookups always read whichever list the field holds at that moment.
     */
    private List<Manga> mangas = new ArrayList<>();
    /**
     * Flips on each toggle_genres click to show either the short or the full genre text view.
     */
    private boolean isGenresFull = false;
    /**
     * End-of-results flag for search paging, set when a search page returns fewer than 300 rows;
     * isFullResult below plays the same role for the home grid.
     */
    private boolean fullResult;
    private boolean isFullResult;
    // true while a page is being added, so scrolling starts no second load
    private boolean isLoading;
    /**
     * Kept so addDataSearch can fetch later pages of the same query after the first page loaded in
     * search.
     */
    private String searchKeyword;
    /**
     * Same RecyclerView as the home grid (manga_recycler_view), so search results and the home
     * list take turns in one view.
     */
    private RecyclerView searchResult;
    private TextView noResultLayout;
    private TextView closeSearch;
    private AutoCompleteTextView searchBox;
    private TextView txtGenres;
    private TextView txtGenresFull;

    // action
    private final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * The source and filter request codes share their values with their success result codes (1
     * and 2), so onActivityResult matches each pair; a request of 1 returning result 2 is ignored.
     */
    private final int ACTION_CHANGE_SOURCE = 1;
    private final int ACTION_CHANGE_SUCCESS = 1;
    private final int ACTION_CHANGE_FILTER = 2;
    private final int ACTION_CHANGE_FILTER_SUCCESS = 2;
    /**
     * Used as both key and value of the extra sent to Source2Activity and FilterActivity.
     */
    private final String ACTION = "ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // detectKeyboar receives the root layout before any other setup.
        detectKeyboar(findViewById(R.id.main_layout));
        source = new Source();
        // Placeholder source so code running before initView has an msid to use.
        source.setMsid(71);
        // The promotion fetch is asynchronous and does not depend on the status check or the rest
        // of onCreate.
        getPromotionDetail();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        txtGenres = (TextView) findViewById(R.id.txt_genres);
        txtGenresFull = (TextView) findViewById(R.id.txt_genres_full);
        initAction();

        // CONFIG_STATUS holds "flag,language", the same format getStatus saves; for "true,en"
        // isDevelopment becomes true, checkIsDevelopment re-evaluates it and languageDefault
        // becomes "en". A value without a comma throws only after the flag is set, so the language
        // keeps its default.
        Config config = ModelUtil.getConfigModel().findOne("CONFIG_STATUS");
        if (config != null) {
            try {
                String[] value = config.getValue().split(",");
                isDevelopment = Boolean.valueOf(value[0]);
                checkIsDevelopment();
                languageDefault = value[1];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Ends either by finishing this activity for an update or by calling getStatus, which in
        // turn always reaches initView.
        checkIsUpdateApp();
    }

    /**
     * Wires the drawer menu items to one listener that closes the drawer first and then acts on
     * the item id, plus the genre text toggle.
     */
    private void initAction() {
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
                switch (view.getId()) {
                    case R.id.change_home:
                        // Before the status check has built home, there is no search to cancel.
                        if (searchBox != null) {
                            cancelSearch();
                        }
                        break;
                    case R.id.change_source:
                        // The result comes back to onActivityResult under ACTION_CHANGE_SOURCE and
                        // triggers a rebuild of the grid and menu labels.
                        Intent intentSource = new Intent(getApplicationContext(), Source2Activity.class);
                        intentSource.putExtra(ACTION, ACTION);
                        startActivityForResult(intentSource, ACTION_CHANGE_SOURCE);
                        break;
                    case R.id.show_recent:
                        // The three library entries open the same activity and differ only in the
                        // CONFIG_TAB extra value.
                        Intent intentRecent = new Intent(getApplicationContext(), LibraryActivity.class);
                        intentRecent.putExtra("CONFIG_TAB", "CONFIG_TAB_RECENT");
                        startActivity(intentRecent);
                        break;
                    case R.id.show_downloads:
                        Intent intentDownload = new Intent(getApplicationContext(), LibraryActivity.class);
                        intentDownload.putExtra("CONFIG_TAB", "CONFIG_TAB_DOWNLOAD");
                        startActivity(intentDownload);
                        break;
                    case R.id.show_favorites:
                        Intent intentFavorite = new Intent(getApplicationContext(), LibraryActivity.class);
                        intentFavorite.putExtra("CONFIG_TAB", "CONFIG_TAB_FAVORITE");
                        startActivity(intentFavorite);
                        break;
                    case R.id.change_filter:
                        Intent intentFilter = new Intent(getApplicationContext(), FilterActivity.class);
                        intentFilter.putExtra(ACTION, ACTION);
                        startActivityForResult(intentFilter, ACTION_CHANGE_FILTER);
                        break;
                    case R.id.change_settings:
                        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.change_home).setOnClickListener(menuClickListener);
        findViewById(R.id.change_source).setOnClickListener(menuClickListener);
        findViewById(R.id.show_recent).setOnClickListener(menuClickListener);
        findViewById(R.id.show_downloads).setOnClickListener(menuClickListener);
        findViewById(R.id.show_favorites).setOnClickListener(menuClickListener);
        findViewById(R.id.change_filter).setOnClickListener(menuClickListener);
        findViewById(R.id.change_settings).setOnClickListener(menuClickListener);
        findViewById(R.id.toggle_genres).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one of the two genre text views is visible at a time, matching the new
                // value of isGenresFull.
                isGenresFull = !isGenresFull;
                if (isGenresFull) {
                    txtGenres.setVisibility(View.GONE);
                    txtGenresFull.setVisibility(View.VISIBLE);
                } else {
                    txtGenres.setVisibility(View.VISIBLE);
                    txtGenresFull.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the expiry scan
        // can overlap with the status check.
        checkDownloadedChapterExp();
    }

    /**
     * Runs only after the status check finishes, on any of its outcomes, because the source and
     * flag it uses depend on that check.
     */
    private void initView() {
        requestPermission();
        // init data
        source = ModelUtil.getSourceModel().getCurrentSource(isDevelopment);

        // background: update api url, check to update manga, delete: chapterDownloadedExp
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateAPIURL();
                checkUpdateManga();
                deleteDownloadedChapterExpired();
            }
        }).start();

        findViewById(R.id.open_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.openDrawer(Gravity.START);
            }
        });
        // initSearchBox must run before the change_home menu item can cancel a search, since
        // cancelSearch uses the views it assigns.
        updateMenuSource();
        updateMenuFilter();
        initSearchBox();
        initRecyclerView();
    }

    /**
     * Compares the stored CONFIG_IS_UPDATE_APP value with the installed versionCode; for stored
     * "42" and installed 40 it opens UpdateActivity in a new task and finishes, so getStatus never
     * runs. If the package lookup fails, versioncode stays 0 and any positive stored value counts
     * as newer.
     */
    private void checkIsUpdateApp() {
        // check is update new app
        int versioncode = 0;
        try {
            versioncode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            int newversion = Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_IS_UPDATE_APP").getValue());
            if (newversion > versioncode) {
                // go to update page
                Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                checkIsDevelopment();
                getStatus();
            }
        } catch (NullPointerException e) {
            checkIsDevelopment();
            getStatus();
        }
    }

    /**
     * Recomputes isDevelopment from local config in three exclusive cases: forced true when
     * CONFIG_IS_ONLY_SUBS_MEM is on and CONFIG_PRO_VERSION exists; otherwise, if currently true,
     * decided by the CONFIG_PASS_REVIEW_DATE date; otherwise decided by comparing two count
     * configs. CONFIG_COUNT_SIRI_BOT is parsed first and must be present and numeric.
     */
    private void checkIsDevelopment() {
        // check siri bot
        int deviceCount = Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_COUNT_SIRI_BOT").getValue());
        // check subs mem
        if (ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_ONLY_SUBS_MEM") && ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION") != null) {
            isDevelopment = true;
            // check date review
        } else if (isDevelopment) {
            // The flag stays true only once the stored date is not after now; a date still in the
            // future turns it false.
            isDevelopment = DateUtil.stringToDate(ModelUtil.getConfigModel().getStringConfig("CONFIG_PASS_REVIEW_DATE")).after(new Date()) ? false : true;
        } else {
            try {
                // True only when CONFIG_COUNT_SIRI_BOT exceeds CONFIG_SIRI_BOT: counts 5 and 3
                // give true, 3 and 3 give false. A missing CONFIG_SIRI_BOT leaves the flag
                // unchanged and asks the application to init remote config.
                isDevelopment = deviceCount <= Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_SIRI_BOT").getValue()) ? false : true;
            } catch (NullPointerException e) {
                ((MangaApplication) getApplication()).initRemoteConfig();
            }

        }
    }

    /**
     * The checks run in a fixed order: the library fragment pair first, then any attached
     * "setting" fragment receives every other result, and only when neither applies are the source
     * and filter results handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 987058 && resultCode == 987058) {
            // This branch expects a fragment tagged "library" to be attached whenever this request
            // and result pair arrives.
            Fragment fragment = getFragmentManager().findFragmentByTag("library");
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (getFragmentManager().findFragmentByTag("setting") != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag("setting");
            fragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == ACTION_CHANGE_SOURCE && resultCode == ACTION_CHANGE_SUCCESS) {
            // A new source changes which mangas and categories apply, so the source is reloaded
            // from the model, the grid restarts from page 0 and both menu labels are refreshed; a
            // filter change keeps the source.
            source = ModelUtil.getSourceModel().getCurrentSource(isDevelopment);
            initRecyclerView();
            updateMenuSource();
            updateMenuFilter();
        } else if (requestCode == ACTION_CHANGE_FILTER && resultCode == ACTION_CHANGE_FILTER_SUCCESS) {
            initRecyclerView();
            updateMenuFilter();
        }
    }

    private void updateMenuSource() {
        // Source msid 71 always shows the fixed label "Manga Finder"; any other source shows its
        // own name.
        String sourceName = source.getMsid() == 71 ? "Manga Finder" : source.getName();
        ((TextView) findViewById(R.id.mt_source)).setText(sourceName);
    }

    /**
     * Reads the current sort, status and genre configs, which must all exist; the genre value is a
     * comma list of category ids, and an empty value leaves the list empty so convertGenres shows
     * "All".
     */
    private void updateMenuFilter() {
        String sortBy = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SORT_BY").getValue();
        String status = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_STATUS").getValue();
        List<String> genres = new ArrayList<>();
        Config configCurrentGenres = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_GENRES");
        if (configCurrentGenres.getValue() != null && !configCurrentGenres.getValue().isEmpty())
            genres = new ArrayList<String>(Arrays.asList(configCurrentGenres.getValue().split(",")));
        ((TextView) findViewById(R.id.txt_sort)).setText(capitalize(sortBy));
        ((TextView) findViewById(R.id.txt_status)).setText(capitalize(status));
        ((TextView) findViewById(R.id.txt_genres)).setText(convertGenres(genres));
        ((TextView) findViewById(R.id.txt_genres_full)).setText(convertGenres(genres));
    }

    /**
     * Turns underscores into spaces and upper-cases only the first character, e.g. "most_popular"
     * becomes "Most popular"; the input must be non-empty because charAt(0) is read.
     */
    private String capitalize(String line) {
        line = line.replace('_', ' ');
        return Character.toUpperCase(line.charAt(0)) + line.substring(1);
    }

    /**
     * Looks up categories for the source id stored in CONFIG_CURRENT_SOURCE rather than the source
     * field, puts an "All" category with id "CATEGORY_ALL_ID" first, and keeps names of categories
     * whose id appears in genres.
     */
    private String convertGenres(List<String> genres) {
        List<Category> categories = ModelUtil.getSourceModel().findOneByMsId(Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE").getValue())).getListCategories();
        categories.add(0, new Category("CATEGORY_ALL_ID", "All"));
        List<String> res = new ArrayList<>();
        // The outer loop walks categories, so output follows category order, not the order of the
        // stored genre ids.
        for (int i = 0; i < categories.size(); i++) {
            for (String gen : genres) {
                if (categories.get(i).getId().equals(gen)) {
                    res.add(capitalize(categories.get(i).getName()));
                }

            }
        }
        if (res.size() == 0) return "All";
        // List.toString gives "[Action, Comedy]"; stripping the brackets leaves "Action, Comedy".
        return res.toString().replace("[", "").replace("]", "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), getString(R.string.need_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * @cf: check is was an update after set -> get all manga update by source -> update if has new
     */
    private void checkUpdateManga() {
        // Each source keeps its own sync timestamp under a key ending in its msid; with no key for
        // the source nothing is synced.
        final Config configTimestampOfSource = ModelUtil.getConfigModel().findOne("CONFIG_TIMESTAMP_OF_SOURCE_" + source.getMsid());
        if (configTimestampOfSource == null) {
            return;
        }
        // The stored value is in seconds and is scaled to milliseconds before comparing with the
        // current time, e.g. a stored 1000 becomes 1,000,000 ms.
        if ((new Date()).getTime() > Long.parseLong(configTimestampOfSource.getValue()) * 1000) {
            // get list data
            Call<BaseResponse<MangaData>> call = RequestApi.getAPI().updateMangaBySourceAndCountryAndTimestamp("" + source.getMsid(), "United State", configTimestampOfSource.getValue());
            call.enqueue(new Callback<BaseResponse<MangaData>>() {
                @Override
                public void onResponse(Call<BaseResponse<MangaData>> call, Response<BaseResponse<MangaData>> response) {
                    if (ValidatorUtil.validResponse(response)) {
                        MangaData mangaData = response.body().getData();
                        // save
                        for (Manga manga : mangaData.getList()) {
                            manga.setMsid(source.getMsid());
                            switch (manga.getStatus()) {
                                case "new":
                                    ModelUtil.getMangaModel().save(manga);
                                    break;
                                case "delete":
                                    ModelUtil.getMangaModel().delete(manga.getMid());
                                    break;
                            }
                        }
                        // update timestamp
                        configTimestampOfSource.setValue("" + mangaData.getTimestamp());
                        ModelUtil.getConfigModel().save(configTimestampOfSource);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<MangaData>> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Runs on initView's worker thread in two passes: first it removes every expired downloaded
     * chapter with its status, then it clears the downloaded mark on any download-library manga of
     * the current source that has no downloaded chapters left.
     */
    private void deleteDownloadedChapterExpired() {
        // delete chapterDownloaded expired
        List<Chapter> chapters = ModelUtil.getChapterStatusModel().getAllChapterDownloadedExpired();
        for (Chapter chapter : chapters) {
            ModelUtil.getChapterStatusModel().deleteChapterDownloaded(chapter, ModelUtil.getChapterStatusModel().findOneByCid(chapter.getCid()));
        }
        // update manga when chapterDownloaded == 0;
        List<Manga> mangas = ModelUtil.getMangaStatusModel().getAllMangaByStatusTrue("LIBRARY_DOWNLOADS", source.getMsid());
        for (Manga manga : mangas) {
            if (ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(manga.getMid()) == 0) {
                MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(manga.getMid());
                if (mangaStatus != null) {
                    mangaStatus.setDownloaded(false);
                    ModelUtil.getMangaStatusModel().save(mangaStatus);
                }
            }
        }
    }

    /**
     * The endpoints arrive Base64 encoded; each present one is decoded as UTF-8 text and saved as
     * a config, and RequestApi.createRequestAPI() is called only after both saves. A failed or
     * invalid call keeps the stored values.
     */
    private void updateAPIURL() {
        // request to get api url android
        Call<RequestAPIReponse> call = RequestApi.getAPI().getAPI();
        call.enqueue(new Callback<RequestAPIReponse>() {
            @Override
            public void onResponse(Call<RequestAPIReponse> call, Response<RequestAPIReponse> response) {
                if (ValidatorUtil.validResponse(response)) {
                    RequestAPIReponse data = response.body();
                    try {
                        // decode android end point
                        if (data.getData().getEndPoint() != null) {
                            String apiAndroidUrl = new String(Base64.decode(data.getData().getEndPoint(), Base64.NO_WRAP), "UTF-8");
                            ModelUtil.getConfigModel().save(new Config("CONFIG_API_URL_ANDROID", apiAndroidUrl));
                        }
                        // decode ios end point
                        if (data.getData().getEndPointIOS() != null) {
                            String apiIosUrl = new String(Base64.decode(data.getData().getEndPointIOS(), Base64.NO_WRAP), "UTF-8");
                            ModelUtil.getConfigModel().save(new Config("CONFIG_API_URL_IOS", apiIosUrl));
                        }

                        RequestApi.createRequestAPI();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<RequestAPIReponse> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the loading layout and asks the server for status; every outcome, including an invalid
     * reply or a network failure, ends in initView, either directly or after DownloadMangaHelper
     * finishes.
     */
    private void getStatus() {
        // Check online status
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loadingMessage = (TextView) findViewById(R.id.loading_message);
        loadingMessage.setText(getString(R.string.loading_checking_source));

        // show loading
        loadingLayout.setVisibility(View.VISIBLE);

        Call<RequestStatusReponse> call = RequestApi.getAPI().getStatus();
        call.enqueue(new Callback<RequestStatusReponse>() {
            @Override
            public void onResponse(Call<RequestStatusReponse> call, Response<RequestStatusReponse> response) {
                if (ValidatorUtil.validResponse(response)) {
                    RequestStatusReponse data = response.body();
                    // get old stt
                    Boolean oldStatus = false;
                    try {
                        oldStatus = Boolean.valueOf(ModelUtil.getConfigModel().findOne("CONFIG_STATUS").getValue().split(",")[0]);
                    } catch (Exception e) {
                    }
                    // save new config status
                    isDevelopment = data.getData().getDevelopment();
                    languageDefault = data.getData().getLanguage();
                    // Saved as "flag,language", e.g. "true,en", the format onCreate splits on its
                    // next start.
                    ModelUtil.getConfigModel().save(new Config("CONFIG_STATUS", isDevelopment + "," + languageDefault));
                    // save date was review and active app
                    if (isDevelopment && !oldStatus && ModelUtil.getConfigModel().findOne("CONFIG_DATE_PASS_REVIEW_ACTION") == null) {
                        ModelUtil.getConfigModel().save(new Config("CONFIG_DATE_PASS_REVIEW_ACTION", System.currentTimeMillis() + ""));
                    }

                    // check isDevelopment again, if false get source 0
                    checkIsDevelopment();
                    if (isDevelopment) {
                        loadingLayout.setVisibility(View.GONE);
                        // show list manga of current source
                        if (ModelUtil.getMangaModel().countBySoureId(source.getMsid()) == 0) {
                            // When the local store has no mangas for the source, they are
                            // downloaded first and initView runs from the completion callback.
                            DownloadMangaHelper.downloadMangaOfSource(MainActivity.this, loadingLayout, loadingMessage, source.getMsid() + "", new AsyncReponse() {
                                @Override
                                public void processFinish() {
                                    initView();
                                }
                            });
                        } else {
                            initView();
                        }
                    } else {
                        if (ModelUtil.getMangaModel().countBySoureId(71L) == 0) {
                            DownloadMangaHelper.downloadMangaOfSource(MainActivity.this, loadingLayout, loadingMessage, "71", new AsyncReponse() {
                                @Override
                                public void processFinish() {
                                    initView();
                                }
                            });
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            initView();
                        }

                    }
                    // end
                } else {
                    // With no usable reply the stored flag from onCreate stays in effect.
                    loadingLayout.setVisibility(View.GONE);
                    initView();
                }
            }

            @Override
            public void onFailure(Call<RequestStatusReponse> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                initView();
            }
        });
    }

    /**
     * Compares the server's changeId with the one in the promotion JSON stored under
     * CONFIG_PROMOTION; on a difference it stores the new JSON and resets CONFIG_CURRENT_APP to
     * "0". Any exception, such as a missing body, is caught and logged.
     */
    private void getPromotionDetail() {
        RequestApi.getAPI().getPromotionDetail().enqueue(new Callback<CrossPromotion>() {
            @Override
            public void onResponse(Call<CrossPromotion> call, Response<CrossPromotion> response) {
                try {
                    CrossPromotion newPromotion = response.body();
                    // get old cross promotion
                    CrossPromotion oldPromotion = new CrossPromotion();
                    if (ModelUtil.getConfigModel().findOne("CONFIG_PROMOTION") != null) {
                        oldPromotion = GsonUtil.getGson().fromJson(ModelUtil.getConfigModel().findOne("CONFIG_PROMOTION").getValue(), CrossPromotion.class);
                    }
                    if (!newPromotion.getChangeId().equals(oldPromotion.getChangeId())) {
                        // save
                        ModelUtil.getConfigModel().save(new Config("CONFIG_PROMOTION", GsonUtil.getGson().toJson(newPromotion)));
                        // reset config has update
                        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_APP", "0"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CrossPromotion> call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void requestPermission() {
        // Asks only for read access to external storage, using the request code checked in
        // onRequestPermissionsResult.
        boolean hasPermission = (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_EXTERNAL_STORAGE);
        }
    }

    private void checkDownloadedChapterExp() {
        // Skipped when CONFIG_PRO_VERSION exists and CONFIG_IS_REMOVE_DOWNLOAD_PRO is off; in
        // every other case the scan runs.
        if (ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION") != null && !ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_REMOVE_DOWNLOAD_PRO")) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ChapterStatus> chapterStatuses = ModelUtil.getChapterStatusModel().getAll();
                for (ChapterStatus chapterStatus : chapterStatuses) {
                    // truong hop exp
                    if (chapterStatus.isDownloaded() && (chapterStatus.getDownloadedTime() + TimeUnit.DAYS.toMillis(ModelUtil.getConfigModel().getIntegerConfig("CONFIG_CHAPTER_DATE_EXPIRED"))) <= System.currentTimeMillis()) {
                        try {
                            // delete chapter
                            ModelUtil.getChapterStatusModel().deleteChapterDownloaded(ModelUtil.getChapterModel().findOneByCid(chapterStatus.getCid()), chapterStatus);
                            // check truoong hop = 0 thi update manga
                            if (ModelUtil.getChapterStatusModel().countChapterDownloadedOfManga(chapterStatus.getMid()) == 0) {
                                MangaStatus mangaStatus = ModelUtil.getMangaStatusModel().findOne(chapterStatus.getMid());
                                mangaStatus.setDownloaded(false);
                                ModelUtil.getMangaStatusModel().save(mangaStatus);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the shared static stop flag in AdsHelper when this activity is destroyed.
        AdsHelper.isStop = true;
    }

    @Override
    public void onBackPressed() {
        // The drawer is assigned in onCreate, so it is available here and in closeDrawer.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    private void closeDrawer() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * When both first-time configs are set and the flag is true, shows the select-source alert and
     * "None" label instead of a list; otherwise it restarts home paging from page 0 with cleared
     * ad counters, a new adapter and a three-column grid.
     */
    private void initRecyclerView() {
        if (ModelUtil.getConfigModel().getBooleanConfig("CONFIG_EMPTY_DATA_FIRST_TIME") && ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_FIRST_TIME") && isDevelopment) {
            findViewById(R.id.alert_select_source).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mt_source)).setText("None");
        } else {
            findViewById(R.id.alert_select_source).setVisibility(View.GONE);
            page = 0;
            AdsHelper.adsTypeCountMap.put("NATIVE_CONTENT_TYPE_LIST", 0);
            AdsHelper.adsTypeCountMap.put("NATIVE_INSTALL_TYPE_LIST", 0);
            mangas.clear();

            adapter = new MangaRecyclerViewAdapter(MainActivity.this, mangas);

            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        // Ad rows span all 3 columns and mangas take one; a position outside the
                        // list falls back to 1.
                        return mangas.get(position).isAds() ? 3 : 1;
                    } catch (Exception e) {
                        return 1;
                    }
                }
            });

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manga_recycler_view);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // Clearing first keeps rebuilds from stacking scroll listeners that would each start a
            // load.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = gridLayoutManager.getChildCount();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                    // Loads the next page when the last visible row reaches the end, e.g. first
                    // visible 297 plus 3 visible reaches 300 items, unless a load is running or
                    // the last page was short.
                    if (!isLoading && !isFullResult && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                        addDataRecyclerView();
                    }
                }
            });

            addDataRecyclerView();
        }
    }

    private void addDataRecyclerView() {
        // Set on the UI thread before the worker starts so scroll events arriving meanwhile cannot
        // start a second load; it is cleared only on the UI thread after the adapter is notified.
        isLoading = true;
        showLoading(getString(R.string.loading_manga_home), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // page is read and incremented on the worker thread: the first call reads offset 0
                // and leaves page at 1.
                final List<Manga> newManga = ModelUtil.getMangaModel().getMangasBySource(source.getMsid(), page++ * 300, isDevelopment);
                // add manga from default source
                if (isDevelopment && page == 1 && ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_ADD_DEFAULT_MANGA_TO_TOP")) {
                    newManga.addAll(0, ModelUtil.getMangaModel().getMangasBySource(71L, 0, false));
                }
                // Computed after the default mangas are prepended and before ads are added, e.g.
                // 250 source rows plus 100 default rows give 350, which does not end paging.
                isFullResult = newManga.size() < 300;
                // add ads
                if (ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_SHOW_NATIVE_ADS") && ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") == null) {
                    addAdsToList(newManga);
                }
                // Rows are appended on the worker thread; the adapter learns of them only in the
                // notify call below.
                mangas.addAll(newManga);
                // end add ads

                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                        showLoading("", false);
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the next 300-row page of the current keyword, like addDataRecyclerView, but always
     * inserts ads without checking the ad configs.
     */
    private void addDataSearch() {
        isLoading = true;
        showLoading(getString(R.string.loading_manga_home), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Manga> resultManga = ModelUtil.getMangaModel().getMangasBySourceAndKeyword(source.getMsid(), searchKeyword, page++ * 300, 300, isDevelopment);
                fullResult = resultManga.size() < 300;
                addAdsToList(resultManga);
                mangas.addAll(resultManga);

                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                        showLoading("", false);
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Inserts ad marker rows into the given list; CONFIG_NATIVE_ADS_NUM_APPEAR must be positive.
     * Because the loop runs over the growing list, rate 3 on 7 mangas puts ads at indices 2, 5 and
     * 8, making every third row an ad. A non-empty list shorter than the rate, e.g. 2 mangas with
     * rate 3, gets one ad at the end; an empty list gets none.
     */
    private void addAdsToList(List<Manga> mangas) {
        int nativeAdsRate = ModelUtil.getConfigModel().getIntegerConfig("CONFIG_NATIVE_ADS_NUM_APPEAR");
        if (mangas.size() > 0) {
            for (int i = 0; i < mangas.size(); i++) {
                if ((i + 1) % nativeAdsRate == 0) {
                    mangas.add(i, new Manga(true));
                }
            }
            if (mangas.size() < nativeAdsRate) {
                mangas.add(new Manga(true));
            }
        }
    }

    /*
     * Search
     */
    private void cancelSearch() {
        hideKeyboard();
        searchBox.setText("");
        closeSearch.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
        searchResult.setVisibility(View.VISIBLE);

        initRecyclerView();
    }

    /**
     * The search result view is the same RecyclerView as the home grid, so switching modes only
     * swaps adapters and scroll listeners.
     */
    private void initSearchBox() {
        searchResult = (RecyclerView) findViewById(R.id.manga_recycler_view);
        noResultLayout = (TextView) findViewById(R.id.no_result_layout);
        closeSearch = (TextView) findViewById(R.id.close_search);
        searchBox = (AutoCompleteTextView) findViewById(R.id.search_box);

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch();
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search starts on the Done action, on any key-down event, or on the Enter key.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && (event.getAction() == KeyEvent.ACTION_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    search(searchBox.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each non-empty change reads up to 10 keyword matches on a worker thread and
                // shows their names as suggestions; it also resets page to 0.
                if (!searchBox.getText().toString().isEmpty()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            page = 0;
                            final List<Manga> resultManga = ModelUtil.getMangaModel().getMangasBySourceAndKeyword(source.getMsid(), searchBox.getText().toString(), 0, 10, isDevelopment);
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    List<String> data = new ArrayList<>();
                                    for (Manga manga : resultManga) {
                                        data.add(manga.getName());
                                    }
                                    setListSuggest(data);
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // search checks the box text before clearing it, so setText("") must come after
                // the call or the search would be cancelled instead.
                search(parent.getItemAtPosition(position).toString());
                searchBox.setText("");
                searchBox.dismissDropDown();
            }
        });
    }

    private void setListSuggest(List<String> data) {
        // A new adapter is built for every suggestion list and the dropdown is opened at once.
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, R.layout.item_suggest, data);
        searchBox.setAdapter(adapter);
        searchBox.showDropDown();
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An empty search box cancels the search; otherwise the keyword, which can differ from the box
     * text when a suggestion was picked, is stored for later pages and its first 300 rows are
     * loaded on a worker thread, leaving page at 1.
     */
    private void search(final String keyword) {
        searchBox.dismissDropDown();
        if (searchBox.getText().toString().length() > 0) {
            searchKeyword = keyword;
            showLoading(getString(R.string.loading_manga_home), true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    page = 0;
                    List<Manga> resultManga = ModelUtil.getMangaModel().getMangasBySourceAndKeyword(source.getMsid(), keyword, page++ * 300, 300, isDevelopment);
                    fullResult = resultManga.size() < 300;
                    addAdsToList(resultManga);
                    // The field now points at the search result list, so the new adapter built in
                    // initRecyclerViewSearch and later addDataSearch calls work on it.
                    mangas = resultManga;

                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            showLoading("", false);
                            // An empty result shows the no-result text in place of the list.
                            toggleView(mangas.size() > 0);
                            hideKeyboard();
                            initRecyclerViewSearch();
                        }
                    });
                }
            }).start();

        } else {
            cancelSearch();
        }
    }

    private void toggleView(Boolean showList) {
        // Exactly one of the no-result text and the list is visible.
        noResultLayout.setVisibility(!showList ? View.VISIBLE : View.GONE);
        searchResult.setVisibility(!showList ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the close button, resets the ad counters and wraps the current mangas in a new
     * adapter; its scroll listener pages through addDataSearch and stops on fullResult instead of
     * isFullResult.
     */
    private void initRecyclerViewSearch() {
        closeSearch.setVisibility(View.VISIBLE);
        AdsHelper.adsTypeCountMap.put("NATIVE_CONTENT_TYPE_LIST", 0);
        AdsHelper.adsTypeCountMap.put("NATIVE_INSTALL_TYPE_LIST", 0);
        adapter = new MangaRecyclerViewAdapter(MainActivity.this, mangas);

        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    return mangas.get(position).isAds() ? 3 : 1;
                } catch (Exception e) {
                    return 1;
                }
            }
        });

        searchResult.setLayoutManager(gridLayoutManager);
        searchResult.setItemAnimator(new DefaultItemAnimator());
        searchResult.setAdapter(adapter);

        searchResult.clearOnScrollListeners();
        searchResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int pastVisibleItems = gridLayoutManager.findFirstVisibleItemPosition();
                // Uses the same end-of-list test as the home grid, e.g. first visible 297 plus 3
                // visible reaching 300 items starts the next search page.
                if (!isLoading && !fullResult && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                    addDataSearch();
                }
            }
        });
    }
    // search end
}
