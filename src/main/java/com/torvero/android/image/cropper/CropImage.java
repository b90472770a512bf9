/*
 * Reads an "info" bundle, decodes the image once into bm, and places cropRect, in bm pixel
 * coordinates, as the largest centered box of the requested aspect. Touch drags move the box and
 * redraw a masked preview copy. Save cuts the box out of bm and writes Dir + "crop.jpg". For
 * avatars it then runs ImageUploader, whose result codes arrive on mHandler and either return to
 * HomeActivity or re-enable the button.
 */
package com.torvero.android.image.cropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torvero.android.R;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.image.ImageUploader;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按 aspectX:aspectY 裁剪 image-path 的图片（框起初居中最大，手指可拖动），存 JPEG 到 Dir，
 * 头像（from 2 博客头像、3 用户头像）上传后回到 HomeActivity。
 */
public class CropImage extends Activity {

	// 解码后的长边上限
	private static final int MAX_SIDE = 1024;
	/**
	 * Downsampled and rotated decode of the source file. cropRect is measured in this bitmap's
	 * pixels, not the original file's.
	 */
	private Bitmap bm;
	private Rect cropRect;
	private Rect downRect;	//按下时的裁剪框
	private float downX, downY;
	private String Dir;
	private int from;
	private Button btnSave;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		// The launching Intent must carry the "info" bundle; without it, b is null and the next
		// line throws.
		Bundle b = getIntent().getBundleExtra("info");
		Dir = b.getString("Dir");
		from = b.getInt("from");
		bm = decode(b.getString("image-path"));
		if (bm == null) {
			new ToastNotice(this, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.PHOTO_CHOSE_ERROR).Show();
			finish();
			return;
		}
		// A missing aspect defaults to 1:1.
		cropRect = centerRect(bm.getWidth(), bm.getHeight(), b.getInt("aspectX", 1), b.getInt("aspectY", 1));
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(drawFrame());
		findViewById(R.id.crop_image).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				drag((ImageView) v, ev);
				return true;
			}
		});
		// The handler is created before the save button gets its listener, so upload results
		// always have a target.
		initHandler();

		btnSave = (Button) findViewById(R.id.crop_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 按长边不超过 MAX_SIDE 采样解码，并按 EXIF 转正
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// A non-positive width means the bounds pass could not read the file as an image.
		if (o.outWidth <= 0) {
			return null;
		}
		o.inSampleSize = 1;
		// Doubles the sample size until the long side fits. For 4000x3000: 4000 > 1024 gives 2,
		// 2000 > 1024 gives 4, 1000 <= 1024 stops, so the decode is about 1000x750.
		while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) {
			o.inSampleSize *= 2;
		}
		o.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(path, o);
		int degree = 0;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// If EXIF cannot be read, degree stays 0 and the image is kept as decoded.
			e.printStackTrace();
		}
		if (b != null && degree != 0) {
			Matrix m = new Matrix();
			m.postRotate(degree);
			// Rotating by 90 or 270 swaps width and height, so cropRect is computed after this
			// rotation.
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		}
		return b;
	}

	/**
	 * w x h 里居中、比例为 ax:ay 的最大矩形
	 */
	static Rect centerRect(int w, int h, int ax, int ay) {
		int cw = w;
		// Tries full width first. For 1000x750 at 1:1, ch = 1000 > 750, so it switches to ch = 750
		// and cw = 750, giving Rect(125, 0, 875, 750). An ax of 0 throws ArithmeticException.
		int ch = w * ay / ax;
		if (ch > h) {
			ch = h;
			cw = h * ax / ay;
		}
		int left = (w - cw) / 2;
		int top = (h - ch) / 2;
		return new Rect(left, top, left + cw, top + ch);
	}

	/**
	 * 拖动裁剪框：手指的移动按图片显示的大小换成图片像素，框不出图片
	 */
	private void drag(ImageView iv, MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downRect = new Rect(cropRect);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// The drawable bounds mapped through the image matrix give the on-screen size of the
			// picture.
			RectF shown = new RectF(iv.getDrawable().getBounds());
			iv.getImageMatrix().mapRect(shown);
			// k is image pixels per screen pixel. With bm 1000 wide shown 500 wide, k = 2, so a 10
			// px finger move shifts the box 20 px.
			float k = bm.getWidth() / shown.width();
			// The offset is added to the box position saved at ACTION_DOWN, not to the current
			// one, so rounding errors do not build up over a drag.
			int left = downRect.left + Math.round((ev.getX() - downX) * k);
			int top = downRect.top + Math.round((ev.getY() - downY) * k);
			// Clamps left to [0, width - boxWidth] and top to [0, height - boxHeight], so the box
			// keeps its size and stays inside bm.
			cropRect.offsetTo(Math.max(0, Math.min(bm.getWidth() - cropRect.width(), left)),
					Math.max(0, Math.min(bm.getHeight() - cropRect.height(), top)));
			iv.setImageBitmap(drawFrame());
		}
	}

	/**
	 * 显示用的副本：框外压暗，框线白色
	 */
	private Bitmap drawFrame() {
		// Drawing on a copy keeps bm unmasked for save(). A new full-size copy is made on every
		// move event.
		Bitmap shown = bm.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(shown);
		Paint mask = new Paint();
		mask.setColor(0x99000000);
		// The four dark strips are top, bottom, left and right of the box, so the box itself stays
		// undimmed.
		c.drawRect(0, 0, shown.getWidth(), cropRect.top, mask);
		c.drawRect(0, cropRect.bottom, shown.getWidth(), shown.getHeight(), mask);
		c.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, mask);
		c.drawRect(cropRect.right, cropRect.top, shown.getWidth(), cropRect.bottom, mask);
		Paint line = new Paint();
		line.setColor(Color.WHITE);
		line.setStyle(Paint.Style.STROKE);
		line.setStrokeWidth(3);
		c.drawRect(cropRect, line);
		return shown;
	}

	private void save() {
		// The output has the resolution of the downsampled bm, at most 1024 on the long side, not
		// the original file's.
		Bitmap out = Bitmap.createBitmap(bm, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
		// A fixed name, so each save overwrites the previous crop.
		String file = Dir + "crop.jpg";
		try {
			FileOutputStream fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			new ToastNotice(this, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.SAVEPIC_FAILED).Show();
			// On a write failure it stops here, and nothing is uploaded or returned.
			return;
		}
		// 2 博客头像、3 用户头像：上传，回 205 后再返回
		if (from == 2 || from == 3) {
			// Disabled while the upload runs so a second tap cannot start another one; every
			// non-205 reply enables it again.
			btnSave.setEnabled(false);
			new ImageUploader(JSession.getInstance().getCookie(), mHandler, file,
					ModeType.CLASS_NAME.HOMEACTIVITY, from).execute();
		} else {
			goHome();
		}
	}

	private void initHandler() {
		// Bound to the main looper so handleMessage runs on the UI thread, where the button and
		// toasts are changed.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 205:// 上传成功
					// Only arg1 3 (user avatar) updates the cached selfHead from the "Head" field
					// of the reply.
					if (msg.arg1 == 3) {
						JSession.getInstance().setSelfHead(msg.getData().getString("Head"));
					}
					goHome();
					break;
				// 118 shows the login-timeout notice and leaves the user on this screen.
				case 118:
					btnSave.setEnabled(true);
					new ToastNotice(CropImage.this, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT).Show();
					break;
				default:// 119 等：上传失败，可再点保存
					btnSave.setEnabled(true);
					new ToastNotice(CropImage.this, Gravity.CENTER, ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR).Show();
					break;
				}
			}
		};
	}

	/**
	 * 回到 HomeActivity，其 onNewIntent 重新载入“我的”页
	 */
	private void goHome() {
		// GOTO_TYPE.OUT is used for every exit to HomeActivity, both after an upload and without
		// one.
		new GOTO(this, ModeType.CLASS_NAME.CROPIMAGE, ModeType.CLASS_NAME.HOMEACTIVITY,
				ModeType.GOTO_TYPE.OUT).go();
	}
}
