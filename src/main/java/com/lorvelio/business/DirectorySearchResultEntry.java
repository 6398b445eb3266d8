/*
 * Holds one directory search hit read from a JSON object with single-letter keys; the constructor
 * never sets thumbnail, so it stays null while isThumbnailPresent records whether one exists.
 */
package com.lorvelio.business;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectorySearchResultEntry {
	
	public boolean isThumbnailPresent;
	public Bitmap thumbnail;
	public int gender;
	public int directoryEntryId;
	public String line1;
	public String line2;
	public String line3;
	public String line4;
	public String interestStatus;
	public boolean isViewed;
	
	public DirectorySearchResultEntry() {
	}
	
	public DirectorySearchResultEntry(JSONObject j) throws JSONException {
		// Absent keys become 0, empty text or false; only interestStatus stays null.
		directoryEntryId = j.optInt("a", 0);
		line1 = j.optString("b", "");
		line2 = j.optString("c", "");
		line3 = j.optString("d", "");
		line4 = j.optString("e", "");
		gender = j.optInt("f");
		isThumbnailPresent = j.optInt("g", 0) != 0;
		interestStatus = j.optString("h", null);
		isViewed = j.optInt("i", 0) != 0;
	}

}
