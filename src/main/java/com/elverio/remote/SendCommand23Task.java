/*
 * Sends byte 23 over the screen's client only when one is open; unlike the byte 4, 5 and 7 tasks,
 * it makes no ping afterwards.
 */
package com.elverio.remote;

class SendCommand23Task implements Runnable {
	
	final BaseActivity activity;
	
	SendCommand23Task(BaseActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.pollTask != null) {
			try {
				// Sends the stop byte; a send failure calls postRefresh instead of
				// propagating.
				activity.pollTask.sendByte((byte)23);
			} catch (Exception e) {
				e.printStackTrace();
				activity.postRefresh();
			}
		}
	}

}
