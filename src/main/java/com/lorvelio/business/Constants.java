/*
 * Supplies the fixed choices the forms offer, in two shapes. The nested classes build IdValue
 * lists whose ids are positions from 1, or ages and height steps, and most map an id back to its
 * text with toValue. The top-level String arrays carry their own ids in "id:text" items, read by
 * idOf and textOf. An id that no choice has gives "" from the lookups rather than an exception.
 */
package com.lorvelio.business;

import java.util.ArrayList;

/**
 * Fixed choice lists. Codes start at 1; 0 is left for the "Please Select"/"Doesn't matter" prompt.
 * The String[] lists hold "id:text" items, for example "91:India (+91)", so that the id survives
 * the adapters and is what gets sent.
 */
public abstract class Constants {
	
	public static class Age {
		public static ArrayList<IdValue> toIdValueArrayList() {
			ArrayList<IdValue> list = new ArrayList<IdValue>();
			// Ids equal the age itself, 18 through 60, giving 43 entries.
			for(int age = 18; age <= 60; age++) {
				list.add(new IdValue(age, age + " years"));
			}
			return list;
		}
	}
	
	public static class Candidate {
		private static final String[] values = {"I am a candidate", "I know a candidate"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			// Ids 1 and 2 follow the array order.
			return list(values);
		}
	}
	
	public static class Knows {
		private static final String[] values = {"My son", "My daughter", "My brother", "My sister", "A relative", "A friend"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			return list(values);
		}
	}
	
	public static class Gender {
		private static final String[] values = {"Male", "Female"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			return list(values);
		}
		public static String toValue(int id) {
			return value(values, id);
		}
	}
	
	/**
	 * Id 1 is 4ft 0in, and each id adds an inch up to 6ft 6in.
	 */
	public static class Height {
		/**
		 * Thirty-one steps from 4ft 0in: id 31 gives 47 + 31 = 78 inches.
		 */
		private static final int count = 31;
		public static ArrayList<IdValue> toIdValueArrayList() {
			ArrayList<IdValue> list = new ArrayList<IdValue>();
			for(int id = 1; id <= count; id++) {
				list.add(new IdValue(id, toValue(id)));
			}
			return list;
		}
		public static String toValue(int id) {
			// Ids outside 1 to 31, including the prompt's 0, show nothing.
			if (id < 1 || id > count) {
				return "";
			}
			// Id 1 gives 48 inches, shown as 48 / 12 = 4 and 48 % 12 = 0, "4ft 0in"; id 14 gives
			// 61, "5ft 1in".
			int inches = 47 + id;
			return (inches / 12) + "ft " + (inches % 12) + "in";
		}
	}
	
	public static class Complexion {
		private static final String[] values = {"Very Fair", "Fair", "Wheatish", "Wheatish Brown", "Dark"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			return list(values);
		}
		public static String toValue(int id) {
			return value(values, id);
		}
	}
	
	public static class Weight {
		private static final String[] values = {"Below 40 kg", "40 - 45 kg", "45 - 50 kg", "50 - 55 kg", "55 - 60 kg", "60 - 65 kg",
			"65 - 70 kg", "70 - 75 kg", "75 - 80 kg", "80 - 90 kg", "90 - 100 kg", "Above 100 kg"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			return list(values);
		}
		public static String toValue(int id) {
			return value(values, id);
		}
	}
	
	public static class Manglik {
		private static final String[] values = {"Yes", "No", "Anshik (Partial)", "Don't know"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			return list(values);
		}
		public static String toValue(int id) {
			return value(values, id);
		}
	}
	
	public static class Handicap {
		private static final String[] values = {"No", "Physically challenged", "Visually challenged", "Hearing / speech impaired"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			return list(values);
		}
		public static String toValue(int id) {
			return value(values, id);
		}
	}
	
	public static class MaritalStatus {
		private static final String[] values = {"Never married", "Divorced", "Widowed", "Awaiting divorce", "Separated"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			return list(values);
		}
		public static String toValue(int id) {
			return value(values, id);
		}
	}
	
	public static class PatrikaMilanEssential {
		private static final String[] values = {"Yes", "No", "Preferred, not essential"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			return list(values);
		}
		public static String toValue(int id) {
			return value(values, id);
		}
	}
	
	public static class DesireToWork {
		private static final String[] values = {"Yes", "No", "Undecided"};
		public static ArrayList<IdValue> toIdValueArrayList() {
			return list(values);
		}
		public static String toValue(int id) {
			return value(values, id);
		}
	}
	
	// The country id is its dialling code, which is sent as the "CountryCode".
	public static final String[] countryCodes = {
		"91:India (+91)", "1:USA / Canada (+1)", "44:United Kingdom (+44)", "61:Australia (+61)", "64:New Zealand (+64)",
		"971:United Arab Emirates (+971)", "966:Saudi Arabia (+966)", "974:Qatar (+974)", "968:Oman (+968)", "965:Kuwait (+965)",
		"973:Bahrain (+973)", "65:Singapore (+65)", "60:Malaysia (+60)", "852:Hong Kong (+852)", "977:Nepal (+977)",
		"880:Bangladesh (+880)", "94:Sri Lanka (+94)", "49:Germany (+49)", "254:Kenya (+254)", "27:South Africa (+27)"};
	
