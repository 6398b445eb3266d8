package com.lorvelio.server;

import android.content.Context;

import com.lorvelio.business.Product;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProductList extends Request
{
	public GetProductList()
	{
		this.id = idGetProductList;
	}
	
	protected void PrepareRequest(Context context, JSONObject requestJson) throws Throwable
	{
		// Nothing needs to be sent
	}
	
	protected void ParseResponse(Context context, JSONObject responseJson) throws Throwable
	{
		phonenumber = responseJson.getString("PhoneNumber");
		TextPurchase = responseJson.getString("TextPurchase");
		
		JSONArray jsonArray = responseJson.getJSONArray("a");
		
		Product[] array = new Product[jsonArray.length()];
		
		for (int index=0; index< array.length; index++)
		{
			array[index] = new Product(jsonArray.getJSONObject(index));
		}
		
		response = array;
	}
	
	public String phonenumber;
	public String TextPurchase;
}
