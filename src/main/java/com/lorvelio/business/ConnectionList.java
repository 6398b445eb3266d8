package com.lorvelio.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the connection list.
 */
public class ConnectionList {
	
	public String connectionId;
	public String line1;
	public String line2;
	public int gender;
	
	/**
	 * All keys are optional. The connection id is a string, as ConnectionDetailOrDirectoryEntryActivity
	 * reads it with getString.
	 */
	public ConnectionList(JSONObject j) throws JSONException {
		connectionId = j.optString("a", "");
		line1 = j.optString("b", "");
		line2 = j.optString("c", "");
		gender = j.optInt("d", 0);
	}
	
}
