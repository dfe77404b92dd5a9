/*
 * Loads the audio and video row icons once at startup and keeps them, with the app context and
 * asset manager, in static fields for the whole process. Adapters read the icons through the
 * static getters, which return null until onCreate has run.
 */
package com.elverio.remote;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ThisApplication extends Application {

	private static AssetManager assetManager;
	private static Bitmap audioIcon;
	private static Bitmap videoIcon;
	private static Context appContext;

	public static Bitmap getVideoIcon() {
		return videoIcon;
	}

	public static Bitmap getAudioIcon() {
		return audioIcon;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ThisApplication.appContext = getApplicationContext();
		ThisApplication.assetManager = getAssets();
		ThisApplication.videoIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_video);
		ThisApplication.audioIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_audio);
	}
}
