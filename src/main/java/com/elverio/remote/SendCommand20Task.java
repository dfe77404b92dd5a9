/*
 * Sends the one-byte command 20 when pollTask is set; if the write throws, postRefresh runs, and
 * JNI ping is called afterwards regardless.
 */
package com.elverio.remote;

class SendCommand20Task implements Runnable 
{
	final BaseActivity activity;

    SendCommand20Task(BaseActivity activity) { this.activity = activity; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				activity.pollTask.sendByte((byte) 20);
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
