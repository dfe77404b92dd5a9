/*
 * Finds a player on the local network by broadcasting a fixed hello text on UDP port 1122 and
 * listening on the same port for a reply with a fixed prefix. The first matching reply, received
 * while the activity is neither connected nor searching, marks it connected and saves the last
 * octet of the sender's address. It then starts a RemoteSocketClient to that address on port 6789.
 * Message 9 is queued two seconds after the send, so the handler can stop this thread and rescan.
 */
package com.elverio.remote;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DiscoveryThread extends Thread {
	public boolean running = true;
	DatagramSocket client;
	final BaseActivity activity;
	
	public DiscoveryThread(BaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * This only clears the flag; a receive that is blocked returns at the latest when the socket
	 * timeout expires.
	 */
	public void stopListening() {
		this.running = false;
	}

	public void run() {
		try {
			// Broadcast a hello packet and wait for a player on the LAN to answer
			String broadcastAddress = RemoteUtils.getStringPref(activity, "key_broadcast_address");
			// An empty preference falls back to the limited broadcast address.
			InetAddress receiverAddress = InetAddress.getByName(RemoteUtils.isEmpty(broadcastAddress) ? "255.255.255.255" : broadcastAddress);
			String helloString = "Smart Karaoke Remote PRO Android";
			byte[] data = helloString.getBytes();
			DatagramPacket packet = new DatagramPacket(data, data.length, receiverAddress, 1122);
			
			byte[] message = new byte[1024];
			DatagramPacket p = new DatagramPacket(message, message.length);
			this.client = new DatagramSocket(1122);
			this.client.setBroadcast(true);
			
			// With an 800 ms timeout, a quiet network makes receive throw; the catch closes the
			// socket and the thread ends.
			this.client.setSoTimeout(800);
			
			this.client.send(packet);
			
			activity.handler.sendMessageDelayed(activity.handler.obtainMessage(9), 2000);
			
			while (running) {
				this.client.receive(p);
				String text = new String(p.getData(), 0, p.getLength());
				if (!activity.connected && !activity.searching && text.startsWith("Smart Karaoke Player")) {
					activity.connected = true;
					String device = p.getAddress().getHostAddress();
					Log.d("SMART_KARAOKE_REMOTE", "server found: " + device);
					String lastId = device.substring(device.lastIndexOf('.') + 1);
					RemoteUtils.setIntPref(activity, "key_last_connected_id", Integer.parseInt(lastId));
					// Removing message 2 cancels pending keep-alives. Setting connectAttempts to 1
					// makes the handler's message 9 skip further host scans.
					activity.handler.removeMessages(2);
					activity.connectAttempts = 1;
					activity.handler.obtainMessage(10).sendToTarget();
					activity.pollTask = new RemoteSocketClient(InetAddress.getByName(device), 6789, activity.handler);
					activity.pollTask.start();
					break;
				}
			}
			if (client != null) {
				client.close();
			}
		} catch (Exception e) {
			try {
				if (client != null) {
					client.close();
				}
			} catch (Exception e2) {

			}
		}
	}
}
