package com.braravia.amba.core;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/*
 ****************************************************
 *
 * STOPWATCH - useful tool method for timer duration
 *
 ****************************************************
 */

public class StopWatch {
	/**
	 * The tick task runs on the Timer's own thread, so duration and active are written off the
	 * caller's thread.
	 */
	private Timer timer;
	private int duration;
	private String TAG = ".StopWatch"; 
	
	private volatile boolean active;
	
	/**
	 * Zero means no limit: the timer runs until stopped.
	 */
	private int maxTimeout = 0;
	
	public StopWatch() {
	}
	/*
	* usage: StopWatch(4) - means that the watchdog will be stopped after 4 sec
	*/
	public StopWatch(int maxTimeout){
		this.maxTimeout = maxTimeout;
	}
	
	public void startTimer(){
		active = true;
		duration = 0;
		// A timer still running from an earlier start is cancelled, so its task cannot stop this one.
		if (timer != null) timer.cancel();
		timer = new Timer(); 
		// The first tick runs immediately, so duration is 1 at time zero; with maxTimeout 4 it
		// stops on the tick about 3 seconds in.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				duration++;
				Log.v(TAG, "timer tick " + duration);
				
				if (maxTimeout != 0)
					if (duration >= maxTimeout) {
						Log.v(TAG, "Time is out. Timeout="+maxTimeout);
						stopTimer();
					}
				
			}
		}, 0, 1000);
	}
	
	public boolean isActive(){
		return active;
	}
	
	/**
	 * The tick task calls this at the limit; a caller stops a timer without a limit here.
	 */
	public int stopTimer(){
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;	
			active = false;		
		}
		
		Log.v(TAG, "timer duration " + duration + " seconds");
		return duration;	
	}
}
