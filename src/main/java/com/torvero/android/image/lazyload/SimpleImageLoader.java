/*
 * Turns a URL into a bitmap through a file cache keyed by MD5 of the URL. A cached file is always
 * reused and never refreshed, and download fills the cache only after a full, successful transfer.
 */
package com.torvero.android.image.lazyload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvero.android.md5.MD5Unti;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取图片：缓存目录里有（文件名为url的MD5）就直接读，没有就下载存进去再读。
 * 会联网，须在后台线程调用。
 */
public class SimpleImageLoader {

    public static Bitmap getBitmap(String url, String cacheDir) throws IOException {
        // cacheDir must end with a separator, as getDir's return values do, because the name is
        // appended directly.
        File file = new File(cacheDir + MD5Unti.MD5Util.MD5(url));
        if (!file.exists()) {
            download(url, file);
        }
        // decodeFile returns null if the file cannot be decoded, and that null goes back to the
        // caller.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 先写到临时文件，下载完整后再改名，中途失败不会留下半个文件。
     */
    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect timeout is 10 s and read timeout is 20 s; a timeout surfaces as an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            // Any status other than 200 throws before anything is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // A failed rename throws, so the caller never gets a missing file reported as success.
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed " + file);
            }
        } finally {
            // After a successful rename the temp file no longer exists, so this delete only has an
            // effect after a failure.
            tmp.delete();
            conn.disconnect();
        }
    }
}
