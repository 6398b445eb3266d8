package com.lorvelio.server;

import android.content.Context;

import org.json.JSONObject;

public class ReportSyncContactsError extends Request
{
	public ReportSyncContactsError()
	{
		this.id = idReportSyncContactsError;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// param: String[]{ message, stack trace }
		String[] params = (String[]) param;
		
		requestJson.put("ErrorMessage", params[0]);
		requestJson.put("StackTrace", params[1]);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		// Nothing needs to be done here
	}
}
