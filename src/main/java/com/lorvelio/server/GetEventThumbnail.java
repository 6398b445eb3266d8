package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.Thumbnail;

import org.json.JSONObject;

public class GetEventThumbnail extends Request
{
	public GetEventThumbnail()
	{
		this.id = idGetEventThumbnail;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("EventId", (String)param);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		response = new Thumbnail(responseJson.getJSONObject("Thumbnail")).pic;
	}
}
