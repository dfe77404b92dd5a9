/*
 * A dialog button handler that only cancels the dialog; onClick never uses the stored activity.
 */
package com.elverio.remote;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	
	final BaseActivity activity;
	
	CancelClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
