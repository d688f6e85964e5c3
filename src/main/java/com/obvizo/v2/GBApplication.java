/*
 * Prepares the shared data when the process starts: it parses the settings file and sets up the
 * asset image loader before any screen or service runs.
 */
package com.obvizo.v2;

import android.app.Application;

import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;

/**
 * Loads the settings once, before a screen or the music service reads them.
 */
public class GBApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.load(this);
        DataManager.init(this);
    }
}
