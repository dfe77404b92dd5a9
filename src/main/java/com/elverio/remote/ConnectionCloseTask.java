/*
 * Tears down a RemoteSocketClient off the caller's thread: it drops the UI handler, sends byte 15,
 * and closes the socket even if that send fails.
 */
package com.elverio.remote;

class ConnectionCloseTask implements Runnable 
{
	final RemoteSocketClient connection;

    ConnectionCloseTask(RemoteSocketClient connection)
    {
    	this.connection = connection;
    }
	
	@Override
	public void run()
	{
		connection.uiHandler = null;

		try
		{
			try
			{
				connection.sendByte((byte) 15);
			}
			finally
			{
				if (connection.socket != null && !connection.socket.isClosed())
					connection.socket.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Set last because sendByte skips writing once closed is true.
		connection.closed = true;
	}
}
