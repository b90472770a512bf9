package com.torvero.android.image.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.torvero.android.data.JSession;
import com.torvero.android.image.ImageLoader;
import com.torvero.android.image.lazyload.SimpleImageLoader;

import java.io.IOException;

/**
 * ImageLoader缓存未命中时下载图片：后台线程下载并存为 dir+MD5(url)，完成后在主线程设进holder。
 * 头像目录的图片和ImageLoader一样显示为圆角。
 */
public class VolleyDownload {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadImageByVolley(final String url, final ImageView holder, final String dir, Context ctx) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Bitmap b = SimpleImageLoader.getBitmap(url, dir);
                    if (b == null)
                        return;
                    final Bitmap bm = dir.equals(JSession.getInstance().getDir(4)) ? ImageLoader.toRoundCorner(b, 12) : b;
                    mainHandler.post(new Runnable() {
                        public void run() {
                            holder.setImageBitmap(bm);
                        }
                    });
                } catch (IOException e) {
                    // 下载失败时保留占位图
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
