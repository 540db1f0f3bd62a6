/*
 * Full-screen zipper lock view: it draws a background, two zipper halves, a masked zipper backdrop
 * and a draggable pull tab. onTouchEvent tracks a drag that began inside zipperRect and updates
 * zipperY and drawY, and onDraw redraws every layer from those two offsets, loading and scaling
 * bitmaps to the canvas size on first use. When checkUnlock finds zipperY past 80% of the height
 * it posts MSG_UNLOCK, and mHandler plays a sound, vibrates, clears "is_locked" and finishes the
 * hosting ZipperLockScreen. Bitmaps are kept between draws until onDestory recycles them.
 */
package com.mileno.ziplock;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mileno.util.ManageKeyguard;
import com.mileno.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class ZipView extends View {

	/**
	 * Fraction of the screen height that zipperY must reach to unlock; with a height of 1280 the
	 * threshold is 1024.
	 */
	public final static float UNLOCK_OFFSET = 0.8f;

	// 振动持续的时间
	static final long VIBRATE_LONG = 40;
	private Context mContext = null;
	Bitmap bgBitmap;
	Bitmap zipper;
	Bitmap zipper_bg_mask;
	Bitmap zipper_bg;
	Drawable zipper_bg_mask_drawable;
	Drawable zipper_bg_drawable;
	Bitmap zipper_left;
	Drawable zipper_left_drawable;
	Bitmap zipper_right;
	Drawable zipper_right_drawable;

	boolean isZipTouch = false;

	public final static String TAG = "mileno"; //$NON-NLS-1$
	int zipperY = 0; // raw coordinate of top of zipper image
	int drawY = 0; // window coodinate of top of zipper image
	int screenWidth;
	int screenHeight;
	int zipperX = 0;

	/**
	 * bound for zipper touch events
	 */
	Rect zipperRect = null;

	// 是否已经解锁
	boolean alreadyUnlock = false;

	public final static int MSG_UNLOCK = 100;

	/** 震动器对象 */
	private Vibrator mVibrator;

	Util util;

	/**
	 * Replaced by the "fix_double_lock_issue" setting in the two-argument constructor: -1 silences
	 * playSounds, and 0 also makes the unlock handler call ManageKeyguard.exitKeyguardSecurely.
	 */
	int fixDoubleLockInt = 3;

	/**
	 * Handles the unlock message: plays the sound, vibrates and closes the lock screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UNLOCK:
				Log.d(TAG, "MSG_UNLOCK"); //$NON-NLS-1$
				playSounds(false);
				if (util.getValue("unlock_vibrate", true)) { //$NON-NLS-1$
					vibrate(VIBRATE_LONG);
				}
				// Only the value 0 dismisses the keyguard here; 3, the default, skips it.
				if (fixDoubleLockInt == 0) {
					ManageKeyguard.exitKeyguardSecurely(null);
				}
				util.saveValue("is_locked", false); //$NON-NLS-1$
				((ZipperLockScreen) mContext).finish();
				// Runs after finish(); mContext must be a ZipperLockScreen, or both casts throw
				// ClassCastException.
				util.playUnlockAnim((ZipperLockScreen) mContext);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sets only the context, so util stays null and fixDoubleLockInt keeps 3.
	 */
	public ZipView(Context context) {
		super(context);
		mContext = context;

	}

	public ZipView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		util = Util.getInstance(mContext);

		// Must be read before playSounds below, which checks it for -1.
		fixDoubleLockInt = util.getValue("fix_double_lock_issue", 3); //$NON-NLS-1$
		playSounds(true);
	}

	/**
	 * Perform device vibration.
	 */
	private synchronized void vibrate(long millis) {
		// The Vibrator is fetched on the first vibration and reused afterwards.
		if (mVibrator == null) {
			mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		}
		mVibrator.vibrate(millis);
	}

	/**
	 * Play the configured sound for lock or unlocking.
	 */
	private void playSounds(boolean locked) {
		if (fixDoubleLockInt == -1) {
			return;
		}
		ContentResolver cr = mContext.getContentResolver();
		String whichSound;
		// The single "lock_sound" flag gates both the lock and the unlock sound.
		boolean isPlay = util.getValue("lock_sound", true);

		if (isPlay) {
			if (locked)
				whichSound = "lock_sound"; //$NON-NLS-1$
			else
				whichSound = "unlock_sound"; //$NON-NLS-1$

			String soundPath = Settings.System.getString(cr, whichSound);
			if (soundPath != null) {
				Uri soundUri = Uri.parse("file://" + soundPath); //$NON-NLS-1$
				if (soundUri != null) {
					final Ringtone sfx = RingtoneManager.getRingtone(mContext, soundUri);
					if (sfx != null) {
						sfx.setStreamType(AudioManager.STREAM_SYSTEM);
						sfx.play();
					} else {
						Log.d(TAG, "playSounds: failed to load ringtone from uri: " + soundUri); //$NON-NLS-1$
					}
				} else {
					Log.d(TAG, "playSounds: could not parse Uri: " + soundPath); //$NON-NLS-1$
				}
			} else {
				Log.d(TAG, "playSounds: whichSound = " + whichSound //$NON-NLS-1$
						+ "; soundPath was null"); //$NON-NLS-1$
			}
		}
	}
	
	//清理资源
	public void onDestory(){
		// Each bitmap is recycled and nulled, so a later onDraw would load it again; the drawables
		// are left as they are.
		if(bgBitmap != null){
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if(zipper != null){
			zipper.recycle();
			zipper = null;
		}
		if(zipper_bg_mask != null){
			zipper_bg_mask.recycle();
			zipper_bg_mask = null;
		}
		if(zipper_bg != null){
			zipper_bg.recycle();
			zipper_bg = null;
		}
		
		if(zipper_left != null){
			zipper_left.recycle();
			zipper_left = null;
		}
		if(zipper_right != null){
			zipper_right.recycle();
			zipper_right = null;
		}
	}
	
	// 全能优化bitmap过大的问题
	public Bitmap optimizeBitmap(int res, int width, int height) {
		// The first decode reads only the dimensions, and the larger ratio becomes inSampleSize;
		// for example a 1440x2560 resource requested at 720x1280 gives ratios 2 and 2, so it
		// decodes at half size. Ratios of 1 or less decode at full size, and callers rescale to
		// the exact size afterwards.
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeResource(getResources(), res, options);
		int widthRatio=(int)Math.ceil(options.outWidth/width);
		int heightRatio=(int)Math.ceil(options.outHeight/height);
		if(widthRatio>1 || heightRatio>1){
			if(widthRatio>heightRatio){
				options.inSampleSize=widthRatio;
			}else{
				options.inSampleSize=heightRatio;
			}
		}
		options.inJustDecodeBounds=false;
		return BitmapFactory.decodeResource(getResources(), res, options);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/*
		 * We consume all touch events.
		 */
		if (!alreadyUnlock) {
			final int action = event.getAction();
			float x = event.getRawX();
			float y = event.getRawY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 如果动作是按下并且点的位置在<code>zipperRect</code>范围内，则表明拖动拉链了
				if (null != zipperRect && zipperRect.contains((int) x, (int) y)) {
					isZipTouch = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger ends the drag but leaves zipperY where it was.
				isZipTouch = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (isZipTouch) {
					// 计算拉链绘制偏移量
					zipperY = (int) y - zipper.getHeight() / 2;
					// 在已知zipperY情况下计算出我们真正想要的drawY，它是解锁画面的偏移量
					drawY = zipperY + zipper.getHeight();
					// After an unlock no redraw is requested, and alreadyUnlock makes onTouchEvent
					// ignore every later event.
					if (checkUnlock()) {
						Log.d(TAG, "hasUnlock"); //$NON-NLS-1$
					} else {
						invalidate();
					}
				}
				break;
			}
		}

		return true;
	}

	/**
	 * Check if the user has succeeded in unlocking the lockscreen.
	 * 
	 * @return If the user has successfully unlocked the screen.
	 */
	public boolean checkUnlock() {
		boolean isUnlock = false;
		/*
		 * 滑到80%以上当做解锁成功
		 */
		if (zipperY >= UNLOCK_OFFSET * screenHeight) {
			isUnlock = true;
			alreadyUnlock = true;
			/*
			 * If we receive multiple MSG_UNLOCK events, it can cause issues so
			 * we remove any queued messages.
			 */
			mHandler.removeMessages(MSG_UNLOCK);
			mHandler.sendEmptyMessage(MSG_UNLOCK);
		}
		return isUnlock;
	}

	public Bitmap readBitMap(ContentResolver cr, String uriData) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		try (InputStream is = cr.openInputStream(Uri.parse(uriData))) {
			return BitmapFactory.decodeStream(is, null, opt);
		}
	}

	@SuppressWarnings("nls")
	private Bitmap getBackgroundImage() {
		Bitmap retImage = null;
		// "0" means no custom background; any other value is parsed as a content Uri, and any
		// exception or OutOfMemoryError while reading it yields null.
		String backgroundUri = util.getValue("background_setting", "0");
		if (!"0".equals(backgroundUri)) {
			ContentResolver cr = mContext.getContentResolver();
			try {
				retImage = readBitMap(cr, backgroundUri);
			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e); // do nothing - leave
														// retImage null
			} catch (OutOfMemoryError e) {
				Log.e("Error", e.getMessage(), e); // do nothing - leave
													// retImage null
			}
		}
		return retImage;
	}

	private int getZipBackground() {
		int zipBg_int = 0;
		// Settings 1 to 4 pick a matching drawable; 0 and any other value fall back to
		// zipper_bg_0.
		switch (util.getValue("zip_background_setting", 0)) {
		case 1:
			zipBg_int = R.drawable.zipper_bg_1;
			break;
		case 2:
			zipBg_int = R.drawable.zipper_bg_2;
			break;
		case 3:
			zipBg_int = R.drawable.zipper_bg_3;
			break;
		case 4:
			zipBg_int = R.drawable.zipper_bg_4;
			break;
		case 0:
		default:
			zipBg_int = R.drawable.zipper_bg_0;
		}
		return zipBg_int;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The size is captured only from the first canvas, since both fields are set only while 0.
		if (screenWidth == 0) {
			screenWidth = canvas.getWidth();
		}

		if (screenHeight == 0) {
			screenHeight = canvas.getHeight();
		}

		if (bgBitmap == null) {
			bgBitmap = getBackgroundImage();
			if (bgBitmap == null) {
				// use the default bg that ships with the package
				bgBitmap = optimizeBitmap(R.drawable.background, screenWidth, screenHeight);
			}
			// Custom and default images are both stretched to the exact screen size, because
			// sampling rarely hits it.
			bgBitmap = Bitmap.createScaledBitmap(bgBitmap, screenWidth, screenHeight, true);
		}

		// 绘制背景
		canvas.drawBitmap(bgBitmap, 0, 0, null);

		// 画拉链左半部分
		if (zipper_left_drawable == null) {
			zipper_left_drawable = getResources().getDrawable(R.drawable.zipper_left);
		}
		// Each half is screenWidth*345/480 wide and screenHeight tall; at width 480 the left half
		// spans -56 to 289 and the right half 184 to 529.
		int zipper_left_x = screenWidth / 2 - screenWidth * 345 / 480 + screenWidth / 10 + 1;
		// The top is drawY - screenHeight, so the bottom edge sits at drawY and the halves slide
		// down with the tab; drawY starts at 0, leaving them above the view.
		int zipper_left_y = drawY - screenHeight;
		zipper_left_drawable.setBounds(zipper_left_x, zipper_left_y, zipper_left_x + screenWidth * 345 / 480,
				zipper_left_y + screenHeight);
		zipper_left_drawable.draw(canvas);

		// 画拉链右半部分
		if (null == zipper_right_drawable) {
			zipper_right_drawable = getResources().getDrawable(R.drawable.zipper_right);
		}
		int zipper_right_x = screenWidth - screenWidth * 345 / 480 + screenWidth / 10 + 1;
		int zipper_right_y = drawY - screenHeight;
		zipper_right_drawable.setBounds(zipper_right_x, zipper_right_y, zipper_right_x + screenWidth * 345 / 480,
				zipper_right_y + screenHeight);
		zipper_right_drawable.draw(canvas);

		// 画拉链背景图，他必须上下移动跟随拉链
		int saveCount = canvas.saveLayer(0, 0, screenWidth, screenHeight, null, Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);

		if (zipper_bg_mask == null) {
			zipper_bg_mask = optimizeBitmap(R.drawable.zipper_bg_mask, screenWidth, screenHeight);
			zipper_bg_mask = Bitmap.createScaledBitmap(zipper_bg_mask, screenWidth, screenHeight, true);
		}
		// The mask uses the same vertical offset as the halves so it moves with the zipper.
		canvas.drawBitmap(zipper_bg_mask, 0, drawY - screenHeight, paint);

		// 绘制源区域中不与目标区域重叠的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		if (zipper_bg == null) {
			int zipBg_int = getZipBackground();
			zipper_bg = optimizeBitmap(zipBg_int, screenWidth, screenHeight);
			zipper_bg = Bitmap.createScaledBitmap(zipper_bg, screenWidth, screenHeight, true);
		}

		// zipper_bg stays fixed at 0,0; SRC_OUT keeps it only where the mask left the layer empty,
		// and restoreToCount then composites the result onto the canvas.
		canvas.drawBitmap(zipper_bg, 0, 0, paint);
		paint.setXfermode(null);

		// restore保存的图层
		canvas.restoreToCount(saveCount);

		// 画拉链部分
		if (zipper == null) {
			// The tab is a seventh of the width wide and twice that high; at width 720 it is
			// 102x205.
			zipper = optimizeBitmap(R.drawable.zipper, screenWidth / 7, screenWidth * 2 / 7);
			zipper = Bitmap.createScaledBitmap(zipper, screenWidth / 7, screenWidth * 2 / 7, true);
		}

		// 拉链横坐标
		zipperX = (screenWidth - zipper.getWidth()) / 2;
		int zipperDrawY = zipperY;
		// zipperY starts at 0 and can go negative when dragged above the top, so the tab is drawn
		// no higher than y 1.
		if (zipperDrawY <= 0) {
			zipperDrawY = 1;
		}
		// Rebuilt on every draw from the clamped position; the next ACTION_DOWN is tested against
		// it.
		zipperRect = new Rect(zipperX, zipperDrawY, zipperX + zipper.getWidth(), zipperDrawY + zipper.getHeight());
		canvas.drawBitmap(zipper, zipperX, zipperDrawY, null);
	}
}
