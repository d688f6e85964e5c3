/*
 * Reads the navbar part of a section's settings. Each public getter names one path under "navbar"
 * and goes through a private helper. The helper adds the "navbar/" prefix and turns the raw value
 * into a string, int, colour, font or gradient. A missing entry gives the empty value that
 * Settings gives.
 */
package com.obvizo.v2.core.common.navbar;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

/**
 * A section's navbar settings: gbsettings / sections / the section id / navbar / ...
 */
public class NavbarSettings {

    /**
     * A missing value reads as "".
     */
    private static String string(String sectionId, String path) {
        return Settings.getString(sectionId, "navbar/" + path);
    }

    /**
     * A missing colour reads as 0, which is fully transparent; an unparsable one throws
     * IllegalArgumentException from Color.parseColor.
     */
    private static int color(String sectionId, String path) {
        return Settings.parseColor(string(sectionId, path));
    }

    /**
     * Only JSON numbers count: a missing value or the string "44" reads as 0, and 44.7 reads as
     * 44.
     */
    private static int integer(String sectionId, String path) {
        return Settings.getInt(sectionId, "navbar/" + path);
    }

    /**
     * A missing font object yields size 0 and colour 0, so applying it keeps the text size and
     * sets colour 0.
     */
    private static GBSettingsFont font(String sectionId, String path) {
        return new GBSettingsFont(Settings.getObject(sectionId, "navbar/" + path));
    }

    /**
     * A missing gradient object yields a disabled gradient with both colours 0.
     */
    private static GBSettingsGradient gradient(String sectionId, String path) {
        return new GBSettingsGradient(Settings.getObject(sectionId, "navbar/" + path));
    }

    public static int getGbsettingsSectionsNavbarHeight(String sectionId) {
        return integer(sectionId, "height");
    }

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
        return color(sectionId, "backgroundcolor");
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarBackgroundcolorgradient(String sectionId) {
        return gradient(sectionId, "backgroundcolorgradient");
    }

    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        return integer(sectionId, "effect");
    }

    public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
        // Full path under the section: "navbar/effectbackgroundimage/image/url".
        return string(sectionId, "effectbackgroundimage/image/url");
    }

    public static boolean getGbsettingsSectionsNavbarShowTitle(String sectionId) {
        // The "navbar/" prefix is written out here; only a JSON true reads true, so the string
        // "true" reads false.
        return Settings.getBoolean(sectionId, "navbar/showtitle");
    }

    public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
        return string(sectionId, "title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
        return font(sectionId, "titlefont");
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarTitlefontColorgradient(String sectionId) {
        // Nested under the title font: "navbar/titlefont/colorgradient".
        return gradient(sectionId, "titlefont/colorgradient");
    }

    public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
        return string(sectionId, "titleimage/image/url");
    }

    public static String getGbsettingsSectionsNavbarBaseline(String sectionId) {
        return string(sectionId, "baseline");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarBaselineFont(String sectionId) {
        return font(sectionId, "baselinefont");
    }

    public static String getGbsettingsSectionsNavbarActionbuttonTitle(String sectionId) {
        return string(sectionId, "actionbutton/title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarActionbuttonTitlefont(String sectionId) {
        return font(sectionId, "actionbutton/titlefont");
    }

    public static String getGbsettingsSectionsNavbarActionbuttonUrl(String sectionId) {
        return string(sectionId, "actionbutton/url");
    }

    public static int getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(String sectionId) {
        return color(sectionId, "actionbutton/backgroundcolor");
    }

    public static int getGbsettingsSectionsNavbarBorderheight(String sectionId) {
        // 0 when the section sets no border height.
        return integer(sectionId, "border/height");
    }

    public static int getGbsettingsSectionsNavbarBorderColor(String sectionId) {
        return color(sectionId, "border/color");
    }
}
