/*
 * Sends command 21 and then value cut to its low eight bits, so 300 goes out as 44; on failure
 * postRefresh runs, and JNI ping follows regardless.
 */
package com.elverio.remote;

class SendCommand21ByteTask implements Runnable 
{
	final BaseActivity activity;
	private final int value;

    SendCommand21ByteTask(BaseActivity activity, int value) { this.activity = activity; this.value = value; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				activity.pollTask.sendByte((byte) 21);
				activity.pollTask.sendByte((byte) value);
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
