/*
 * Shows one manga's details from the current source, reading the cached record first and otherwise
 * fetching it over the network before building the screen. Once the data is ready, initView fills
 * the header, links the tab strip to a pager and records the visit in the status store. It also
 * wires a popup that offers a purchase or a rewarded video. The SDK callbacks for that video and
 * the static showPopup share two static fields. They reach the reward path, which resets the
 * stored free-download counter and hides the popup.
 */
package com.solvador.toomics.lezhin.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.BaseResponse;
import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.entity.MangaStatus;
import com.solvador.toomics.lezhin.helper.AdsHelper;
import com.solvador.toomics.lezhin.iab.IabHelper;
import com.solvador.toomics.lezhin.iab.IabResult;
import com.solvador.toomics.lezhin.iab.Purchase;
import com.solvador.toomics.lezhin.network.RequestApi;
import com.solvador.toomics.lezhin.util.DialogUtil;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.util.NetworkUtil;
import com.solvador.toomics.lezhin.util.ValidatorUtil;
import com.solvador.toomics.lezhin.view.adapter.MangaDetailPagerAdapter;
import com.solvador.toomics.lezhin.view.fragment.MangaDetailChaptersFragment;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen lifecycle is onCreate, then setData, then initTabs, then getMangaDetail; initView runs
 * only after a detail record exists.
 */
public class MangaDetailActivity extends BaseActivity {

    /**
     * Manga id taken from the launching intent; together with sourceId it is the lookup key for
     * the cached detail.
     */
    private long mid;
    /**
     * Source id of the current source, used for the cache lookup and the thumbnail path.
     */
    private long sourceId;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Stays null until initView builds it, so anything touching it depends on the detail having
     * loaded.
     */
    private MangaDetailPagerAdapter adapter;
    private RelativeLayout loadingLayout;
    private LinearLayout mangaDetailLayout;
    /**
     * Replaced by a fresh storage read whenever the read button is pressed, so it can differ from
     * what the header shows.
     */
    private MangaDetail mangaDetail;
    private MangaStatus mangaStatus;
    /**
     * Static so the static showPopup and the SDK reward callbacks can reach it; assigned in
     * onCreate, so showPopup needs an activity to have been created first.
     */
    private static RelativeLayout popupLayout;
    /**
     * Built by setWatchVideoRewardEvent and handed to the AppLovin show call; it stays null until
     * showPopup has run at least once.
     */
    private static AppLovinAdRewardListener appLovinRewardVideoAdsListener;

    // Tries the current video network first, then the others in configured order
    View.OnClickListener watchVideoAdsEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Starts true, so if the current network fails and the configured list is empty, the
            // fallback below is skipped.
            boolean isshowedAds = true;
            String currentAds = AdsHelper.isCurrentAds("CONFIG_CURRENT_ADS_VIDEO");
            Map<String, Boolean> mapAds = new HashMap<>();
            // The two lists are read in parallel: the rate at index i belongs to the network name
            // at index i.
            List<String> listAds = ModelUtil.getConfigModel().getListStringConfig("CONFIG_VIDEO_ADS_LIST");
            List<Integer> listRate = ModelUtil.getConfigModel().getListIntConfig("CONFIG_VIDEO_ADS_RATE_LIST");

            // Asks for a fresh AppLovin ad when it is the current network but nothing is loaded.
            // The readiness check below can still be false on this click.
            if(currentAds.equals("APPLOVIN") && !AdsHelper.appLovinIncent.isAdReadyToDisplay()) AdsHelper.appLovinIncent.preload(null);

