/*
 * Writes the single command byte 17 when the activity holds a connection; a failed write calls
 * postRefresh, and JNI ping runs either way.
 */
package com.elverio.remote;

class SendCommand17Task implements Runnable 
{
	final BaseActivity activity;

    SendCommand17Task(BaseActivity activity) { this.activity = activity; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				activity.pollTask.sendByte((byte) 17);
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
