/*
 * Runs the system ping command on a worker thread, pulls the average round-trip time and
 * packet-loss percentage out of its output, and posts them as "avg&loss", or null, to
 * LiveActivity.mHandler2. A Timer races the worker: whichever first flips timeOut delivers the
 * only result, so a ping that outlasts the timeout reports null and its late result is dropped.
 * timeOut is never reset, so each instance reports once.
 */
package com.lantaria.homeshare.utils;

import android.os.Message;

import com.lantaria.homeshare.box.LiveActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUtils {

	private static final String TAG = "PingUtils";
	
	private final StringBuffer pingOutput = new StringBuffer("");
	private String host = null; //IP, SERVER.COM
	private String count = null;
	private final AtomicBoolean timeOut = new AtomicBoolean(false);
	/**
	 * timeoutTimer is static, so starting a ping on any instance cancels the pending timeout of the
	 * previous one.
	 */
	private static Timer timeoutTimer = null;
	/**
	 * Delay in milliseconds before the timer gives up and reports null.
	 */
	private int totalConnectionTimeOut = 0;
	
	public PingUtils(String host, int connectionCount, int totalConnectionTimeOut){
		this.host = host;
		this.count = String.valueOf(connectionCount);
		this.totalConnectionTimeOut = totalConnectionTimeOut;
	}
	
	public void startPing(){
		Thread pingProcess = new PingProcess();
		pingProcess.start();
		
		// Cancelling the shared timer first means only the newest ping's timeout can fire.
		if(timeoutTimer != null){
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(timeOut.compareAndSet(false, true)){
					HomeShareConfig.e(TAG, "timeOut");
					returnPing(null);	
				}
			}
		}, totalConnectionTimeOut);
	}
	
	private void returnPing(String result){
		if(LiveActivity.mHandler2 != null){
			Message msg = new Message();
			msg.obj = result;
			msg.what = LiveActivity.MESSAGE_ODVLL_PINGRESULT;
			LiveActivity.mHandler2.sendMessage(msg);
		}
	}
	

	
	private class PingProcess extends Thread{

		@Override
		public void run() {
			
			Process p;
			pingOutput.delete(0, pingOutput.length());
			String avg = null;
			String pkgloss = null;
			
			try {
				// host is passed as a single argument so it cannot add extra options
				p = Runtime.getRuntime().exec(new String[] {"ping", "-c", count, host});
				
				StreamGobbler er = new StreamGobbler(p.getErrorStream(), "ERROR");
				er.start();
				StreamGobbler err = new StreamGobbler(p.getErrorStream(), "STDOUT");
				err.start();
				p.waitFor();

				InputStream is = p.getInputStream();
				BufferedReader buf = new BufferedReader(new InputStreamReader(is));
				String str = "";
				// readLine drops line breaks, so all lines are joined into one string before the
				// patterns run.
				while ((str = buf.readLine()) != null) {
				    pingOutput.append(str);
				}
				
				String pingString = pingOutput.toString(); 
				
				//PKG LOSS rate 
				// 100% packet loss
				Pattern pkglossp = Pattern.compile("received, (.*)%");
				// For a summary like "4 packets transmitted, 4 received, 0% packet loss", group 1
				// is "0".
				Matcher pkglossm = pkglossp.matcher(pingString);
				if (pkglossm.find()) {
					HomeShareConfig.e(TAG, "packetLostRate = "+pkglossm.group(1));
					pkgloss = pkglossm.group(1);
					HomeShareConfig.e(TAG,"PingUtils pkgloss =" + pkgloss);
				}
				
				//AVG
				Pattern avgp = Pattern.compile("mdev = (.*) ms");
				Matcher avgm = avgp.matcher(pingString);
				if (avgm.find()) {
					HomeShareConfig.e(TAG, "rtt = "+avgm.group(1));
					if (avgm.group(1) != null) {
						String rtt = avgm.group(1);
						// For "32.375/33.229/34.279/0.284" (min/avg/max/mdev) the split gives four
						// fields, and index 1, 33.229, is the average.
						String[] rttFields = rtt.split("/");
						if (rttFields != null && rttFields.length == 4) {
							// 평균32.375/33.229/34.279/0.284 ms
							avg = rttFields[1];
							HomeShareConfig.e(TAG,"PingUtils avg =" + avg);
						}
					}
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally{
				// Both values are needed, giving for example "33.229&0"; a missing match or an
				// exception, which still reaches this finally block, yields null.
				String result = null;
				// "avg&pkgloss"
				if (avg != null && pkgloss != null) 
					result = avg + "&" + pkgloss;
				
				HomeShareConfig.e(TAG, "returnPing(result) result = " + result);
				// If the timer already fired, this result is discarded.
				if(timeOut.compareAndSet(false, true)){
					returnPing(result);
				}
			}
		}
	}
}
