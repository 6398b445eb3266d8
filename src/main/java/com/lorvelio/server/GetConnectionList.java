package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.ConnectionFilter;
import com.lorvelio.business.ConnectionList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetConnectionList extends Request
{
	public GetConnectionList()
	{
		this.id = idGetConnectionList;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("Skip", ((ConnectionFilter)param).skip);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		title = responseJson.getString("Title");
		
		JSONArray jsonArray = responseJson.getJSONArray("a");
		
		ConnectionList[] array = new ConnectionList[jsonArray.length()];
		
		for (int index=0; index< array.length; index++)
		{
			array[index] = new ConnectionList(jsonArray.getJSONObject(index));
		}
		
		response = array;
		
		// "b" is 1 when more connections remain to be viewed.
		viewMore = responseJson.getInt("b") != 0;
	}
	
	public String title;
	public boolean viewMore;
}
