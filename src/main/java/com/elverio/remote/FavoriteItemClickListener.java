/*
 * Handles a tap on a row of the favourites list: it records the song id at that position, sets the
 * favourite menu from the native book's flag for that position, then reports the touch to the
 * screen.
 */
package com.elverio.remote;

import android.view.View;
import android.widget.AdapterView;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener
{
	final BaseActivity activity;

    FavoriteItemClickListener(BaseActivity activity) { this.activity = activity; }
    
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		activity.selectedSongId = JNI.getInstance().getSongIdByPosition(position);
		activity.favoriteMenu.setFavorite(JNI.getInstance().isFavoriteByPosition(position));
		activity.onUiTouched();
	}
}
