package com.elverio.remote;

class KeepAliveTask implements Runnable {
	
	final BaseActivity activity;
	
	KeepAliveTask(BaseActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.pollTask != null) {
			try {
				// Sends one keep-alive byte; a send failure calls postRefresh instead of
				// propagating.
				activity.pollTask.sendByte((byte)23);
			} catch (Exception e) {
				e.printStackTrace();
				activity.postRefresh();
			}
		}
	}

}
