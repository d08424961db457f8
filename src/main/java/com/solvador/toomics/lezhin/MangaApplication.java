/*
 * Starts the app's shared services once per process: the Realm database, Firebase, the model
 * store, remote config values, the network API, ads and in-app billing. initRemoteConfig runs
 * after Realm.init and ModelUtil.init because it reads and writes configs through ModelUtil.
 */
package com.solvador.toomics.lezhin;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.solvador.toomics.lezhin.config.AppConfig;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.helper.AdsHelper;
import com.solvador.toomics.lezhin.iab.IabHelper;
import com.solvador.toomics.lezhin.network.RequestApi;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.BaseActivity;

import java.util.Locale;

import io.realm.Realm;

public class MangaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        FirebaseApp.initializeApp(this);
        ModelUtil.init(this);
        initRemoteConfig();
        RequestApi.createRequestAPI();
        AdsHelper.init(this);

        BaseActivity.mHelper = new IabHelper(this);
        // Setup starts with no listener, so its result is not reported here; the one helper is
        // shared by every activity through BaseActivity.
        BaseActivity.mHelper.startSetup(null);
    }

    /**
     * Stores the remote config default of every key that is not stored yet.
     */
    public void initRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.default_config);
        for (String key : AppConfig.REMOTE_CONFIGS) {
            // Locale.US keeps upper-casing free of locale rules; for example "siri_bot" becomes
            // "CONFIG_SIRI_BOT".
            String configKey = "CONFIG_" + key.toUpperCase(Locale.US);
            // Keys stored already keep their value. Only missing keys take remoteConfig.getString,
            // which is the active value or the default from default_config.
            if (ModelUtil.getConfigModel().findOne(configKey) == null) {
                ModelUtil.getConfigModel().save(new Config(configKey, remoteConfig.getString(key)));
            }
        }
    }
}
