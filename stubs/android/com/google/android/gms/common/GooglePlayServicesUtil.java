// Stand-in for Google Play services (stubs/): always reports the services as available, so the
// app sets up its (stand-in) maps.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// The library checks what is installed on the device; here the context is ignored.
		return ConnectionResult.SUCCESS;
	}
}
