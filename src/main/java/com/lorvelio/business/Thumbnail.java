/*
 * Pairs an id with a Bitmap decoded from Base64 text in a JSON object.
 */
package com.lorvelio.business;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class Thumbnail {
	
	public String id;
	public Bitmap pic;
	
	public Thumbnail(JSONObject j) throws JSONException {
		id = j.optString("Id", "");
		String s = j.optString("Pic", "");
		// An empty or absent Pic yields null; BitmapFactory also returns null for bytes it cannot
		// decode, while malformed Base64 makes Base64.decode throw IllegalArgumentException.
		if(s.equals("")) {
			pic = null;
		} else {
			byte[] byteArray = Base64.decode(s, Base64.DEFAULT);
			pic = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		}
	}
	
}
