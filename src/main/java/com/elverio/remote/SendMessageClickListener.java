/*
 * The OK button for a text-message dialog. It trims the input, turns CRLF line ends into LF, and
 * sends non-empty text with code 10 while saving the input as the last message. Empty input just
 * closes the dialog.
 */
package com.elverio.remote;

import android.content.DialogInterface;
import android.widget.EditText;

class SendMessageClickListener implements DialogInterface.OnClickListener {
	
	final BaseActivity activity;
	private final EditText input;

	SendMessageClickListener(BaseActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	public void onClick(DialogInterface dialog, int which) {
		String message = input.getText().toString().trim();
		message = message.replace("\r\n", "\n");
		if (!RemoteUtils.isEmpty(message)) {
			// The saved text is the trimmed input before the line-end change.
			RemoteUtils.setStringPref(activity, "key_message", input.getText().toString().trim());
			activity.sendMessage(message, 10);
		}
		dialog.dismiss();
	}

}
