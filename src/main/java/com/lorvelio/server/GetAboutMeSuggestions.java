package com.lorvelio.server;

import android.content.Context;

import org.json.JSONObject;

public class GetAboutMeSuggestions extends Request
{
	public GetAboutMeSuggestions()
	{
		this.id = idGetAboutMeSuggestions;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// Nothing needs to be sent
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		response = responseJson.getString("Suggestions");
	}
}
