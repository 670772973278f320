/*
 * Classifies connectivity as NO_CONNECTION, WIFI or CARRIER and keeps the latest result in the
 * volatile networkStatus that getNetworkStatus reads. autoUpdateNetwork starts a thread whose run
 * loop calls updateNetworkStatus every 10 ms until a connection is found, an exception is thrown,
 * isRunning is cleared, or 20 seconds pass. Wi-Fi counts when the active network is Wi-Fi and
 * connected; any other active network counts only when an HTTP connection to the service's version
 * endpoint succeeds.
 */
package com.miratix.xmltv.business;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtility implements Runnable {
	public Thread              networkChecking;
	public final int           NO_CONNECTION            = -1;
	public final int           WIFI                     = 0;
	public final int           CARRIER                  = 1;
	public final int           REACH_MAX_TIME           = 5000;
	private final int          MAX_TIME_OUT             = 20000;
	/**
	 * Volatile so that another thread can clear it to stop the polling loop; run sets it back to
	 * true when it starts.
	 */
	public volatile boolean    isRunning                = true;
	public boolean             isConfirm3G              = false;
	private ConnectivityManager mConnectivityManager    = null;
	private NetworkInfo        mNetInfo                 = null;
	private volatile int networkStatus=NO_CONNECTION;

	public NetworkUtility(ConnectivityManager mConMan) {
		mConnectivityManager = mConMan;
	}
		
	public void autoUpdateNetwork () {
		networkChecking = new Thread(this);
		networkChecking.start();
	}

	@Override
	public void run() {
		long time = System.currentTimeMillis();
		long cur_time = 0;
		isRunning = true;
		while (isRunning) {
			cur_time = System.currentTimeMillis();
			// After MAX_TIME_OUT (20000 ms) the loop ends, leaving the last status in place.
			if (cur_time - time > MAX_TIME_OUT) {
				isRunning = false;
				continue;
			}
			try {
				updateNetworkStatus();
				if (networkStatus != NO_CONNECTION) {
					isRunning = false;
				}
				// An interrupt during this sleep lands in the catch below and ends the loop.
				Thread.sleep(10);
			} catch (Exception e) {
				isRunning = false;
			}
			
		} // while
	} // run
	
	public int getNetworkStatus () {
		return networkStatus;
	}
	
	public void updateNetworkStatus () {
		if (!isWifiAlive()) {
			// Only reached when Wi-Fi is down; this check can block for up to REACH_MAX_TIME while
			// it connects to the server.
			if (isOtherNetAlive())
			{
				networkStatus = CARRIER;
			}
			else {
				networkStatus = NO_CONNECTION;					
			}
		}
		else {
			networkStatus = WIFI;					
		}
	}	
	
	public void  updateWifiStatus () {
		if (!isWifiAlive()) {
			networkStatus = NO_CONNECTION;
		}
		else {
			networkStatus = WIFI;					
		}
	}
	
	public void setNetworkStatus(int s) {
		networkStatus = s;
	}
	
	public boolean isWifiAlive(){
		boolean result = true;
		Log.d("tvonhand","check isWifiAlive");
		mNetInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetInfo != null) 
			Log.d("tvonhand","mNetInfo.getTypeName(): "+mNetInfo.getTypeName());
		if( (mNetInfo == null) || 
			(mNetInfo.getType() != ConnectivityManager.TYPE_WIFI) || 
			(!mNetInfo.isConnected()) ){
			result = false;
		}
		return result;
	}
	
	public boolean isOtherNetAlive(){
		mNetInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetInfo != null) 
		{
			Log.d("tvonhand","mNetInfo.getTypeName(): "+mNetInfo.getTypeName());
		}
		else {
			Log.d("tvonhand","mNetInfo = null, no connection");
		}
		if (mNetInfo == null)
			return false;
		if (mNetInfo.getType() == ConnectivityManager.TYPE_WIFI) 
			return false;
		// Unlike the Wi-Fi check, isConnected is not consulted; reaching the server is the test
		// for a carrier link.
		if (!canReach(Utility.getHostUrl()+"version/get"))
			return false;
		return true;
	}
	
	public  boolean canReach(String url){
		boolean result = false;			    
	    HttpURLConnection mConn = null;
		try {
			mConn = (HttpURLConnection) new URL(url)
			    .openConnection();
			mConn.setConnectTimeout(REACH_MAX_TIME);
			// The response code is never read, so a server answering with an error status still
			// counts as reachable; a malformed URL is an IOException and gives false.
			mConn.connect();
			result = true;
		} catch (IOException e) {
			result = false;
		} finally {
			if (mConn != null)
				mConn.disconnect();
		}
		return result;
	}
}
