/*
 * Lets the user pick one image from the media store and returns its paths as the activity result.
 * loadImages reads every thumbnail path and then every image path, and joins them by image id into
 * imageList, newest first. It runs before the adapter is set, so the grid draws from a filled
 * list. The adapter and the click listener read the same imageList, so a grid position is always
 * an index into it.
 */
package cn.zalradex.picker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选图：列出 MediaStore 里的图片，选中一张后以 RESULT_OK 返回 "source"（原图路径）
 * 和 "thumb"（缩略图路径，没有则为 null）；返回键不带结果。
 */
public class AlbumPicker extends Activity {

	// 格子里缩略图解码的目标边长
	private static final int THUMB_SIDE = 200;
	/**
	 * Filled once in onCreate and never changed afterwards, so positions stay valid while the page
	 * is open.
	 */
	private List<ImageItem> imageList = new ArrayList<ImageItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		loadImages();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new ImageGridAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Because getCount returns imageList.size(), position is always a valid index
				// here.
				ImageItem item = imageList.get(position);
				Intent data = new Intent();
				data.putExtra("source", item.imagePath);
				// May be null when no thumbnail row shares this image's id; callers must allow for
				// that.
				data.putExtra("thumb", item.thumbnailPath);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * 图片按加入时间从新到旧，缩略图按 image_id 对上
	 */
	private void loadImages() {
		// Maps image id to thumbnail path; if two thumbnail rows share an id, the later row wins.
		Map<String, String> thumbs = new HashMap<String, String>();
		Cursor c = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		// 没有提供者时 query 返回 null
		if (c != null) {
			while (c.moveToNext()) {
				// Column 0 and 1 follow the projection order above: IMAGE_ID, then DATA.
				thumbs.put(c.getString(0), c.getString(1));
			}
			c.close();
		}
		c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = c.getString(0);
				item.imagePath = c.getString(1);
				// A plain map lookup, so an image with no thumbnail gets null rather than an
				// error.
				item.thumbnailPath = thumbs.get(item.imageId);
				imageList.add(item);
			}
			c.close();
		}
	}

	private class ImageGridAdapter extends BaseAdapter {

		public int getCount() {
			return imageList.size();
		}

		public Object getItem(int position) {
			return imageList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is; only its bitmap is replaced below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = imageList.get(position);
			// Falls back to the full image when no thumbnail exists, so every cell shows
			// something.
			String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
			// no bitmap.
			BitmapFactory.decodeFile(path, o);
			o.inSampleSize = 1;
			// Doubles the sample while the short side, divided by the next sample, still reaches
			// THUMB_SIDE. Example: 1000x800 gives 800/2=400 (sample 2), then 800/4=200 (sample 4),
			// then 800/8=100 stops, so the sample is 4. If no size was read, the quotient is below
			// THUMB_SIDE and the sample stays 1.
			while (Math.min(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= THUMB_SIDE) {
				o.inSampleSize *= 2;
			}
			o.inJustDecodeBounds = false;
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(path, o));
			return convertView;
		}
	}
}
