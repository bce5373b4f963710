/*
 * A one-shot thread that waits 30 seconds and then sends message 4 (flag 0) or 5 (flag 1) to its
 * handler. Calling ferma first prevents this, because it sets timeout and interrupts the sleep.
 */
package com.brirezo.Communicator;

import android.os.Handler;

public class timer extends Thread {
	int timeout = 0;
	public Handler mHandler;
	int flag=0;
	
	public timer(Handler mHandler, int flag) { 
		this.timeout=0;  
		this.mHandler = mHandler;
		this.flag = flag;
	} 
	
	public void run() {
  		try {sleep(30000);} catch(Exception e) {}
		if (timeout == 0 && flag==0) 
			mHandler.sendEmptyMessage(4);
		else if (timeout == 0 && flag==1) // timer GPS di locgps: passa alla localizzazione di rete
			mHandler.sendEmptyMessage(5);
	} 
	
	public void ferma() {
		this.timeout=1;
		this.interrupt();
	}  	
}
