/*
 * A TextView whose font and text gradient come from the settings, applied by explicit calls.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * A TextView styled from the settings.
 */
public class GBTextView extends TextView {

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        font.applyTo(this);
    }

    /**
     * Draws the text in the gradient, from its start colour at the top of a line to its end colour
     * at the bottom.
     */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        // The gradient spans one line height as measured now: with a 40 px line, y 0 is the start
        // colour and y 40 onward the end colour, so later lines show the end colour, and a later
        // text size change keeps the old span.
        getPaint().setShader(new LinearGradient(0, 0, 0, getLineHeight(),
                gradient.getStartColor(), gradient.getEndColor(), Shader.TileMode.CLAMP));
        // Setting a shader does not request a redraw by itself.
        invalidate();
    }
}
