// Stand-in for Google Play services (com.google.android.gms) on this host: the instance id that
// gives push tokens. The id is random, made once per install and kept in the app's own preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private final SharedPreferences prefs;

	private InstanceID(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	private synchronized String getId() {
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("id", id).commit();
		}
		return id;
	}

	/**
	 * The token names this install and the sender it is for, so a different sender gets a different
	 * token and the same sender always gets the same one.
	 */
	public String getToken(String authorizedEntity, String scope) throws IOException {
		if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null || scope.length() == 0)
			throw new IOException("INVALID_PARAMETERS");
		return getId() + ":" + authorizedEntity;
	}
}
