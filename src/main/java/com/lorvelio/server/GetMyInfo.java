package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.MyInfo;

import org.json.JSONObject;

public class GetMyInfo extends Request
{
	public GetMyInfo()
	{
		this.id = idGetMyInfo;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// Nothing needs to be sent
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		response = new MyInfo(responseJson.getJSONObject("MyInfo"));
	}
}
