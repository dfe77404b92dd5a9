/*
 * Runs one TCP session with a remote server on its own thread and relays what arrives to a UI
 * Handler as numbered Messages. run() connects and performs a handshake. It then syncs a cached
 * data file on external storage, either by full download or by a length check, and hands the files
 * to the native JNI layer. Next it reads the initial favorites, audio mode and lyrics state, then
 * polls for one-byte commands until the session is closed or the stream ends. Other threads write
 * through sendByte, sendInt and sendBytes, which share the socket output and do nothing once
 * closed is set; close() hands teardown to ConnectionCloseTask.
 */
package com.elverio.remote;

import android.os.Environment;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class RemoteSocketClient extends Thread
{

	/**
	 * Shared with ConnectionCloseTask and the read loop; once true, the send methods skip writing
	 * and the loop exits on its next check.
	 */
	boolean closed = false;
	
	private InetAddress address;
	private int port;

	/**
	 * Created in run(); ConnectionCloseTask closes it only if it is non-null and still open.
	 */
	Socket socket;

	private InputStream inputStream;

	private OutputStream outputStream;

	/**
	 * Receives status messages; ConnectionCloseTask sets it to null, which is why many posts check
	 * it first.
	 */
	Handler uiHandler;
	
	/**
	 * Wrappers over the socket streams, created in run(); the send methods need run() to have
	 * connected first, or these are still null.
	 */
	private DataInputStream dataIn;
	private DataOutputStream dataOut;
	
	/**
	 * Stores the target only; nothing connects until the thread is started and run() executes.
	 */
	public RemoteSocketClient(InetAddress address, int port, Handler uiHandler)
	{
		this.address = address;
		this.port = port;
		this.uiHandler = uiHandler;
		setPriority(Thread.MAX_PRIORITY);
	}
	

	public void close()
	{
		// Teardown runs on a new thread so the caller, such as the UI thread, never blocks on the
		// socket write or close.
		new Thread(new ConnectionCloseTask(this)).start();
	}

	/**
	 * Writes one raw byte and flushes at once; after close the call is silently ignored.
	 */
	public void sendByte(byte data) throws IOException
	{
		if (!closed)
		{
			outputStream.write(data);
			outputStream.flush();
		}
	}
	
	/**
	 * Sends four bytes in big-endian order, as DataOutputStream writes ints; for example, 300 goes
	 * out as 00 00 01 2C.
	 */
	public void sendInt(int data) throws IOException
	{
		if (!closed)
		{
			dataOut.writeInt(data);
			dataOut.flush();
		}
	}
	
	/**
	 * Reads exactly len bytes or throws EOFException, looping because one read may return fewer
	 * bytes than asked. The scratch buffer is capped at 64000, so len 100000 takes reads of up to
	 * 64000 and then 36000. Callers pass only positive lengths; a negative len would fail at the
	 * array allocation.
	 */
	private static byte[] readBytes(DataInputStream in, int len) throws IOException
	{
		byte[] chunk = new byte[Math.min(len, 64000)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while (remaining > 0)
		{
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
				throw new EOFException();
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Writes the whole array and then flushes; any length prefix is up to the caller.
	 */
	public void sendBytes(byte[] data) throws IOException
	{
		if (!closed)
		{
			dataOut.write(data);
			dataOut.flush();
		}
	}

	@Override
	public void run()
    {
		try
		{
			socket = new Socket();
			// The 5000 ms timeout makes an unreachable host fail into the catch below, which posts
			// message 3.
			socket.connect(new InetSocketAddress(address, port), 5000);
			socket.setReuseAddress(true);

            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
       
            dataIn = new DataInputStream(inputStream);
    		dataOut = new DataOutputStream(outputStream);
            
            // Opening byte 23; the reply is one code byte followed by a four-byte protocol number.
            outputStream.write(23);
            outputStream.flush();
            
            
            // Polls every 100 ms until four bytes are buffered, with no upper limit on the wait.
            while(dataIn.available() < 4)
            {
            	Thread.sleep(100); 
        	}
            
            // Discards the reply's leading code byte.
            dataIn.read();
            
            int protocol = dataIn.readInt();
            
            String dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
					+ "/com.elverio/data.idx";
            
            File dataFile = new File(dataPath);
            // Zero means no cache, which forces the full download below.
            int existingLength = 0;
			if (dataFile.exists())
			{
				existingLength = (int) dataFile.length();
			}
            
            int songCount;
            
            // full download unless the protocol supports checking the cached data file
            if ((protocol <= 221 || protocol >= 600) 
            		&& (protocol <= 610 || protocol >= 700) 
            		&& (protocol <= 700 || protocol >= 800) 
            		|| existingLength <= 0)
            {
		           // Reached when protocol lies outside 222–599, 611–699 and 701–799, or when
		           // there is no cached file. For example, 605 and 700 always land here, while 650
		           // with a cached file takes the else branch. Byte 1 asks for the whole data
		           // file.
		           outputStream.write(1);
		           outputStream.flush();
		           
		           // wait for action
		           while (dataIn.available() < 4)
		              Thread.sleep(100); 
		           
		           // Header: one code byte, then the file length and the song count.
		           dataIn.read();
		           
		           int total = dataIn.readInt();
		           // The downloaded size becomes the length passed to initData.
		           existingLength = total;
		           songCount = dataIn.readInt();
		           
		           int totalRead = 0;
		           byte[] buffer = new byte[64000];
		           int read = 1;
		                    
		           // Overwrites any earlier cache file.
		           try (OutputStream os = new FileOutputStream(dataPath))
		           {
		               while (totalRead < total)
		               {
		                   // Caps the last read to the bytes still owed, so nothing past the file
		                   // is consumed; for example, total 70000 reads up to 64000 and then at
		                   // most 6000.
		                   if (totalRead + buffer.length > total)
		                          read = dataIn.read(buffer, 0, total - totalRead);
		                   else 
		                          read = dataIn.read(buffer);
		                        
		                   os.write(buffer, 0, read);         
		                        
		                   totalRead += read; 
		                }
		                    
		                os.flush();
		           }
            }
            else
            {
            	// Sends command 40 with the cached length. A reply code of 40 keeps the cache; any
            	// other code is followed by a fresh file.
            	dataOut.write(40);
                dataOut.writeInt(existingLength);
                dataOut.flush();
                
                // wait for action
                while (dataIn.available() < 4)
                   Thread.sleep(100); 
                
                int newCmd = dataIn.read();
                
                if (newCmd != 40)
                {
                	// Length of the replacement file, which also replaces the cached length passed
                	// to initData.
                	existingLength = dataIn.readInt();
                	
                	songCount = dataIn.readInt();
			           
			           int totalRead = 0;
			           byte[] buffer = new byte[64000];
			           int read = 1;
			                    
			           try (OutputStream os = new FileOutputStream(dataPath))
			           {
			               while (totalRead < existingLength)
			               {
			                   if (totalRead + buffer.length > existingLength)
			                          read = dataIn.read(buffer, 0, existingLength - totalRead);
			                   else 
			                          read = dataIn.read(buffer);
			                        
			                   os.write(buffer, 0, read);         
			                        
			                   totalRead += read; 
			                }
			                    
			                os.flush();
			           }
                }
                else
                {
                	// Cache kept: the length field is read and dropped, so existingLength stays
                	// the local file size.
                	dataIn.readInt();
                	songCount = dataIn.readInt();
                }
            }     
              
            // Native data is released before initData reloads it from the synced files; keep this
            // order.
            JNI.getInstance().releaseData();
            
            String lyricsPath = Environment.getExternalStorageDirectory().getAbsolutePath() 
    				+ "/com.elverio/lyrics.txt";
            
            String favoritePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
    				+ "/com.elverio/favorite.txt";
                   
			final File lyricsFile = new File(lyricsPath);
			// File.length() is 0 for a missing file, so lyricsLen is 0 when no lyrics file exists.
			int lyricsLen = (int) lyricsFile.length();
			
			JNI.getInstance().initData(songCount, 
					dataPath, 
					existingLength, 
					lyricsPath, 
					lyricsLen, 
					favoritePath);
			
			// Favorites block: a four-byte length, then that many bytes of tab-separated text.
			int favoriteLen = dataIn.readInt();
			
			if (favoriteLen > 0)
			{
				byte[] favoriteBytes = readBytes(dataIn, favoriteLen);
				// Decoded with the platform default charset.
				String text = new String(favoriteBytes);
				
				String[] tmpFav = text.split("\t");
				// Message 5 carries the favorites array, or null when the length is zero or less.
				if (uiHandler != null)
					uiHandler.obtainMessage(5, tmpFav).sendToTarget();
			}
			else
			{
				if (uiHandler != null)
					uiHandler.obtainMessage(5, null).sendToTarget();
			}
			
			
		
			// Only 0 or 1 are forwarded; audio mode goes out as message 7 and lyrics state as
			// message 8, each with the value in arg1.
			int audioMode = dataIn.readInt();
			if (audioMode == 0 || audioMode == 1)
				uiHandler.obtainMessage(7, audioMode, 0)
				.sendToTarget();
			
			int lyricsState = dataIn.readInt();
			if (lyricsState == 0 || lyricsState == 1)
				uiHandler.obtainMessage(8, lyricsState, 0)
				.sendToTarget();
			
			// Message 1 signals that the initial sync is done.
			uiHandler.obtainMessage(1).sendToTarget();
			
            
    		// Each pass sleeps 200 ms and then blocks on one command byte. Every command with a
    		// payload must read all of it, or later commands are misread.
    		while (!closed)
    		{

    			Thread.sleep(200);

				int curCmd = dataIn.read();

				// -1 means the server ended the stream, which posts message 3. If teardown has
				// already nulled uiHandler, the loop ends on the closed flag instead.
				if (curCmd == -1 && uiHandler != null)
				{
					closed = true;
					uiHandler.obtainMessage(3).sendToTarget();
					break;
				}
				
				// Zero and -1 carry no command; values 128–255 pass this test but become negative
				// in the byte cast and match no case.
				if (curCmd > 0)
				{

					byte command = (byte) curCmd;
					
					// Command 14: a four-byte length, then space-separated decimal song ids, so
					// "12 7 30" becomes {12, 7, 30} in message 4. Every empty case sends message 4
					// with null. A token that is not a number throws NumberFormatException and
					// ends the session through the catch.
					if (command == 14)
					{
						int resLen = dataIn.readInt();
						
						if (resLen > 0)
						{
							byte[] resBufs = readBytes(dataIn, resLen);
							String text = new String(resBufs);
							
							if (!RemoteUtils.isEmpty(text))
							{
								String[] tmpRes = text.split(" ");								
								
								int[] songIds = new int[tmpRes.length];
								for (int i = 0; i < songIds.length; i++)
									songIds[i] = Integer.parseInt(tmpRes[i]);
								
								if (songIds != null && songIds.length > 0)
								{
									if (uiHandler != null)
										uiHandler.obtainMessage(4, songIds).sendToTarget();
								}
								else
								{
									if (uiHandler != null)
										uiHandler.obtainMessage(4, null).sendToTarget();
								}
							}
							else
							{
								if (uiHandler != null)
									uiHandler.obtainMessage(4, null).sendToTarget();
							}
						}
						else
						{
							if (uiHandler != null)
								uiHandler.obtainMessage(4, null).sendToTarget();
						}							
						
					}
					
					if (command == 8)
					{
						// Command 8 carries a one-byte audio state, forwarded as message 7 like
						// the initial audio mode.
						int state = dataIn.readByte();
						
						if (state == 0 || state == 1)
							uiHandler.obtainMessage(7, state, 0)
							.sendToTarget();
					}
					
					if (command == 9)
					{
						// Command 9 carries a four-byte pos and a one-byte bar, sent together as
						// message 6 in arg1 and arg2.
						int pos = dataIn.readInt();
						int bar = dataIn.readByte();
						
						uiHandler.obtainMessage(6, pos, bar)
						.sendToTarget();
					}
					
					if (command == 19)
					{
						// Command 19 carries a one-byte lyrics state, forwarded as message 8.
						int lyrState = dataIn.readByte();
						
						if (lyrState == 0 || lyrState == 1)
							uiHandler.obtainMessage(8, lyrState, 0)
							.sendToTarget();
					}
					
					if (command == 23)
					{
						// Commands 23 and 27 each carry a four-byte song id; only positive ids go
						// out, as message 12 and message 13 respectively.
						int songId = dataIn.readInt();
						
						if (songId > 0)
							uiHandler
							.obtainMessage(12, songId, 0)
							.sendToTarget();
					}
					
					if (command == 27)
					{
						int songId = dataIn.readInt();
						
						if (songId > 0)
							uiHandler
							.obtainMessage(13, songId, 0)
							.sendToTarget();
					}
					
					// Commands 31, 38 and 39 are read only to skip their payloads and keep the
					// stream aligned.
					if (command == 31)
					{
						dataIn.readByte();
					}

					if (command == 38)
					{
						dataIn.readInt();
					}
					if (command == 39)
					{
						dataIn.readByte();
					}
					
				}

			}    		
    		
		}
		catch (Exception e)
		{ 
			// Any failure, including a connect timeout or a malformed reply, posts message 3
			// unless teardown has already cleared uiHandler.
			e.printStackTrace();
			if (uiHandler != null)
				uiHandler.obtainMessage(3).sendToTarget(); 
		} 

    }
}
