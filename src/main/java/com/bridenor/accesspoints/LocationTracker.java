/*
 * Three parties share the lock object and the enabled flag: the listener, which records every
 * update and, on a fix under 500 metres, unregisters itself and notifies the lock; the updater
 * thread, which posts a request through a Handler and then waits on the lock; and cancelUpdates
 * and enableUpdates, which change the flag and notify. The Handler is bound to the thread that
 * runs the constructor, so location requests are made on that thread. getLocation only reads the
 * last stored update.
 */
package com.bridenor.accesspoints;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * Keeps the latest location. A background thread asks for updates, then waits until a fix within
 * 500, cancelUpdates, or enableUpdates after a cancel wakes it. It then pauses 20 seconds and,
 * while enabled, asks again.
 */
public class LocationTracker
{
	private LocationManager lm;
	/**
	 * Set by the listener on every update, accurate or not; null until the first one arrives.
	 */
	private Location storedLocation;
	private LocationListener locationListener;
	
	private Context context;
	
	/**
	 * Used only as a monitor for wait and notify.
	 */
	private final Object lock = new Object();
	
	private static final String LOG_HEADER = "LocationTracker";

	/**
	 * Written under lock by cancelUpdates and enableUpdates and checked under lock by postUpdate;
	 * the updater thread also reads it at the start of each pass.
	 */
	boolean enabled;
	
	public LocationTracker(Context context)
	{
		this.context = context;
		Log.w(LOG_HEADER, "new locationtraker");
		lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		enabled = true;
		locationListener = new LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				storedLocation = location;
				// Location.getAccuracy is in metres, so a fix of 120 stops updates, while one of
				// 800 is stored but updates go on.
				if(location.getAccuracy() < 500)
				{
					Log.w(LOG_HEADER, "Valid location found; using...");
					// Unregisters this listener, so no further updates arrive until
					// getLocationUpdates registers it again.
					lm.removeUpdates(this);
					synchronized(lock)
					{
						// Wakes the updater thread from its wait so that it starts its pause.
						lock.notify();
					}
				}

			}
			
			@Override
			public void onProviderDisabled(String provider)
			{
				Log.w(LOG_HEADER, "pd: " + provider);
			}
			
			@Override
			public void onProviderEnabled(String provider)
			{
				Log.w(LOG_HEADER, "pe: " + provider);
			}
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
			{
				
			}
		};
		
		// Created with no Looper argument, it posts to the thread running this constructor, so
		// getLocationUpdates and its requestLocationUpdates calls run there.
		final Handler handler = new Handler();
		final Runnable postUpdate = new Runnable()
									{
										@Override
										public void run()
										{
											synchronized(lock)
											{
												// cancelUpdates may have run since this was posted
												if(enabled)
												{
													getLocationUpdates();
												}
											}
										}
									};
		
		Thread updaterThread = new Thread()
		{
			@Override
			public void run()
			{
				Log.w(LOG_HEADER, "going into wait");
				while(true)
				{
					if(enabled)
					{
						// One request per pass; the pass then blocks below until the lock is
						// notified.
						handler.post(postUpdate);
					}
					
					synchronized(lock)
					{
						try
						{
							lock.wait();
							Log.w(LOG_HEADER, "Not updating for a while");
						}
						catch(InterruptedException ex)
						{
							
						}
					}
					
					try
					{
						// With enabled false, the next pass posts nothing and only waits again.
						Thread.sleep(20000);
					}
					catch(InterruptedException ie)
					{
						
					}
				}
			}
		};
		
		updaterThread.start();
	}
	
	/**
	 * Clears the flag, unregisters the listener and wakes the updater, which pauses and then waits
	 * without asking again until enableUpdates.
	 */
	void cancelUpdates()
	{
		synchronized(lock)
		{
			enabled = false;
			lm.removeUpdates(locationListener);
			lock.notify();
		}
	}
	
	/**
	 * Sets the flag. After cancelUpdates it also wakes the updater thread, which asks for updates
	 * again after its pause.
	 */
	void enableUpdates()
	{
		synchronized(lock)
		{
			if(!enabled)
			{
				lock.notify();
			}
			enabled = true;
		}
	}
	
	/**
	 * Registers the listener on the first provider, in getAllProviders order, whose accuracy is
	 * fine or coarse, with a 100 ms minimum interval and no minimum distance; other providers are
	 * only logged. If none qualifies, nothing is registered and the updater keeps waiting until a
	 * cancel or an enable.
	 */
	private void getLocationUpdates()
	{
		List<String> prov = lm.getAllProviders();
		Iterator<String> it = prov.iterator();
		while(it.hasNext())
		{
			String provName = it.next();
			LocationProvider p = lm.getProvider(provName);
			Log.w(LOG_HEADER, "provider: " + provName + " acc: " + p.getAccuracy() + " power: " + p.getPowerRequirement() + 
					" cost: " + p.hasMonetaryCost() + " alt: " + p.supportsAltitude() + " bearing: " + p.supportsBearing() +
					" speed: " + p.supportsSpeed());
			
			Log.w(LOG_HEADER, "cel: " + p.requiresCell() + " net: " + p.requiresNetwork() + " gps: " + p.requiresSatellite());
			// The last known location is only logged, never stored.
			Location loc = lm.getLastKnownLocation(provName);
			if(loc != null)
			{
				Log.w(LOG_HEADER, "======================================");
				Log.w(LOG_HEADER, "location altitude --- "+loc.getAltitude());
				Log.w(LOG_HEADER, "location lat --- "+loc.getLatitude());
				Log.w(LOG_HEADER, "location long --- "+loc.getLongitude());
				Log.w(LOG_HEADER, "location accuracy --- "+loc.getAccuracy());
				Log.w(LOG_HEADER, "provider accuracy --- "+p.getAccuracy());
				Log.w(LOG_HEADER, "======================================");
			}
			if(p.getAccuracy() == Criteria.ACCURACY_FINE)
			{
				lm.requestLocationUpdates(provName, 100, 0, locationListener);
				break;
			}
			else if (p.getAccuracy() == Criteria.ACCURACY_COARSE)
			{
				lm.requestLocationUpdates(provName, 100, 0, locationListener);
				break;
			}
			Log.w(LOG_HEADER, "tloc: " + loc);
		}
	}
	
	/**
	 * May return null before any update, or a fix worse than 500 metres.
	 */
	public Location getLocation()
	{
		return this.storedLocation;
	}
}
