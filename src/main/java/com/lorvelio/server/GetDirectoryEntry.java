package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.ConnectionDetail;
import com.lorvelio.business.DirectoryEntry;

import org.json.JSONObject;

public class GetDirectoryEntry extends Request
{
	private int includeContactDetails;
	
	/**
	 * includeContactDetails: 1 to get the contact details of the entry too, else 0.
	 */
	public GetDirectoryEntry(int includeContactDetails)
	{
		this.id = idGetDirectoryEntry;
		this.includeContactDetails = includeContactDetails;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// A null param asks for the user's own entry.
		if (param != null)
		{
			requestJson.put("DirectoryEntryId", ((Integer)param).intValue());
		}
		requestJson.put("IncludeContactDetails", includeContactDetails);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		messageTop = responseJson.optString("MessageTop", "");
		messageBottom = responseJson.optString("MessageBottom", "");
		textUnlock = responseJson.optString("TextUnlock", "");
		textShowInterest = responseJson.optString("TextShowInterest", "");
		textShare = responseJson.optString("TextShare", "");
		contactDetailsMessage = responseJson.optString("ContactDetailsMessage", "");
		isSmsPermissionRequiredForSharing = responseJson.optBoolean("IsSmsPermissionRequiredForSharing", false);
		
		// A user who has no entry yet gets a blank one to fill in.
		JSONObject directoryEntryJson = responseJson.optJSONObject("DirectoryEntry");
		DirectoryEntry directoryEntry = directoryEntryJson == null ? new DirectoryEntry() : new DirectoryEntry(directoryEntryJson);
		
		response = new Object[] { new ConnectionDetail(responseJson.optJSONObject("ConnectionDetail")), directoryEntry };
	}
	
	public String messageTop = "";
	public String messageBottom = "";
	public String textUnlock = "";
	public String textShowInterest = "";
	public String textShare = "";
	public String contactDetailsMessage = "";
	public boolean isSmsPermissionRequiredForSharing;
}
