/*
 * The retry button of the connection-lost alert. It resets the attempt counter, shows the connect
 * dialog again if it exists and is hidden, and starts connecting again through the activity.
 */
package com.elverio.remote;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	
	final ServerHandler handler;
	
	RetryClickListener(ServerHandler handler) {
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// A value of zero lets ServerHandler's message 9 scan hosts again.
		handler.activity.connectAttempts = 0;
		if (handler.activity.connectDialog != null && !handler.activity.connectDialog.isShowing()) {
			handler.activity.connectDialog.show();
		}
		handler.activity.connect();
	}

}
