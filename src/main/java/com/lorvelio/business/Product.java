/*
 * Holds one purchasable item read from a JSON object with single-letter keys; absent text becomes
 * empty, and isAvailableForPurchase is true only for a nonzero value under e.
 */
package com.lorvelio.business;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	
	public String sku;
	public String line1;
	public String line2;
	public String description;
	public boolean isAvailableForPurchase;
	
	public Product(JSONObject j) throws JSONException {
		sku = j.optString("a", "");
		line1 = j.optString("b", "");
		line2 = j.optString("c", "");
		description = j.optString("d", "");
		isAvailableForPurchase = j.optInt("e", 0) != 0;
	}

}
