package com.lorvelio.server;

import android.content.Context;

import org.json.JSONObject;

public class GcmRegister extends Request
{
	public GcmRegister()
	{
		this.id = idGcmRegister;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("RegistrationId", (String)param);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		// Nothing needs to be done here
	}
}
