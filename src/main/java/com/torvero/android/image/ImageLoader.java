/*
 * Loads bitmaps for callers and image views by trying, in order, a recency-ordered map of strong
 * references, a map of soft references, and files on disk named by an MD5 hash of the url inside a
 * cache directory. Both memory maps are shared by the loadImage overloads and emptied by a purge
 * runnable that each loadImage call reschedules, 1 s or 60 s later depending on the static list
 * flag. loadBitmap uses a separate byte-sized LruCache through AsyncImageLoader. Files are decoded
 * either at full size or, via decodeFile and calculateInSampleSize, downsampled against the screen
 * size; avatar results get rounded corners.
 */
package com.torvero.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvero.android.R;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.image.lazyload.AsyncImageLoader;
import com.torvero.android.image.volley.VolleyDownload;
import com.torvero.android.md5.MD5Unti;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 
 *  图片三级缓存实现：内存对象软引用 ，Lru最近最少使用对象缓存，SD卡缓存
 *  
 */
public class ImageLoader {

    /**
     * Delay after the most recent loadImage call before both memory maps are emptied; another call
     * within this window pushes the purge back.
     */
    private static final long DELAY_BEFORE_PURGE = 1 * 1000;	//清理缓存的时间差
    /**
     * Used instead of the 1000 ms delay while isBBSList is set, so list screens keep images for
     * 60000 ms between calls.
     */
    private static final long DELAY_BEFORE_PURGE_BBS = 60 * 1000;//论坛缓存的间隔时间
    /**
     * Once a put makes the first-level map hold 31 entries, its eldest entry moves to the soft
     * map; 15 is also the initial capacity of both maps.
     */
    private static final int MAX_CAPACITY = 30;		//最大容量
    private static final String TAG = "ImageLoader";
    private ModeType.CLASS_NAME From;
    /**
     * Static, so the most recently constructed instance sets it for all; decodeFile reads it to
     * cap decoded widths.
     */
    private static int widthPixels = 0;
    /**
     * Read paths are built as dir + hashed name with nothing between them, while saveBmpToSd
     * inserts "/". Comparing a dir with these fields picks the decode path, the placeholder and
     * whether corners are rounded.
     */
    private String pDir = null,spDir = null,hDir = null;	//图片缓存目录（hDir为头像目录）
    /**
     * Raised in ImageLoadTask.doInBackground only while below 10, and lowered in onPostExecute
     * only when a bitmap arrived.
     */
    public int totalTask = 0;	//计数
    /**
     * Static, so resetPurgeTimer and calculateInSampleSize see the last value set by any instance
     * through loadImage or setBBSList.
     */
    private static boolean isBBSList = false;
    private VolleyDownload volleyDownload = new VolleyDownload();
    /**
     * The third constructor argument true makes the map access-ordered, so iteration starts at the
     * least recently used entry and that is the one removeEldestEntry sees.
     */
    private HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(MAX_CAPACITY / 2, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(
                Map.Entry<String, Bitmap> eldest) {
            // Checked after each put; the evicted bitmap is demoted to a soft reference instead of
            // being dropped, so it survives until the garbage collector needs the memory.
            if (size() > MAX_CAPACITY) {
                // 当map中的项目存储个数超出MAX_CAPACITY时, 将最久未使用的项移入二级软引用缓存
                mSecondLevelCache.put(eldest.getKey(),
                        new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };


    // 第二级缓存（软引用），定时清除
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
            MAX_CAPACITY / 2);
    private Runnable mClearCache = (new Runnable() {
        public void run() {
            clear();
        }
    });
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, which is
     * where mClearCache will run.
     */
    private Handler mPurgeHandler = new Handler();

    private void resetPurgeTimer() {
        // Removing the pending run first keeps only one purge queued and restarts the countdown,
        // e.g. calls at 0 ms and 800 ms outside list mode clear at 1800 ms.
        mPurgeHandler.removeCallbacks(mClearCache);
        if(isBBSList)
            mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE_BBS);
        else
            mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
    }

    /**
     * 定时清除缓存
     */
    private void clear() {
        // Only the two maps are emptied; the LruCache used by loadBitmap keeps its entries.
        mFirstLevelCache.clear();
        mSecondLevelCache.clear();
    }

    private Context mContext;
    final int OOM = 1;
    /**
     * decodeFile sends OOM here so the toast is shown on this handler's Looper thread rather than
     * on the decoding thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OOM:
                    Toast toast = Toast.makeText(mContext,mContext.getString(R.string.notice_OOM), Toast.LENGTH_SHORT);
                    toast.show();
                    break;
            }
        }
    };

    //LRU缓存块
    private final int maxMemory;
    private LruCache<String, Bitmap> mLruCache;
    private final int cacheSize;

    /**
     * The LRU budget is a quarter of the maximum heap in bytes, e.g. a 64 MB heap gives 16 MB of
     * decoded pixels before least recently used entries are evicted.
     */
    public ImageLoader(Context ctx){
        //LRU缓存
        maxMemory = (int) Runtime.getRuntime().maxMemory();//获取最大的运行内存
        cacheSize = maxMemory / 4;	//设置图片缓存大小为程序最大可用内存的1/4
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measures entries in bytes, as cacheSize is, e.g. 400 row bytes × 100 rows = 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

        };

        mContext = ctx;
        // The application context must be a JSession or this cast throws; the three cache
        // directories and the screen width all come from it.
        JSession mQuanrr = (JSession) ctx.getApplicationContext();
        pDir = mQuanrr.getDir(1);	//获取图片缓存目录
        spDir = mQuanrr.getDir(2);	//获取图片缓存目录
        hDir = mQuanrr.getDir(4);	//获取头像图片缓存目录
        widthPixels = mQuanrr.getDMW();	//获取屏幕宽度
    }

