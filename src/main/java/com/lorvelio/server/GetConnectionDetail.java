package com.lorvelio.server;

import android.content.Context;

import org.json.JSONObject;

/**
 * The response carries the same texts, flags and entry as GetDirectoryEntry's, so it is parsed there.
 */
public class GetConnectionDetail extends GetDirectoryEntry
{
	public GetConnectionDetail()
	{
		super(0);
		this.id = idGetConnectionDetail;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("ConnectionId", (String)param);
	}
}
