/*
 * Robolectric tests for the contacts sync and the screens built on it: the home permission prompt,
 * the sync service, the status screen, and the connection list and detail. Contacts stands in for
 * the phone's contacts through class-wide fields. Its gate latch can hold a query open so a sync
 * stays in progress, and its fail flag makes the query throw. Each test resets those fields first.
 * The helpers start the home screen, run the service the app queued, wait on
 * Common.isSyncContactsInProgress, and read the stub server's log file to check what the server
 * received.
 */
package com.lorvelio.activities;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelio.Host;
import com.lorvelio.R;
import com.lorvelio.business.Common;
import com.lorvelio.business.ConnectionList;
import com.lorvelio.business.DirectoryEntry;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.General;
import com.lorvelio.general.SyncContactsService;
import com.lorvelio.server.SaveDirectoryEntry;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * The order matters: assertArrayEquals compares this array against the permissions the app
	 * requests.
	 */
	static final String[] PERMS = {GET_ACCOUNTS, READ_CONTACTS};
	/**
	 * Must match the home dialog's message exactly, since dialogMessage() is compared with
	 * assertEquals.
	 */
	static final String ASK = "Do you want to see biodatas in your network i.e. known via your relatives/friends? If yes, your contacts must be compared with our server database. Shall we do this now? It will be done in background.";
	static final String FINDING = "Finding biodatas in your network. It will take some time.";
	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	static final long DAY = 86400000L;

	/** The phone's contacts: rows of name and number; query waits for gate, then throws if fail. */
	public static class Contacts extends ContentProvider {
		/**
		 * These fields are static because Robolectric creates the provider instance, so tests set
		 * them through the class.
		 */
		static String[][] rows = {};
		static CountDownLatch gate;
		static boolean fail;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			try {
				// Blocks every query until the test counts the latch down. An interrupt just lets
				// the query go on.
				if (gate != null) gate.await();
			} catch (InterruptedException e) {
			}
			// Checked after the gate, so a test can keep a sync running and then make it fail once
			// it releases the gate.
			if (fail) throw new SecurityException("Permission Denial: reading contacts");
			// Each row must hold exactly a name and then a number, matching these two columns.
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER});
			for (String[] row : rows) cursor.addRow(row);
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void contacts() {
		// Releases a gate left closed by an earlier test, so a sync thread still blocked in query
		// can finish.
		if (Contacts.gate != null) Contacts.gate.countDown();
		Contacts.rows = new String[][] {};
		Contacts.gate = null;
		Contacts.fail = false;
		// Registers the fake under ContactsContract.AUTHORITY, so the app's contact queries reach
		// it.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	/** Runs the sync service the app started, as the phone would, and waits until it has begun. */
	void runSync() throws Exception {
		// Fails unless the app queued a service start, and that start must target
		// SyncContactsService.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(SyncContactsService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(SyncContactsService.class, intent).create().startCommand(0, 1);
		// The sync counts as begun once it has stored a nonzero last-attempt time.
		Host.waitUntil(() -> Persistent.getLastSyncContactsAttemptMillis(app) != 0);
	}

	static void done() throws Exception {
		// Waits for the app's static in-progress flag to clear, which marks the sync as finished
		// or failed.
		Host.waitUntil(() -> !Common.isSyncContactsInProgress);
	}

	/** Home with the contacts permissions granted, which starts the sync at once. */
	HomeActivity home(String[]... rows) throws Exception {
		// Set before the activity is built, because home starts the sync as soon as it is set up
		// with permissions granted.
		Contacts.rows = rows;
		Host.grant(PERMS);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		runSync();
		return home;
	}

	static String log() throws Exception {
		// Reads the whole log as UTF-8 each time, so checks see every line written so far.
		return new String(Files.readAllBytes(Paths.get("target/stub-server.log")), "UTF-8");
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown since the last reset.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Taps OK on the app's message and gives the permission request that follows. */
	PermissionsRequest ok(Activity a) throws Exception {
		// Assumes a dialog is showing. It throws if none exists.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> shadowOf(a).getLastRequestedPermission() != null);
		// the system's permission screen is the host's part
		shadowOf(app).clearNextStartedActivities();
		return shadowOf(a).getLastRequestedPermission();
	}

	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		Host.texts(a.getWindow().getDecorView(), out);
		return out;
	}

	@Test
	public void homeAsksForContactsOnceADayAndARefusalStartsNothing() throws Throwable {
		Host.signUp("Nina Bhat", 2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(ASK, dialogMessage());
		assertArrayEquals(PERMS, ok(home).requestedPermissions);
		// −1 is PackageManager.PERMISSION_DENIED for both permissions, so no sync service may be
		// queued.
		home.onRequestPermissionsResult(1, PERMS, new int[] {-1, -1});
		assertNull(shadowOf(app).getNextStartedService());
		// Clears the first dialog, so the null below shows that a second home on the same day does
		// not ask again.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(dialogMessage());
	}

	@Test
	public void homeAsksAgainOnlyAfterSevenDaysOrWhenNeverTriedInADay() throws Throwable {
		Host.signUp("Omkar Joshi", 1);
		long now = System.currentTimeMillis();
		// The last ask was two days ago, so the once-a-day limit does not hide the dialog in the
		// cases below.
		Persistent.setLastSyncContactsAskMillis(app, now - 2 * DAY);
		// never succeeded, but tried an hour ago
		Persistent.setLastSyncContactsAttemptMillis(app, now - DAY / 24);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(dialogMessage());
		// succeeded three days ago
		Persistent.setLastSyncContactsSuccessMillis(app, now - 3 * DAY);
		Persistent.setLastSyncContactsAttemptMillis(app, now - 3 * DAY);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(dialogMessage());
		// The success time is still three days old, but moving the last attempt to eight days ago
		// makes the dialog return.
		Persistent.setLastSyncContactsAttemptMillis(app, now - 8 * DAY);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals(ASK, dialogMessage());
	}

	@Test
	public void syncSendsTheContactsAndStatusShowsWhen() throws Throwable {
		Host.signUp("Pooja Sarda", 2);
		// Adds one device account, so the server log reports "1 accounts".
		shadowOf(AccountManager.get(app)).addAccount(new Account("pooja@mail.example", "com.google"));
		HomeActivity home = home(new String[] {"Rohan Bhaiya", "+91 90000 00101"}, new String[] {"Office", "020 2345678"});
		done();
		// The counts come from the two seeded rows, the one account, and the connections the
		// server matched. The line must match exactly.
		assertTrue(log().contains("Contacts of user " + Persistent.getUserId(app) + ": 2 contacts, 1 accounts, 1 connections"));
		shadowOf(home).clickMenuItem(R.id.menu_item_status);
		StatusActivity status = (StatusActivity) Host.next();
		// The status field must show the stored success time as formatted by
		// General.millisToString, so the sync must have stored it.
		assertEquals(General.millisToString(Persistent.getLastSyncContactsSuccessMillis(app)),
				((TextView) status.findViewById(R.id.textViewLastConnectionsSyncedAt)).getText().toString());
		assertFalse(texts(status).contains("Last refresh error"));
	}

	@Test
	public void aFailedSyncIsShownAndReportedAndARunningOneIsNotRestarted() throws Throwable {
		Host.signUp("Ravi Kabra", 1);
		// The gate keeps the sync in progress, and fail makes it throw once the gate is released.
		Contacts.gate = new CountDownLatch(1);
		Contacts.fail = true;
		HomeActivity home = home();
		// A manual refresh during a running sync only shows a toast and queues no second service.
		shadowOf(home).clickMenuItem(R.id.menu_item_sync_connections);
		assertEquals("Networked Biodatas refresh is already in-progress.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		Contacts.gate.countDown();
		done();
		// The server receives the exception message, then a stack trace that begins with the
		// exception class.
		Host.waitUntil(() -> log().contains("Sync contacts error from user " + Persistent.getUserId(app)
				+ ":\nErrorMessage: Permission Denial: reading contacts\nStackTrace: java.lang.SecurityException"));
		shadowOf(home).clickMenuItem(R.id.menu_item_status);
		List<String> texts = texts(Host.next());
		// The error text is the text that comes right after the "Last refresh error" label on the
		// status screen.
		assertEquals("Permission Denial: reading contacts", texts.get(texts.indexOf("Last refresh error") + 1));
		// No sync succeeded, and the status screen lists "Never".
		assertTrue(texts.contains("Never"));
	}

	@Test
	public void networkTileAsksThenWaitsThenOpensTheList() throws Throwable {
		Host.signUp("Sunita Lahoti", 2);
		Contacts.gate = new CountDownLatch(1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View tile = home.findViewById(R.id.viewIcBiodatasInMyNetwork);
		tile.performClick();
		// A tap on the tile uses request code 2, while the startup prompt used 1.
		assertEquals(2, ok(home).requestCode);
		// Granted before the result is delivered, so the app's own permission check agrees with
		// the result.
		Host.grant(PERMS);
		home.onRequestPermissionsResult(2, PERMS, new int[] {0, 0});
		assertEquals(FINDING, ShadowToast.getTextOfLatestToast());
		runSync();
		// Reset so the assert after the second tap sees only that tap's toast.
		ShadowToast.reset();
		tile.performClick();
		assertEquals(FINDING, ShadowToast.getTextOfLatestToast());
		// While the gated sync runs, a tile tap only repeats the toast and opens nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		Contacts.gate.countDown();
		done();
		tile.performClick();
		assertTrue(Host.next() instanceof ConnectionListActivity);
	}

	/**
	 * The one-element array carries the ListView out, because the lambda needs an effectively
	 * final reference. Waits until the list holds count rows.
	 */
	ConnectionListActivity list(ListView[] view, int count) throws Exception {
		ConnectionListActivity a = Robolectric.buildActivity(ConnectionListActivity.class).setup().get();
		view[0] = (ListView) a.findViewById(R.id.ConnectionListActivity_list_view);
		Host.waitUntil(() -> view[0].getCount() == count);
		return a;
	}

	@Test
	public void connectionListPagesTheBiodatasOfContactsAndOpensADetail() throws Throwable {
		List<String[]> rows = new ArrayList<>();
		// Six contacts whose numbers run from +91 9000000101 to +91 9000000106.
		for (int i = 101; i <= 106; i++) rows.add(new String[] {"Seeded " + i, "+91 9000000" + i});
		for (int i = 0; i < 5; i++) {
			DirectoryEntry e = new DirectoryEntry();
			e.firstName = "Owner" + (char) ('A' + i);
			e.lastName = "Net";
			e.gender = 1;
			e.about = "Known by phone";
			e.phoneNumber1 = Host.newPhoneNumber();
			e.email = "o@mail.example";
			// Host.signUp returns the new user's number, which becomes a contact row. The entry
			// saved on the next line belongs to the user who just signed up.
			rows.add(new String[] {"Friend " + i, Host.signUp("Owner Net", 1)});
			new SaveDirectoryEntry().DoRequestSync(app, e);
		}
		// Signs up last, so Tara is the current user whose contacts are synced.
		Host.signUp("Tara Baheti", 2);
		home(rows.toArray(new String[0][]));
		done();
		ListView[] view = new ListView[1];
		// 11 matches = 6 seeded numbers + 5 owners.
		ConnectionListActivity a = list(view, 11);
		assertTrue(texts(a).contains("Biodatas in my network (11)"));
		// The newest owner comes first: i = 4 gives 'A' + 4 = 'E', so "OwnerE Net".
		assertEquals("OwnerE Net", ((ConnectionList) view[0].getItemAtPosition(0)).line1);
		// Position 10 lies beyond the loaded page, so its item is null until it is fetched.
		assertNull(view[0].getItemAtPosition(10));
		// Clicking the unloaded row fetches it in place, and the count stays 11.
		view[0].performItemClick(null, 10, 10);
		Host.waitUntil(() -> view[0].getItemAtPosition(10) != null);
		assertEquals(11, view[0].getCount());
		assertEquals("Rohan Rathi", ((ConnectionList) view[0].getItemAtPosition(10)).line1);
		view[0].performItemClick(null, 0, 0);
		Activity detail = Host.next();
		// The detail loads asynchronously, so the test waits for the owner's name to appear.
		Host.waitUntil(() -> texts(detail).contains("OwnerE"));
	}

	@Test
	public void aFailedListFetchWithNothingListedReturnsHome() throws Throwable {
		Host.signUp("Uma Jaju", 2);
		// With a wrong password the server rejects the list request. With nothing listed, the
		// screen returns home with the toast below.
		Persistent.setPassword(app, "wrong");
		Robolectric.buildActivity(ConnectionListActivity.class).setup();
		assertTrue(Host.next() instanceof HomeActivity);
		assertEquals("Unknown user or wrong password. Please reinstall the app.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectionDetailShowsLinesKnownViaAndTheAllowedFields() throws Throwable {
		Host.signUp("Vandana Mall", 2);
		// Two contact names whose numbers lead to the same single connection, so list(view, 1)
		// expects one row.
		home(new String[] {"Meera Aunty", "+91 90000 00102"}, new String[] {"Vikas", "9000000112"});
		done();
		ListView[] view = new ListView[1];
		list(view, 1);
		Intent intent = new Intent(app, ConnectionDetailOrDirectoryEntryActivity.class);
		// The detail screen reads the connection to show from the "ConnectionId" extra.
		intent.putExtra("ConnectionId", ((ConnectionList) view[0].getItemAtPosition(0)).connectionId);
		Activity detail = Host.start(intent);
		// "Known via" joins the contact names that matched, one per line.
		Host.waitUntil(() -> texts(detail).contains("Meera Aunty\nVikas"));
		List<String> texts = texts(detail);
		assertTrue(texts.containsAll(Arrays.asList("Priya Maheshwari", "Priya", "Jaipur", "Chartered Accountant", "Unlock")));
		// The contact's phone and email must not appear among the shown texts.
		assertFalse(texts.toString().contains("9000000102") || texts.toString().contains("priya.m@mail.example"));
	}
}
