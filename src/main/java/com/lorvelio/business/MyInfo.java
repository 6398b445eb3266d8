/*
 * Holds the user's profile, read from a JSON object with named keys and written back by
 * toJsonObject, which writes only the editable fields and leaves out phoneNumber, events and
 * maxEventsSelected.
 */
package com.lorvelio.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfo {
	
	public String phoneNumber;
	public String fullName;
	public String emailAddress;
	public int candidate;
	public int gender;
	public int knows;
	public int maxEventsSelected;
	public String[] events;
	public int[] eventsSelected;
	
	public MyInfo() {
	}
	
	public MyInfo(JSONObject j) throws JSONException {
		phoneNumber = j.optString("PhoneNumber", null);
		fullName = j.optString("FullName", null);
		emailAddress = j.optString("EmailAddress", null);
		candidate = j.optInt("Candidate", 0);
		gender = j.optInt("Gender", 0);
		knows = j.optInt("Knows", 0);
		maxEventsSelected = j.optInt("MaxEventsSelected", 0);
		// Unlike the opt calls above, getJSONArray throws JSONException when Events or
		// EventsSelected is missing or not an array, so both keys are required.
		JSONArray eventsJsonArray = j.getJSONArray("Events");
		events =  new String[eventsJsonArray.length()];
		for(int i = 0; i < eventsJsonArray.length(); i++) {
			events[i] = eventsJsonArray.getString(i);
		}
		JSONArray eventsSelectedJsonArray = j.getJSONArray("EventsSelected");
		eventsSelected = new int[eventsSelectedJsonArray.length()];
		for(int i = 0; i < eventsSelectedJsonArray.length(); i++) {
			eventsSelected[i] = eventsSelectedJsonArray.getInt(i);
		}
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject j = new JSONObject();
		// Putting a null value drops the key, so a null fullName or emailAddress is simply left
		// out.
		j.put("FullName", fullName);
		j.put("EmailAddress", emailAddress);
		j.put("Candidate", candidate);
		j.put("Gender", gender);
		j.put("Knows", knows);
		JSONArray eventsSelectedJsonArray = new JSONArray();
		// eventsSelected must not be null here; an object built with the empty constructor throws
		// NullPointerException unless it is set first.
		for(int i = 0; i < eventsSelected.length; i++) {
			eventsSelectedJsonArray.put(eventsSelected[i]);
		}
		j.putOpt("EventsSelected", eventsSelectedJsonArray);
		return j;
	}
	
}
