/*
 * Dispatches queued CSV downloads, running at most MAX_CONCURRENT_DOWNLOADS at once. The run loop
 * takes a download from the synchronized queue only while runCount is below the limit. Each
 * download runs on a fresh RequestThread, which lowers runCount when makeRequest returns. When the
 * limit is reached or the queue is empty, the loop sleeps for sleepTime milliseconds. quit stops
 * the dispatching; downloads already running carry on.
 */
package com.bridenor.accesspoints.network;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class BrideNorCsvDownloadThread extends Thread {

	private static final String LOG_HEADER = "BrideNorCsvDownloadThread";
	
	private static final long DEFAULT_SLEEP = 50L;
	private static final int MAX_CONCURRENT_DOWNLOADS = 2;
	
	private ArrayDeque<BrideNorCsvDownload> requestQueue;
	private long sleepTime;
	private volatile boolean quit;
	// Raised by this thread and lowered by the worker threads, so it is atomic
	private final AtomicInteger runCount = new AtomicInteger();
	
	public BrideNorCsvDownloadThread() {
		this.requestQueue = new ArrayDeque<BrideNorCsvDownload>();
		this.sleepTime = DEFAULT_SLEEP;
	}
	
	/**
	 * The callback is set before queueing, so BrideNorCsvDownload always has one when it finishes.
	 */
	public void queueDownloadRequest(BrideNorCsvDownload request, BrideNorHttpCallback callback) {
		try {
			request.setCallback(callback);
			addApiRequest(request);
		} catch (BrideNorApiException e) {
			Log.e(LOG_HEADER, "Exception: " + e.getMessage());
		}
	}
	
	private synchronized void addApiRequest(BrideNorCsvDownload request) {
		requestQueue.add(request);
	}
	
	@SuppressWarnings("rawtypes")
	private synchronized BrideNorCsvDownload consume() {
		return requestQueue.poll();
	}
	
	public void setSleepTime(long value) {
		this.sleepTime = value;
	}
	
	public void quit() {
		this.quit = true;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void run() {
		BrideNorCsvDownload request;
		boolean doneWork;
		
		while (!this.quit) {
			doneWork = false;
			
			// For example, with two downloads running, runCount is 2, which is not below 2, so
			// requests stay queued until a worker decrements it.
			if (this.runCount.get() < MAX_CONCURRENT_DOWNLOADS) {
				request = consume();

				if (request != null) {
					Log.w(LOG_HEADER, "Consumed a request");
					scheduleRequest(request);
					doneWork = true;
				}
			}
			
			// Sleeps when every slot is busy or the queue is empty, so the loop does not spin.
			if (!doneWork) {
				try {
					Thread.sleep(this.sleepTime);
				} catch (InterruptedException e) {
					Log.w(LOG_HEADER, "Thread sleep interrupted" + e.getMessage());
				}
			}
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unused" })
	private void scheduleRequest(BrideNorCsvDownload request) {
		
		// A local class whose instances reach the outer runCount through
		// BrideNorCsvDownloadThread.this.
		class RequestThread extends Thread {
			
			private BrideNorCsvDownload download;
			
			public RequestThread(BrideNorCsvDownload request) {
				this.download = request;
			}
			
			public void run() {
				
				try {
					Log.w(LOG_HEADER, "Downloading !");
					this.download.makeRequest();
				} catch (BrideNorApiException e) {
					Log.w(LOG_HEADER, "Api Exception: " + e.getMessage());
				}
				
				Log.w(LOG_HEADER, "Thread execution complete");
				// Frees the slot after makeRequest returns or throws BrideNorApiException.
				BrideNorCsvDownloadThread.this.runCount.decrementAndGet();
			}
			
		}
		
		RequestThread rt = new RequestThread(request);
		// Raised before start, so the worker's decrement always comes after this increment.
		this.runCount.incrementAndGet();
		rt.start();
	}
	
}
