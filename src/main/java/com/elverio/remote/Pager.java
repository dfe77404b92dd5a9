/*
 * Switches pages by visibility alone: every child stays attached, the child at the given index is
 * shown and the rest are set GONE, so an index out of range hides them all.
 */
package com.elverio.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the song, favourite and queue lists as its pages and shows one of them at a time.
 */
public class Pager extends FrameLayout {

	public Pager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows page index: 0 the songs, 1 the favourites, 2 the queue.
	 */
	public void showPage(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}
}
