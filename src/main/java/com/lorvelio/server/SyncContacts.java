package com.lorvelio.server;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncContacts extends Request
{
	public SyncContacts()
	{
		this.id = idSyncContacts;
	}
	
	@SuppressWarnings("unchecked")
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// param: Object[]{ ArrayList<String[]{name, number}>, String[] account names }
		Object[] params = (Object[]) param;
		
		JSONArray contacts = new JSONArray();
		for (String[] contact : (ArrayList<String[]>)params[0])
		{
			JSONObject json = new JSONObject();
			json.put("Name", contact[0]);
			json.put("PhoneNumber", contact[1]);
			contacts.put(json);
		}
		
		JSONArray accounts = new JSONArray();
		for (String account : (String[])params[1])
		{
			accounts.put(account);
		}
		
		requestJson.put("Contacts", contacts);
		requestJson.put("Accounts", accounts);
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		// Nothing needs to be done here
	}
}
