/*
 * Fetches a source's manga catalog from the API in the background while a loading layout covers
 * the screen. The callback hides the layout in every outcome. It then either saves the mangas and
 * the sync timestamp and calls back, or shows the shared error dialog. Nothing is returned, so
 * callers go on in AsyncReponse.processFinish.
 */
package com.solvador.toomics.lezhin.helper;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvador.toomics.lezhin.R;
import com.solvador.toomics.lezhin.entity.BaseResponse;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.entity.MangaData;
import com.solvador.toomics.lezhin.network.RequestApi;
import com.solvador.toomics.lezhin.util.DialogUtil;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.util.ValidatorUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadMangaHelper {

    /**
     * Stores the catalog of a source and the time of the next sync
     * (CONFIG_TIMESTAMP_OF_SOURCE_msid), then calls back on the UI thread; on failure the error
     * dialog shows instead.
     */
    public static void downloadMangaOfSource(final Activity activity, final RelativeLayout loadingLayout, TextView loadingMessage, final String msid, final AsyncReponse asyncReponse) {
        // Views are changed before the request, so this method is called on the UI thread.
        loadingMessage.setText(activity.getString(R.string.loading_download_source));
        loadingLayout.setVisibility(View.VISIBLE);
        // enqueue runs the call off the main thread, and on Android Retrofit delivers onResponse
        // and onFailure on the main thread, so views can be touched in them.
        RequestApi.getAPI().fetchAllMangaBySourceAndCountry(msid, "United State").enqueue(new Callback<BaseResponse<MangaData>>() {
            @Override
            public void onResponse(Call<BaseResponse<MangaData>> call, Response<BaseResponse<MangaData>> response) {
                // Hidden first so that it does not cover the error dialog or the next screen.
                loadingLayout.setVisibility(View.GONE);
                // A valid response with null data is treated as a failure.
                if (ValidatorUtil.validResponse(response) && response.body().getData() != null) {
                    MangaData mangaData = response.body().getData();
                    // msid must be numeric, for example "12" gives 12; any other text makes
                    // Long.parseLong throw NumberFormatException.
                    ModelUtil.getMangaModel().saveListManga(mangaData.getList(), Long.parseLong(msid));
                    // Saved after the mangas. For example, a data timestamp of 1500000000 for
                    // source 12 stores "1500000000" under CONFIG_TIMESTAMP_OF_SOURCE_12.
                    ModelUtil.getConfigModel().save(new Config("CONFIG_TIMESTAMP_OF_SOURCE_" + msid, "" + mangaData.getTimestamp()));
                    asyncReponse.processFinish();
                } else {
                    showError(activity);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<MangaData>> call, Throwable t) {
                // A network failure takes the same path as an invalid answer: the layout is hidden
                // and the error dialog shows.
                loadingLayout.setVisibility(View.GONE);
                showError(activity);
            }
        });
    }

    private static void showError(Activity activity) {
        DialogUtil.showErrorMessage(activity, activity.getString(R.string.error_title), activity.getString(R.string.error_message_load_api), null);
    }
}
