/*
 * Navbar template that fills the navbar_big layout from per-section NavbarSettings: a title or
 * title image, optional baseline text, an optional action button, a resized background image and a
 * bottom border. inflateViews looks up the views that initNavbarUI then configures, so it has to
 * run first. The scroll, progress and centering hooks are empty, so the bar does not change after
 * setup. It counts as translucent when the base class says so or when the effect setting is 2.
 */
package com.obvizo.v2.core.common.navbar.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBButton;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.wiwicar1.R;

public class NavbarBig extends CommonNavbar {

    private static final String TAG = NavbarBig.class.getSimpleName();

    private GBButton mActionButton;
    private RelativeLayout container;
    private GBTextView mBaseline;
    /**
     * Read from settings in initNavbarUI. A value of 2 makes isNavbarTranslucent return true.
     */
    public int mNavbarEffect = 0;

    public NavbarBig(Context context) {
        super(context);
    }

    public NavbarBig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavbarBig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.navbar_big;
    }

    @Override
    protected void inflateViews() {
        // Assigns inherited fields as well as this class's own, and initNavbarUI dereferences all
        // of them.
        mBackground = findViewById(R.id.template_navbar_banner);
        mTitle = findViewById(R.id.template_navbar_title);
        mTitleImage = findViewById(R.id.template_navbar_title_image);
        mButtonsLeftContainer = findViewById(R.id.template_navbar_buttons_left);
        mButtonsRightContainer = findViewById(R.id.template_navbar_buttons_right);
        container = findViewById(R.id.containerNavBar);
        mCircleBandArrow = findViewById(R.id.template_navbar_arrow);
        mBaseline = findViewById(R.id.template_navbar_baseline);
        mActionButton = findViewById(R.id.template_navbar_action_button);
    }

    @Override
    protected void initNavbarUI(String sectionId, int subsectionIndex) {
        mSectionId = sectionId;

        backgroundColor = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);
        gradientBackground = NavbarSettings.getGbsettingsSectionsNavbarBackgroundcolorgradient(sectionId);
        mNavbarEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(sectionId);

        mTitle.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarTitlefont(sectionId));
        //This following method line is necessary to eliminate an offset below the title text
        mTitle.setIncludeFontPadding(false);

        /* TITLE */
        GBSettingsGradient titleGradient = NavbarSettings.getGbsettingsSectionsNavbarTitlefontColorgradient(sectionId);
        if (titleGradient.isEnabled()) {
            mTitle.setGBSettingsGradient(titleGradient);
        }

        /* TITLE IMAGE */
        String titleImage = NavbarSettings.getGbsettingsSectionsNavbarTitleimageImageUrl(sectionId);
        // The show-title setting wins. The image is used only when the title is hidden and its URL
        // is non-empty. If neither applies, visibility is left unchanged.
        if (NavbarSettings.getGbsettingsSectionsNavbarShowTitle(mSectionId)) {
            titleImageMode = false;
            mTitle.setVisibility(View.VISIBLE);
            mTitleImage.setVisibility(View.GONE);

            String titleText = "";

            SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(sectionId);
            // The subsection title is used only for templates other than CIRCLEBAND and DROPDOWN,
            // with subsections enabled, more than one of them, and an index other than -1. For
            // example, count 3 and index 1 gives subsection 1's title.
            if (categoryTemplate != SettingsConstants.CategoryTemplate.CIRCLEBAND
                    && categoryTemplate != SettingsConstants.CategoryTemplate.DROPDOWN
                    && Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId)
                    && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1 && subsectionIndex != -1) {
                titleText = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, subsectionIndex);
            } else {
                titleText = NavbarSettings.getGbsettingsSectionsNavbarTitle(sectionId);
            }

            // Invalid text leaves whatever text the view already had.
            if (Utils.isStringValid(titleText))
                mTitle.setText(titleText);
        } else {
            if (titleImage != null && !"".equals(titleImage)) {
                titleImageMode = true;
                mTitle.setVisibility(View.GONE);
                mTitleImage.setVisibility(View.VISIBLE);
                mTitleImage.setImageDrawable(DataManager.instance().getSettingsDrawable(titleImage));
            }
        }

        /* BASELINE */
        String baseline = NavbarSettings.getGbsettingsSectionsNavbarBaseline(mSectionId);
        if (Utils.isStringValid(baseline)) {
            mBaseline.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarBaselineFont(mSectionId));
            mBaseline.setText(baseline);
            mBaseline.setVisibility(View.VISIBLE);
        } else {
            mBaseline.setVisibility(View.GONE);
        }

        /* ACTION BUTTON */
        String actionButtonText = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitle(mSectionId);
        if (Utils.isStringValid(actionButtonText)) {
            mActionButton.setGBSettingsFont(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId));
            mActionButton.setText(actionButtonText);
            mActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read at click time. The app first tries it as an internal link
                    // and opens the custom browser only when that is not handled. The cast
                    // requires the view's context to be an Activity.
                    final String actionUrl = NavbarSettings.getGbsettingsSectionsNavbarActionbuttonUrl(mSectionId);
                    if (!GBLinksManager.instance().processInternalLink(actionUrl, GBLinkContextBundle.createSectionContext(NavbarBig.this.getContext(), actionUrl, mSectionId))) {
                        IntentUtils.startCustomBrowser((Activity) NavbarBig.this.getContext(), actionUrl, mSectionId);
                    }
                }
            });

            mActionButton.styleButton(NavbarSettings.getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(mSectionId),
                    null,
                    NavbarSettings.getGbsettingsSectionsNavbarActionbuttonTitlefont(mSectionId).getColor());
            mActionButton.setVisibility(View.VISIBLE);
        } else {
            mActionButton.setVisibility(View.GONE);
        }

        /* LAYOUT HEIGHT */
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navbarHeight));

        GBLog.i(TAG,"isImage");
        String backgroundImage = NavbarSettings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(mSectionId);
        GBLog.i(TAG,"backgroundImage " + backgroundImage);
        // The background color is passed along so the drawable still has a color when no image URL
        // is set.
        mBackground.setImageDrawable(DataManager.getDefaultDrawableRecized(backgroundImage,
                backgroundColor, 0, 40, 640, 88));

        initBottomBorder();

        mTitle.setOnClickListener(onLogoClickListener);
        mTitleImage.setOnClickListener(onLogoClickListener);
    }

    /**
     * The border's params are cast to RelativeLayout.LayoutParams, so navbar_big must place it
     * inside a RelativeLayout.
     */
    private void initBottomBorder() {
        mBottomBorder = findViewById(R.id.bottom_border);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomBorder.getLayoutParams();
        params.height = NavbarSettings.getGbsettingsSectionsNavbarBorderheight(mSectionId);
        mBottomBorder.setLayoutParams(params);
        mBottomBorder.setBackgroundColor(NavbarSettings.getGbsettingsSectionsNavbarBorderColor(mSectionId));
    }

    @Override
    public void refreshNavbarState(final int progress) {
    }

    @Override
    protected void centerTitle() {
    }

    @Override
    protected int getTemplate() {
        // Template id reported to the base class for this layout.
        return 2;
    }

    public View getContainer() {
        return container;
    }

    @Override
    public boolean isNavbarTranslucent() {
        // Translucent if the base class says so, otherwise only when the effect setting is 2.
        if (super.isNavbarTranslucent()) {
            return true;
        } else {
            return mNavbarEffect == 2;
        }
    }

    @Override
    public void setBackgroundOverlayColor(int color) {
        // The overlay color goes on the container, behind the banner image view, not on the image
        // itself.
        container.setBackgroundColor(color);
    }

    @Override
    public void notifyScrollChanged(int l, int t, int oldt) {
    }

    @Override
    public void notifyLeftButtonShown() {
    }
}
