/*
 * Tests that picking a background image or a font file on MainSetting runs through the file
 * picker. The list listener starts the picker for a result, and the test answers with a file URI.
 * An image then goes through CropImage, and the crop's URI is stored and drawn by the lock screen.
 * A font that cannot be loaded is refused. NATIVE graphics mode makes bitmaps really encode and
 * decode pixels, which the size and colour checks depend on.
 */
package com.mileno.ziplock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.mileno.CropImage.CropImage;
import com.mileno.UtilReset;
import com.mileno.settings.MainSetting;
import com.mileno.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picking a background image or a font file on MainSetting; real image and font decoding.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * Both fields are rebuilt for each test in setUp, after the Util reset.
	 */
	Application app;
	MainSetting setting;

	@Before
	public void setUp() throws Exception {
		UtilReset.reset();
		app = RuntimeEnvironment.getApplication();
		setting = Robolectric.setupActivity(MainSetting.class);
	}

	// chooses value in the list under key, and answers the file picker that it opens with file
	private void pick(String key, String value, File file) {
		Preference pref = setting.findPreference(key);
		pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
		// receiveResult matches this recorded intent, so MainSetting's onActivityResult gets the
		// request code it used for the picker.
		Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
		shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void aCroppedImageBecomesTheLockScreensBackground() throws Exception {
		// A 400 x 200 image of one colour, so any crop window taken from it has the same pixels.
		File picked = new File(app.getCacheDir(), "picked.png");
		Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.MAGENTA);
		FileOutputStream out = new FileOutputStream(picked);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		pick("background_setting", "1", picked);
		// After the picked file arrives, MainSetting starts CropImage for a result; the same
		// intent launches it here and later carries its result back.
		Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
		CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropImage.findViewById(R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropImage).getResultCode());
		Intent cropped = shadowOf(cropImage).getResultIntent();
		Bitmap saved = BitmapFactory.decodeFile(cropped.getData().getPath());
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		assertEquals(200, saved.getHeight());
		// The crop keeps the full height of 200 and takes the screen's aspect ratio for its width:
		// on a 320 x 480 screen, 200 * 320 / 480 = 133 in integer division, multiplied before
		// dividing.
		assertEquals(200 * dm.widthPixels / dm.heightPixels, saved.getWidth());

		shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, cropped);
		// The stored background becomes the cropped file's URI string in place of the default "0".
		assertEquals(cropped.getData().toString(), Util.getInstance(app).getValue("background_setting", "0"));
		ZipperLockScreen lock = Robolectric.setupActivity(ZipperLockScreen.class);
		LockScreen lockScreen = (LockScreen) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
		ZipView zip = (ZipView) lockScreen.getChildAt(0);
		zip.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// Because the whole source image is magenta, the corner pixel is magenta wherever the crop
		// was placed.
		assertEquals(Color.MAGENTA, zip.bgBitmap.getPixel(0, 0));

		// A second run with discard returns RESULT_CANCELED.
		cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		cropImage.findViewById(R.id.discard).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cropImage).getResultCode());
	}

	@Test
	public void aFontThatDoesNotLoadIsRefused() {
		// Robolectric's Typeface loads any file that it can read, so here the file is not there
		pick("font_style", "5", new File(app.getCacheDir(), "font.ttf"));
		// The refusal shows the not_support_font toast, leaves font_style at its default 0 and
		// saves no custom_font.
		assertEquals(app.getString(R.string.not_support_font), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Util.getInstance(app).getValue("font_style", 0));
		assertNull(Util.getInstance(app).getValue("custom_font", null));
	}
}
