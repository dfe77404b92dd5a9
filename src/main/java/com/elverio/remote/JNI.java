/*
 * Gives Java code a single access point to the native library that holds song data, search
 * filtering and favorites. Position-based getters read from the rows selected by the last filter
 * call, while id-based ones do not depend on it. Song ids used by the player are mapped to the ids
 * the favorite calls take by getIdBySongId.
 */
package com.elverio.remote;

public class JNI {
	private static JNI instance = null;
	public native void initData(int songCount, String dataPath, int dataLength, String lyricsPath, int lyricsLength, String favoritePath);
	public native void ping(Object activity);
	public native boolean checkConnect(Object activity);
	public native int getCount();
	public native void releaseData();
	public native void filter(String key, boolean isFavorite);
	public native String getTitleByPosition(int position);
	public native String getTitleById(int id);
	public native String getSingerByPosition(int position);
	public native String getSingerById(int id);
	public native String getShortLyricByPosition(int position);
	public native String getShortLyricById(int id);
	public native int getSongIdByPosition(int position);
	public native int getIdBySongId(int songId);
	public native boolean isAudioByPosition(int position);
	public native boolean isAudioById(int songId);
	public native void toneAndPicture(int tone, int overlay);
	public native boolean isFavoriteByPosition(int position);
	public native boolean isFavoriteById(int songId);
	public native void addSongToFavorite(int songId);
	public native void removeSongFromFavorite(int songId);
	public native int getFavoriteCount();
	
	static {
		// Runs when the class is first used, so the native library is loaded before any native
		// method can be called.
		System.loadLibrary("skremote");
	}
	
	private JNI() {
	}
	
	public static JNI getInstance() {
		if (instance == null) {  
	         // Created on the first call and reused afterwards; the private constructor keeps
	         // other code from making more instances.
	         instance = new JNI();  
	    } 
	    return instance;
	}
}
