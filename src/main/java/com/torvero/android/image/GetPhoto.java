/*
 * An Android screen that shows one picture file, reads its EXIF orientation, decodes it
 * downsampled to the screen width, and on the save button writes it back as a JPEG plus a 150x150
 * thumbnail in the given directory. The "info" bundle from the intent supplies the directory, the
 * file, a thumbnail path and a from code. That code decides whether the new files go straight back
 * to the LISTMSG screen or are handed to ImageUploader. Upload replies arrive as Messages on
 * mHandler, which stores the photo in the local database, bumps the album count, renames the JPEG
 * after the returned URL and navigates back.
 */
package com.torvero.android.image;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.android.R;
import com.torvero.android.data.GOTO;
import com.torvero.android.data.JDialog;
import com.torvero.android.data.JSession;
import com.torvero.android.data.ModeType;
import com.torvero.android.data.PhotoItem;
import com.torvero.android.data.RunnableCode;
import com.torvero.android.data.ShowDialog;
import com.torvero.android.data.ToastNotice;
import com.torvero.android.database.DatabaseHelper;
import com.torvero.android.image.gesture.GestureImageView;
import com.torvero.android.md5.MD5Unti;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * State is filled in a fixed order by onCreate: the intent bundle first, then the decoded bitmap
 * and its sizes, then the handler and buttons that read them.
 */
public class GetPhoto extends Activity {
	private Context mContext;
	private DisplayMetrics dm;
	private JSession jsession;
	/**
	 * Path of the picture to show; when the bundle has no "File", onCreate uses Dir plus
	 * "current.jpg", the same name saveMyBitmap writes to.
	 */
	private String FileUri;
	/**
	 * One of the FROM_ codes below, or 0 when the bundle has no "from"; goBack, goResult and
	 * saveMyBitmap all switch on it, and a value none of them lists makes them do nothing.
	 */
	private int from;
	private ToastNotice notice;
	private int blogid = 0;
	private ShowDialog sdialog;
	private JDialog dialog;
	/**
	 * Built in initgetRoate from the EXIF rotation and the screen-width scale, and passed into
	 * saveMyBitmap.
	 */
	private Matrix matrix = new Matrix();
	private Bitmap bm;
	private String Dir;
	private String filepath;
	/**
	 * Clockwise degrees taken from EXIF; only 0, 90, 180 or 270 are ever assigned.
	 */
	private int rotate = 0;
	private Handler mHandler;
	private String thumbpath;
	private static final String TAG = "dfy_pic";
	/**
	 * Width and height of the picture as it appears after rotation, so for 90 or 270 they are the
	 * decoded bitmap's height and width swapped; both stay 0 when no photo was decoded.
	 */
	private int bmW;
	private int bmH;
	/**
	 * Screen width in pixels, and the height the rotated picture takes when scaled to that width.
	 */
	private int imgDisplayW;
	private int imgDisplayH;
	private final int FROM_LISTMSG = 1;
	private final int FROM_LISTGALLERY = 2;
	private final int FROM_ADDDIARY = 3;
	private final int FROM_EDITDIARY = 7;
	private final int FROM_ADDBBS = 4;
	private final int FROM_JOINHUODONG = 6;
	/**
	 * True from the save press until mHandler gets a reply or saving fails; it blocks a second
	 * send while one is running.
	 */
	private boolean SendING = false;
	private boolean UploadMsgPhoto = false;
	/**
	 * Path of the last JPEG written by saveMyBitmap, which rePicName later renames.
	 */
	private static String uploadFile;
	private boolean readyforUploader;
	/**
	 * Replaced by the intent's "info" bundle in initIntentInfo; it also carries PhotoCount and
	 * AlbumId and is handed on to the next screen.
	 */
	private Bundle b = new Bundle();
	
	private Button btn_titlebar_back = null;
	private TextView text_titlebar_name = null;
	private Button btn_titlebar_option = null;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// bm is either the placeholder icon or the decoded photo; recycling frees its pixels once
		// the screen is gone.
		if (bm != null) {
			bm.recycle();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.jsession = (JSession) getApplicationContext();
		initIntentInfo();
		this.filepath = (this.FileUri == null) ? this.Dir + "current.jpg"
				: this.FileUri;
		Log.i("dfy_pic", "filepath-----" + this.filepath);
		setContentView(R.layout.activity_getimage);
		this.blogid = this.jsession.getblogId();
		// initgetRoate must run after initIntentInfo has set filepath and after setContentView,
		// since it looks up the image view; it also fills dm through the decode.
		initgetRoate();
		initHandler();
		initTitleBar();
		initButton();
	}

