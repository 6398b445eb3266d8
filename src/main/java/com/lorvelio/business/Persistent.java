/*
 * Reads and writes the app's saved state as key-value pairs in the default SharedPreferences for
 * the given Context, with one getter and setter per key. Every setter calls commit, which writes
 * synchronously, so the value is stored when it returns. Getters fall back to false, 0 or an empty
 * string when a key was never written; getCounts and getDirectoryFilter return null instead. The
 * GCM registration id is tied to the device software and app versions stored beside it, and
 * reading it resets it whenever either has changed. Counts and the directory filter are kept as
 * JSON text.
 */
package com.lorvelio.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.lorvelio.general.General;

import org.json.JSONObject;

/**
 * Declared abstract so it cannot be instantiated directly; all members are static.
 */
public abstract class Persistent {
	
	/**
	 * Returns null when no counts were stored; stored text that is not valid JSON makes the
	 * JSONObject constructor throw.
	 */
	public static JSONObject getCounts(Context context) throws Throwable {
		JSONObject j = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String s = prefs.getString("counts", null);
		if(s != null) {
			j = new JSONObject(s);
		}
		return j;
	}
	
	/**
	 * Stores the object's text form, so j must not be null; getCounts parses it back into a new
	 * object.
	 */
	public static void setCounts(Context context, JSONObject j) throws Throwable {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("counts", j.toString());
		editor.commit();
	}
	
	public static boolean getIsLoginOkay(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Storage that has never been written or has been cleared reads as false.
		return prefs.getBoolean("isLoginOkay", false);
	}
	
	public static void setIsLoginOkay(Context context, boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isLoginOkay", b);
		editor.commit();
	}
	
	public static boolean getIsPhoneNumberOkay(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("isPhoneNumberOkay", false);
	}
	
	public static void setIsPhoneNumberOkay(Context context, boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isPhoneNumberOkay", b);
		editor.commit();
	}
	
	/**
	 * Returns an empty string rather than null when nothing was saved; userId and password below
	 * behave the same, so callers test for empty text.
	 */
	public static String getUnverifiedPhonenumber(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("unverifiedPhonenumber", "");
	}
	
	public static void setUnverifiedPhonenumber(Context context, String phonenumber) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("unverifiedPhonenumber", phonenumber);
		editor.commit();
	}
	
	public static boolean getIsMyInfoOkay(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("isMyInfoOkay", false);
	}
	
	public static void setIsMyInfoOkay(Context context, boolean isFormOkay) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isMyInfoOkay", isFormOkay);
		editor.commit();
	}
	
	public static String getUserId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("userId", "");
	}
	
	public static void setUserId(Context context, String userId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("userId", userId);
		editor.commit();
	}
	
	public static String getPassword(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("password", "");
	}
	
	public static void setPassword(Context context, String password) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("password", password);
		editor.commit();
	}
	
	public static boolean getIsGcmRegistered(Context context) {
		// Clears the stored registration if the device or app version has changed
		getGcmRegistrationId(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// This read happens only after the call above, so right after a version change it is
		// false, because setGcmRegistrationId has cleared the flag.
		return prefs.getBoolean("isGcmRegistered", false);
	}
	
	public static void setIsGcmRegistered(Context context, boolean b) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putBoolean("isGcmRegistered", b);
		editor.commit();
	}
	
	/**
	 * Compares the versions saved with the id against the current ones from General. Example:
	 * after an app update the saved app version differs, so this call stores an empty id together
	 * with the new versions and returns it. The next call finds matching versions and returns the
	 * empty id without writing.
	 */
	public static String getGcmRegistrationId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String registrationId = prefs.getString("gcmRegistrationId", "");
		String deviceSoftwareVersion = prefs.getString("gcmRegistrationIdDeviceSoftwareVersion", "");
		String appVersion = prefs.getString("gcmRegistrationIdAppVersion", "");
		if(!deviceSoftwareVersion.equals(General.getDeviceSoftwareVersionString(context)) ||
				!appVersion.equals(General.getAppVersionString(context))) {
			registrationId = "";
			// This also clears isGcmRegistered, because setGcmRegistrationId always does.
			setGcmRegistrationId(context, registrationId);
		}
		return registrationId;
	}
	
	public static void setGcmRegistrationId(Context context, String registrationId) {
		// Clearing the flag first means any newly stored id counts as unregistered. A caller that
		// wants the flag true must set it after this call, because the reverse order would be
		// undone here.
		setIsGcmRegistered(context, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("gcmRegistrationId", registrationId);
		// Records the current versions next to the id so getGcmRegistrationId can detect a later
		// device or app change.
		editor.putString("gcmRegistrationIdDeviceSoftwareVersion", General.getDeviceSoftwareVersionString(context));
		editor.putString("gcmRegistrationIdAppVersion", General.getAppVersionString(context));
		editor.commit();
	}

	public static long getLastSyncContactsAskMillis(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when nothing was stored; the attempt and success times below use the same
		// default.
		return prefs.getLong("lastSyncContactsAskMillis", 0);
	}
	
	public static void setLastSyncContactsAskMillis(Context context, long millis) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putLong("lastSyncContactsAskMillis", millis);
		editor.commit();
	}
	
	public static long getLastSyncContactsAttemptMillis(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong("lastSyncContactsAttemptMillis", 0);
	}
	
	public static void setLastSyncContactsAttemptMillis(Context context, long millis) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putLong("lastSyncContactsAttemptMillis", millis);
		editor.commit();
	}
	
	public static long getLastSyncContactsSuccessMillis(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getLong("lastSyncContactsSuccessMillis", 0);
	}
	
	public static void setLastSyncContactsSuccessMillis(Context context, long millis) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putLong("lastSyncContactsSuccessMillis", millis);
		editor.commit();
	}
	
	/**
	 * Returns empty text when no error was saved; the message and the stack trace sit under
	 * separate keys and are committed separately, so one can change without the other.
	 */
	public static String getSyncContactsErrorMessage(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("syncContactsErrorMessage", "");
	}
	
	public static void setSyncContactsErrorMessage(Context context, String message) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("syncContactsErrorMessage", message);
		editor.commit();
	}
	
	public static String getSyncContactsErrorStackTrace(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString("syncContactsErrorStackTrace", "");
	}
	
	public static void setSyncContactsErrorStackTrace(Context context, String stackTrace) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		editor.putString("syncContactsErrorStackTrace", stackTrace);
		editor.commit();
	}
	
	/**
	 * Returns null both when nothing is stored and when the stored text fails to parse or
	 * DirectoryFilter's constructor throws, because any Throwable is swallowed; callers cannot
	 * tell these cases apart.
	 */
	public static DirectoryFilter getDirectoryFilter(Context context) {
		DirectoryFilter filter = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String s = prefs.getString("directoryFilter", "");
		if(!s.equals("")) {
			try {
				filter = new DirectoryFilter(new JSONObject(s));
			} catch (Throwable t) {
			}
		}
		return filter;
	}
	
	public static void setDirectoryFilter(Context context, DirectoryFilter directoryFilter) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		// If directoryFilter is null or toJsonObject throws, the put is skipped and the commit
		// writes nothing, so the previously saved filter stays in place.
		try {
			editor.putString("directoryFilter", directoryFilter.toJsonObject().toString());
		} catch (Throwable t) {
		}
		editor.commit();
	}
	
}
