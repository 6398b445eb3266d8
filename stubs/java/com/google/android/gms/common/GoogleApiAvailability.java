// Stand-in for Google Play services (com.google.android.gms) on this host: the availability check.
// This host's stand-in services (iid, gcm) are compiled into the app, so they are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