	private void initTitleBar(){
	  btn_titlebar_back  = (Button) findViewById(R.id.titlebar_back);
	  btn_titlebar_option = (Button) findViewById(R.id.titlebar_option);
	  
	  btn_titlebar_back.setOnClickListener(new Button.OnClickListener(){
		public void onClick(View v){
		  goBack();
		}
	  });
	  
	  btn_titlebar_back.setText(getString(R.string.upload_pic));
	}
	
	private void initButton(){
	  Button btnSave = (Button)findViewById(R.id.picSave);
	  
	  // Every caller except the message list sees the upload label on the save button.
	  if (this.from != FROM_LISTMSG) {
	    btnSave.setText(getString(R.string.upload_pic));
	  }
	  
	  btnSave.setOnClickListener(new Button.OnClickListener(){
	    public void onClick(View v){
	      // A press during a running send is ignored.
	      if (SendING == false) {
	        SendING = true;
	        
	        dialog = new JDialog(GetPhoto.this,"",getString(R.string.pic_uploading), 0,
	      		  ModeType.DIALOG_TYPE.WAIT_BIG_CIRCLE_TEXT);
	        dialog.show();
	        Log.i("dfy_pic", "GetPhoto-----开始发送图片了");
	        
	        // bmW and bmH are still 0 if no photo decoded, which saveMyBitmap reports with a
	        // toast.
	        saveMyBitmap( GetPhoto.this.bm, bmW, bmH,matrix);
	        }
	    }
	  });
	  	
	
	}
	
	
	private void initHandler(){
	    this.mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	          
	          // Any message, whatever its code, ends the send: dialogs close and the button works
	          // again. The null checks cover dialogs that onPause already dismissed and cleared.
	          if (dialog != null) {
	            dialog.dismiss();
	          }
	          
	          if (sdialog != null) {
	            sdialog.dismiss();
	          }
	          
	          SendING = false;
	          
	          Bundle lmsg = msg.getData();
	          switch (msg.what) {
	          // login timed out
	          case 118:
	          notice = new ToastNotice(mContext,
	            Gravity.CENTER,
              ModeType.TOASTNOTICE_TYPE.LOGIN_TIMEOUT);
	          notice.Show();
	          break;

	          // network error
	          case RunnableCode.NETWORK_ERR:
	            notice = new ToastNotice(mContext,
	              Gravity.CENTER,
	              ModeType.TOASTNOTICE_TYPE.NETCONNECT_ERROR);
	            notice.Show();
	            return;

	          // upload finished
	          case 202:
	            int photoId = lmsg.getInt("PhotoId");
	            int userId = lmsg.getInt("userId");
	            String rURL = lmsg.getString("rURL");
	            String CreateTime = lmsg.getString("CreateTime");
	            int Type = lmsg.getInt("Type");
	            int Status = lmsg.getInt("Status");
	            String mURL = lmsg.getString("mURL");
	            String Content = lmsg.getString("Content");
	            int AlbumId = lmsg.getInt("AlbumId");
	            int OpenComment = lmsg.getInt("OpenComment");
	            int OpenView = lmsg.getInt("OpenView");
	            int CommentCnt = lmsg.getInt("CommentCnt");
	            int fromwhere = lmsg.getInt("From");

	            PhotoItem photoitem = new PhotoItem(photoId, Content,
	              String.valueOf(userId), AlbumId, Status, CreateTime, 
	              mURL, rURL, blogid, CommentCnt, Type, fromwhere,
	              OpenComment, OpenView);

	            // Opens the app's local database by name to store the uploaded photo and update
	            // its album.
	            DatabaseHelper dbphoto = new DatabaseHelper(GetPhoto.this,
	              "zalradex");
	            dbphoto.insertPhotoInfo(photoitem);

	            // Only these callers collect new pictures in the session's temporary list; the
	            // gallery path stores them in the database alone.
	            if ((from == FROM_ADDDIARY) ||
	              (from == FROM_EDITDIARY) || 
	              (from == FROM_ADDBBS) || 
	              (from == FROM_JOINHUODONG)) {
	                jsession.getDiaryPicTemp().add(photoitem);
	            }

	            // Example: an incoming PhotoCount of 4 makes the albums row whose album_id equals
	            // the bundle's AlbumId show 5, and the bundle carries 5 back; with no PhotoCount
	            // the count becomes 1.
	            int photocount = GetPhoto.this.b.getInt("PhotoCount", 0);
	            GetPhoto.this.b.putInt("PhotoCount", photocount + 1);

	            ContentValues cv = new ContentValues();
	            cv.put("count", Integer.valueOf(photocount + 1));
	            dbphoto.update(cv, "albums",
	              "album_id",
	              GetPhoto.this.b.getInt("AlbumId"));
	            dbphoto.close();

	            // The local JPEG is renamed before leaving, so the next save can reuse
	            // "current.jpg".
	            GetPhoto.this.rePicName(rURL);
	            GetPhoto.this.goBack();

	            break;
	        }
	       
	      }
	    };
	
	}
	
	
	private void initgetRoate(){
	  GestureImageView imageview = (GestureImageView)findViewById(R.id.image_view);
	  File f = new File(this.filepath);
	  // With no file, the placeholder is shown and bmW and bmH stay 0, so a later save press only
	  // shows the notice_BMW toast.
	  if (!f.exists()) {
	    Log.i("dfy_pic", this.filepath + "----filepath路径的文件---不存在");
	    this.bm = BitmapFactory.decodeResource(getResources(), 
	      R.drawable.download_image_icon);
	    imageview.setImageBitmap(this.bm);
	    TextView notice = (TextView)findViewById(R.id.photo_notice);
	    notice.setText(getString(R.string.photo_notexist));
	    notice.setVisibility(View.VISIBLE);
	  }	else	{
		  	  try{
			      ExifInterface exif = new ExifInterface(this.filepath);
			      // A missing tag reads as 0 and any orientation other than the three rotations
			      // leaves rotate at 0.
			      int result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			      switch(result){
			        case ExifInterface.ORIENTATION_ROTATE_180: rotate   = 180;
			                                                   break;
			        case ExifInterface.ORIENTATION_ROTATE_270: rotate = 270;
			                                                   break;
			        case ExifInterface.ORIENTATION_ROTATE_90:rotate   = 90;
			                                                 break;
			      }
			      
			    } catch (IOException e) {
			      // A failed EXIF read keeps rotate at 0 and the picture is still decoded
			      // unrotated.
			      e.printStackTrace();
			    } 
	    
	    // This call also creates dm, which every line below reads.
	    this.bm = decodeSampledBitmapFromResource(this.filepath);
	    if (this.bm == null) {
	      this.notice = new ToastNotice(this.mContext, 
	        Gravity.CENTER,
	        ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
	      this.notice.Show();
	    } else if ((rotate == 90) || (rotate == 270)) {
	      // Example: a decoded 800x600 bitmap with rotate 90 gives bmW 600 and bmH 800; on a
	      // 720-pixel screen the scale is 1.2 and imgDisplayH is 960.
	      this.bmW = this.bm.getHeight();
	      this.bmH = this.bm.getWidth();
	      this.imgDisplayW = this.dm.widthPixels;
	      this.imgDisplayH = ((int)(this.bmH * ((float) this.imgDisplayW / this.bmW)));
	      imageview.setRotationValue(rotate);
	      imageview.setImageBitmap(this.bm);
	      
	      this.matrix.reset();
	      this.matrix.setRotate(rotate);
	      this.matrix.postScale((float) this.imgDisplayW / this.bmW, 
	    		  (float) this.imgDisplayW / this.bmW);
	      // Rotating about the origin moves the picture into negative x for 90 degrees and
	      // negative y for 270; the translation by the scaled width or height moves it back into
	      // view.
	      if (rotate == 90)
	        this.matrix.postTranslate(this.imgDisplayW, 0.0F);
	      else {
	        this.matrix.postTranslate(0.0F, this.imgDisplayH);
	      }
	    } else if ((rotate == 0) || (rotate == 180)) {
	      this.bmW = this.bm.getWidth();
	      this.bmH = this.bm.getHeight();
	      this.imgDisplayW = this.dm.widthPixels;
	      this.imgDisplayH = ((int)(this.bmH * ((float) this.imgDisplayW / this.bmW)));
	      imageview.setRotationValue(this.rotate);
	      imageview.setImageBitmap(this.bm);
	      
	      this.matrix.reset();
	      if (rotate == 180) {
	        this.matrix.setRotate(rotate);
	        this.matrix.postScale((float) this.imgDisplayW / this.bmW, 
	        		(float) this.imgDisplayW / this.bmW);
	        // A 180-degree turn leaves both axes negative, so both are shifted by the display
	        // width and height.
	        this.matrix.postTranslate(this.imgDisplayW, this.imgDisplayH);
	      } else {
	        this.matrix
	          .postScale((float) this.imgDisplayW / this.bmW, (float) this.imgDisplayW /this.bmW);
	      }
		}
		}
	}
	   
	private void initIntentInfo() {
		// Keys read here: "Dir", "File", "thumbFile" and "from"; the bundle itself is kept as b
		// for later screens.
		this.b = getIntent().getBundleExtra("info");
		this.Dir = this.b.getString("Dir");
		this.FileUri = this.b.getString("File");
		this.thumbpath = this.b.getString("thumbFile");
		this.from = this.b.getInt("from", 0);
	}

	/**
	 * Returns whatever MD5Unti.MD5Util.MD5 produces for the URL; rePicName uses it as the file
	 * name.
	 */
	public String convertUrlToFileName(String url) {
		return MD5Unti.MD5Util.MD5(url);
	}

	/**
	 * Only the message-list caller is answered this way: the thumbnail and JPEG paths go back in
	 * the bundle with fromGetPhoto set, and no upload happens.
	 */
	public void goResult(String thumbpath,String filepath) {
		GOTO g = null;
		switch (this.from) {
		case FROM_LISTMSG:
			this.b.putBoolean("fromGetPhoto", true);
			this.b.putString("thumbPath", thumbpath);
			this.b.putString("filePath", filepath);
			g = new GOTO(this, ModeType.CLASS_NAME.GETPHOTO,ModeType.CLASS_NAME.LISTMSG, ModeType.GOTO_TYPE.OUT,
					this.b);
			break;
		}
		
		if (g != null)
			g.go();
	}

	/**
	 * Returns to the screen named by from with fromGetPhoto set in the bundle; for any other from
	 * value nothing happens and the screen stays open, including on the back key.
	 */
	public void goBack() {
		GOTO g = null;
		switch (this.from) {
		case FROM_LISTMSG:
			this.b.putBoolean("fromGetPhoto", true);
			g = new GOTO(this, ModeType.CLASS_NAME.GETPHOTO, ModeType.CLASS_NAME.LISTMSG,
					ModeType.GOTO_TYPE.OUT, this.b);
			break;
		case FROM_LISTGALLERY:
			System.out.println("到这里来了----");
			this.b.putBoolean("fromGetPhoto", true);
			g = new GOTO(this, ModeType.CLASS_NAME.GETPHOTO,
					ModeType.CLASS_NAME.LISTGALLERY, ModeType.GOTO_TYPE.OUT, this.b);
			break;
		case FROM_ADDDIARY:
			this.b.putBoolean("fromGetPhoto", true);
			g = new GOTO(this, ModeType.CLASS_NAME.GETPHOTO,
					ModeType.CLASS_NAME.ADDDIARY,ModeType.GOTO_TYPE.OUT, this.b);
			break;
		case FROM_ADDBBS:
			this.b.putBoolean("fromGetPhoto", true);
			g = new GOTO(this, ModeType.CLASS_NAME.GETPHOTO,
					ModeType.CLASS_NAME.ADDBBS, ModeType.GOTO_TYPE.OUT,
					this.b);
			break;
		case FROM_JOINHUODONG:
			this.b.putBoolean("fromGetPhoto", true);
			g = new GOTO(this, ModeType.CLASS_NAME.GETPHOTO,
					ModeType.CLASS_NAME.JOINHUODONG, ModeType.GOTO_TYPE.OUT,
					this.b);
			break;
		case FROM_EDITDIARY:
			this.b.putBoolean("fromGetPhoto", true);
			g = new GOTO(this, ModeType.CLASS_NAME.GETPHOTO,
					ModeType.CLASS_NAME.EDITDIARY,
					ModeType.GOTO_TYPE.OUT, this.b);
			break;
		}
		if (g != null)
			g.go();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key, not auto-repeats, navigates back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			goBack();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	 /**
	  * Decodes only the bounds first, sizes a target from the screen width, then decodes for real
	  * with a sample size; it returns null when memory runs out.
	  */
	 public Bitmap decodeSampledBitmapFromResource(String filepath)
	  {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filepath, options);
	    int reqWidth;
	    int reqHeight;
	
	    int imageHeight = options.outHeight;
	    int imageWidth = options.outWidth;
	
	    this.dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(this.dm);
	    
	    // The height the picture would have if scaled to the screen width; portrait pictures are
	    // capped against 1.5 times this.
	    int dmHeight = (int)(this.dm.widthPixels * ((float) imageHeight / imageWidth));
	    // Example: 3000x2000 on a 720-pixel screen is landscape and at least 1080 wide, so the
	    // target is 1080x720.
	    if (imageWidth >= imageHeight)
	    {
	      if (imageWidth >= this.dm.widthPixels * 1.5F) {
	        reqWidth = (int)(this.dm.widthPixels * 1.5F);
	        reqHeight = (int)(reqWidth * ((float) imageHeight / imageWidth));
	      } else {
	        reqWidth = imageWidth;
	        reqHeight = imageHeight;
	      }
	    } else {
	      if (imageHeight >= dmHeight * 1.5F) {
	        reqHeight = (int)(dmHeight * 1.5F);
	        reqWidth = (int)(reqHeight * ((float) imageWidth / imageHeight));
	      } else {
	        reqWidth = imageWidth;
	        reqHeight = imageHeight;
	      }
	    }
	    // The added 1 makes the sample size at least 2. The 3000x2000 example yields 3, plus 1 is
	    // 4, giving 750x500, since the decoder rounds down to a power of two; even a small 500x400
	    // picture yields 1 + 1 = 2 and is halved.
	    options.inSampleSize = (calculateInSampleSize(options, reqWidth,
	      reqHeight) + 1);
	    options.inJustDecodeBounds = false;
	    Bitmap bmnew;
	    try {
	      bmnew = BitmapFactory.decodeFile(filepath, options);
	    } catch (OutOfMemoryError oom) {
	      bmnew = null;
	      Toast.makeText(JSession.getInstance(), 
	        JSession.getInstance().getString(R.string.photo_outofmemery), 
	        Toast.LENGTH_SHORT).show();
	    }
	
	    return bmnew;
	  }

	 
	  /**
	   * For ordinary proportions the size comes from rounding the shorter side over its target:
	   * 2000 over 720 is 2.78, which rounds to 3.
	   */
	  public int calculateInSampleSize(BitmapFactory.Options options,
	    int reqWidth, int reqHeight)
	  {
	    int height = options.outHeight;
	    int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if ((height > reqHeight) || (width > reqWidth)) {
	      if (width > height)
	        inSampleSize = Math.round((float) height / reqHeight);
	      else {
	        inSampleSize = Math.round((float) width / reqWidth);
	      }
	    }
	    float scale;
	    // Strips more than three times taller than wide ignore the first result: integer width
	    // over screen width, e.g. 1500 on a 720 screen gives 2, or 1 when the width fits the
	    // screen. Wide strips do the same with height against screen height.
	    if ((float) height / width > 3.0F)
	    {
	      scale = height / width;
	      inSampleSize = Math.round(inSampleSize / scale);
	      if (width > this.dm.widthPixels)
	        inSampleSize = Math.round(width / this.dm.widthPixels);
	      else
	        inSampleSize = 1;
	    }
	    else if ((float) width / height > 3.0F)
	    {
	      scale = width / height;
	      inSampleSize = Math.round(inSampleSize / scale);
	      if (height > this.dm.heightPixels)
	        inSampleSize = Math.round(height / this.dm.heightPixels);
	      else {
	        inSampleSize = 1;
	      }
	    }
	    return inSampleSize;
	  }

	  /**
	   * Writes the picture and its thumbnail into Dir, then either returns the paths or starts an
	   * upload; the failure paths below end the send so the button works again.
	   */
	  public void saveMyBitmap(Bitmap newBitmap, int bmw, int bmh, Matrix m) {
		int fwidth = 0;
		int fheight = 0;
		// Zero sizes mean initgetRoate never decoded a photo, so nothing is written.
		if ((bmw == 0) || (bmh == 0)) {
			Toast toast = Toast.makeText(this.mContext,
					this.mContext.getString(R.string.notice_BMW), Toast.LENGTH_SHORT);
			toast.show();
			if (this.dialog != null)
				this.dialog.dismiss();
			this.SendING = false;
		} else {
			// Swapping back for 90 and 270 restores the decoded bitmap's own width and height, so
			// the area cut below always covers the whole bitmap.
			if ((this.rotate == 90) || (this.rotate == 270)) {
				fwidth = bmh;
				fheight = bmw;
			} else if ((this.rotate == 0) || (this.rotate == 180)) {
				fwidth = bmw;
				fheight = bmh;
			}
			float scale = 0.0F;
			if ((fwidth > this.imgDisplayW) || (fheight > this.imgDisplayH)) {
				if (fwidth > fheight){
					if (fwidth < 1000)
						scale = 1f;
					else if ((fwidth > 1000) && (fwidth < 1500))
						scale = 1f;
					else if ((fwidth > 1500) && (fwidth < 2000))
						scale = 0.8F;
					else if ((fwidth > 2000) && (fwidth < 2500))
						scale = 0.6F;
					else if (fwidth > 3000)
						scale = 0.4F;
				}else{
					if (fheight < 1000)
						scale = 1f;
					else if ((fheight > 1000) && (fheight < 1500))
						scale = 1f;
					else if ((fheight > 1500) && (fheight < 2000))
						scale = 0.8F;
					else if ((fheight > 2000) && (fheight < 2500))
						scale = 0.6F;
					else if (fheight > 3000)
						scale = 0.4F;
				}
				m.setScale(scale, scale);
			} else if ((fwidth <= this.imgDisplayW) || (fheight <= this.imgDisplayH)) {
				m.setScale(1.0f, 1.0F);
				Log.i("dfy_pic", "会到这里来的");
			}
			
			if ((newBitmap == null) || (newBitmap.getWidth() <= 0)
					|| (newBitmap.getHeight() <= 0)) {
				this.notice = new ToastNotice(this.mContext, 
					Gravity.CENTER,ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
				this.notice.Show();
			} else {
				try {
					m.reset();
					// With the matrix reset and the full area taken, the result has the bitmap's
					// own size.
					Bitmap finalBitmap = Bitmap.createBitmap(newBitmap, 0, 0,
							Math.abs(fwidth), Math.abs(fheight), m, true);
					// Always the same name in Dir, so each save overwrites the last one until
					// rePicName moves it away.
					uploadFile = this.Dir	+ "current.jpg";
					File f = new File(uploadFile);
					f.createNewFile();
					FileOutputStream fOut = new FileOutputStream(f);
					if ((finalBitmap == null) || (finalBitmap.isRecycled())) {
					} else {
						finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
						fOut.flush();
						fOut.close();
						// Set just before the thumbnail and checked below together with the file's
						// existence.
						this.readyforUploader = true;
						
						// 生成缩略图，宽和高都是150
						
						Bitmap thumb = ThumbnailUtils.extractThumbnail(finalBitmap , 150, 150,
								finalBitmap == newBitmap ? 0 : ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						
						// The thumbnail call above may have recycled finalBitmap, so it is not
						// touched again. Unscaled, createBitmap hands back the shown bitmap itself,
						// which is kept.
						String thumbPathTemp = this.Dir	+ "current_thumb.jpg";
						// The thumbnail also has a fixed name in Dir and is overwritten on each
						// save.
						File f_thumb = new File(thumbPathTemp);
						f_thumb.createNewFile();
						FileOutputStream fOuts = new FileOutputStream(f_thumb);
						thumb.compress(Bitmap.CompressFormat.JPEG, 80, fOuts);
						fOuts.flush();
						fOuts.close();
						
						if ((this.readyforUploader) && (f.exists())) {
							String Cookies = this.jsession.getCookie();
							this.jsession.getuserGender();
							ImageUploader imageupload = null;
							
							// The thumbnail path from the bundle is kept unless the new thumbnail
							// file exists.
							if(f_thumb.exists()){
							  this.thumbpath = thumbPathTemp;
							}
														
							Log.i("dfy_pic", "from:" + this.from);
							// The message list only gets the paths back; every other known caller
							// gets an ImageUploader whose reply comes to mHandler, and any other
							// from value starts nothing.
							switch (this.from) {
							case FROM_LISTMSG:
								Log.i("dfy_pic", "会到这里来的");
								goResult(this.thumbpath, uploadFile);
								break;
							case FROM_LISTGALLERY:
								// Gallery uploads also carry the target album, read as 0 if the
								// bundle lacks it.
								int albumid = this.b.getInt("AlbumId");
								Log.i("dfy_pic", albumid + "----" + uploadFile);
								Log.i("dfy_pic", "会到这里来的");
								imageupload = new ImageUploader(Cookies,
										albumid, this.mHandler, uploadFile,
										ModeType.CLASS_NAME.LISTGALLERY);
								break;
							case FROM_ADDDIARY:
								Log.i("dfy_pic", "Cookies:" + (Cookies == null ? "null" : "***"));
								imageupload = new ImageUploader(Cookies,
										this.mHandler, uploadFile,
										ModeType.CLASS_NAME.ADDDIARY);
								break;
							case FROM_ADDBBS:
								imageupload = new ImageUploader(Cookies,
										this.mHandler, uploadFile,
										ModeType.CLASS_NAME.ADDBBS);
								break;
							case FROM_JOINHUODONG:	
								imageupload = new ImageUploader(Cookies,
										this.mHandler, uploadFile,
										ModeType.CLASS_NAME.JOINHUODONG);
								break;
							case FROM_EDITDIARY:
								Log.i("dfy_pic", "Cookies:" + (Cookies == null ? "null" : "***"));
								imageupload = new ImageUploader(Cookies,
										this.mHandler, uploadFile,
										ModeType.CLASS_NAME.EDITDIARY);
								break;
							}
							System.out.println("----到这里来了----");
							if (imageupload != null)
								imageupload.execute();
						}
					}
				} catch (FileNotFoundException e) {
					// A failed file write closes the wait dialog and re-enables the save button.
					e.printStackTrace();
					if (this.dialog != null)
						this.dialog.dismiss();
					this.SendING = false;
				} catch (IOException e) {
					e.printStackTrace();
					if (this.dialog != null)
						this.dialog.dismiss();
					this.SendING = false;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					this.notice = new ToastNotice(this.mContext,
							Gravity.CENTER,ModeType.TOASTNOTICE_TYPE.IMAGE_NOTCORECT);
					this.notice.Show();
				}
			}
		}
	  }
  
  /**
   * Moves the saved JPEG to Dir plus the name derived from the returned URL; if that name already
   * exists, or no JPEG was saved, the file is left where it is.
   */
  public void rePicName(String url)
  {
    String md5Url = convertUrlToFileName(url);
    String newPath = this.Dir + md5Url;
    File newFile = new File(newPath);
    File cfile = new File(uploadFile);
    if ((cfile.exists()) && (!newFile.exists()))
      cfile.renameTo(newFile);
  }
  
  public static void exitGetPhoto(){
    
  }
  
  /**
   * Dismissing and clearing the dialogs here keeps them from outliving the paused screen;
   * mHandler's null checks then skip them.
   */
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);

    if (this.dialog != null) {
      this.dialog.dismiss();
      this.dialog = null;
    }

    if (this.sdialog != null) {
      this.sdialog.dismiss();
      this.sdialog = null;
    }
  }
  
  /**
   * Pairs with the MobclickAgent call in onPause so the analytics session covers only the visible
   * time.
   */
  public void onResume()
  {
    super.onResume();

    MobclickAgent.onResume(this);
  }
}
