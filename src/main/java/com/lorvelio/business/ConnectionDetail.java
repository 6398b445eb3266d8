package com.lorvelio.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the user is connected to a person: two display lines and the chain of connections.
 */
public class ConnectionDetail {
	
	public String line1;
	public String line2;
	public boolean isLocked;
	public String[] connections;
	
	/**
	 * A null j (the response had no "ConnectionDetail") gives an empty detail. Strings default to
	 * "" and connections is never null.
	 */
	public ConnectionDetail(JSONObject j) throws JSONException {
		if (j == null) {
			j = new JSONObject();
		}
		line1 = j.optString("Line1", "");
		line2 = j.optString("Line2", "");
		isLocked = j.optBoolean("IsLocked", false);
		JSONArray connectionsJsonArray = j.optJSONArray("Connections");
		connections = new String[connectionsJsonArray == null ? 0 : connectionsJsonArray.length()];
		for(int i = 0; i < connections.length; i++) {
			connections[i] = connectionsJsonArray.getString(i);
		}
	}
	
}
