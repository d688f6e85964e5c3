/*
 * Loads images from the app's assets by asset path for the settings. GBApplication calls init
 * once, and callers then go through instance(). Both public methods decode through getBitmap,
 * which gives null for a blank path, a missing file or an undecodable one.
 */
package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.core.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * The settings' images: image files shipped in the app's assets, named by their path there.
 */
public class DataManager {

    /**
     * Null until init runs; instance() returns it as it is.
     */
    private static DataManager sInstance;

    private final Context mContext;

    private DataManager(Context context) {
        // The application context is kept, so this singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        sInstance = new DataManager(context);
    }

    public static DataManager instance() {
        return sInstance;
    }

    /** The image, or null when there is none. */
    public Drawable getSettingsDrawable(String url) {
        final Bitmap bitmap = getBitmap(url);
        return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /** The image scaled into the given bounds, or the colour when there is no image. */
    public static Drawable getDefaultDrawableRecized(String url, int color, int minWidth, int minHeight,
                                                     int maxWidth, int maxHeight) {
        final Bitmap bitmap = instance().getBitmap(url);
        if (bitmap == null) {
            return new ColorDrawable(color);
        }
        // Each side is clamped on its own: an 800x600 image with bounds 100..400 by 100..300
        // becomes 400x300. When a minimum exceeds its maximum the minimum wins, and the aspect
        // ratio is not kept.
        return new BitmapDrawable(instance().mContext.getResources(), Bitmap.createScaledBitmap(bitmap,
                Math.max(minWidth, Math.min(maxWidth, bitmap.getWidth())),
                Math.max(minHeight, Math.min(maxHeight, bitmap.getHeight())), true));
    }

    private Bitmap getBitmap(String url) {
        if (!Utils.isStringValid(url)) {
            return null;
        }
        // The file is decoded again on every call; nothing is cached.
        try (InputStream in = mContext.getAssets().open(url)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