            // A network counts as available only when its rate is above zero. Unity and AppLovin
            // must also report an ad ready, while Chartboost is judged by rate alone. Example:
            // lists [UNITY, APPLOVIN] with rates [0, 5] and an AppLovin ad loaded give UNITY false
            // and APPLOVIN true.
            for (int i=0; i<listAds.size(); i++){
                switch (listAds.get(i)){
                    case "UNITY":
                        mapAds.put("UNITY", UnityAds.isReady() && listRate.get(i) > 0);
                        break;
                    case "CHARTBOOST":
                        mapAds.put("CHARTBOOST", listRate.get(i) > 0);
                        break;
                    case "APPLOVIN":
                        mapAds.put("APPLOVIN", AdsHelper.appLovinIncent.isAdReadyToDisplay() && listRate.get(i) > 0);
                        break;
                }
            }
            if(!showAds(currentAds, mapAds.get(currentAds))) {
                for (String ads : listAds) {
                    isshowedAds = showAds(ads, mapAds.get(ads));
                    if(isshowedAds) break;
                }
            }
            // When no video could be shown, an ordinary ad is shown and the reward is granted
            // anyway. A ClassCastException from the parent cast is swallowed, and then no reward
            // is given.
            if(!isshowedAds){
                try {
                    AdsHelper.showAds((BaseActivity) getParent(), ModelUtil.getConfigModel().findOne("CONFIG_REMOVE_ADS") != null);
                    onSuccessVideoReward();
                } catch (ClassCastException e){

                }
            }
        }
    };


    /**
     * Re-registers all three SDK reward listeners on every call, including the hide call made
     * after a reward, so the latest listeners always point at the static reward path.
     */
    public static void showPopup(boolean isShow){
        setWatchVideoRewardEvent();
        popupLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Unity and Chartboost take process-wide listeners that are replaced here. AppLovin's listener
     * is only stored, and showAds passes it on each show.
     */
    private static void setWatchVideoRewardEvent(){
        UnityAds.setListener(new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {

            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // Only a COMPLETED finish state grants the reward; skipped or errored plays do
                // not.
                if(finishState.equals(UnityAds.FinishState.COMPLETED)) onSuccessVideoReward();
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }
        });
        ChartboostDelegate delegate = new ChartboostDelegate() {
            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                super.didCompleteRewardedVideo(location, reward);
                onSuccessVideoReward();
            }
        };
        Chartboost.setDelegate(delegate);
        appLovinRewardVideoAdsListener = new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
                // After a verified reward, and also on over-quota or a failed validation, a new ad
                // is preloaded so the next request has one ready.
                onSuccessVideoReward();
                AdsHelper.appLovinIncent.preload(null);
            }
            @Override
            public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
                AdsHelper.appLovinIncent.preload(null);
            }
            @Override
            public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {

            }
            @Override
            public void validationRequestFailed(AppLovinAd ad, int responseCode) {
                AdsHelper.appLovinIncent.preload(null);
            }
            @Override
            public void userDeclinedToViewAd(AppLovinAd ad) {

            }
        };
    }

    /**
     * Resetting CONFIG_FREE_DOWNLOAD_TIMES to "0" is the whole reward. It is static so the SDK
     * listeners can call it without an activity reference.
     */
    private static void onSuccessVideoReward(){
        ModelUtil.getConfigModel().save(new Config("CONFIG_FREE_DOWNLOAD_TIMES", "0"));
        showPopup(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manga_detail);
        // Must run before getMangaDetail, which needs mid and sourceId for the lookup.
        setData();

        tabLayout = (TabLayout) findViewById(R.id.tab);
        mangaDetailLayout = (LinearLayout) findViewById(R.id.manga_detail_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        // Assigned before initView calls initPopupEvent, which wires the popup's buttons.
        popupLayout = (RelativeLayout) findViewById(R.id.popup_ofb);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Seeds the two ad-related settings on first use so later reads of them find a value.
        if(ModelUtil.getConfigModel().findOne("CONFIG_FREE_DOWNLOAD_TIMES") == null){
            ModelUtil.getConfigModel().save(new Config("CONFIG_FREE_DOWNLOAD_TIMES", "0"));
        }

        if(ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_ADS_VIDEO") == null){
            ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_ADS_VIDEO", "APPLOVIN,0"));
        }

        initTabs();
        getMangaDetail();
    }

    public void setData() {
        // Requires the launching intent to carry a Long under CONFIG_MDID. A missing extra fails
        // here when the value is unboxed.
        mid = (Long)getIntent().getExtras().get("CONFIG_MDID");
        sourceId = ModelUtil.getSourceModel().getCurrentSource(MainActivity.isDevelopment).getMsid();
    }

    private void initTabs(){
        // The info tab is added as the selected one, matching pager page 0.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_info)).setTag("info"), true);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tab_chapters)).setTag("chapters"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager does not exist until initView runs, so tab clicks made while loading
                // are ignored.
                if(viewPager != null) viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows either the spinner or the detail content, never both.
     */
    private void changeLayout(boolean isLoading){
        loadingLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mangaDetailLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    private void getMangaDetail(){
        changeLayout(true);
        // Cache first: a stored detail for this manga and source skips the initial download.
        mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByMangaAndSource(mid, sourceId);
        if(mangaDetail == null) {
            // A last-update argument of 0 asks for the full record instead of changes since a
            // time.
            Call<BaseResponse<MangaDetail>> call = RequestApi.getAPI().getMangaDetail("United State", mid, 0L);
            call.enqueue(new retrofit2.Callback<BaseResponse<MangaDetail>>() {
                @Override
                public void onResponse(Call<BaseResponse<MangaDetail>> call, Response<BaseResponse<MangaDetail>> response) {
                    if (ValidatorUtil.validResponse(response)) {
                        // The record is saved before initView, so the read button's later storage
                        // read finds it.
                        mangaDetail = response.body().getData();
                        if(mangaDetail != null) {
                            ModelUtil.getMangaDetailModel().save(mangaDetail);
                            try {
                                initView();
                            }catch (Exception e){
                                e.printStackTrace();
                                // On any error path only the spinner is hidden; the detail layout
                                // stays gone and a message is shown.
                                loadingLayout.setVisibility(View.GONE);
                                DialogUtil.showErrorMessage(getApplicationContext(), getString(R.string.error_title), getString(R.string.error_message_load_api), null);
                            }
                        } else{
                            loadingLayout.setVisibility(View.GONE);
                            DialogUtil.showErrorMessage(getApplicationContext(), getString(R.string.error_title), getString(R.string.error_message_load_api), null);
                        }
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        try {
                            DialogUtil.showErrorMessage(getApplicationContext(), getString(R.string.error_title), getString(R.string.error_message_load_api), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<MangaDetail>> call, Throwable t) {
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        // Without a connection the dialog's button closes this screen; with a
                        // connection only a generic error message is shown.
                        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                            DialogUtil.showInternetError(getApplicationContext(), new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    try {
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            });
                        } else {
                            DialogUtil.showErrorMessage(getApplicationContext(), getString(R.string.error_title), getString(R.string.error_message_load_api), null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // updateMangaDetail only enqueues an asynchronous request, so initView goes on to
            // render the cached detail without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateMangaDetail();
                }
            }).run();
            try {
                initView();
            }catch (Exception e){
                e.printStackTrace();
                loadingLayout.setVisibility(View.GONE);
                DialogUtil.showErrorMessage(getApplicationContext(), getString(R.string.error_title), getString(R.string.error_message_load_api), null);
            }
        }
    }

    private void initView(){
        // The thumbnail is requested only for the English default language or in development. The
        // default image stays visible unless the load succeeds, and a failure leaves it as is.
        try {
            if (MainActivity.languageDefault.equals("en") || MainActivity.isDevelopment)
                Picasso.with(getApplicationContext()).load("http://thumbnails.example/t/" + sourceId + "/" + mangaDetail.getMid() + ".jpg").into((ImageView) findViewById(R.id.manga_thumb), new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        findViewById(R.id.manga_thumb).setVisibility(View.VISIBLE);
                        findViewById(R.id.manga_default_img).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }
                });
        }catch (Exception e){
            e.printStackTrace();
        }
        ((TextView)findViewById(R.id.manga_name)).setText(mangaDetail.getName());
        ((TextView)findViewById(R.id.manga_author)).setText(mangaDetail.getAuthor());

        ((TextView)findViewById(R.id.manga_status)).setText(mangaDetail.isCompleted() ? getString(R.string.manga_status_completed) : getString(R.string.manga_status_ongoing));
        ((TextView)findViewById(R.id.manga_chapter)).setText(mangaDetail.getTotalChapters() + " " + getString(R.string.manga_chaptes));
        ((TextView)findViewById(R.id.manga_rank)).setText(getString(R.string.manga_rank) + " " + mangaDetail.getRank() );

        viewPager = (ViewPager) findViewById(R.id.tabs_pager);
        adapter = new MangaDetailPagerAdapter(getSupportFragmentManager(), mangaDetail);
        viewPager.setAdapter(adapter);

        // Keeps the tab strip in step with swipes; together with the tab listener in initTabs,
        // tabs and pages follow each other both ways.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Every opening of the screen saves the status with the current time. An existing entry is
        // marked recent, while a missing one is created from the manga and source ids.
        mangaStatus = ModelUtil.getMangaStatusModel().findOne(mangaDetail.getMid());
        if(mangaStatus == null) {
            mangaStatus = new MangaStatus(mangaDetail.getMid(), mangaDetail.getMsid(), false, false, true, new Date().getTime(), 0L);
        } else {
            mangaStatus.setRecent(true);
            mangaStatus.setRecentTime(new Date().getTime());
        }
        ModelUtil.getMangaStatusModel().save(mangaStatus);
        // Also rewrites the favorite time to now, even though the flag itself does not change
        // here.
        setFavorite(mangaStatus.isFavorite());
        findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFavorite(!mangaStatus.isFavorite());
            }
        });

        Button btnRead = (Button) findViewById(R.id.read_button);
        // A chapter id of -1 means no chapter has been chosen yet, so the button keeps its default
        // label. Any other value turns it into a resume button.
        if(mangaDetail.getCid() != -1) btnRead.setText(R.string.button_resume);

        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mangaDetail != null && mangaDetail.getChapters().size() > 0) {
                    // Re-reads the stored detail so the saved chapter id reflects any progress
                    // stored since this screen loaded.
                    mangaDetail = ModelUtil.getMangaDetailModel().findMangaDetailByMangaAndSource(mid, sourceId);
                    if(mangaDetail != null) {
                        Chapter chapter = ModelUtil.getChapterModel().findOneByCid(mangaDetail.getCid());
                        // Falls back to the first chapter when the saved chapter id is not in the
                        // chapter store, which includes the -1 case.
                        if(chapter == null) chapter = mangaDetail.getChapters().get(0);
                        if(mangaDetail.getCid() == -1) {
                            // On the first read, the vertical-reading flag is set when the
                            // CONFIG_DO_NOT_SHOW_TIP setting holds READING_MODE_VERTICAL.
                            mangaDetail.setVerticalReading((ModelUtil.getConfigModel().getStringConfig("CONFIG_DO_NOT_SHOW_TIP")).equals("READING_MODE_VERTICAL"));
                            ModelUtil.getMangaDetailModel().save(mangaDetail);
                        }
                        // Saves the chosen chapter as the resume point before launching the reader
                        // with its cid and the manga id.
                        mangaDetail.setCid(chapter.getCid());
                        ModelUtil.getMangaDetailModel().save(mangaDetail);
                        Intent intent = new Intent(getApplicationContext(), ReadingActivity.class);
                        intent.putExtra("cid", chapter.getCid());
                        intent.putExtra("mid", mangaDetail.getMid());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
        });
        changeLayout(false);
        initPopupEvent();
        showTip();
    }

    private void initPopupEvent(){
        // click close
        View.OnClickListener closeEvent = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(false);
            }
        };
        // Tapping the close button or the popup backdrop both hide the popup.
        popupLayout.findViewById(R.id.btn_close).setOnClickListener(closeEvent);
        popupLayout.setOnClickListener(closeEvent);

        // click buy
        Config config = ModelUtil.getConfigModel().findOne("CONFIG_IS_ENABLE_IAP");
        // The purchase option exists only when CONFIG_IS_ENABLE_IAP parses as true;
        // Boolean.valueOf accepts "true" in any case and treats everything else as false.
        if(config != null && Boolean.valueOf(config.getValue())) {
            ((TextView) popupLayout.findViewById(R.id.popup_message)).setText(getString(R.string.popup_ofb_message).replace("[number]", ModelUtil.getConfigModel().getStringConfig("CONFIG_NUM_FREE_DOWNLOAD_TIME")));
            popupLayout.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Request code 10001 identifies this purchase flow. A successful result
                        // hides the popup and stores the order id under CONFIG_PRO_VERSION.
                        BaseActivity.mHelper.launchPurchaseFlow(getParent(), "com.solvador.toomics.lezhin.proversion", 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                if (result.isFailure()) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.purchase_failure), Toast.LENGTH_LONG).show();
                                } else {
                                    showPopup(false);
                                    ModelUtil.getConfigModel().save(new Config("CONFIG_PRO_VERSION", info.getOrderId()));
                                    Toast.makeText(getApplicationContext(), getString(R.string.purchase_success), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else{
            // Without in-app purchase the buy button is hidden and the alternate message is used.
            // Both messages replace the [number] placeholder with CONFIG_NUM_FREE_DOWNLOAD_TIME.
            popupLayout.findViewById(R.id.btn_buy).setVisibility(View.GONE);
            ((TextView) popupLayout.findViewById(R.id.popup_message)).setText(getString(R.string.popup_ofb_message_wo_remove_ads).replace("[number]", ModelUtil.getConfigModel().getStringConfig("CONFIG_NUM_FREE_DOWNLOAD_TIME")));
        }
        popupLayout.findViewById(R.id.btn_watch).setOnClickListener(watchVideoAdsEvent);
        ((TextView) popupLayout.findViewById(R.id.btn_watch_desc)).setText(getString(R.string.popup_ofb_watch_btn_desc).replace("[number]", ModelUtil.getConfigModel().getStringConfig("CONFIG_NUM_FREE_DOWNLOAD_TIME")));
    }

    /**
     * Returns true only when the flag is set and the name is UNITY, CHARTBOOST or APPLOVIN; any
     * other name returns false without showing anything.
     */
    private boolean showAds(String ads, Boolean isShowAds){
        if (isShowAds) {
            switch (ads) {
                case "UNITY":
                    UnityAds.show(this);
                    setShowAds(true);
                    return true;
                case "CHARTBOOST":
                    AdsHelper.showChartBoostRewardedVideo();
                    setShowAds(true);
                    return true;
                case "APPLOVIN":
                    // The reward comes through appLovinRewardVideoAdsListener. Hiding the ad
                    // starts a preload whether or not the user earned the reward.
                    AdsHelper.appLovinIncent.show(this, appLovinRewardVideoAdsListener, null, new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd ad) {
                        }
                        @Override
                        public void adHidden(AppLovinAd ad) {
                            AdsHelper.appLovinIncent.preload(null);
                        }
                    });
                    setShowAds(true);
                    return true;
            }
        }
        return false;
    }

    /**
     * Updates the icon, the flag and the favorite time together and saves them right away, so a
     * toggle is persisted immediately.
     */
    private void setFavorite(boolean isFavorite){
        ((ImageView)findViewById(R.id.favorite)).setImageDrawable(getResources().getDrawable(isFavorite ? R.drawable.img_favorite : R.drawable.img_unfavorite));
        mangaStatus.setFavorite(isFavorite);
        mangaStatus.setFavoriteTime(new Date().getTime());
        ModelUtil.getMangaStatusModel().save(mangaStatus);
    }

    private void updateMangaDetail(){
        // lastUpdate is in seconds and is scaled to milliseconds to compare with the clock. For
        // example, 1,000 becomes 1,000,000 ms, and any later time triggers a request. Completed
        // manga are never refreshed.
        if(new Date().getTime() > mangaDetail.getLastUpdate()*1000L && !mangaDetail.isCompleted()){
            Call<BaseResponse<MangaDetail>> call = RequestApi.getAPI().getMangaDetail("United State", mid, mangaDetail.getLastUpdate());
            call.enqueue(new retrofit2.Callback<BaseResponse<MangaDetail>>() {
                @Override
                public void onResponse(Call<BaseResponse<MangaDetail>> call, Response<BaseResponse<MangaDetail>> response) {
                    // Header fields are copied onto the existing object rather than replacing it,
                    // so its chapter list and resume chapter id are kept.
                    if (ValidatorUtil.validResponse(response) && response.body().getData() != null) {
                        MangaDetail mangaDetailUpdate = response.body().getData();
                        mangaDetail.setAuthor(mangaDetailUpdate.getAuthor());
                        mangaDetail.setLastUpdate(mangaDetailUpdate.getLastUpdate());
                        mangaDetail.setTotalChapters(mangaDetailUpdate.getTotalChapters());
                        mangaDetail.setOid(mangaDetailUpdate.getOid());
                        mangaDetail.setName(mangaDetailUpdate.getName());
                        mangaDetail.setRank(mangaDetailUpdate.getRank());
                        mangaDetail.setMsid(mangaDetailUpdate.getMsid());
                        mangaDetail.setCompleted(mangaDetailUpdate.isCompleted());
                        mangaDetail.setDirection(mangaDetailUpdate.getDirection());
                        mangaDetail.setDescription(mangaDetailUpdate.getDescription());
                        mangaDetail.setCategories(mangaDetailUpdate.getCategories());

                        // An incoming chapter found in the chapter store keeps its stored images.
                        // If the list already holds it by cid, its name, order and dates are
                        // updated; otherwise it is appended. Chapters not in the store are
                        // appended directly.
                        for (Chapter chapterUpdate : mangaDetailUpdate.getChapters()) {
                            Chapter chapter = ModelUtil.getChapterModel().findOneByCid(chapterUpdate.getCid());
                            if (chapter != null) {
                                chapterUpdate.setChapterImages(chapter.getChapterImages());
                                boolean isExist = false;
                                for (Chapter chapterCurrent : mangaDetail.getChapters()) {
                                    if (chapterCurrent.getCid() == chapterUpdate.getCid()) {
                                        chapterCurrent.setOid(chapterUpdate.getOid());
                                        chapterCurrent.setName(chapterUpdate.getName());
                                        chapterCurrent.setOrder(chapterUpdate.getOrder());
                                        chapterCurrent.setUpdatedAt(chapterUpdate.getUpdatedAt());
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (!isExist) mangaDetail.getChapters().add(chapterUpdate);
                            } else {
                                mangaDetail.getChapters().add(chapterUpdate);
                            }
                        }
                        ModelUtil.getMangaDetailModel().save(mangaDetail);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse<MangaDetail>> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    private void showTip(){
        // The tip appears until the user picks do-not-show, which stores CONFIG_DO_NOT_SHOW_TIP;
        // the close button only dismisses it for now.
        if(ModelUtil.getConfigModel().findOne("CONFIG_DO_NOT_SHOW_TIP") == null) {
            new MaterialStyledDialog.Builder(this)
                    .setTitle(getString(R.string.tip_title))
                    .setDescription(getString(R.string.tip_content))
                    .setPositiveText(getString(R.string.tip_close))
                    .setNegativeText(getString(R.string.tip_dont_show))
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setIcon(R.drawable.icon_tips)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ModelUtil.getConfigModel().save(new Config("CONFIG_DO_NOT_SHOW_TIP", "true"));
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results only to the chapters fragment when it is the current page; other results
        // are dropped here.
        if(adapter.getCurrentFragment() != null && adapter.getCurrentFragment() instanceof MangaDetailChaptersFragment){
            adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