	/**
	 * The ids in these arrays follow the order shown, but StringIdValueToValue matches on the id
	 * text, not the position.
	 */
	public static final String[] professions = {
		"1:Business", "2:Service - Private", "3:Service - Government", "4:Engineer", "5:Software Professional", "6:Doctor",
		"7:Chartered Accountant", "8:Company Secretary", "9:Lawyer", "10:Teacher / Professor", "11:Banking / Finance",
		"12:Architect", "13:Pharmacist", "14:Marketing / Sales", "15:Civil Services", "16:Defence", "17:Agriculture",
		"18:Self Employed", "19:Student", "20:Homemaker", "21:Retired", "22:Other"};
	
	public static final String[] educationLevels = {
		"1:Below 10th", "2:10th", "3:12th", "4:Diploma", "5:Graduate", "6:Post Graduate", "7:Doctorate"};
	
	public static final String[] educationFields = {
		"1:Arts", "2:Commerce", "3:Science", "4:Engineering / Technology", "5:Computers / IT", "6:Medicine", "7:Dental",
		"8:Pharmacy", "9:Law", "10:Management", "11:Finance / Accounts", "12:Architecture", "13:Education",
		"14:Agriculture", "15:Fashion / Design", "16:Hotel Management", "17:Other"};
	
	public static final String[] educationQualifications = {
		"1:B.A.", "2:B.Com.", "3:B.Sc.", "4:B.E. / B.Tech.", "5:BCA", "6:BBA", "7:MBBS", "8:BDS", "9:B.Pharm.", "10:LLB",
		"11:B.Arch.", "12:B.Ed.", "13:M.A.", "14:M.Com.", "15:M.Sc.", "16:M.E. / M.Tech.", "17:MCA", "18:MBA",
		"19:MD / MS", "20:CA", "21:CS", "22:ICWA", "23:Ph.D.", "24:Other"};
	
	// Yearly income in rupees.
	public static final String[] income = {
		"1:Below 1 Lakh", "2:1 - 2 Lakh", "3:2 - 3 Lakh", "4:3 - 5 Lakh", "5:5 - 7 Lakh", "6:7 - 10 Lakh", "7:10 - 15 Lakh",
		"8:15 - 20 Lakh", "9:20 - 30 Lakh", "10:30 - 50 Lakh", "11:50 Lakh - 1 Crore", "12:Above 1 Crore"};
	
	public static final String[] state = {
		"1:Andhra Pradesh", "2:Assam", "3:Bihar", "4:Chhattisgarh", "5:Delhi", "6:Goa", "7:Gujarat", "8:Haryana",
		"9:Himachal Pradesh", "10:Jammu and Kashmir", "11:Jharkhand", "12:Karnataka", "13:Kerala", "14:Madhya Pradesh",
		"15:Maharashtra", "16:Odisha", "17:Punjab", "18:Rajasthan", "19:Tamil Nadu", "20:Telangana", "21:Uttar Pradesh",
		"22:Uttarakhand", "23:West Bengal", "24:North East (other states)", "25:Outside India"};
	
	public static final String[] biodataDeleteReasons = {
		"1:Marriage fixed through this app", "2:Marriage fixed elsewhere", "3:No longer looking", "4:Too many calls",
		"5:Privacy concerns", "6:Other"};
	
	/**
	 * The text of the item whose id is id, or "" if there is none.
	 */
	public static String StringIdValueToValue(String[] items, int id) {
		// A linear scan over parsed ids, so the first matching item wins; an id that no item has,
		// such as the prompt's 0, gives "".
		for(int i = 0; i < items.length; i++) {
			if (idOf(items[i]) == id) {
				return textOf(items[i]);
			}
		}
		return "";
	}
	
	// "91:India (+91)" gives 91.
	public static int idOf(String item) {
		// An item without ':' makes indexOf return -1 and substring throw; a non-numeric prefix
		// throws NumberFormatException.
		return Integer.parseInt(item.substring(0, item.indexOf(':')));
	}
	
	// "91:India (+91)" gives "India (+91)".
	public static String textOf(String item) {
		// Only the first ':' splits, so any later colon stays in the text.
		return item.substring(item.indexOf(':') + 1);
	}
	
	// Ids are positions from 1.
	private static ArrayList<IdValue> list(String[] values) {
		ArrayList<IdValue> list = new ArrayList<IdValue>();
		for(int i = 0; i < values.length; i++) {
			// Example: the Gender values give Male id 1 and Female id 2, the same 1 and 2 that
			// DirectorySearchActivity and ConnectionListAdapter use for male and female.
			list.add(new IdValue(i + 1, values[i]));
		}
		return list;
	}
	
	private static String value(String[] values, int id) {
		// The reverse of list: id n reads values[n - 1], and 0 or an out-of-range id gives "".
		// Example: Weight id 12 gives "Above 100 kg".
		return (id < 1 || id > values.length) ? "" : values[id - 1];
	}
	
}
