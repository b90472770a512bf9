package cn.zalradex.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvero.android.ApiServerRule;
import com.torvero.android.Inbox;
import com.torvero.android.HomeActivity;
import com.torvero.android.MediaProvider;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType.DIALOG_BUTTON_TYPE;
import com.torvero.android.image.cropper.CropImage;
import com.torvero.android.image.cropper.CropImageTest;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {
	@Rule
	public ApiServerRule server = new ApiServerRule();

	private Uri insert(ContentResolver cr, Uri table, String key, Object value, File f) {
		ContentValues v = new ContentValues();
		v.put(key, value.toString());
		v.put(MediaStore.MediaColumns.DATA, f.getPath());
		return cr.insert(table, v);
	}

	@Test
	public void theHeadIsPickedNewestFirstCroppedButRefusedLoggedOutAndBackPicksNothing() throws Exception {
		MediaProvider.install();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ContentResolver cr = home.getContentResolver();
		String dir = JSession.getInstance().getDir(5);
		insert(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATE_ADDED, 1,
				MediaProvider.jpeg(new File(dir, "old.jpg"), 64, 48));
		File photo = MediaProvider.jpeg(new File(dir, "new.jpg"), 48, 64);
		Uri row = insert(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATE_ADDED, 2, photo);
		File thumb = MediaProvider.jpeg(new File(dir, "new_thumb.jpg"), 16, 16);
		insert(cr, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails.IMAGE_ID,
				ContentUris.parseId(row), thumb);

		CropImageTest.chooser(home).getButton(DIALOG_BUTTON_TYPE.BTNFROM_ALBUM).performClick();
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(99, pick.requestCode);
		AlbumPicker picker = Robolectric.buildActivity(AlbumPicker.class, pick.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.image);
		assertEquals(16, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
		cell = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.image);
		assertEquals(64, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());

		grid.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(photo.getPath(), result.getStringExtra("source"));
		assertEquals(thumb.getPath(), result.getStringExtra("thumb"));
		// 回到首页：按头像裁剪所选的图；没登录时上传被拒，提示后留在裁剪页可再存
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, result);
		Intent crop = shadowOf(home).getNextStartedActivity();
		assertEquals(photo.getPath(), crop.getBundleExtra("info").getString("image-path"));
		CropImage ci = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		ci.findViewById(com.torvero.android.R.id.crop_save).performClick();
		Inbox.until(() -> ci.findViewById(com.torvero.android.R.id.crop_save).isEnabled());
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(com.torvero.android.R.id.toastText);
		assertEquals(ci.getString(com.torvero.android.R.string.login_nodeviceId), toast.getText().toString());
		assertFalse(ci.isFinishing());

		AlbumPicker again = Robolectric.buildActivity(AlbumPicker.class, pick.intent).setup().get();
		again.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertNull(shadowOf(again).getResultIntent());
	}
}
