/*
 * Shows the picture at the Uri the activity was started with and, on save, cuts the largest
 * centred piece that has the screen's width-to-height ratio, writes it as a PNG and returns that
 * file's Uri. onCreate decodes the picture once into bitmap, and onClick and save then share it. A
 * picture that cannot be decoded ends the activity before any view or listener is set.
 */
package com.mileno.CropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.mileno.ziplock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts the image that it is given to the screen's proportions. Save writes the cut into a file of
 * the app and returns its Uri as the result's data; discard returns RESULT_CANCELED.
 */
public class CropImage extends Activity implements OnClickListener {

	/**
	 * Set in onCreate and never null once the buttons are wired, so save reads it without a check.
	 */
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// openInputStream throws FileNotFoundException, which is an IOException, when the Uri
		// cannot be opened; decodeStream returns null for data that is not an image, so both cases
		// reach the null check below.
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(getIntent().getData()));
		} catch (IOException e) {
			bitmap = null;
		}
		// nothing that can be read as an image: cancelled
		if (bitmap == null) {
			finish();
			return;
		}
		setContentView(R.layout.cropimage);
		((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			try {
				Intent data = new Intent();
				// An IOException from save skips setResult(RESULT_OK), so the caller sees a cancel
				// instead.
				data.setData(save());
				setResult(RESULT_OK, data);
			} catch (IOException e) {
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	// the centre of the image at the screen's proportions
	private Uri save() throws IOException {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Cross-multiplying compares the two ratios without fractions. Example: a 1000x1000
		// picture on a 1080x1920 screen gives 1,920,000 > 1,080,000, so the picture is too wide;
		// width becomes 1000*1080/1920 = 562 after integer division and height stays 1000.
		if (width * dm.heightPixels > height * dm.widthPixels) {
			width = height * dm.widthPixels / dm.heightPixels;
		} else {
			height = width * dm.heightPixels / dm.widthPixels;
		}
		// Halving the spare pixels centres the cut: in the example above x is (1000-562)/2 = 219
		// and y is 0.
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
				(bitmap.getHeight() - height) / 2, width, height);
		// Every save overwrites the same file in the app's private files directory.
		File file = new File(getFilesDir(), "background.png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return Uri.fromFile(file);
	}
}
