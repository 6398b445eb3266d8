/*
 * Sends the user's MyInfo under "MyInfo". On success it sets the stored isMyInfoOkay flag and
 * returns the server's Message.
 */
package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.MyInfo;
import com.lorvelio.business.Persistent;

import org.json.JSONObject;

public class SaveMyInfo extends Request
{
	public SaveMyInfo()
	{
		this.id = idSaveMyInfo;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		MyInfo myInfo = (MyInfo)param;		
		requestJson.put("MyInfo", myInfo.toJsonObject());		
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		// ParseResponse runs only after Result was "success", so the flag is set only on an
		// accepted save.
		Persistent.setIsMyInfoOkay(context, true);
		response = responseJson.getString("Message");
	}
}
