package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.Thumbnail;

import org.json.JSONObject;

public class GetDirectoryEntryImage extends Request
{
	public GetDirectoryEntryImage()
	{
		this.id = idGetDirectoryEntryImage;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("PhotoId", (String)param);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		response = new Thumbnail(responseJson.getJSONObject("Photo")).pic;
	}
}
