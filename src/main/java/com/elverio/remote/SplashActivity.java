/*
 * The entry screen. It checks that storage-write and camera permissions are granted, creates a
 * config folder on external storage, and opens the landscape main screen on tablets or the regular
 * one otherwise. On API 23 and later, missing permissions are requested, and the result callback
 * either enters the app or closes it. Older versions enter the app right away.
 */
package com.elverio.remote;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import java.io.File;

public class SplashActivity extends Activity {

	protected void enterApp() {
		String appDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		File configDir = new File(appDir + "/com.elverio");
		// The result of mkdir is not checked, so a failed mkdir does not stop entry.
		if (!configDir.exists()) {
			configDir.mkdir();
		}
		final Intent intent;
		// The isTablet resource picks the screen, and finish takes the splash off the back stack.
		if (getResources().getBoolean(R.bool.isTablet)) {
			intent = new Intent(SplashActivity.this, MainLandscapeActivity.class);
		} else {
			intent = new Intent(SplashActivity.this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An SDK above LOLLIPOP_MR1 (API 22) means API 23 or later, where permissions are granted
		// at runtime.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
			if (writePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED) {
				enterApp();
			} else {
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
				}, 200);
			}
		} else {
			enterApp();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 200) {
			// Both results must be present and granted, in request order. Any denial, or an empty
			// result from a cancelled request, closes the app.
			if (grantResults != null && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				enterApp();
			} else {
				finish();
			}
		}
	}
}
