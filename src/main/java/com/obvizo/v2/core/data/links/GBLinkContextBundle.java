/*
 * Carries the context a link is opened from to GBLinksManager.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;

/**
 * Where a link is followed from.
 */
public class GBLinkContextBundle {

    private final Context mContext;

    private GBLinkContextBundle(Context context) {
        mContext = context;
    }

    /** A link followed from a section's screen. */
    public static GBLinkContextBundle createSectionContext(Context context, String url, String sectionId) {
        // Only the context is kept; url and sectionId are not stored.
        return new GBLinkContextBundle(context);
    }

    public Context getContext() {
        return mContext;
    }
}
