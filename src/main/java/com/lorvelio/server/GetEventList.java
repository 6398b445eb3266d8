package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.Event;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetEventList extends Request
{
	public GetEventList()
	{
		this.id = idGetEventList;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// Nothing needs to be sent
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		textTitle = responseJson.getString("TextTitle");
		
		JSONArray jsonArray = responseJson.getJSONArray("a");
		
		Event[] array = new Event[jsonArray.length()];
		
		for (int index=0; index< array.length; index++)
		{
			array[index] = new Event(jsonArray.getJSONObject(index));
		}
		
		response = array;
	}
	
	public String textTitle;
}
