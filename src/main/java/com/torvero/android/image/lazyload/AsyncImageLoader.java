/*
 * Loads one bitmap off the UI thread through SimpleImageLoader.getBitmap, records it in the shared
 * LruCache under its URL, and then shows it in the target ImageView on the UI thread. The caller
 * passes the URL and the cache directory to execute. A load that throws IOException leaves the
 * result null, which skips the cache and hands null to the view.
 */
package com.torvero.android.image.lazyload;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;

public class AsyncImageLoader extends AsyncTask<String, Void, Bitmap> {

    private ImageView image;
    private String urlStr;
    private String cacheDir;
    private LruCache<String, Bitmap> lruCache ;
    public AsyncImageLoader(ImageView image, LruCache<String, Bitmap> lruCache) {
        this.image = image;
        this.lruCache = lruCache;
    }
    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        // execute must pass the URL first and the cache directory second; fewer than two arguments
        // throws ArrayIndexOutOfBoundsException here.
        urlStr = params[0];
        cacheDir = params[1];
        try {
            bitmap = SimpleImageLoader.getBitmap(urlStr,cacheDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        addBitmapToMemoryCache(urlStr,bitmap);
        return bitmap;
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread after doInBackground, so the view is touched only from that
        // thread.
        image.setImageBitmap(result);
    }
    // LruCache操作函数
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Puts an entry only for a non-empty key with a non-null bitmap not already cached, so an
        // existing entry is never replaced.
        if (key != null && key.length() > 0
                && getBitmapFromMemoryCache(key) == null) {
            if (key != null && bitmap != null)
                lruCache.put(key, bitmap);
        }
    }
    public Bitmap getBitmapFromMemoryCache(String key) {
        if(key != null )
            return lruCache.get(key);
        else
            return null;
    }
}
