/*
 * Stand-in for the android-crop library's crop screen: with no user to drag a frame, it crops
 * the centre square of the source image, writes it as JPEG to the output Uri, with the source's
 * EXIF orientation, and returns it.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The library's crop screen also reads aspect, maximum-size and PNG extras from the
		// intent; this stub reads only the source Uri and EXTRA_OUTPUT.
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			Bitmap source = BitmapFactory.decodeStream(in);
			in.close();
			int size = Math.min(source.getWidth(), source.getHeight());
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
					(source.getHeight() - size) / 2, size, size);
			OutputStream out = getContentResolver().openOutputStream(output);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			File sourceFile = CropUtil.getFromMediaUri(this, getContentResolver(), getIntent().getData());
			File outputFile = CropUtil.getFromMediaUri(this, getContentResolver(), output);
			if (sourceFile != null && outputFile != null) {
				String orientation = new ExifInterface(sourceFile.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION);
				if (orientation != null) {
					ExifInterface exif = new ExifInterface(outputFile.getAbsolutePath());
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
					exif.saveAttributes();
				}
			}
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (Exception e) {
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		}
		finish();
	}
}
