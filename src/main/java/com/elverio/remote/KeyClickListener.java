/*
 * Handles an on-screen letter key. It appends the key's lower-cased label to the search box,
 * rebuilds the keyword from the box, refilters the native list and jumps to the first row.
 */
package com.elverio.remote;

import android.view.View;
import android.widget.Button;

class KeyClickListener implements View.OnClickListener {
	
	final MainLandscapeActivity activity;

	KeyClickListener(MainLandscapeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Button b = (Button)v;
		// For example, a key labelled "A" appends "a" to the box.
		String keyword = b.getText().toString().toLowerCase();
		activity.searchText.append(keyword);
		activity.onSearchTextChanged();
		JNI.getInstance().filter(activity.searchKeyword, false);
		activity.songAdapter.notifyDataSetChanged();
		if (activity.listView.getCount() > 0) {
			activity.listView.setSelection(0);
		}
	}

}
