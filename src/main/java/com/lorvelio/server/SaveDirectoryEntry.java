/*
 * Saves one directory entry. param must be a DirectoryEntry, which is sent under "DirectoryEntry",
 * and the server's Message string becomes the response.
 */
package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.DirectoryEntry;

import org.json.JSONObject;

public class SaveDirectoryEntry extends Request
{
	public SaveDirectoryEntry()
	{
		this.id = idSaveDirectoryEntry;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// A param of another type throws ClassCastException, which DoRequestSync passes on as a
		// failure.
		DirectoryEntry directoryEntry = (DirectoryEntry)param;		
		requestJson.put("DirectoryEntry", directoryEntry.toJsonObject());	
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		response = responseJson.getString("Message");		
	}
}
