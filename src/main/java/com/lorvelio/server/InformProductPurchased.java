package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.billing.Purchase;

import org.json.JSONObject;

public class InformProductPurchased extends Request
{
	public InformProductPurchased()
	{
		this.id = idInformProductPurchased;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// The server checks the signature of the purchase data.
		Purchase purchase = (Purchase)param;
		requestJson.put("OriginalJson", purchase.getOriginalJson());
		requestJson.put("Signature", purchase.getSignature());
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		response = responseJson.getString("Message");
	}
}
