/*
 * Holds one event read from a JSON object; pic is never set here and stays null, while
 * isPicPresent is true for any nonzero value under key f.
 */
package com.lorvelio.business;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
	
	public String eventId;

	public String line1;
	public String line2;
	public boolean isPicPresent;
	public Bitmap pic;

	public Event(JSONObject j) throws JSONException {
		eventId = j.optString("a", "");
		line1 = j.optString("b", "");
		line2 = j.optString("c", "");
		isPicPresent = j.optInt("f", 0) != 0;
	}
	
}
