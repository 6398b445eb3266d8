/*
 * Asks the server to send a verification SMS. param is an Object[] of {Integer country code, phone
 * number}, and since nothing is parsed, response stays null.
 */
package com.lorvelio.server;

import android.content.Context;

import org.json.JSONObject;

public class SendVerificationSms extends Request
{
	public SendVerificationSms()
	{
		this.id = Request.idSendVerificationSms;		
	}	
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		Object[] params = (Object[]) param;

		// params[0] must be a non-null Integer, or the cast or unboxing throws before anything is
		// sent.
		requestJson.put("CountryCode", ((Integer)params[0]).intValue()); 
		requestJson.put("PhoneNumber", params[1]);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable 
	{
		// Nothing needs to be done here
	}
}
