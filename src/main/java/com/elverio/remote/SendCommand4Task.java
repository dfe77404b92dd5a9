/*
 * Sends byte 4 over the screen's client when one is open, then pings through the native book even
 * if the send failed and postRefresh ran.
 */
package com.elverio.remote;

class SendCommand4Task implements Runnable 
{
	final BaseActivity activity;

    SendCommand4Task(BaseActivity activity) { this.activity = activity; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				activity.pollTask.sendByte((byte) 4);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				activity.postRefresh();
			}
			
			JNI.getInstance().ping(activity);
		}
	}
}
