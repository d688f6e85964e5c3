/*
 * Keeps downloaded track images in memory, keyed by URL. Callers check getBigImage, and on a miss
 * they call fetch, which downloads and decodes on a new thread, stores the bitmap and runs the
 * callback on the main thread.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The art of tracks, kept in memory by URL.
 */
public class AlbumArtCache {

    private static final String TAG = AlbumArtCache.class.getSimpleName();

    private static final AlbumArtCache INSTANCE = new AlbumArtCache();

    /**
     * With no sizeOf override the limit counts entries: at most 12 bitmaps, and the least recently
     * used one is dropped first.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<>(12);

    public static AlbumArtCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getBigImage(String url) {
        return mCache.get(url);
    }

    /**
     * Loads the art off the main thread, then runs onLoaded on the main thread once it is cached.
     */
    public void fetch(final String url, final Runnable onLoaded) {
        // Starts a new thread per call, so two calls for the same URL download it twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A response that does not decode as an image caches nothing and never runs
                    // onLoaded; a failed download is only logged.
                    if (bitmap != null) {
                        mCache.put(url, bitmap);
                        new Handler(Looper.getMainLooper()).post(onLoaded);
                    }
                } catch (IOException e) {
                    GBLog.i(TAG, "No art at " + url);
                }
            }
        }).start();
    }
}
