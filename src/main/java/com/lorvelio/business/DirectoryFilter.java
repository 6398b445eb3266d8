package com.lorvelio.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search criteria for the directory. An int of 0 means "doesn't matter"; a null array means no
 * restriction, and a 0 inside an array stands for "Not Specified" (the entry's value is 0).
 */
public class DirectoryFilter {
	
	public int gender;
	public int minAge;
	public int maxAge;
	public int minHeight;
	public int maxHeight;
	public int desireToWork;
	public int manglik;
	public int handicap;
	public int maritalStatus;
	public int skip;
	public int[] educationLevel;
	public int[] educationField;
	public int[] educationQualification;
	public int[] profession;
	public int[] income;
	public int[] state;
	public int[] directoryEntryId;
	
	public DirectoryFilter() {
	}
	
	/**
	 * Reads what toJsonObject wrote. Absent ints are 0 and absent arrays stay null.
	 */
	public DirectoryFilter(JSONObject j) throws JSONException {
		gender = j.optInt("Gender", 0);
		minAge = j.optInt("MinAge", 0);
		maxAge = j.optInt("MaxAge", 0);
		minHeight = j.optInt("MinHeight", 0);
		maxHeight = j.optInt("MaxHeight", 0);
		desireToWork = j.optInt("DesireToWork", 0);
		manglik = j.optInt("Manglik", 0);
		handicap = j.optInt("Handicap", 0);
		maritalStatus = j.optInt("MaritalStatus", 0);
		skip = j.optInt("Skip", 0);
		educationLevel = toIntArray(j.optJSONArray("EducationLevel"));
		educationField = toIntArray(j.optJSONArray("EducationField"));
		educationQualification = toIntArray(j.optJSONArray("EducationQualification"));
		profession = toIntArray(j.optJSONArray("Profession"));
		income = toIntArray(j.optJSONArray("Income"));
		state = toIntArray(j.optJSONArray("State"));
		directoryEntryId = toIntArray(j.optJSONArray("DirectoryEntryId"));
	}
	
	public JSONObject toJsonObject() throws JSONException {
		JSONObject j = new JSONObject();
		fillJsonObject(j);
		return j;
	}
	
	/**
	 * Puts the filter's keys into j (the search request body). Null arrays leave their key out.
	 */
	public void fillJsonObject(JSONObject j) throws JSONException {
		j.put("Gender", gender);
		j.put("MinAge", minAge);
		j.put("MaxAge", maxAge);
		j.put("MinHeight", minHeight);
		j.put("MaxHeight", maxHeight);
		j.put("DesireToWork", desireToWork);
		j.put("Manglik", manglik);
		j.put("Handicap", handicap);
		j.put("MaritalStatus", maritalStatus);
		j.put("Skip", skip);
		j.putOpt("EducationLevel", toJsonArray(educationLevel));
		j.putOpt("EducationField", toJsonArray(educationField));
		j.putOpt("EducationQualification", toJsonArray(educationQualification));
		j.putOpt("Profession", toJsonArray(profession));
		j.putOpt("Income", toJsonArray(income));
		j.putOpt("State", toJsonArray(state));
		j.putOpt("DirectoryEntryId", toJsonArray(directoryEntryId));
	}
	
	/**
	 * Shared with DirectoryEntry: null stays null both ways.
	 */
	static int[] toIntArray(JSONArray a) throws JSONException {
		if (a == null) {
			return null;
		}
		int[] array = new int[a.length()];
		for(int i = 0; i < array.length; i++) {
			array[i] = a.getInt(i);
		}
		return array;
	}
	
	static JSONArray toJsonArray(int[] array) throws JSONException {
		return array == null ? null : new JSONArray(array);
	}
	
}