    /**
     * 根据图片三级缓存加载图片
     * @param url	图片url
     * @param dir	图片缓存目录
     * @return
     */
    public Bitmap getBitmapFromCache(String url, String dir){
        // A disk hit is not put back into either memory map here, so later calls for the same url
        // decode the file again unless addImage2Cache stores it.
        Bitmap b = getFromFirstLevelCache(url);
        if (b == null) {
            b = getFromSecondLevelCache(url);
            if (b == null) {
                b = getFromSdcardCache(url, dir);
            }
        }
        return b;
    }

    /**
     * 内存中查找图片
     * @param url
     * @return
     */
    private Bitmap getFromSecondLevelCache(String url) {
        Bitmap bitmap = null;
        if (url != null) {
            SoftReference<Bitmap> bitmapReference = mSecondLevelCache.get(url);
            if (bitmapReference != null) {
                bitmap = bitmapReference.get();
                // A collected referent leaves an empty reference; removing it sends the next
                // lookup for this url straight to disk.
                if (bitmap == null) {
                    // 软应用是可以根据GC规则自动清除的
                    mSecondLevelCache.remove(url);
                }
            }
        }
        return bitmap;
    }

    /**
     * 在SD卡中查找图片
     * @param url
     * @param dir
     * @return
     */
    private Bitmap getFromSdcardCache(String url, String dir) {
        Bitmap bitmap = null;
        if (url != null && url != "") {
            String filename = convertUrlToFileName(url);
            File file = new File(dir + filename);
            if (file.exists()) {
                // Avatar and pDir files are decoded at full size; files in any other directory go
                // through decodeFile, which downsamples against the screen size.
                if (dir.equals(hDir) || dir.equals(pDir) ){

                    bitmap = BitmapFactory.decodeFile(dir + filename);
                } else {

                    bitmap = decodeFile(dir + filename);
                }

            } else {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * 缓冲中查找，内存中过程更新，获取位图数据
     * @param url
     * @return
     */
    private Bitmap getFromFirstLevelCache(String url) {
        Bitmap bitmap;
        // The lock guards the map because an access-ordered get changes its link order; remove and
        // put move the hit to the newest end so it is the last candidate for demotion.
        synchronized (mFirstLevelCache) {
            bitmap = mFirstLevelCache.get(url);
            if (bitmap != null) {
                mFirstLevelCache.remove(url);
                mFirstLevelCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    public void setBBSList(boolean isbbslist) {
        isBBSList = isbbslist;
    }

    /**
     * Sets the static list flag for every instance and returns without any network fetch: a
     * bundled avatar for keywords, blank or null for short urls, a cached bitmap (rounded in the
     * avatar dir), or on a miss the download icon in spDir outside list mode and null otherwise.
     */
    public Bitmap loadImage(String url, String dir,boolean isBBSList) {
        this.resetPurgeTimer();
        ImageLoader.isBBSList = isBBSList;
        Bitmap bitmap;
        // In the header dir the keys "boy", "girl" and "C" map to bundled drawables and skip the
        // caches and rounding. A null url goes on to the check below.
        if(dir.equals(hDir) && url != null) {
            if (url.equals("boy")) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head_male);
                return bitmap;
            } else if (url.equals("girl")) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head_female);
                return bitmap;
            } else if (url.equals("C")) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head_cym);
                return bitmap;
            }
        }
        // Strings of 10 characters or fewer count as no image, e.g. "boy" outside the avatar dir
        // or an empty string.
        if(url==null||url.length()<=10){
            if(isBBSList) {
                bitmap = null;
            }else {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.blankimg);
            }
        }else {
            bitmap = getBitmapFromCache(url,dir);
            if (bitmap == null) {
                if(dir.equals(spDir)&&!isBBSList) {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.download_image_icon);
                }else if(isBBSList){
                    bitmap = null;
                }
            } else {
                if(dir.equals(hDir)){
                    // Corner radius is 12 pixels of the bitmap, not density-scaled.
                    bitmap = toRoundCorner(bitmap, 12);
                }

            }
        }
        return bitmap;
    }

    /**
     * Looks in the LruCache, then the bundled keywords, then disk unless the url is "defaultHead";
     * a miss shows blankimg and starts an AsyncImageLoader with the url and dir.
     */
    public void loadBitmap(String urlStr,ImageView image,String dir) {

        final AsyncImageLoader task = new AsyncImageLoader(image, mLruCache);
        Bitmap bitmap = task.getBitmapFromMemoryCache(urlStr);
        if(bitmap != null) {
            image.setImageBitmap(bitmap);
        }else if(urlStr != null){
            if (urlStr.equals("boy")) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head_male);
                bitmap = toRoundCorner(bitmap, 12);
            } else if (urlStr.equals("girl")) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.head_female);
                bitmap = toRoundCorner(bitmap, 12);
            } else if(urlStr.equals("tzm")){
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shoplogo);
                bitmap = toRoundCorner(bitmap, 12);
            } else if(!urlStr.equals("defaultHead")) {
                bitmap = getFromSdcardCache(urlStr,dir);
            }
        }

        if(bitmap == null) {
            //马上执行AsyTask加载线程
            image.setImageResource(R.drawable.blankimg);
            // A new AsyncImageLoader is built on each call because an AsyncTask instance may be
            // executed only once; a null url also reaches this branch.
            task.execute(urlStr,dir);
        } else {
            if(dir.equals(hDir)){
                bitmap = toRoundCorner(bitmap, 12);
            }
            // Storing the result under the url lets later calls return at the LruCache check
            // without touching disk.
            task.addBitmapToMemoryCache(urlStr,bitmap);
            try {
                image.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                Toast.makeText(JSession.getInstance(), JSession.getInstance().getString(R.string.photo_outofmemery), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Unlike the returning overload, this one always turns list mode off, so the purge delay falls
     * back to 1000 ms and calculateInSampleSize uses its screen-based branch.
     */
    public void loadImage(String url,ImageView holder,String dir){
        this.resetPurgeTimer();
        isBBSList = false;
        if(dir != null && dir.equals(hDir)&& holder != null && url != null) {
            if (url.equals("boy")) {
                holder.setImageResource(R.drawable.head_male);
                return ;
            } else if (url.equals("girl")) {
                holder.setImageResource(R.drawable.head_female);
                return ;
            } else if (url.equals("C")) {
                holder.setImageResource(R.drawable.head_cym);
                return ;
            }
        }
        Bitmap defaultBp = null;
        if(holder != null && dir != null) {
            if (url == null || url.length() <= 10) {
                holder.setImageResource(R.drawable.blankimg);
            }else {
                defaultBp = getBitmapFromCache(url, dir);

                if (defaultBp == null) {
                    if (dir.equals(spDir)) {
                        holder.setImageResource(R.drawable.download_image_icon);
                    } else {
                        holder.setImageResource(R.drawable.blankimg);
                    }
                    // The placeholder is set first; the url, view, dir and context are then handed
                    // to loadImageByVolley, and nothing is stored in the memory maps here.
                    volleyDownload.loadImageByVolley(url, holder, dir, mContext);
                } else {
                    if (dir.equals(hDir)) {
                        defaultBp = toRoundCorner(defaultBp, 12);
                    }
                    if (holder != null)
                        holder.setImageBitmap(defaultBp);
                }
            }
        }
    }

    /**
     * 查询sdcard剩余容量
     * @return
     */
    private int freeSpaceOnSd() {
        int MB = 1024;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                .getPath());
        // Available blocks times block size gives free bytes; dividing by 1024 gives KiB, e.g.
        // 1000 blocks of 4096 bytes return 4000.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
                .getBlockSize()) / MB;
        return (int) sdFreeMB;
    }


    /**
     * 图片保存到本地
     * @param bm
     * @param url
     * @param dir
     */
    private void saveBmpToSd(Bitmap bm, String url, String dir) {
        if (bm == null) {
            return;
        }
        String filename = convertUrlToFileName(url);
        // Written as JPEG at quality 100, which keeps no alpha channel; IO exceptions are caught
        // and ignored, so the method returns normally either way.
        File file = new File(dir + "/" + filename);
        try {

            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
    }

    /**
     * url转换成本地名称
     * @param url
     * @return
     */
    public String convertUrlToFileName(String url) {
        // Hashing gives a fixed-length name for any url and maps the same url to the same name in
        // every cache directory.
        return MD5Unti.MD5Util.MD5(url);
    }

    /**
     * 删除图片的本地缓存文件
     * @param url	图片的url
     * @param dir	图片的缓存目录
     */
    public void clearCache(String url,String dir) {
        // Only the disk file is deleted; either memory map may still return a bitmap for this url
        // until the next purge.
        if(url == null || url=="")
            return ;
        try{
            String filename = convertUrlToFileName(url);
            File file = new File(dir+filename);
            if(file.exists()){
                System.out.println("删除头像");
                file.delete();
            }
        }catch (Exception e){

        }
    }

    /**
     * A put here can push the oldest entry into the soft map through removeEldestEntry;
     * ImageLoadTask stores its results this way.
     */
    public void addImage2Cache(String url,Bitmap bitmap) {
        if(bitmap == null || url==null)
            return ;
        synchronized (mFirstLevelCache) {
            mFirstLevelCache.put(url, bitmap);
        }
    }

    public Bitmap loadImageFromInternet(String url,String dir) {
        Bitmap bitmap = null;
        String path=dir+convertUrlToFileName(url);
        try {
            if(url!=null&&url.length()>10){

            }

            if(url!=null&&url=="nomin"){
                bitmap=null;
            }

        }
        catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size for non-null input and the null argument
     * unchanged; the source bitmap is left as it was.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = bitmap;
        if (bitmap != null) {
            // 创建输出的bitmap
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = pixels;
            // 去锯齿
            paint.setAntiAlias(true);
            // The canvas starts fully transparent, an opaque rounded rectangle is drawn as a mask,
            // and SRC_IN then keeps source pixels only where the mask has alpha, so the corners
            // end up transparent.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // 对bitmap填充
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return output;
    }

    /**
     * Reads only the bounds, allocating no pixels, and reports whether one side is more than three
     * times the other, e.g. 300x1000 gives 1000 > 900, true.
     */
    public boolean bigWidthHeightFile(String f) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f, options);
        if(options.outHeight > options.outWidth * 3 || options.outWidth > options.outHeight * 3) {
            return true;
        }
        return false;
    }

    /**
     * Target size: landscape or square images are capped at 1.5 screen widths, e.g. screen 720 and
     * 2000x1000 give 1080x540; portrait ones are capped at 1.5 times the height they would have at
     * screen width, e.g. 1200x2000 gives dmHeight 1200, so 1080x1800.
     */
    public Bitmap decodeFile(String f) {

        // 第一步：读取图片属性
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // allocated.
        BitmapFactory.decodeFile(f, options);
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;

        int dmHeight = (int)(widthPixels * ((float) imageHeight / imageWidth));
        int reqHeight,reqWidth;
        //判断显示的宽高和相符合
        if(imageWidth >= imageHeight ) {
            if(imageWidth >= widthPixels*1.5) {
                reqWidth = (int) (widthPixels*1.5);
                reqHeight =(int) ( reqWidth * ((float) imageHeight / imageWidth));
            }else {
                reqWidth = imageWidth;
                reqHeight = imageHeight ;
            }
        } else {
            if(imageHeight >= dmHeight*1.5) {
                reqHeight = (int) (dmHeight*1.5);
                reqWidth = (int) (reqHeight * ((float) imageWidth / imageHeight));
            } else {
                reqWidth = imageWidth;
                reqHeight = imageHeight ;
            }

        }

        // 第二步：设置inSampleSize，从新读取 BitMap
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // Clearing the flag makes the second decode allocate pixels at the computed sample size.
        options.inJustDecodeBounds = false;

        Bitmap bp = null;
        try {

            bp = BitmapFactory.decodeFile(f, options);

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError a toast is queued, the decode retried with three times the
            // sample size, e.g. 2 becomes 6, which BitmapFactory rounds down to a power of two; if
            // that also fails, the blank drawable is returned.
            Message mes = new Message();
            mes.what = OOM;
            mHandler.sendMessage(mes);
            try{
                options.inSampleSize = calculateInSampleSize(options, reqWidth,
                        reqHeight) * 3;

                bp = BitmapFactory.decodeFile(f, options);
            }catch (OutOfMemoryError e_2){
                bp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.blankimg);
            }
        }
        return bp;
    }

    /**
     * 生成合适的缩放因子
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // The base factor divides the shorter side by its target, e.g. 3000x2000 with target
        // 1080x720 gives round(2000/720) = 3; extreme aspect ratios then override it below.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size here comes from the resources, not from the widthPixels field used in
        // decodeFile.
        dm = mContext.getResources().getDisplayMetrics();

        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽高和目标宽高的比率
            if (width > height) {
                // 计算适合高度显示的缩放比例
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                // 计算适合宽度显示的缩放比例
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        // For images more than three times taller than wide, the factor is divided by the ratio
        // and, outside list mode, replaced by width over screen width, e.g. 1000x4000 on a
        // 720-wide screen gives 1.
        if ((float) height / width > 3){
            float bl = height / width;
            inSampleSize = Math.round((float) inSampleSize / bl);

            if (!isBBSList){
                if (width > dm.widthPixels){
                    inSampleSize = Math.round(width / dm.widthPixels);
                }else{
                    inSampleSize = 1;
                }
            }
        }

        // Mirrors the tall-image rule for images more than three times wider than tall, measured
        // against the screen height.
        if ((float) width / height > 3){
            float bl = width / height;
            inSampleSize = Math.round((float) inSampleSize / bl);
            if (!isBBSList){
                if (height > dm.heightPixels){
                    inSampleSize = Math.round(height / dm.heightPixels);
                }else{
                    inSampleSize = 1;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * 图片加载异步任务类
     *
     */
    public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap>{
        /**
         * Execute with url, ImageView, dir and Context in that order; the casts in doInBackground
         * throw on any other order.
         */
        String url,dir;
        ImageView holder;
        Context ctx;
        private String className = null;
        @Override
        protected Bitmap doInBackground(Object... params) {
            url = (String)params[0];

            holder = (ImageView) params[1];
            dir = (String) params[2];
            ctx = (Context) params[3];
            className = ctx.getClass().getName();
            Bitmap bitmap= null;
            if(totalTask<10) {
                if (dir.equals(hDir)) {
                }
                totalTask++;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Only a non-null result is cached in the first-level map, set on the view and lowers
            // the task counter; onPostExecute runs on the main thread, so touching the view here
            // is allowed.
            if(result != null){
                addImage2Cache(url, result);
                if(className.equals("com.torvero.android.image.LookPhotoInAblum")) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("url", url);
                    msg.setData(data);
                }
                holder.setImageBitmap(result);
                totalTask--;
            }
        }

    }

}
