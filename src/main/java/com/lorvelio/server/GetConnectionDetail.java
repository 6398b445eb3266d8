package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.ConnectionDetail;
import com.lorvelio.business.DirectoryEntry;

import org.json.JSONObject;

public class GetConnectionDetail extends Request
{
	public GetConnectionDetail()
	{
		this.id = idGetConnectionDetail;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		requestJson.put("ConnectionId", (String)param);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		messageTop = responseJson.optString("MessageTop", "");
		messageBottom = responseJson.optString("MessageBottom", "");
		textUnlock = responseJson.optString("TextUnlock", "");
		textShowInterest = responseJson.optString("TextShowInterest", "");
		textShare = responseJson.optString("TextShare", "");
		isSmsPermissionRequiredForSharing = responseJson.optBoolean("IsSmsPermissionRequiredForSharing", false);
		
		response = new Object[] { new ConnectionDetail(responseJson.optJSONObject("ConnectionDetail")), new DirectoryEntry(responseJson.getJSONObject("DirectoryEntry")) };
	}
	
	public String messageTop = "";
	public String messageBottom = "";
	public String textUnlock = "";
	public String textShowInterest = "";
	public String textShare = "";
	public boolean isSmsPermissionRequiredForSharing;
}
