/*
 * Sends the single command byte 27 when a connection exists and calls postRefresh if the write
 * fails; unlike the similar tasks, it does no JNI ping.
 */
package com.elverio.remote;

class SendCommand27Task implements Runnable 
{
	final BaseActivity activity;

    SendCommand27Task(BaseActivity activity) { this.activity = activity; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				activity.pollTask.sendByte((byte) 27);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				activity.postRefresh();
			}

		}
	}
}
