/*
 * Receives a finished request with its param, response and any failure.
 */
package com.lorvelio.server;

public interface RequestCallback
{
	public void RequestCompleted(Request request, Object param, Object response, Throwable th);
}
