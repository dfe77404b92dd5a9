/*
 * Sends command 18, the int value, the text's byte length and then the bytes, encoded with the
 * platform default charset; write failures call postRefresh.
 */
package com.elverio.remote;

class SendStringTask implements Runnable 
{
	final BaseActivity activity;
	private final String text;
	private final int value;

    SendStringTask(BaseActivity activity, String text, int value) { this.activity = activity; this.text = text; this.value = value; }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{
				byte[] bytes = this.text.getBytes();
				
				activity.pollTask.sendByte((byte) 18);
				activity.pollTask.sendInt(value);
				// This is the encoded byte count, not the character count; a character that
				// encodes to two bytes counts as 2.
				activity.pollTask.sendInt(bytes.length);
				activity.pollTask.sendBytes(bytes);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				activity.postRefresh();
			}
		}
	}
}
