/*
 * Removes the last character of the search keyword, refilters the native song list and jumps back
 * to the first row.
 */
package com.elverio.remote;

import android.view.View;

class BackspaceClickListener implements View.OnClickListener {
	final MainLandscapeActivity activity;

	BackspaceClickListener(MainLandscapeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// With an empty keyword nothing is cut, but the list is still refiltered and refreshed.
		if (!RemoteUtils.isEmpty(activity.searchKeyword)) {
			activity.searchKeyword = activity.searchKeyword.substring(0, activity.searchKeyword.length() - 1);
			activity.searchText.setText(activity.searchKeyword);
			activity.searchText.setSelection(activity.searchText.getText().length());
		}
		// This reads the box again, so the keyword used for filtering is the normalised box text
		// rather than the shortened string.
		activity.onSearchTextChanged();
		JNI.getInstance().filter(activity.searchKeyword, false);
		activity.songAdapter.notifyDataSetChanged();
		if (activity.listView.getCount() > 0) {
			activity.listView.setSelection(0);
		}
	}
}
