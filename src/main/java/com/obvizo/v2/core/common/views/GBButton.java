/*
 * A Button whose font and background come from the settings objects, applied by explicit calls
 * after creation.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * A Button styled from the settings.
 */
public class GBButton extends Button {

    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        // Sets the text size only when the font gives one above 0, but always sets its colour.
        font.applyTo(this);
    }

    /** The background is the image when there is one, else the colour. */
    public void styleButton(int backgroundColor, Drawable backgroundImage, int textColor) {
        // With no image, a colour of 0 gives a fully transparent background.
        setBackground(backgroundImage != null ? backgroundImage : new ColorDrawable(backgroundColor));
        setTextColor(textColor);
    }
}
