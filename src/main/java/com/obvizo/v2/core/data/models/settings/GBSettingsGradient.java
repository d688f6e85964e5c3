/*
 * Holds a gradient's on switch and its two colours, read once from its settings object.
 */
package com.obvizo.v2.core.data.models.settings;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/**
 * A colour gradient of the settings, from top to bottom.
 */
public class GBSettingsGradient {

    private final boolean mEnabled;
    private final int mStartColor;
    private final int mEndColor;

    public GBSettingsGradient(JSONObject gradient) {
        // A missing "enabled" reads false and missing colours read 0; an unparsable colour throws
        // IllegalArgumentException here.
        mEnabled = gradient.optBoolean("enabled");
        mStartColor = Settings.parseColor(gradient.optString("start"));
        mEndColor = Settings.parseColor(gradient.optString("end"));
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public int getStartColor() {
        return mStartColor;
    }

    public int getEndColor() {
        return mEndColor;
    }
}
