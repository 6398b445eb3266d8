/*
 * Registers interest in the directory entry whose Integer id is given as param. The response is
 * the optional Message, and each "Smss" item adds a map of its "To" and "Content" to a public
 * list.
 */
package com.lorvelio.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowInterest extends Request
{
	public ShowInterest()
	{
		this.id = idShowInterest;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("DirectoryEntryId", ((Integer)param).intValue());
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{	
		// Yields null when the reply has no "Message".
		message = responseJson.optString("Message", null);
		
		JSONArray smss = responseJson.optJSONArray("Smss");
		if(smss != null && smss.length() > 0)
		{
			for(int i = 0; i < smss.length(); i++)
			{
				JSONObject object = smss.getJSONObject(i);
				
				HashMap<String, String> map = new HashMap<>();
				map.put("To", object.getString("To"));
				map.put("Content", object.getString("Content"));
				
				// The list is never cleared, so reusing the instance appends to entries from
				// earlier replies.
				arrayListToPhoneNumberContent.add(map);
			}
		}
		
		response = message;
	}
	
	public String message;
	public ArrayList<HashMap> arrayListToPhoneNumberContent = new ArrayList<HashMap>();
}
