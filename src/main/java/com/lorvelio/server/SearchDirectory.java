/*
 * Searches the directory with a DirectoryFilter, which writes its fields straight into the request
 * root. The reply yields an array of result entries from "a", a more-results flag from "b" and a
 * count string from "c".
 */
package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.DirectoryFilter;
import com.lorvelio.business.DirectorySearchResultEntry;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDirectory extends Request
{	
	public SearchDirectory()
	{
		this.id = idSearchDirectory;
	}
	
	@Override
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		DirectoryFilter directoryFilter = (DirectoryFilter) param;
		directoryFilter.fillJsonObject(requestJson);
	}
	
	@Override
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{	
		JSONArray jsonArray;
		
		jsonArray = responseJson.getJSONArray("a");
		
		// An empty "a" gives a zero-length array, not null.
		DirectorySearchResultEntry[] array = new DirectorySearchResultEntry[jsonArray.length()];
		
		for (int index=0; index< array.length; index++)
		{
			array[index] = new DirectorySearchResultEntry(jsonArray.getJSONObject(index));
		}
		
		response = array;
		
		// Any nonzero "b" means more results exist, for example 2 gives true.
		if (responseJson.getInt("b") == 0)
		{
			//** No more results to view.
			
			viewMore = false;
		}
		else
		{
			//** Viewmore is true. Tell the higher layer that there are more items to be viewed.
			
			viewMore = true;
		}
		
		count = responseJson.getString("c");	
	}
	
	/**
	 * These fields are valid only after a successful reply, and callers read them from the request
	 * object in the callback.
	 */
	public String count;
	public boolean viewMore;
}
