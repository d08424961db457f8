/*
 * Builds and caches one Retrofit implementation of RequestApiTemplate. getAPI creates it on first
 * use, and createRequestAPI can be called again to rebuild it, e.g. after CONFIG_API_URL_ANDROID
 * is stored. Responses are parsed with the shared Gson from GsonUtil.
 */
package com.solvador.toomics.lezhin.network;

import com.solvador.toomics.lezhin.config.AppConfig;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.util.GsonUtil;
import com.solvador.toomics.lezhin.util.ModelUtil;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestApi {
    private static RequestApiTemplate api;

    public static RequestApiTemplate getAPI() {
        if (api == null) {
            createRequestAPI();
        }
        return api;
    }

    /**
     * Builds the API on the stored CONFIG_API_URL_ANDROID, or on AppConfig.API_URL before the
     * endpoints are known. When the system property api.host is set (e.g. "http://127.0.0.1:8089"),
     * every request goes to that host instead, keeping its path and query.
     */
    public static void createRequestAPI() {
        // Read only when the API is built, so a later change to the stored URL takes effect only
        // after createRequestAPI runs again.
        Config config = ModelUtil.getConfigModel().findOne("CONFIG_API_URL_ANDROID");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Read on every request, so setting or clearing the property changes routing
                // without a rebuild.
                String apiHost = System.getProperty("api.host");
                if (apiHost != null) {
                    HttpUrl host = HttpUrl.get(apiHost);
                    // Only the scheme, host and port are swapped; a path in api.host is not used.
                    request = request.newBuilder().url(request.url().newBuilder()
                            .scheme(host.scheme()).host(host.host()).port(host.port()).build()).build();
                }
                return chain.proceed(request);
            }
        }).build();
        // Retrofit requires the base URL's path to end in a slash, so the stored value must end in
        // one too.
        api = new Retrofit.Builder()
                .baseUrl(config == null ? AppConfig.API_URL : config.getValue())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.getGson()))
                .build()
                .create(RequestApiTemplate.class);
    }
}
