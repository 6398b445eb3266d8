/*
 * Sends a reply to an interest. param is an Object[] of {Integer directory entry id, status}, and
 * the server's Message becomes the response.
 */
package com.lorvelio.server;

import android.content.Context;

import org.json.JSONObject;

public class UpdateInterestResponse extends Request
{
	public UpdateInterestResponse()
	{
		this.id = idUpdateInterestResponse;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("DirectoryEntryId", ((Integer)((Object[])param)[0]).intValue());
		requestJson.put("Status", ((Object[])param)[1]);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{	
		response = responseJson.getString("Message");
	}
}
