/*
 * Sends links of the app's own scheme to the start screen and reports other URLs as not handled.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

/**
 * Follows the app's own links inside the app.
 */
public class GBLinksManager {

    private static final GBLinksManager INSTANCE = new GBLinksManager();

    public static GBLinksManager instance() {
        return INSTANCE;
    }

    /**
     * Opens a link of the app's scheme on the start screen, as the music notification does, and
     * returns true; false for any other URL.
     */
    public boolean processInternalLink(String url, GBLinkContextBundle bundle) {
        // The scheme is matched as a plain, case-sensitive prefix.
        if (url == null || !url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
            return false;
        }
        final Context context = bundle.getContext();
        context.startActivity(new Intent(context, SplashscreenActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse(url)));
        return true;
    }
}
