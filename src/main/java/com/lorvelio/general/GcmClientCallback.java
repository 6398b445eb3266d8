package com.lorvelio.general;

public interface GcmClientCallback {
	/**
	 * error is null when the push token was obtained and registered with the server.
	 */
	public void GcmRegistered(Throwable error);
}
