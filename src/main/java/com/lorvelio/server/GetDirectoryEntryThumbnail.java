package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.Thumbnail;

import org.json.JSONObject;

public class GetDirectoryEntryThumbnail extends Request
{
	public GetDirectoryEntryThumbnail()
	{
		this.id = idGetDirectoryEntryThumbnail;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("DirectoryEntryId", ((Integer)param).intValue());
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		// No thumbnail, or an empty one, gives a null Bitmap.
		JSONObject json = responseJson.optJSONObject("Thumbnail");
		response = json == null ? null : new Thumbnail(json).pic;
	}
}
