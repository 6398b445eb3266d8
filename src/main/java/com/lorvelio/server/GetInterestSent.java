package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.DirectorySearchResultEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInterestSent extends Request
{
	public GetInterestSent()
	{
		this.id = idGetInterestSent;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("Skip", ((Integer)param).intValue());
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		JSONArray jsonArray = responseJson.getJSONArray("a");
		
		DirectorySearchResultEntry[] array = new DirectorySearchResultEntry[jsonArray.length()];
		
		for (int index=0; index< array.length; index++)
		{
			array[index] = new DirectorySearchResultEntry(jsonArray.getJSONObject(index));
		}
		
		response = array;
		
		// "b" is 1 when more entries remain to be viewed.
		viewMore = responseJson.getInt("b") != 0;
	}
	
	public boolean viewMore;
}
