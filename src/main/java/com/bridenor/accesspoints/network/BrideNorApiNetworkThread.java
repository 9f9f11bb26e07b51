/*
 * Runs queued API requests one at a time on a single background thread. Requests enter through
 * queueApiRequest and leave through consume; both are synchronized on this thread object, so
 * callers on other threads can add to the queue safely. run takes the oldest request, makes it,
 * and sleeps for sleepTime milliseconds when the queue is empty. quit stops the loop only once the
 * current request has returned.
 */
package com.bridenor.accesspoints.network;

import android.util.Log;

import java.util.ArrayDeque;

public class BrideNorApiNetworkThread extends Thread {

	private static final String LOG_HEADER = "BrideNorApiNetworkThread";
	
	private static final long DEFAULT_SLEEP = 50L;
	
	private ArrayDeque<BrideNorApiRequest> requestQueue;
	private long sleepTime;
	/**
	 * Volatile so that run sees a quit call made from another thread on its next check.
	 */
	private volatile boolean quit;
	
	public BrideNorApiNetworkThread() {
		this.requestQueue = new ArrayDeque<BrideNorApiRequest>();
		this.sleepTime = DEFAULT_SLEEP;
	}
	
	public void queueApiRequest(BrideNorApiRequest request, BrideNorHttpCallback callback) {
		try {
			// The callback is attached before queueing; if setCallback throws, the request is
			// logged and never queued.
			request.setCallback(callback);
			addApiRequest(request);
		} catch (BrideNorApiException e) {
			Log.e(LOG_HEADER, "Exception: " + e.getMessage());
		}
	}
	
	private synchronized void addApiRequest(BrideNorApiRequest request) {
		requestQueue.add(request);
	}
	
	private synchronized BrideNorApiRequest consume() {
		return requestQueue.poll();
	}
	
	public void setSleepTime(long value) {
		this.sleepTime = value;
	}
	
	public void quit() {
		this.quit = true;
	}
	
	@Override
	public void run() {
		BrideNorApiRequest request;
		
		while (!this.quit) {
			request = consume();
			
			if (request != null) {
				try {
					request.makeRequest();
				} catch (BrideNorApiException e) {
					Log.w(LOG_HEADER, "Api Exception: " + e.getMessage());
				}
			} else {
				try {
					// Sleeps only when nothing was polled, so a backlog is drained without pauses.
					Thread.sleep(this.sleepTime);
				} catch (InterruptedException e) {
					Log.w(LOG_HEADER, "Thread sleep interrupted" + e.getMessage());
				}
			}
		}
	}
	
	
}
