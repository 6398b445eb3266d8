package com.lorvelio.business;

import android.graphics.Bitmap;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * A biodata. Code fields use 0 for unset, except numberOfBrothers, numberOfSisters, birthHour and
 * birthMinute, where -1 means unknown. A null String or array means the value is absent.
 */
public class DirectoryEntry {
	
	public int directoryEntryId;
	public int gender;
	public int height;
	public int complexion;
	public int weight;
	public int maritalStatus;
	public int handicap;
	public int manglik;
	public int state;
	public int educationLevel;
	public int income;
	public int fathersIncome;
	public int desireToWork;
	public int profession;
	public int fathersProfession;
	public int patrikaMilanEssential;
	public int birthDayOfMonth;
	public int birthMonth;
	public int birthYear;
	public int numberOfBrothers = -1;
	public int numberOfSisters = -1;
	public int birthHour = -1;
	public int birthMinute = -1;
	public int[] educationField;
	public int[] educationQualification;
	public String firstName;
	public String lastName;
	public String fullName;
	public String about;
	public String hometown;
	public String residingIn;
	public String fathersName;
	public String grandfathersName;
	public String paternalGotra;
	public String maternalGotra;
	public String birthPlace;
	public String organization;
	public String designation;
	public String phoneNumber1;
	public String phoneNumber2;
	public String phoneNumber3;
	public String phoneNumber4;
	public String email;
	public String notes;
	public String partnersExpectation;
	public String shareText;
	public String line1;
	public String line2;
	// "pending", "accept", "decline" or "ignore"; null when no interest was sent or received.
	public String interestSentStatus;
	public String interestReceivedStatus;
	public boolean isLocked;
	public boolean canShowInterest;
	public boolean canRespondToInterest;
	public boolean canChangeInterestResponse;
	public Thumbnail[] thumbnail;
	// Upload only: the Bitmaps of new photos and the String ids of photos to delete.
	public Object[] photoAdded;
	public Object[] photoDeleted;
	
	public DirectoryEntry() {
	}
	
	/**
	 * Every key is optional. An absent or "" string gives null, an absent code 0 (or -1 for the
	 * four unknown-able numbers), an absent array null.
	 */
	public DirectoryEntry(JSONObject j) throws JSONException {
		directoryEntryId = j.optInt("DirectoryEntryId", 0);
		gender = j.optInt("Gender", 0);
		height = j.optInt("Height", 0);
		complexion = j.optInt("Complexion", 0);
		weight = j.optInt("Weight", 0);
		maritalStatus = j.optInt("MaritalStatus", 0);
		handicap = j.optInt("Handicap", 0);
		manglik = j.optInt("Manglik", 0);
		state = j.optInt("State", 0);
		educationLevel = j.optInt("EducationLevel", 0);
		income = j.optInt("Income", 0);
		fathersIncome = j.optInt("FathersIncome", 0);
		desireToWork = j.optInt("DesireToWork", 0);
		profession = j.optInt("Profession", 0);
		fathersProfession = j.optInt("FathersProfession", 0);
		patrikaMilanEssential = j.optInt("PatrikaMilanEssential", 0);
		birthDayOfMonth = j.optInt("BirthDayOfMonth", 0);
		birthMonth = j.optInt("BirthMonth", 0);
		birthYear = j.optInt("BirthYear", 0);
		numberOfBrothers = j.optInt("NumberOfBrothers", -1);
		numberOfSisters = j.optInt("NumberOfSisters", -1);
		birthHour = j.optInt("BirthHour", -1);
		birthMinute = j.optInt("BirthMinute", -1);
		educationField = DirectoryFilter.toIntArray(j.optJSONArray("EducationField"));
		educationQualification = DirectoryFilter.toIntArray(j.optJSONArray("EducationQualification"));
		firstName = optString(j, "FirstName");
		lastName = optString(j, "LastName");
		fullName = optString(j, "FullName");
		about = optString(j, "About");
		hometown = optString(j, "Hometown");
		residingIn = optString(j, "ResidingIn");
		fathersName = optString(j, "FathersName");
		grandfathersName = optString(j, "GrandfathersName");
		paternalGotra = optString(j, "PaternalGotra");
		maternalGotra = optString(j, "MaternalGotra");
		birthPlace = optString(j, "BirthPlace");
		organization = optString(j, "Organization");
		designation = optString(j, "Designation");
		phoneNumber1 = optString(j, "PhoneNumber1");
		phoneNumber2 = optString(j, "PhoneNumber2");
		phoneNumber3 = optString(j, "PhoneNumber3");
		phoneNumber4 = optString(j, "PhoneNumber4");
		email = optString(j, "Email");
		notes = optString(j, "Notes");
		partnersExpectation = optString(j, "PartnersExpectation");
		shareText = optString(j, "ShareText");
		line1 = optString(j, "Line1");
		line2 = optString(j, "Line2");
		interestSentStatus = optString(j, "InterestSentStatus");
		interestReceivedStatus = optString(j, "InterestReceivedStatus");
		isLocked = j.optBoolean("IsLocked", false);
		canShowInterest = j.optBoolean("CanShowInterest", false);
		canRespondToInterest = j.optBoolean("CanRespondToInterest", false);
		canChangeInterestResponse = j.optBoolean("CanChangeInterestResponse", false);
		JSONArray thumbnailJsonArray = j.optJSONArray("Thumbnail");
		if (thumbnailJsonArray != null) {
			thumbnail = new Thumbnail[thumbnailJsonArray.length()];
			for(int i = 0; i < thumbnail.length; i++) {
				thumbnail[i] = new Thumbnail(thumbnailJsonArray.getJSONObject(i));
			}
		}
	}
	
