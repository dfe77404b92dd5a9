/*
 * Handles the remote's connection state on the handler's thread, switching on message codes. Code
 * 1 accepts a connection, resets lists and search, sends stop and mute, and starts the keep-alive
 * loop of message 2. Code 3 tears the session down and shows a retry alert. Code 9 stops discovery
 * and rescans while connectAttempts is 0. Code 4 updates the queue, 7 sets the audio mode, and 12
 * and 13 each record one of two indices passed to JNI.toneAndPicture.
 */
package com.elverio.remote;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class ServerHandler extends Handler {
	
	final BaseActivity activity;
	
	ServerHandler(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// If checkConnect returns false, nothing happens.
		case 1:
			boolean gotPerm = JNI.getInstance().checkConnect(activity);
			if (gotPerm) {
				// A value of 2 stops message 9 from rescanning.
				activity.connectAttempts = 2;
				if (activity.connectDialog != null && activity.connectDialog.isShowing()) {
					activity.connectDialog.dismiss();
				}
				JNI.getInstance().filter("", false);
				activity.songAdapter.notifyDataSetChanged();

				activity.songTab.setText(JNI.getInstance().getCount() + " " + activity.getString(R.string.song_list));
				activity.queueTab.setText(activity.getString(R.string.queue_list) + " (" + activity.queueAdapter.getCount() + ")");
				activity.favoriteTab.setText(activity.getString(R.string.favorite_list) + " (" + JNI.getInstance().getFavoriteCount() + ")");
				
				activity.searchText.setText("");
				activity.searchKeyword = "";
				
				activity.sendStop();
				activity.sendMute();
				
				// The first keep-alive goes out after 3 s; each one then reschedules itself every
				// 60 s until message 3 removes it.
				sendMessageDelayed(obtainMessage(2), 3000);
			}
			break;
		case 2:
			activity.sendKeepAlive();
			sendMessageDelayed(obtainMessage(2), 60000);
			break;
		case 3:
			// Connection lost: reset state and offer to retry
			activity.handler.removeMessages(2);
			// Both indices stay at -1 until messages 12 and 13 report new ones.
			activity.previousIndex = -1;
			activity.lastIndex = -1;

			JNI.getInstance().releaseData();
			activity.songAdapter.notifyDataSetChanged();
			activity.queueAdapter.setSongIds(null);
			activity.songTab.setText(0 + " " + activity.getString(R.string.song_list));
			activity.queueTab.setText(activity.getString(R.string.queue_list) + " (" + 0 + ")");
			activity.favoriteTab.setText(activity.getString(R.string.favorite_list) + " (" + 0 + ")");
			
			activity.searchText.setText("");
			activity.searchKeyword = "";
			
			// With pollTask null, the send tasks send nothing.
			if (activity.pollTask != null) {
				activity.pollTask.close();
				activity.pollTask = null;
			}
			// The alert cannot be cancelled, so its retry button is the only way out.
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			
			alert.setMessage("M\u1ea5t k\u1ebft n\u1ed1i v\u1edbi \u0111\u1ea7u Karaoke, vui l\u00f2ng th\u1eed l\u1ea1i.");
			alert.setTitle("L\u1ed7i k\u1ebft n\u1ed7i");
			alert.setPositiveButton("Th\u1eed l\u1ea1i", new RetryClickListener(this));
			
			AlertDialog dialog = alert.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		case 4:
			// msg.obj must be an int array, or the cast throws.
			activity.updateQueue((int[]) msg.obj);
			break;
		case 7:
			activity.setAudioMode(msg.arg1);
			break;
		case 9:
			if (activity.connectThread != null) {
				activity.connectThread.stopListening();
				activity.connectThread = null;
			}
			// This rescans only while no connection is under way; for example, discovery sets
			// connectAttempts to 1, and that stops the loop.
			if (activity.connectAttempts == 0) {
				activity.scanHosts();
				sendMessageDelayed(obtainMessage(9), 20000);
			}
			break;
		case 12:
			// Messages 12 and 13 each update one index and pass both, using the other's latest
			// value.
			activity.previousIndex = msg.arg1;
			JNI.getInstance().toneAndPicture(activity.previousIndex, activity.lastIndex);
			break;
		case 13:
			activity.lastIndex = msg.arg1;
			JNI.getInstance().toneAndPicture(activity.previousIndex, activity.lastIndex);
			break;
		default:
			break;
		}
	}

}
