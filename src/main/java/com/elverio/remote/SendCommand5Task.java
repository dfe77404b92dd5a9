/*
 * Sends byte 5 over the open client, if there is one; a failed send calls postRefresh, and the
 * native ping follows either way.
 */
package com.elverio.remote;

class SendCommand5Task implements Runnable 
{
	final BaseActivity activity;

    SendCommand5Task(BaseActivity activity) { this.activity = activity; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				activity.pollTask.sendByte((byte) 5);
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
