/*
 * A popup menu for a song with reserve, reserve-first, favourite and unfavourite rows. All four
 * rows report to one click listener. setFavorite shows either the favourite row or the unfavourite
 * row with its divider, never both, and then shows the dialog.
 */
package com.elverio.remote;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class FavoriteMenuDialog extends Dialog {
	
	private LinearLayout reserveRow;
	private LinearLayout reserveFirstRow;
	private LinearLayout favoriteRow;
	private LinearLayout unfavoriteRow;
	private View favoriteDivider;
	private View unfavoriteDivider;
	
	/**
	 * The four rows share one listener, so the caller must tell them apart by the clicked view's
	 * id.
	 */
	public FavoriteMenuDialog(Context context, View.OnClickListener onClickListener) {
		super(context, R.style.KaraokeMenuDialogTheme);
		
		setContentView(R.layout.favorite_menu_dialog);
		
		this.reserveRow = (LinearLayout)findViewById(R.id.menuFavoriteRes);
		this.reserveFirstRow = (LinearLayout)findViewById(R.id.menuFavorite1stRes);
		this.favoriteRow = (LinearLayout)findViewById(R.id.menuFavoriteFavorite);
		this.unfavoriteRow = (LinearLayout)findViewById(R.id.menuFavoriteUnfavorite);
		
		this.favoriteDivider = findViewById(R.id.dividerFavorite);
		this.unfavoriteDivider = findViewById(R.id.dividerUnfavorite);
		
		this.reserveRow.setOnClickListener(onClickListener);
		this.reserveFirstRow.setOnClickListener(onClickListener);
		this.favoriteRow.setOnClickListener(onClickListener);
		this.unfavoriteRow.setOnClickListener(onClickListener);
	}
	
	/**
	 * Pass the song's current state: true hides the favourite row and offers unfavourite. Calling
	 * this is also what shows the dialog.
	 */
	public void setFavorite(boolean favorite) {
		if (favorite) {
			this.favoriteDivider.setVisibility(View.GONE);
			this.favoriteRow.setVisibility(View.GONE);
			this.unfavoriteDivider.setVisibility(View.VISIBLE);
			this.unfavoriteRow.setVisibility(View.VISIBLE);
		} else {
			this.favoriteDivider.setVisibility(View.VISIBLE);
			this.favoriteRow.setVisibility(View.VISIBLE);
			this.unfavoriteDivider.setVisibility(View.GONE);
			this.unfavoriteRow.setVisibility(View.GONE);
		}
		show();
	}
}
