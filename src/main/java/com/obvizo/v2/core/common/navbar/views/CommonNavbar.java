/*
 * Base for the navbar templates. Each subclass names its layout, looks up its views and draws a
 * section's settings into them. The constructor inflates the layout and then calls inflateViews. A
 * caller then runs initNavbar, which reads the section's height before handing over to
 * initNavbarUI. The other abstract methods are hooks that a template offers to its screen.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * The base of the navbar templates: inflates the template's layout, holds what the templates share,
 * and sets a template up for a section with {@link #initNavbar(String, int)}.
 */
public abstract class CommonNavbar extends FrameLayout {

    protected ImageView mBackground;
    protected GBTextView mTitle;
    protected ImageView mTitleImage;
    protected LinearLayout mButtonsLeftContainer;
    protected LinearLayout mButtonsRightContainer;
    protected ImageView mCircleBandArrow;
    protected View mBottomBorder;

    protected String mSectionId;
    /**
     * Read by isNavbarTranslucent; while it is 0, the navbar counts as translucent.
     */
    protected int backgroundColor;
    protected GBSettingsGradient gradientBackground;
    protected boolean titleImageMode;
    protected int navbarHeight;

    /** Takes the user to the app's start screen. */
    protected final OnClickListener onLogoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            getContext().startActivity(new Intent(getContext(), SplashscreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    };

    public CommonNavbar(Context context) {
        this(context, null);
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The subclass overrides run here, before the subclass's own field initializers, so
        // getLayoutID and inflateViews must not rely on those fields; the layout must be inflated
        // before inflateViews looks up its views.
        inflate(context, getLayoutID(), this);
        inflateViews();
    }

    /** Draws the navbar of a section; subsectionIndex is -1 when no subsection is shown. */
    public void initNavbar(String sectionId, int subsectionIndex) {
        // The height is stored before initNavbarUI so that the template can size itself from it.
        navbarHeight = NavbarSettings.getGbsettingsSectionsNavbarHeight(sectionId);
        initNavbarUI(sectionId, subsectionIndex);
    }

    /** Translucent when the section's navbar background colour is not opaque. */
    public boolean isNavbarTranslucent() {
        // "#CC000000" has alpha 204 and reads as translucent; "#000000" parses with alpha 255 and
        // reads as opaque.
        return Color.alpha(backgroundColor) < 255;
    }

    protected abstract int getLayoutID();

    protected abstract void inflateViews();

    protected abstract void initNavbarUI(String sectionId, int subsectionIndex);

    public abstract void refreshNavbarState(int progress);

    protected abstract void centerTitle();

    protected abstract int getTemplate();

    public abstract void setBackgroundOverlayColor(int color);

    public abstract void notifyScrollChanged(int l, int t, int oldt);

    public abstract void notifyLeftButtonShown();
}
