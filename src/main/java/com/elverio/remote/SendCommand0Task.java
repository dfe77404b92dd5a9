/*
 * Sends the single byte 0 when the activity has a connection, calls postRefresh if the write
 * fails, and then calls JNI ping either way.
 */
package com.elverio.remote;

class SendCommand0Task implements Runnable 
{
	final BaseActivity activity;

    SendCommand0Task(BaseActivity activity) { this.activity = activity; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				activity.pollTask.sendByte((byte) 0);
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
