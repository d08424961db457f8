/*
 * Holds app-wide constants: the test switch, the fallback API base URL and the remote config keys
 * that MangaApplication copies into stored configs at start.
 */
package com.solvador.toomics.lezhin.config;

/**
 * Adding a key to REMOTE_CONFIGS makes the next start store it, unless a value is stored under
 * that name already.
 */
public class AppConfig {
    /**
     * Shows the consume control of the settings screen.
     */
    public static boolean TEST_MODE = false;

    /**
     * The API base URL until the endpoints are fetched (CONFIG_API_URL_ANDROID).
     */
    public static final String API_URL = "https://api.example/manga/";

    /**
     * Remote config keys, each stored as "CONFIG_" plus the upper-cased key.
     */
    public static final String[] REMOTE_CONFIGS = {
            "pass_review_date", "languages_order", "count_siri_bot", "siri_bot", "is_update_app",
            "is_only_subs_mem", "empty_data_first_time", "chapter_date_expired", "is_remove_download_pro",
            "is_add_default_manga_to_top", "is_show_native_ads", "native_ads_num_appear",
            "num_free_download_time", "is_enable_iap", "video_ads_list", "video_ads_rate_list", "default_data"
    };
}
