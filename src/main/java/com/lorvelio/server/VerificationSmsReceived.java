/*
 * Sends the Integer verification code given as param. A success carries no data, so response stays
 * null.
 */
package com.lorvelio.server;

import android.content.Context;

import org.json.JSONObject;

public class VerificationSmsReceived extends Request
{
	public VerificationSmsReceived()
	{
		this.id = Request.idVerificationSmsReceived;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("VerificationCode", ((Integer)param).intValue());
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable 
	{
		// Nothing needs to be done here
	}
}
