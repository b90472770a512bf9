package cn.zalradex.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvero.android.ApiServerRule;
import com.torvero.android.HomeActivity;
import com.torvero.android.MediaProvider;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType.DIALOG_BUTTON_TYPE;
import com.torvero.android.image.cropper.CropImageTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	private static Uri insert(Uri table, ContentValues v, File f) {
		v.put(MediaStore.MediaColumns.DATA, f.getPath());
		return RuntimeEnvironment.getApplication().getContentResolver().insert(table, v);
	}

	private static int shownWidth(GridView grid, int i) {
		ImageView cell = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.image);
		return ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void theHeadIsPickedFromTheDevicePicturesNewestFirstAndBackPicksNothing() throws Exception {
		MediaProvider.install();
		String dir = JSession.getInstance().getDir(5);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATE_ADDED, 1);
		insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v, MediaProvider.jpeg(new File(dir, "old.jpg"), 64, 48));
		File photo = MediaProvider.jpeg(new File(dir, "new.jpg"), 48, 64);
		v.put(MediaStore.Images.Media.DATE_ADDED, 2);
		Uri row = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v, photo);
		File thumb = MediaProvider.jpeg(new File(dir, "new_thumb.jpg"), 16, 16);
		v.clear();
		v.put(MediaStore.Images.Thumbnails.IMAGE_ID, ContentUris.parseId(row));
		insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, v, thumb);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		CropImageTest.chooser(home).getButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM).performClick();
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(99, pick.requestCode);
		AlbumPicker picker = Robolectric.buildActivity(AlbumPicker.class, pick.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(16, shownWidth(grid, 0)); // 新的在前，有缩略图用缩略图
		assertEquals(64, shownWidth(grid, 1));

		grid.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(photo.getPath(), result.getStringExtra("source"));
		assertEquals(thumb.getPath(), result.getStringExtra("thumb"));
		// 回到首页：按头像裁剪所选的图
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, result);
		assertEquals(photo.getPath(), shadowOf(home).getNextStartedActivity().getBundleExtra("info").getString("image-path"));

		AlbumPicker again = Robolectric.buildActivity(AlbumPicker.class, pick.intent).setup().get();
		again.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertNull(shadowOf(again).getResultIntent());
	}
}
