/*
 * Holds the scheme that marks links the app opens itself instead of handing them to a browser.
 */
package com.obvizo.v2;

public class CommonConstants {

    /** The app's own links: this scheme, then "#!section=ID&item=ID". */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "wiwicar1://";
}
