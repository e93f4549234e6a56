/*
 * Keeps every fetched bitmap in one process-wide HashMap keyed by the full URL string, with no
 * size limit and no expiry other than clearImageCache. getImage and clearImageCache hold the
 * instance's lock, so one slow download makes every other image request wait for it.
 */
package de.dorderia.nwzplus.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Singleton that loads bitmaps from URLs through an in-memory cache.
 */
public class ImageService {

    private static ImageService instance;
    private final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    private ImageService() {
    }

    public static synchronized ImageService getInstance(Context context) {
        if (instance == null) {
            instance = new ImageService();
        }
        return instance;
    }

    /**
     * Returns the cached bitmap, or fetches and caches it; null when it can't be had.
     */
    public synchronized Bitmap getImage(String url) {
        Bitmap bitmap = imageCache.get(url);
        if (bitmap == null) {
            try {
                InputStream in = new URL(url).openStream();
                // decodeStream gives null for data it cannot decode; that null, like an
                // IOException, is returned uncached, so the next call tries the network again.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                Log.e("NWZPlus", "ImageService: " + e);
            }
            if (bitmap != null) {
                imageCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void clearImageCache() {
        imageCache.clear();
    }
}
