/*
 * On a list tap, stores the tapped position in the activity, shows its queue menu and reports the
 * touch through onUiTouched.
 */
package com.elverio.remote;

import android.view.View;
import android.widget.AdapterView;

class SongItemClickListener implements AdapterView.OnItemClickListener
{
	final BaseActivity activity;

    SongItemClickListener(BaseActivity activity) { this.activity = activity; }
    
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		activity.selectedPosition = position;
		activity.queueMenu.show();
		activity.onUiTouched();
	}
}
