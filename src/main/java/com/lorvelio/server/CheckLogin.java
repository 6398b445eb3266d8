package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.Persistent;

import org.json.JSONObject;

public class CheckLogin extends Request
{
	public CheckLogin()
	{
		this.id = idCheckLogin;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// The user id and password go in the headers; the body stays empty.
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		Persistent.setIsLoginOkay(context, true);
		Persistent.setIsPhoneNumberOkay(context, responseJson.getBoolean("IsPhoneNumberOkay"));
		Persistent.setIsMyInfoOkay(context, responseJson.getBoolean("IsMyInfoOkay"));
		
		// A non-null response tells the caller the server was reached.
		response = responseJson;
	}
}
