/*
 * Lists songs straight from the JNI singleton by position. The row count and each row's title,
 * singer, favourite star, audio/video icon and short lyric all come from the native side's current
 * filter. Callers change that filter through JNI.filter and then call notifyDataSetChanged, so the
 * list reads getCount again.
 */
package com.elverio.remote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class AllSongsAdapter extends BaseAdapter {
	final BaseActivity activity;
	
	public AllSongsAdapter(BaseActivity activity) {
		this.activity = activity;
	}
	
	public int getCount() {
		return JNI.getInstance().getCount();
	}

	/**
	 * getItem and getItemId return fixed placeholder values; rows are addressed only by their
	 * position in the native list.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled row arrives already filled, so every field below must be set on each call.
	 */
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

		String title = JNI.getInstance().getTitleByPosition(position);
		String singer = JNI.getInstance().getSingerByPosition(position);

		lblName.setText(title);
		lblSinger.setText(singer);

		if (JNI.getInstance().isFavoriteByPosition(position)) {
			imgFav.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the star's space, so titles line up whether or not
			// a song is a favourite.
			imgFav.setVisibility(View.INVISIBLE);
		}

		if (JNI.getInstance().isAudioByPosition(position)) {
			imgType.setImageBitmap(ThisApplication.getAudioIcon());
		} else {
			imgType.setImageBitmap(ThisApplication.getVideoIcon());
		}

		String shortLyric = JNI.getInstance().getShortLyricByPosition(position);
		// An empty lyric makes the label GONE so the row shrinks; this also clears a lyric left on
		// a recycled row.
		if (!RemoteUtils.isEmpty(shortLyric)) {
			lblShortLyric.setText(shortLyric);
			lblShortLyric.setVisibility(View.VISIBLE);
		}
		else {
			lblShortLyric.setVisibility(View.GONE);
		}

		return convert;
	}
}
