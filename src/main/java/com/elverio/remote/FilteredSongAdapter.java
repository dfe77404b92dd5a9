/*
 * Shows a given list of song ids, for example a queue, instead of the native filter. setSongIds
 * replaces the array and refreshes the list, and null counts as empty. Each row maps its song id
 * to a native index with getIdBySongId, then reads the title, singer, favourite flag, type and
 * short lyric by that index.
 */
package com.elverio.remote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class FilteredSongAdapter extends BaseAdapter {
	
	final BaseActivity activity;
	/**
	 * The array is kept as passed in, not copied.
	 */
	private int[] songIds;
	
	public FilteredSongAdapter(BaseActivity activity) {
		this.activity = activity;
		this.songIds = null;
	}
	
	public void setSongIds(int[] ids) {
		this.songIds = ids;
		notifyDataSetChanged();
	}
	
	/**
	 * A null array gives zero rows, so the list asks for no views until ids are set.
	 */
	public int getCount() {
		return songIds == null ? 0 : songIds.length;
	}

	/**
	 * Both getItem and getItemId return the song id itself; getItem boxes it as an Integer.
	 */
	public Object getItem(int position) {
		return songIds[position];
	}

	public long getItemId(int position) {
		return songIds[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View convert = convertView;
		if (convert == null) {
			convert = activity.getLayoutInflater().inflate(R.layout.song_list_item, null);
		}

		TextView lblName = (TextView) convert.findViewById(R.id.lblName);
		TextView lblSinger = (TextView) convert.findViewById(R.id.lblSinger);
		TextView lblShortLyric = (TextView) convert.findViewById(R.id.lblShortLyric);

		ImageView imgFav = (ImageView) convert.findViewById(R.id.imgStar);
		ImageView imgType = (ImageView) convert.findViewById(R.id.imgType);

		// Song ids and native indices are different numbers; every lookup below uses the index
		// returned here.
		int index = JNI.getInstance().getIdBySongId(songIds[position]);
		String title = JNI.getInstance().getTitleById(index);
		String singer = JNI.getInstance().getSingerById(index);

		lblName.setText(title);
		lblSinger.setText(singer);

		if (JNI.getInstance().isFavoriteById(index)) {
			imgFav.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the star's space, so text stays aligned across rows.
			imgFav.setVisibility(View.INVISIBLE);
		}

		if (JNI.getInstance().isAudioById(index)) {
			imgType.setImageBitmap(ThisApplication.getAudioIcon());
		} else {
			imgType.setImageBitmap(ThisApplication.getVideoIcon());
		}

		String shortLyric = JNI.getInstance().getShortLyricById(index);
		if (!RemoteUtils.isEmpty(shortLyric)) {
			lblShortLyric.setText(shortLyric);
			lblShortLyric.setVisibility(View.VISIBLE);
		}
		else {
			// Setting GONE here is needed because recycled rows may still show an earlier lyric.
			lblShortLyric.setVisibility(View.GONE);
		}

		return convert;
	}

}
