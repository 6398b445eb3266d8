// Stand-in for Google Play services (com.google.android.gms) on this host: the push messaging
// constant the app passes as token scope.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
