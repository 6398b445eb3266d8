package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;

import org.json.JSONObject;

public class Register extends Request
{
	public Register()
	{
		this.id = idRegister;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("DeviceSoftwareVersion", General.getDeviceSoftwareVersionString(context));
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		// A new user starts with neither the phone number verified nor my info filled in.
		Persistent.setUserId(context, responseJson.getString("UserId"));
		Persistent.setPassword(context, responseJson.getString("Password"));
		Persistent.setIsLoginOkay(context, true);
		Persistent.setIsPhoneNumberOkay(context, false);
		Persistent.setIsMyInfoOkay(context, false);
	}
}
