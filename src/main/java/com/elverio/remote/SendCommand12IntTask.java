/*
 * Sends command byte 12 and then value as a four-byte big-endian int if a connection is set;
 * failures call postRefresh, and JNI ping follows in both cases.
 */
package com.elverio.remote;

class SendCommand12IntTask implements Runnable 
{
	final BaseActivity activity;
	private final int value;

    SendCommand12IntTask(BaseActivity activity, int value) { this.activity = activity; this.value = value; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				activity.pollTask.sendByte((byte) 12);
				activity.pollTask.sendInt(value);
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
