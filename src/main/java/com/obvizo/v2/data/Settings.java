/*
 * Holds the sections object of the settings file and answers lookups by section id and
 * slash-separated path. load must run first; until then every lookup sees an empty object. get
 * walks the path, and the typed getters turn its result into a string, boolean, int, object,
 * colour or enum. The named getters each fix one path.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The sections' settings, read from the settings file shipped in the assets. A getter's name is its
 * path in the file: gbsettings / sections / the section id / ... A missing value reads as empty,
 * false, 0 or null.
 */
public class Settings {

    /**
     * Only the "gbsettings"/"sections" object is kept, keyed by section id.
     */
    private static JSONObject sSections = new JSONObject();

    /** Loads the settings file; the app calls it once when it starts. */
    public static void load(Context context) {
        try (InputStream in = context.getAssets().open("settings.json")) {
            // The "\A" delimiter makes next() return the whole file as one string; an empty file
            // throws NoSuchElementException.
            sSections = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("gbsettings").getJSONObject("sections");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getFirstSectionId() {
        Iterator<String> ids = sSections.keys();
        // The first id that keys() yields, or null when there are no sections.
        return ids.hasNext() ? ids.next() : null;
    }

    /**
     * The value at a path under the section, such as "navbar/titlefont/color", or null. A number in
     * the path is an index in a list.
     */
    public static Object get(String sectionId, String path) {
        Object value = sSections.opt(sectionId);
        for (String key : path.split("/")) {
            // "navbar/titlefont/color" goes from the section object to "navbar", then "titlefont",
            // then "color". A missing key gives null, which stays null for the rest of the path; a
            // non-number key under a list throws NumberFormatException.
            value = value instanceof JSONObject ? ((JSONObject) value).opt(key)
                    : value instanceof JSONArray ? ((JSONArray) value).opt(Integer.parseInt(key)) : null;
        }
        return value;
    }

    public static String getString(String sectionId, String path) {
        Object value = get(sectionId, path);
        // A present value is turned into text, so the number 44 reads as "44".
        return value == null ? "" : value.toString();
    }

    public static boolean getBoolean(String sectionId, String path) {
        // Only a JSON true counts; the string "true" reads false.
        return Boolean.TRUE.equals(get(sectionId, path));
    }

    public static int getInt(String sectionId, String path) {
        Object value = get(sectionId, path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static JSONObject getObject(String sectionId, String path) {
        Object value = get(sectionId, path);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    /** A "#RRGGBB" or "#AARRGGBB" colour; 0 when it is missing. */
    public static int parseColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        return color.isEmpty() ? 0 : Color.parseColor(color);
    }

    private static <T extends Enum<T>> T getEnum(Class<T> type, String sectionId, String path) {
        String name = getString(sectionId, path);
        // The name must match a constant exactly: "live" throws IllegalArgumentException, while a
        // missing name gives null.
        return name.isEmpty() ? null : Enum.valueOf(type, name);
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return getBoolean(sectionId, "disablenotificationplayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return getBoolean(sectionId, "livenobufferwhenstopped");
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        return getEnum(SettingsConstants.ModuleType.class, sectionId, "type");
    }

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
        return getEnum(SettingsConstants.CategoryTemplate.class, sectionId, "categories/template");
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return getBoolean(sectionId, "subsections/enabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        Object list = get(sectionId, "subsections/list");
        // A missing list, or a value that is not a list, counts as 0.
        return list instanceof JSONArray ? ((JSONArray) list).length() : 0;
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
        // Index 0 gives the path "subsections/list/0/title".
        return getString(sectionId, "subsections/list/" + index + "/title");
    }
}
