/*
 * Decodes whatever stream the resolver opens for the Uri, so file and content Uris give back the
 * pixels the test wrote.
 */
package com.elverio.remote;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own MediaStore.Images.Media.getBitmap gives a blank bitmap; this one reads the
 * image, as the device does (robolectric.properties).
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaBitmap {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
		// The stream is closed even when decoding throws; data that does not decode gives a null
		// bitmap.
		try (InputStream in = resolver.openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}
}
