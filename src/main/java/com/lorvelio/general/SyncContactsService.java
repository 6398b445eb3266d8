package com.lorvelio.general;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lorvelio.business.Common;
import com.lorvelio.business.Persistent;
import com.lorvelio.server.ReportSyncContactsError;
import com.lorvelio.server.SyncContacts;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Sends the phone's contacts (name, number) and account names to the server on a worker thread,
 * and records the attempt, the success or the error for the status screen.
 */
public class SyncContactsService extends IntentService {

	public SyncContactsService() {
		super("SyncContactsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Common.isSyncContactsInProgress = true;
		try {
			Persistent.setLastSyncContactsAttemptMillis(this, System.currentTimeMillis());
			try {
				// param: Object[]{ ArrayList<String[]{name, number}>, String[] account names }
				new SyncContacts().DoRequestSync(this, new Object[] { readContacts(), readAccounts() });
				Persistent.setLastSyncContactsSuccessMillis(this, System.currentTimeMillis());
				Persistent.setSyncContactsErrorMessage(this, "");
			} catch (Throwable th) {
				StringWriter stackTrace = new StringWriter();
				th.printStackTrace(new PrintWriter(stackTrace));
				String message = th.getMessage() != null ? th.getMessage() : th.toString();
				Persistent.setSyncContactsErrorMessage(this, message);
				Persistent.setSyncContactsErrorStackTrace(this, stackTrace.toString());
				try {
					new ReportSyncContactsError().DoRequestSync(this, new String[] { message, stackTrace.toString() });
				} catch (Throwable reportError) {
					// The error stays stored for the status screen even when it cannot be reported.
				}
			}
		} finally {
			Common.isSyncContactsInProgress = false;
		}
	}

	private ArrayList<String[]> readContacts() {
		ArrayList<String[]> contacts = new ArrayList<String[]>();
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext())
					contacts.add(new String[] { cursor.getString(0), cursor.getString(1) });
			} finally {
				cursor.close();
			}
		}
		return contacts;
	}

	private String[] readAccounts() {
		Account[] accounts = AccountManager.get(this).getAccounts();
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; ++i)
			names[i] = accounts[i].name;
		return names;
	}
}
