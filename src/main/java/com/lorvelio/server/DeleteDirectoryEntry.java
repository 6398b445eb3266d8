package com.lorvelio.server;

import android.content.Context;

import org.json.JSONObject;

public class DeleteDirectoryEntry extends Request
{
	public DeleteDirectoryEntry()
	{
		this.id = idDeleteDirectoryEntry;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("ReasonId", (String)param);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		response = responseJson.getString("Message");
	}
}
