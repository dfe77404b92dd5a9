/*
 * Static helpers for the remote. They cover a connect-and-write reachability check and a choice
 * among the device's IPv4 addresses. They also wrap one private SharedPreferences file and fold
 * accented letters to plain ones for comparison.
 */
package com.elverio.remote;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class RemoteUtils
{
	
	/**
	 * Returns true only if a TCP connect within timeOut milliseconds and the write of byte 15 both
	 * succeed; every failure is logged and gives false. Closing the stream also closes the socket,
	 * and the later close by try-with-resources is harmless.
	 */
	public static boolean isServerReachable(String ipServer,int portServer, int timeOut) 
	{
		boolean result = false;
	    try (Socket soc = new Socket())
	    {
	        soc.connect(new InetSocketAddress(ipServer, portServer),timeOut);

	        OutputStream output = soc.getOutputStream();

			output.write(15);
			output.flush();			

			output.close();			
	        
	        result = true;
	    } 
	    catch (ConnectException e) 
	    {
	        e.printStackTrace();
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    
	    return result;
	}
	
	public static String getLocalIpAddress()
	{
		String ipAddress = "";
		
	    try 
	    {
	       List<String> addrs = new ArrayList<String>();
	       for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
	       {
	          NetworkInterface intf = en.nextElement();
	          for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	          {
	             InetAddress inetAddress = enumIpAddr.nextElement();
	             if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) 
	             {
	            	 addrs.add(inetAddress.getHostAddress().toUpperCase());
	             }

	          }
	       }
	       
	       if (addrs.size() > 0)
	       {
	    	   if (addrs.size() == 1)
	    		   ipAddress = addrs.get(0);
	    	   else
	    	   {
		    	   for (String addr : addrs)
		    	   {
		    		   if (addr.startsWith("192"))
		    		   {
		    			   ipAddress = addr;
		    			   return ipAddress;
		    		   }
		    	   }
		    	   
		    	   ipAddress = addrs.get(0);
	    	   }
	       }
	       
	    } 
	    catch (Exception ex) 
	    {
	    	ex.printStackTrace();
	    }   
	   
	    return ipAddress;
	}
	
	/**
	 * True for null or zero length; a string of only whitespace counts as non-empty.
	 */
	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}
	
	/**
	 * All preference helpers share one private file; a missing key reads as "" here and as 0 in
	 * getIntPref.
	 */
	public static String getStringPref(Context context, String pref)
	{
		SharedPreferences lPrefs = context.getSharedPreferences("smart_karaoke_remote", Context.MODE_PRIVATE);
		return lPrefs.getString(pref, "");
	}
	
	public static void setIntPref(Context context, String pref, int value)
	{
		SharedPreferences lPrefs = context.getSharedPreferences("smart_karaoke_remote", Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = lPrefs.edit();
		localEditor.putInt(pref, value);
		// commit() writes synchronously, so the caller waits until the value is stored.
		localEditor.commit();
	}
	
	public static void setStringPref(Context context, String pref, String value)
	{
		SharedPreferences lPrefs = context.getSharedPreferences("smart_karaoke_remote", Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = lPrefs.edit();
		localEditor.putString(pref, value);
		localEditor.commit();
	}
	
	public static int getIntPref(Context context, String pref)
	{
		SharedPreferences lPrefs = context.getSharedPreferences("smart_karaoke_remote", Context.MODE_PRIVATE);
		return lPrefs.getInt(pref, 0);
	}
	
	/**
	 * Index i pairs with replacements[i]; each entry from 1 to 7 is a character class replaced by
	 * the single letter at the same index.
	 */
	public final static String[] regexes = new String[] {
		" +",
	    "[a\u0103\u00e2\u00e1\u00e0\u1ea3\u00e3\u1ea1\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1ea5\u1ea7\u1ea9\u1eab\u1ead]",
	    "[e\u00ea\u00e9\u00e8\u1ebb\u1ebd\u1eb9\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7]",
	    "[i\u00ed\u00ec\u1ec9\u0129\u1ecb]",
	    "[o\u00f4\u00f3\u00f2\u1ecf\u00f5\u1ecd\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u01a1\u1edb\u1edd\u1edf\u1ee1\u1ee3]",
	    "[u\u01b0\u00fa\u00f9\u1ee7\u0169\u1ee5\u1ee9\u1eeb\u1eed\u1eef\u1ef1]",
	    "[y\u00fd\u1ef3\u1ef7\u1ef9\u1ef5]",
	    "[\u0111]"
	};
	
	public final static String[] replacements = {
	    " ",
	    "a",
	    "e",
	    "i",
	    "o",
	    "u",
	    "y",
	    "d"
	};
	
	/**
	 * Lowercases first so capital letters fall into the lowercase classes, then trims, strips
	 * every ASCII space and applies entries 1–7 in order. For example, "  Ha Noi " becomes
	 * "hanoi". Tabs are left in place, and null input throws.
	 */
	public static String normalizeVietnamese(String input)
	{
		input = input.toLowerCase();
		input = input.trim();
		input = input.replace(" ", "");
		
		input = input.replaceAll(regexes[1], replacements[1]);
		input = input.replaceAll(regexes[2], replacements[2]);
		input = input.replaceAll(regexes[3], replacements[3]);
		input = input.replaceAll(regexes[4], replacements[4]);
		input = input.replaceAll(regexes[5], replacements[5]);
		input = input.replaceAll(regexes[6], replacements[6]);
		input = input.replaceAll(regexes[7], replacements[7]);

		return input;
	}
}
