/*
 * Lets the user pick a manga source from tabs, one per language, and stores the pick as the
 * current source. Startup first copies Firebase Remote Config values into the local config store.
 * Then initView either shows the stored sources or, when none are stored, runs a chain of calls:
 * fetch the endpoint URLs, rebuild the API client, fetch and save the sources, then read a status
 * that picks a source automatically or shows the picker. A pick moves from the temporary source
 * key through saveSource into changeView, which writes the selection and default filters and
 * closes the screen.
 */
package com.solvador.toomics.lezhin.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.appmaster.mangatoonreader.util.DateUtil;
import com.solvador.toomics.lezhin.MangaApplication;
import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.config.AppConfig;
import com.solvador.toomics.lezhin.entity.Category;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.entity.Language;
import com.solvador.toomics.lezhin.entity.RequestAPIReponse;
import com.solvador.toomics.lezhin.entity.RequestStatusReponse;
import com.solvador.toomics.lezhin.entity.Source;
import com.solvador.toomics.lezhin.entity.SourceResponse;
import com.solvador.toomics.lezhin.helper.AsyncReponse;
import com.solvador.toomics.lezhin.helper.DownloadMangaHelper;
import com.solvador.toomics.lezhin.model.LanguageModel;
import com.solvador.toomics.lezhin.network.RequestApi;
import com.solvador.toomics.lezhin.util.DialogUtil;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.util.NetworkUtil;
import com.solvador.toomics.lezhin.util.ValidatorUtil;
import com.solvador.toomics.lezhin.view.adapter.SourceRecyclerViewAdapter;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.realm.RealmList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Source2Activity extends BaseActivity {
    /**
     * Intent extra key; its presence marks that the screen was opened to change an existing source
     * rather than at startup.
     */
    private final String ACTION = "ACTION";
    /**
     * Result code handed back to the caller when an already stored source was replaced.
     */
    private final int ACTION_CHANGE_SUCCESS = 1;


    private SourceRecyclerViewAdapter adapter;
    /**
     * Loaded in initView, replaced by getStatus or saveSource, and persisted only in changeView.
     */
    private Config currentSourceConfig;
    private List<Language> languages;
    private List<Source> sources;
    private List<Source> sourcesByLang;
    private TabLayout tabLayout;
    private RecyclerView sourceRecyclerView;
    /**
     * Index into the sorted languages list; it starts at 0 so the first language tab is selected
     * initially.
     */
    private int currentTabIndex = 0;
    /**
     * True only when CONFIG_IS_FIRST_TIME was absent on this launch and initView created it.
     */
    private Boolean isFirstTime = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source2);
        // The UI is built only after the remote config fetch completes or is cancelled, so
        // initView always sees the refreshed config values.
        checkRemoteConfig();

    }

    public void initView() {
        initToolbar();
        tabLayout = (TabLayout) findViewById(R.id.tab);
        sourceRecyclerView = (RecyclerView) findViewById(R.id.source_recycler_view);
        String action = getIntent().getStringExtra(ACTION);
        // A stored current source means a source was already chosen on an earlier run.
        currentSourceConfig = ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE");
        if (currentSourceConfig != null) {
            // Without the ACTION extra the screen was not opened to change the source, so control
            // passes to MainActivity.
            if (action == null) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
            // Seeds the temporary key with the current source; saveSource reads only this
            // temporary key.
            ModelUtil.getConfigModel().save(new Config("CONFIG_TEMP_CURRENT_SOURCE", currentSourceConfig.getValue()));
        }

        // An empty source table triggers the network chain; otherwise the picker is built straight
        // from the stored sources.
        if (ModelUtil.getSourceModel().count() == 0) {
            if (ModelUtil.getConfigModel().findOne("CONFIG_IS_FIRST_TIME") == null) {
                ModelUtil.getConfigModel().save(new Config("CONFIG_IS_FIRST_TIME", "true"));
                isFirstTime = true;
            }
            showLoading(getString(R.string.loading_source), true);
            getAPIURL();
        } else {
            initTabs();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void getAPIURL() {
        // First step of the chain getAPIURL, getSources, getStatus; each step starts the next one
        // from its callback.
        Call<RequestAPIReponse> call = RequestApi.getAPI().getAPI();
        call.enqueue(new Callback<RequestAPIReponse>() {
            @Override
            public void onResponse(Call<RequestAPIReponse> call, Response<RequestAPIReponse> response) {
                if (ValidatorUtil.validResponse(response)) {
                    RequestAPIReponse data = response.body();
                    try {
                        if (data.getData().getEndPoint() != null) {
                            // The endpoints arrive Base64 encoded and are stored as decoded UTF-8
                            // text.
                            String apiAndroidUrl = new String(Base64.decode(data.getData().getEndPoint(), Base64.NO_WRAP), "UTF-8");
                            ModelUtil.getConfigModel().save(new Config("CONFIG_API_URL_ANDROID", apiAndroidUrl));
                        }
                        if (data.getData().getEndPointIOS() != null) {
                            String apiIosUrl = new String(Base64.decode(data.getData().getEndPointIOS(), Base64.NO_WRAP), "UTF-8");
                            ModelUtil.getConfigModel().save(new Config("CONFIG_API_URL_IOS", apiIosUrl));
                        }
                        // Rebuilt only after both endpoint keys are saved, before any source
                        // request is made.
                        RequestApi.createRequestAPI();
                        getSources();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoading("", false);
                        DialogUtil.showErrorMessage(getApplicationContext(),
                                getString(R.string.error_title),
                                getString(R.string.error_message_load_api), null);
                    }
                } else {
                    showLoading("", false);
                    DialogUtil.showErrorMessage(getApplicationContext(),
                            getString(R.string.error_title),
                            getString(R.string.error_message_load_api), null);
                }
            }

            @Override
            public void onFailure(Call<RequestAPIReponse> call, Throwable t) {
                showLoading("", false);
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    // When the device is offline, confirming the dialog closes the screen.
                    DialogUtil.showInternetError(getApplicationContext(), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    DialogUtil.showErrorMessage(getApplicationContext(),
                            getString(R.string.error_title),
                            getString(R.string.error_message_load_api), null);
                }
            }
        });
    }

    private void getSources() {
        // The country argument is a fixed literal, so every launch fetches the same list.
        Call<SourceResponse> call = RequestApi.getAPI().fetchAllSourceByCountry("United State");
        call.enqueue(new Callback<SourceResponse>() {
            @Override
            public void onResponse(Call<SourceResponse> call, Response<SourceResponse> response) {

                if (ValidatorUtil.validResponse(response)) {
                    SourceResponse data = response.body();
                    List<Source> sources = data.getData();

                    for (Source source : sources) {
                        // The categories map is copied into a RealmList of Category entries so it
                        // can be stored with the source; the list is recreated first so entries
                        // are not appended twice.
                        source.setListCategories(new RealmList());
                        for (Map.Entry<String, String> entry : source.getCategories().entrySet()) {
                            source.getListCategories().add(new Category(entry.getKey(), entry.getValue()));
                        }
                        ModelUtil.getSourceModel().save(source);
                    }
                } else {
                    DialogUtil.showErrorMessage(getApplicationContext(),
                            getString(R.string.error_title),
                            getString(R.string.error_message_load_api), null);
                }
                // Called on both valid and invalid responses, so the status is still read when the
                // source list failed to load.
                getStatus();

            }

            @Override
            public void onFailure(Call<SourceResponse> call, Throwable t) {
                showLoading("", false);
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    DialogUtil.showInternetError(getApplicationContext(), new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    DialogUtil.showErrorMessage(getApplicationContext(),
                            getString(R.string.error_title),
                            getString(R.string.error_message_load_api), null);
                }
            }
        });
    }

    /**
     * Stores the status pair and either selects a source automatically or shows the picker. A
     * transport failure or an error answer falls back to the picker.
     */
    private void getStatus() {
        Call<RequestStatusReponse> call = RequestApi.getAPI().getStatus();
        call.enqueue(new Callback<RequestStatusReponse>() {
            @Override
            public void onResponse(Call<RequestStatusReponse> call, Response<RequestStatusReponse> response) {
                if (ValidatorUtil.validResponse(response)) {
                    RequestStatusReponse data = response.body();
                    // Saved as "development,language", for example "true,en".
                    ModelUtil.getConfigModel().save(new Config("CONFIG_STATUS", data.getData().getDevelopment() + "," + data.getData().getLanguage()));

                    // A source is chosen automatically when checkIsDevelopment returns false, or
                    // when both the empty-data and first-time flags are set; otherwise the picker
                    // is shown.
                    if (!checkIsDevelopment(data.getData().getDevelopment())
                            || (ModelUtil.getConfigModel().getBooleanConfig("CONFIG_EMPTY_DATA_FIRST_TIME")
                            && ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_FIRST_TIME"))) {
                        // Auto-selection uses a fixed source id and skips saveSource, so no manga
                        // download is started for it.
                        currentSourceConfig = new Config("CONFIG_CURRENT_SOURCE", "71");
                        changeView();
                    } else {
                        showLoading("", false);
                        initTabs();
                    }
                } else {
                    showLoading("", false);
                    initTabs();
                }
            }

            @Override
            public void onFailure(Call<RequestStatusReponse> call, Throwable t) {
                showLoading("", false);
                initTabs();
            }
        });
    }

    /**
     * Click handler bound from the layout. Nothing happens unless the temporary source key exists.
     */
    public void saveSource(View view) {
        // A launch that did not create the first-time flag turns it off, so the first-time
        // auto-selection in getStatus cannot apply later.
        if (!isFirstTime) {
            ModelUtil.getConfigModel().save(new Config("CONFIG_IS_FIRST_TIME", "false"));
        }
        Config tempCurrentSourceConfig = ModelUtil.getConfigModel().findOne("CONFIG_TEMP_CURRENT_SOURCE");
        if (tempCurrentSourceConfig != null) {
            if (currentSourceConfig == null) {
                currentSourceConfig = new Config("CONFIG_CURRENT_SOURCE", tempCurrentSourceConfig.getValue());
            } else {
                currentSourceConfig.setValue(tempCurrentSourceConfig.getValue());
            }
            // The source value must be a numeric id here; Long.parseLong throws otherwise. With no
            // manga stored, changeView runs only after the download helper reports that it has
            // finished.
            if (ModelUtil.getMangaModel().countBySoureId(Long.parseLong(currentSourceConfig.getValue())) == 0) {
                DownloadMangaHelper.downloadMangaOfSource(this, (RelativeLayout) findViewById(R.id.loading_layout), (TextView) findViewById(R.id.loading_message), currentSourceConfig.getValue(), new AsyncReponse() {
                    @Override
                    public void processFinish() {
                        changeView();
                    }
                });
            } else {
                changeView();
            }
        }
    }

    private void changeView() {
        // This check must run before the save below, because after that save the key always
        // exists; when it is missing this is the first selection, so MainActivity is started
        // instead of returning a result.
        if (ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE") == null) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            setResult(ACTION_CHANGE_SUCCESS);
        }
        ModelUtil.getConfigModel().save(currentSourceConfig);
        // Browsing filters are reset to all statuses, rank order and all genres whenever the
        // source changes.
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_STATUS", "all"));
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_SORT_BY", "rank"));
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_GENRES","CATEGORY_ALL_ID"));
        finish();
    }

    /**
     * Returns the server's development flag after local overrides. When the subscriber-only flag
     * is set and a pro version entry exists, the result is always true. Otherwise a false server
     * flag becomes count greater than CONFIG_SIRI_BOT, for example 5 against 3 gives true. A true
     * server flag stays true only while the pass-review date is not in the future.
     */
    private Boolean checkIsDevelopment(Boolean isDevelopment) {
        int count = Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_COUNT_SIRI_BOT").getValue());
        if (!ModelUtil.getConfigModel().getBooleanConfig("CONFIG_IS_ONLY_SUBS_MEM") || ModelUtil.getConfigModel().findOne("CONFIG_PRO_VERSION") == null) {
            if (!isDevelopment) {
                try {
                    // A missing CONFIG_SIRI_BOT entry raises NullPointerException; the catch asks
                    // the application to reinitialise remote config and leaves the result false.
                    isDevelopment = (count > Integer.parseInt(ModelUtil.getConfigModel().findOne("CONFIG_SIRI_BOT").getValue()));
                } catch (NullPointerException e) {
                    ((MangaApplication) getApplication()).initRemoteConfig();
                }
            } else {
                // after() is false for a date at or before now, so the negation yields true once
                // that date has passed.
                isDevelopment = !(DateUtil.stringToDate(ModelUtil.getConfigModel().getStringConfig("CONFIG_PASS_REVIEW_DATE")).after(new Date()));
            }
        } else {
            isDevelopment = true;
        }
        return isDevelopment;
    }

    private void initTabs() {
        sources = ModelUtil.getSourceModel().getAll();
        languages = LanguageModel.getAllLanguages(getApplicationContext());
        Map<String, Language> mapLanguages = new HashMap<>();
        // Maps language code to language so each source can be attached to its language in one
        // lookup.
        for (Language language : languages) {
            mapLanguages.put(language.getCode(), language);
        }

        for (Source source : sources) {
            // Only sources whose status is exactly "Enable" are shown; sources whose language code
            // has no match are dropped.
            if (source.getStatus().equals("Enable")) {
                Language language = mapLanguages.get(source.getLanguage());
                if (language != null) {
                    language.getSources().add(source);
                    mapLanguages.put(language.getCode(), language);
                }
            }
        }
        for (int i = 0; i < languages.size(); i++) {
            // Languages with no enabled source get no tab; the index steps back after a removal so
            // the element shifted into that slot is still checked.
            if (languages.get(i).getSources().size() == 0) {
                languages.remove(i);
                i--;
            }
        }
        //Sort lang
        final List<String> languagesOrder = Arrays.asList(ModelUtil.getConfigModel().findOne("CONFIG_LANGUAGES_ORDER").getValue().split(","));
        Collections.sort(languages, new Comparator<Language>() {
            public int compare(Language l1, Language l2) {
                // Languages are ordered by their position in the comma-separated
                // CONFIG_LANGUAGES_ORDER value. A code missing from that list gets -1 and sorts
                // first, so with "en,ko" a "fr" tab comes before en and ko.
                return compareInt(languagesOrder.indexOf(l1.getCode()), languagesOrder.indexOf(l2.getCode()));
            }
        });

        for (int i = 0; i < languages.size(); i++) {
            // The tab at currentTabIndex is added as selected; the listener is registered only
            // afterwards, so adding tabs starts no list build.
            tabLayout.addTab(tabLayout.newTab().setText(languages.get(i).getName()), (currentTabIndex == i));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Selecting or reselecting a tab updates the index and rebuilds the grid for that
                // language.
                currentTabIndex = tabLayout.getSelectedTabPosition();
                initSourceRecyclerView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                currentTabIndex = tabLayout.getSelectedTabPosition();
                initSourceRecyclerView();
            }
        });
        // With no source stored there is no tab to select or list.
        if (languages.isEmpty()) {
            return;
        }
        tabLayout.getTabAt(currentTabIndex).select();
        initSourceRecyclerView();
    }

    private void initSourceRecyclerView() {
        // currentTabIndex must point into the sorted, filtered languages list.
        Language language = languages.get(currentTabIndex);
        //Sort source
        Collections.sort(language.getSources(), new Comparator<Source>() {
            @Override
            public int compare(Source source1, Source source2) {
                // The arguments are swapped so higher rates come first, for example 4.5 before
                // 3.0.
                return compareDouble(source2.getRate().floatValue(), source1.getRate().floatValue());
            }
        });
        sourcesByLang = language.getSources();
        // A new adapter is created on every tab change instead of refreshing the existing one.
        adapter = new SourceRecyclerViewAdapter(this, sourcesByLang);
        // Sources are shown three per row.
        sourceRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        sourceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        sourceRecyclerView.setAdapter(adapter);
    }

    public int compareInt(int x, int y) {
        // Returns -1, 0 or 1 in ascending order; used to order languages by their configured
        // positions.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    public int compareDouble(double x, double y) {
        // If either value is NaN, both tests are false and the result is 1.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Layout click handler that closes the screen without writing the temporary pick into the
     * current source.
     */
    public void cancel(View view) {
        finish();
    }

    private void checkRemoteConfig() {
        showLoading("", true);

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Default settings; only the defaults resource and the fetch below change the values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.default_config);

        // Values cached within the last 1800 seconds are reused instead of fetched again.
        mFirebaseRemoteConfig.fetch(1800).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values visible to getString; it runs only when
                    // the fetch succeeds, and the UI is built either way.
                    mFirebaseRemoteConfig.activateFetched();
                    for (String remoteConfig : AppConfig.REMOTE_CONFIGS) {
                        // The pass-review date is overwritten only while the stored date is empty
                        // or still in the future, so once the date has passed a later fetch cannot
                        // move it.
                        if (remoteConfig.equals("pass_review_date")) {
                            if (ModelUtil.getConfigModel().getStringConfig("CONFIG_PASS_REVIEW_DATE").isEmpty() || DateUtil.stringToDate(ModelUtil.getConfigModel().getStringConfig("CONFIG_PASS_REVIEW_DATE")).after(new Date())) {
                                ModelUtil.getConfigModel().save(new Config("CONFIG_" + remoteConfig.toUpperCase(), mFirebaseRemoteConfig.getString(remoteConfig)));
                            }
                        } else {
                            // Each remote key becomes a local config key with the CONFIG_ prefix
                            // and an upper-case name, for example pass_review_date becomes
                            // CONFIG_PASS_REVIEW_DATE.
                            ModelUtil.getConfigModel().save(new Config("CONFIG_" + remoteConfig.toUpperCase(), mFirebaseRemoteConfig.getString(remoteConfig)));
                        }
                    }
                }
                showLoading("", false);
                initToolbar();
                initView();
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                // Cancellation builds the same UI as completion, using the config values already
                // stored.
                showLoading("", false);
                initToolbar();
                initView();
            }
        });
    }

}