	/**
	 * Sends only what the edit screen fills in, as MyInfo does: the id, names the server builds,
	 * display lines, interest state and thumbnails are left out. Null strings and arrays leave
	 * their key out. Added photos go as Base64 JPEG, deleted photos as their ids.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject j = new JSONObject();
		j.put("Gender", gender);
		j.put("Height", height);
		j.put("Complexion", complexion);
		j.put("Weight", weight);
		j.put("MaritalStatus", maritalStatus);
		j.put("Handicap", handicap);
		j.put("Manglik", manglik);
		j.put("State", state);
		j.put("EducationLevel", educationLevel);
		j.put("Income", income);
		j.put("FathersIncome", fathersIncome);
		j.put("DesireToWork", desireToWork);
		j.put("Profession", profession);
		j.put("FathersProfession", fathersProfession);
		j.put("PatrikaMilanEssential", patrikaMilanEssential);
		j.put("BirthDayOfMonth", birthDayOfMonth);
		j.put("BirthMonth", birthMonth);
		j.put("BirthYear", birthYear);
		j.put("NumberOfBrothers", numberOfBrothers);
		j.put("NumberOfSisters", numberOfSisters);
		j.put("BirthHour", birthHour);
		j.put("BirthMinute", birthMinute);
		j.putOpt("EducationField", DirectoryFilter.toJsonArray(educationField));
		j.putOpt("EducationQualification", DirectoryFilter.toJsonArray(educationQualification));
		j.putOpt("FirstName", firstName);
		j.putOpt("LastName", lastName);
		j.putOpt("About", about);
		j.putOpt("Hometown", hometown);
		j.putOpt("ResidingIn", residingIn);
		j.putOpt("FathersName", fathersName);
		j.putOpt("GrandfathersName", grandfathersName);
		j.putOpt("PaternalGotra", paternalGotra);
		j.putOpt("MaternalGotra", maternalGotra);
		j.putOpt("BirthPlace", birthPlace);
		j.putOpt("Organization", organization);
		j.putOpt("Designation", designation);
		j.putOpt("PhoneNumber1", phoneNumber1);
		j.putOpt("PhoneNumber2", phoneNumber2);
		j.putOpt("PhoneNumber3", phoneNumber3);
		j.putOpt("PhoneNumber4", phoneNumber4);
		j.putOpt("Email", email);
		j.putOpt("Notes", notes);
		j.putOpt("PartnersExpectation", partnersExpectation);
		if (photoAdded != null) {
			JSONArray photoAddedJsonArray = new JSONArray();
			for(int i = 0; i < photoAdded.length; i++) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				((Bitmap) photoAdded[i]).compress(Bitmap.CompressFormat.JPEG, 90, stream);
				photoAddedJsonArray.put(Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP));
			}
			j.put("PhotoAdded", photoAddedJsonArray);
		}
		if (photoDeleted != null) {
			JSONArray photoDeletedJsonArray = new JSONArray();
			for(int i = 0; i < photoDeleted.length; i++) {
				photoDeletedJsonArray.put(String.valueOf(photoDeleted[i]));
			}
			j.put("PhotoDeleted", photoDeletedJsonArray);
		}
		return j;
	}
	
	// Absent, JSON null and "" all read as null, since the viewer shows any non-null string.
	private static String optString(JSONObject j, String key) {
		String s = j.isNull(key) ? "" : j.optString(key, "");
		return s.equals("") ? null : s;
	}
	
}
