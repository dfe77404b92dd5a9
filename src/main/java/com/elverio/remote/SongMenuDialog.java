/*
 * Themed menu dialog with four clickable rows that share one click listener, which receives the
 * clicked row as its View argument. setFavorite shows either the favorite row or the unfavorite
 * row, each with its divider, and then displays the dialog.
 */
package com.elverio.remote;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SongMenuDialog extends Dialog {
	private LinearLayout resMenu;
	private LinearLayout firstResMenu;
	private LinearLayout favoriteMenu;
	private LinearLayout unfavoriteMenu;
	
	private View favoriteDivider;
	private View unfavoriteDivider;
	
	/**
	 * The layout must be set before the findViewById calls, or they return null and wiring the
	 * listeners fails.
	 */
	public SongMenuDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.KaraokeMenuDialogTheme);
		this.setContentView(R.layout.songs_menu_dialog);
		
		resMenu = (LinearLayout) findViewById(R.id.menuRes);
		firstResMenu = (LinearLayout) findViewById(R.id.menu1stRes);
		favoriteMenu = (LinearLayout) findViewById(R.id.menuFavorite);
		unfavoriteMenu = (LinearLayout) findViewById(R.id.menuUnfavorite);
		
		favoriteDivider = findViewById(R.id.dividerFavorite);
		unfavoriteDivider = findViewById(R.id.dividerUnfavorite);
		
		resMenu.setOnClickListener(listener);
		firstResMenu.setOnClickListener(listener);
		favoriteMenu.setOnClickListener(listener);
		unfavoriteMenu.setOnClickListener(listener);
	}
	
	/**
	 * After this call exactly one of the two rows is visible along with its divider; GONE also
	 * frees the hidden row's layout space. This method is what shows the dialog, so callers need
	 * not call show() themselves.
	 */
	public void setFavorite(boolean isFavorite) {		
		if (isFavorite) {
			favoriteDivider.setVisibility(View.GONE);
			favoriteMenu.setVisibility(View.GONE);
			
			unfavoriteDivider.setVisibility(View.VISIBLE);
			unfavoriteMenu.setVisibility(View.VISIBLE);
		} else {
			favoriteDivider.setVisibility(View.VISIBLE);
			favoriteMenu.setVisibility(View.VISIBLE);
			
			unfavoriteDivider.setVisibility(View.GONE);
			unfavoriteMenu.setVisibility(View.GONE);
		}
		
		this.show();
	}

}
