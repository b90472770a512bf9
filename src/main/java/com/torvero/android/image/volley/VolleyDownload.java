/*
 * Downloads images that ImageLoader did not find in its cache. One static Volley queue, created
 * from the application context, is shared by all instances. The raw response bytes are written to
 * the cache on Volley's worker thread before decoding, and the decoded bitmap is then set on the
 * holder.
 */
package com.torvero.android.image.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.torvero.android.data.JSession;
import com.torvero.android.image.ImageLoader;
import com.torvero.android.md5.MD5Unti;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ImageLoader缓存未命中时用Volley下载图片：原样存为 dir+MD5(url)，解码后在主线程设进holder。
 * 头像目录的图片和ImageLoader一样显示为圆角；下载失败时保留占位图。
 */
public class VolleyDownload {

    private static RequestQueue queue;

    public void loadImageByVolley(final String url, final ImageView holder, final String dir, Context ctx) {
        if (queue == null)
            queue = Volley.newRequestQueue(ctx.getApplicationContext());
        queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            public void onResponse(Bitmap b) {
                // The avatar check compares path strings, so dir must be exactly getDir(4) for
                // images to get the 12-pixel rounded corners.
                holder.setImageBitmap(dir.equals(JSession.getInstance().getDir(4)) ? ImageLoader.toRoundCorner(b, 12) : b);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, null) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                // 在下载线程里先存文件，ImageLoader下次从这里读
                try {
                    // Stores the server's bytes as received, not re-encoded. A write failure is
                    // only logged, and the image is still shown.
                    FileOutputStream out = new FileOutputStream(dir + MD5Unti.MD5Util.MD5(url));
                    out.write(response.data);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return super.parseNetworkResponse(response);
            }
        });
    }
}
