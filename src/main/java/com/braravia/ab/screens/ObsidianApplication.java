package com.braravia.ab.screens;

import android.app.Application;

import com.braravia.ab.banner.location.Location;
import com.braravia.ab.banner.storage.SettingsStorage;
import com.braravia.obsidian4K.BuildConfig;
import com.braravia.supportchat.ChatSupport;
import com.braravia.supportchat.DriftSetupConfig;

/**
 * Prepares what the screens read from the start: the stored settings, the country code, and the
 * support chat.
 */
public class ObsidianApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // init has to come first, because loadSettings reads the preferences that init opens.
        SettingsStorage.init(this);
        // Loading before the lookup lets the lookup's result, when it arrives, replace the stored
        // code and not the other way round.
        SettingsStorage.loadSettings();
        // The only writer of the country code that the drawer and the home screen read.
        new Location().initLocation(this);
        ChatSupport.INSTANCE.onApplicationCreate(this, new DriftSetupConfig(BuildConfig.DRIFT_EMBED_ID));
    }
}
