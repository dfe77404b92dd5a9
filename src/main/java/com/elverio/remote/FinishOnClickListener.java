/*
 * A dialog button handler that dismisses the dialog and then finishes the activity it was built
 * with.
 */
package com.elverio.remote;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	
	final BaseActivity activity;
	
	FinishOnClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}

}
