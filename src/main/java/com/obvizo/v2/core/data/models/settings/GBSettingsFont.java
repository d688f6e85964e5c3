/*
 * Holds a font's size and colour, parsed once from its settings object, and applies them to a
 * TextView.
 */
package com.obvizo.v2.core.data.models.settings;

import android.util.TypedValue;
import android.widget.TextView;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/**
 * A font of the settings: its size and colour. An empty one leaves the text's size as it is.
 */
public class GBSettingsFont {

    private final int mSize;
    private final int mColor;

    public GBSettingsFont(JSONObject font) {
        // optInt gives 0 when "size" is missing or not a number.
        mSize = font.optInt("size");
        mColor = Settings.parseColor(font.optString("color"));
    }

    public int getColor() {
        return mColor;
    }

    public void applyTo(TextView view) {
        // Size is in sp, so 18 gives 18sp; 0 or less keeps the current size, while the colour is
        // always set.
        if (mSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSize);
        }
        view.setTextColor(mColor);
    }
}
