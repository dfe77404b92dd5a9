/*
 * Loads a whole file into memory and sends it as command 22, a four-byte length, then the raw
 * bytes. Any failure calls postRefresh, and nothing after the failing step is sent.
 */
package com.elverio.remote;

import java.io.File;
import java.io.FileInputStream;

class SendFileTask implements Runnable 
{
	final BaseActivity activity;
	private final String path;

    SendFileTask(BaseActivity activity, String path) 
    { 
    	this.activity = activity;
    	this.path = path; 
    }
	
	@Override
	public void run()
	{
		if (activity.pollTask != null)
		{
			try
			{			
		        File file = new File(path);
		        // length() is 0 for a missing file; the FileInputStream constructor then throws,
		        // so the catch runs before any byte is sent.
		        int len = (int) file.length();
		        
		        byte[] buf = new byte[len];
		        
		        final FileInputStream io = new FileInputStream(file);
		        
		        io.read(buf);
		        io.close();

		        activity.pollTask.sendByte((byte) 22);
		        activity.pollTask.sendInt(len);
		        activity.pollTask.sendBytes(buf);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				activity.postRefresh();
			}
		}
	}
}
