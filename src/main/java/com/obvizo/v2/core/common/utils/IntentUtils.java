/*
 * Sends a URL to whichever app views it; when no app can, startActivity throws
 * ActivityNotFoundException.
 */
package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /** Opens the URL, followed from the section, in the browser. */
    public static void startCustomBrowser(Activity activity, String url, String sectionId) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
