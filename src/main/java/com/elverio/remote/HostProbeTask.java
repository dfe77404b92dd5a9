/*
 * Probes one address of a subnet scan by trying port 6789 with a one-second limit. If it answers
 * while the screen has no connection, it marks the screen connected, stores the host part as the
 * last connected id, and starts a RemoteSocketClient on that address that reports to the screen's
 * handler.
 */
package com.elverio.remote;

import java.net.InetAddress;

/**
 * One probe of a subnet scan: the first player found while not connected gets the connection,
 * as a discovery reply does.
 */
class HostProbeTask implements Runnable 
{
	final BaseActivity activity;
	private final String subnet;
	private final String host;

    HostProbeTask(BaseActivity activity, String subnet, String host) 
    { 
    	this.activity = activity;
    	this.subnet = subnet;
    	this.host = host;
    }
	
	@Override
	public void run()
	{
		// 254 probes, 20 at a time, end well within the 20 s between scans
		if (RemoteUtils.isServerReachable(subnet + host, 6789, 1000) && !activity.connected)
		{
			try
			{
				// Set before anything else, so probes that finish later see the flag and leave
				// this connection alone.
				activity.connected = true;
				RemoteUtils.setIntPref(activity, "key_last_connected_id", Integer.parseInt(host));
				activity.handler.removeMessages(2);
				activity.connectAttempts = 1;
				activity.handler.obtainMessage(10).sendToTarget();
				activity.pollTask = new RemoteSocketClient(InetAddress.getByName(subnet + host), 6789, activity.handler);
				activity.pollTask.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
