/*
 * Writes the single command byte 16 to the activity's connection when one is set; failures call
 * postRefresh, and JNI ping follows in both cases.
 */
package com.elverio.remote;

class SendCommand16Task implements Runnable 
{
	final BaseActivity activity;

    SendCommand16Task(BaseActivity activity) { this.activity = activity; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				activity.pollTask.sendByte((byte) 16);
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
