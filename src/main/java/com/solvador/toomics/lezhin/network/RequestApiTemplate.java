/*
 * Declares the Retrofit HTTP calls the app makes. Each method returns a Call that the caller
 * executes or enqueues, and the response body is converted into the named entity type. The first
 * three use absolute URLs for app-level endpoint, configuration and promotion data. The rest use
 * relative paths resolved against the base URL of the Retrofit instance that creates this
 * interface.
 */
package com.solvador.toomics.lezhin.network;

import com.solvador.toomics.lezhin.config.RealmString;
import com.solvador.toomics.lezhin.entity.BaseResponse;
import com.solvador.toomics.lezhin.entity.CrossPromotion;
import com.solvador.toomics.lezhin.entity.MangaData;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.entity.RequestAPIReponse;
import com.solvador.toomics.lezhin.entity.RequestStatusReponse;
import com.solvador.toomics.lezhin.entity.SourceResponse;

import io.realm.RealmList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RequestApiTemplate {

    @GET("https://storage.example/Android/manga-trend/endpoint.json")
    Call<RequestAPIReponse> getAPI();

    @GET("https://storage.example/Android/app/configuration_android.json")
    Call<RequestStatusReponse> getStatus();

    @GET("https://share.example/s/cross_config.json?dl=1")
    Call<CrossPromotion> getPromotionDetail();

    @GET("info")
    Call<BaseResponse<MangaDetail>> getMangaDetail(@Query("country") String country, @Query("mid") long mid, @Query("last") long last);

    /**
     * Page images arrive as a list of RealmString wrapped in BaseResponse, with msid passed as a
     * string.
     */
    @GET("pages")
    Call<BaseResponse<RealmList<RealmString>>> getChapterImages(@Query("cid") long cid, @Query("msid") String msid, @Query("country") String country);

    @GET("catalog")
    Call<BaseResponse<MangaData>> fetchAllMangaBySourceAndCountry(@Query("msid") String msid, @Query("country") String country);

    /**
     * Returns the same MangaData payload as fetchAllMangaBySourceAndCountry, with the timestamp
     * sent as an extra query parameter.
     */
    @GET("sync")
    Call<BaseResponse<MangaData>> updateMangaBySourceAndCountryAndTimestamp(@Query("msid") String msid, @Query("country") String country, @Query("timestamp") String timestamp);

    @GET("sources")
    Call<SourceResponse> fetchAllSourceByCountry(@Query("country") String country);
}
