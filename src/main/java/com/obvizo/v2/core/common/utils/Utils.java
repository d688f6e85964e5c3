/*
 * Checks that a string is non-null and has a non-whitespace character, so "  " fails.
 */
package com.obvizo.v2.core.common.utils;

public class Utils {

    public static boolean isStringValid(String string) {
        return string != null && !string.trim().isEmpty();
    }
}
