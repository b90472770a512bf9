package com.torvero.android;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * 测试用：设备的媒体库（Robolectric 没有）。图片与缩略图各一张表；系统启动拍照时用 scan_file
 * 把 file:// 的 EXTRA_OUTPUT 记进图片表，换成它的 content 地址。
 * 用法：MediaProvider.install()。也替相机把照片写到请求的地方。
 */
public class MediaProvider extends ContentProvider {

	private SQLiteDatabase db;

	public static void install() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** 相机的替身：核对拍照请求（动作、请求码 100），返回 EXTRA_OUTPUT 在媒体库里记的文件 */
	public static File shot(IntentForResult cam) {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		assertEquals(100, cam.requestCode);
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				(Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[] { MediaStore.Images.Media.DATA },
				null, null, null)) {
			c.moveToFirst();
			return new File(c.getString(0));
		}
	}

	/** 写一张 w×h 的 JPEG；给了颜色就从左到右等宽分段涂上 */
	public static File jpeg(File f, int w, int h, int... stripes) throws IOException {
		int[] px = new int[w * h];
		for (int i = 0; stripes.length > 0 && i < px.length; i++)
			px[i] = stripes[i % w * stripes.length / w];
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key, _data text, date_added integer)");
		db.execSQL("create table thumbnails (_id integer primary key, image_id integer, _data text)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPath().contains("/thumbnails") ? "thumbnails" : "images";
	}

	@Override
	public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
		// 带行号的地址（如相机的 …/images/media/2）只答那一行
		if (uri.getLastPathSegment().matches("\\d+")) {
			sel = "_id = ?";
			args = new String[] { uri.getLastPathSegment() };
		}
		return db.query(table(uri), cols, sel, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues v) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, v));
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, path);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int update(Uri uri, ContentValues v, String sel, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String sel, String[] args) {
		return 0;
	}
}
