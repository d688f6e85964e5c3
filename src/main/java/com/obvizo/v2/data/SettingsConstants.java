/*
 * Enums whose constant names Settings.getEnum matches exactly against the file's strings.
 */
package com.obvizo.v2.data;

/**
 * The names that the settings file gives as values.
 */
public class SettingsConstants {

    public enum ModuleType { LIVE, MUSIC }

    public enum CategoryTemplate { CIRCLEBAND, DROPDOWN, TABS }
}
