/*
 * Robolectric tests for the home, status and All biodatas screens and their lists: search, search
 * by id, recently viewed, and interests sent and received. Server data is built with the app's own
 * requests. call sends a Request as whichever user Persistent currently holds and waits for the
 * callback. biodata saves a 59 year old entry, registering a new user first if asked. biodatas
 * makes 11 of them so each list needs a second page. The helpers list, more, row and line read the
 * list screens, while next and opened consume the intents the application was asked to start.
 * Users are switched by writing a user id and password into Persistent, so the order of those
 * writes decides who each request acts as.
 */
package com.lorvelio.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.lorvelio.Host;
import com.lorvelio.R;
import com.lorvelio.adapters.MultiSelectionSpinner;
import com.lorvelio.business.*;
import com.lorvelio.general.*;
import com.lorvelio.server.*;

import java.time.LocalDate;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	Application app = RuntimeEnvironment.getApplication();

	Intent next() {
		// Each call takes the next started intent off the queue, so two reads see two different
		// starts.
		return shadowOf(app).getNextStartedActivity();
	}

	String opened() {
		// Drops the 12 characters ".activities." from the short class name, so
		// ".activities.HomeActivity" becomes "HomeActivity".
		return next().getComponent().getShortClassName().substring(12);
	}

	<T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		// Gives null for a view that is not visible, so tests can assert a hidden view with
		// assertNull.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Runs the contacts sync the app started, as the phone would, until it is over.
	void runSync() throws Exception {
		// Records the previous attempt time. The wait below ends only once this sync has stamped a
		// newer attempt and cleared the in-progress flag.
		long attempt = Persistent.getLastSyncContactsAttemptMillis(app);
		Robolectric.buildService(SyncContactsService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Host.waitUntil(() -> Persistent.getLastSyncContactsAttemptMillis(app) > attempt && !Common.isSyncContactsInProgress);
	}

	// Sends one of the app's requests as the current user and gives its response.
	Object call(Request r, Object param) throws Exception {
		Object[] out = new Object[2];
		// out[1] becomes "" on success or the throwable on failure, so a non-null value marks the
		// callback as done.
		r.DoRequestAsync(app, param, null, (q, p, o, th) -> { out[0] = o; out[1] = th == null ? "" : th; }, false);
		Host.waitUntil(() -> out[1] != null);
		assertEquals("", out[1]);
		return out[0];
	}

	// Saves a biodata of a 59 year old (as a new user if asked); gives its id and the user's login.
	String[] biodata(boolean newUser, String name, int gender, int state, boolean photo) throws Exception {
		if (newUser) call(new Register(), null);
		DirectoryEntry e = new DirectoryEntry();
		e.firstName = name;
		e.lastName = "Test";
		e.gender = gender;
		e.about = "Loves music";
		e.phoneNumber1 = Host.newPhoneNumber();
		e.email = "x@example.com";
		// With a 1 January birthday in the year now minus 59, the person has always completed 59
		// years, as the "59 yrs" row text expects.
		e.birthYear = LocalDate.now().getYear() - 59;
		e.birthMonth = e.birthDayOfMonth = 1;
		e.state = state;
		e.designation = "Engineer";
		e.organization = "Acme";
		e.fathersName = "Ram";
		if (photo) e.photoAdded = new Object[] {Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)};
		String m = (String) call(new SaveDirectoryEntry(), e);
		// Keeps the numeric id from the save message, along with the login, so a test can act as
		// this user again later.
		return new String[] {m.replaceAll("\\D", ""), Persistent.getUserId(app), Persistent.getPassword(app)};
	}

	List<String> biodatas(int gender, int state) throws Exception {
		List<String> ids = new ArrayList<>();
		// Each entry is added at the front, so the list is newest first: B10's id, which is the
		// only one with a photo, comes first and B0's comes last.
		for (int i = 0; i < 11; i++) ids.add(0, biodata(true, "B" + i, gender, state, i == 10)[0]);
		return ids;
	}

	// The list of a list screen, once its first page is in.
	ListView list(Activity a) throws Exception {
		ListView l = (ListView) a.findViewById(R.id.listViewDirectoryEntry);
		Host.waitUntil(() -> l.getCount() > 0);
		return l;
	}

	// Loads the next page through the "view more" row; gives the ids of all rows.
	List<String> more(ListView l) throws Exception {
		// The last row is the "view more" row with id -1. After the click, that position holds a
		// real id once the next page is in.
		int n = l.getCount() - 1;
		assertEquals(-1, l.getItemIdAtPosition(n));
		l.performItemClick(null, n, -1);
		Host.waitUntil(() -> l.getItemIdAtPosition(n) != -1);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++) ids.add("" + l.getItemIdAtPosition(i));
		return ids;
	}

	// Row i's text views and image.
	static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static String line(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// A row opens its biodata.
	void opensRow(ListView l, int i) {
		l.performItemClick(null, i, 0);
		// The clicked row opens the biodata whose id is the row's item id.
		assertEquals(l.getItemIdAtPosition(i), next().getIntExtra("DirectoryEntryId", 0));
	}

	@Test
	public void homeCountsTilesAndMenu() throws Throwable {
		Host.signUp("Ravi Das", 1);
		HomeActivity home = open(HomeActivity.class);
		assertEquals("(" + Persistent.getCounts(app).getInt("All") + ")", text(home, R.id.textAllBiodatasLine2));
		assertEquals("(0)", text(home, R.id.textBiodatasInMyNetworkLine2));
		// Used to read the popup menu, which opens in its own window and is the last one added.
		ShadowWindowManagerImpl windows = Shadow.extract(home.getWindowManager());
		home.findViewById(R.id.HomeActivity_title_bar_option_menu).performClick();
		idle();
		List<String> menu = new ArrayList<>();
		Host.texts(windows.getViews().get(windows.getViews().size() - 1), menu);
		assertEquals(Arrays.asList("Refresh networked biodatas", "My Info", "Status", "Share app", "Help"), menu);
		shadowOf(home).clickMenuItem(R.id.menu_item_my_info);
		assertEquals("MyInfoActivity", opened());
		shadowOf(home).clickMenuItem(R.id.menu_item_status);
		assertEquals("StatusActivity", opened());
		shadowOf(home).clickMenuItem(R.id.menu_item_sync_connections);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Networked Biodatas refresh started."));
		// The flag is forced on only for the second click, which must report a refresh already in
		// progress. It is cleared at once so nothing later is blocked.
		Common.isSyncContactsInProgress = true;
		shadowOf(home).clickMenuItem(R.id.menu_item_sync_connections);
		Common.isSyncContactsInProgress = false;
		assertEquals("Networked Biodatas refresh is already in-progress.", ShadowToast.getTextOfLatestToast());
		// Only the first refresh started a service.
		assertEquals(1, shadowOf(app).getAllStartedServices().size());
		shadowOf(home).clickMenuItem(R.id.menu_item_share_app);
		// The share menu starts a chooser that wraps the send intent in EXTRA_INTENT.
		Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("biodataconnect.example/app"));
		shadowOf(home).clickMenuItem(R.id.menu_item_help);
		assertEquals("http://biodataconnect.example/help", next().getDataString());
		int[] tiles = {R.id.viewIcAllBiodatas, R.id.viewIcRegisterBiodata, R.id.viewIcSammelanInfo};
		String[] screens = {"DirectoryActivity", "DirectoryEntryEditActivity", "EventListActivity"};
		for (int i = 0; i < 3; i++) {
			home.findViewById(tiles[i]).performClick();
			assertEquals(screens[i], opened());
		}
		// Before any refresh, My network asks to compare the contacts and refreshes in the background.
		shadowOf(app).clearStartedServices();
		home.findViewById(R.id.viewIcBiodatasInMyNetwork).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		Host.grant(asked.requestedPermissions);
		// new int[2] holds two zeros, meaning both requested permissions are granted.
		home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[2]);
		assertEquals("Finding biodatas in your network. It will take some time.", ShadowToast.getTextOfLatestToast());
		runSync();
		// Once a refresh has run, the tile opens the networked list directly, with no prompt.
		home.findViewById(R.id.viewIcBiodatasInMyNetwork).performClick();
		assertEquals("ConnectionListActivity", opened());
	}

	@Test
	public void statusShowsVersionSyncTimeAndError() throws Throwable {
		Host.grant(Host.INSTALL_PERMISSIONS);
		StatusActivity status = open(StatusActivity.class);
		assertEquals("7.3", text(status, R.id.textViewLorveLioVersion));
		assertEquals("Never", text(status, R.id.textViewLastConnectionsSyncedAt));
		assertNull(text(status, R.id.LabelConnectionsSyncError));
		// Not registered yet: the server refuses the contacts and the error is kept.
		Common.StartSyncContactsService(app);
		runSync();
		// Reopened after each step because the screen reads the sync state when it is created.
		status = open(StatusActivity.class);
		assertEquals("Never", text(status, R.id.textViewLastConnectionsSyncedAt));
		assertEquals("Last refresh error", text(status, R.id.LabelConnectionsSyncError));
		assertEquals("Unknown user or wrong password. Please reinstall the app.", text(status, R.id.textViewConnectionsSyncError));
		Host.signUp("Meena Joshi", 2);
		Common.StartSyncContactsService(app);
		runSync();
		status = open(StatusActivity.class);
		assertEquals(General.millisToString(Persistent.getLastSyncContactsSuccessMillis(app)), text(status, R.id.textViewLastConnectionsSyncedAt));
		assertNull(text(status, R.id.LabelConnectionsSyncError));
		assertNull(text(status, R.id.textViewConnectionsSyncError));
		// The flag is set only while the screen is created, which is when the screen reads it.
		Common.isSyncContactsInProgress = true;
		status = open(StatusActivity.class);
		Common.isSyncContactsInProgress = false;
		assertEquals("Refreshing in progress...", text(status, R.id.textViewLastConnectionsSyncedAt));
		status.onBackPressed();
		assertEquals("HomeActivity", opened());
	}

	@Test
	public void allBiodatasShowsCountsAndOpensItsScreens() throws Throwable {
		Host.signUp("Kiran Shah", 1);
		DirectoryActivity d = open(DirectoryActivity.class);
		assertEquals("(" + Persistent.getCounts(app).getInt("All") + ")", text(d, R.id.textSearchBiodatasLine2));
		assertEquals("(0)", text(d, R.id.textInterestSentLine2));
		assertEquals("(0)", text(d, R.id.textInterestReceivedLine2));
		int[] tiles = {R.id.viewIcSearchBiodatas, R.id.viewIcInterestSent, R.id.viewIcInterestReceived, R.id.viewIcRecentlyViewedBiodatas, R.id.viewIcSubscription};
		String[] screens = {"DirectorySearch", "InterestSent", "InterestReceived", "RecentlyViewedDirectoryEntry", "ProductList"};
		for (int i = 0; i < 5; i++) {
			d.findViewById(tiles[i]).performClick();
			assertEquals(screens[i] + "Activity", opened());
		}
		d.onBackPressed();
		assertEquals("HomeActivity", opened());
	}

	@Test
	public void searchShowsMatchingBiodatasOfTheGender() throws Throwable {
		// Eleven women in state 9 should match. A man and a woman in state 8 must not.
		List<String> women = biodatas(2, 9);
		biodata(true, "Man", 1, 9, false);
		biodata(true, "Elsewhere", 2, 8, false);
		Host.signUp("Vijay Rao", 1);
		DirectorySearchActivity s = open(DirectorySearchActivity.class);
		s.findViewById(R.id.viewMaleBiodatas).performClick();
		assertEquals("Male biodatas", text(Host.next(), R.id.textViewTitle));
		s.findViewById(R.id.viewFemaleBiodatas).performClick();
		Activity f = Host.next();
		assertEquals("Female biodatas", text(f, R.id.textViewTitle));
		List<String> texts = new ArrayList<>();
		Host.texts(f.getWindow().getDecorView(), texts);
		// A new filter form starts with 14 fields on "Doesn't matter".
		assertEquals(14, Collections.frequency(texts, "Doesn't matter"));
		((Spinner) f.findViewById(R.id.spinnerSearchMinAge)).setSelection(59 - 17);
		((Spinner) f.findViewById(R.id.spinnerSearchMaxAge)).setSelection(59 - 17);
		f.findViewById(R.id.spinnerSearchState).performClick();
		// Picking item 9 of the state dialog is read back later as the selection [9].
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
		f.findViewById(R.id.btnSearch).performClick();
		Activity r = Host.next();
		ListView l = list(r);
		assertEquals("Search Results (11)", text(r, R.id.textViewTitle));
		// Row 1 is B9, since the rows are newest first. It has no photo, so it shows the female
		// placeholder; row 0 (B10) gets a loaded thumbnail.
		View row = row(l, 1);
		assertEquals("B9 Test|59 yrs|Engineer at Acme|Father: Ram", line(row, R.id.textViewLine1) + "|" + line(row, R.id.textViewLine2) + "|"
				+ line(row, R.id.textViewLine3) + "|" + line(row, R.id.textViewLine4));
		assertEquals(R.drawable.pic_female, shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		Host.waitUntil(() -> ((DirectorySearchResultEntry) l.getItemAtPosition(0)).thumbnail != null);
		assertTrue(((ImageView) row(l, 0).findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
		assertEquals(women, more(l));
		opensRow(l, 0);
		// Reopening the filter form shows that the ages, state and later the income choice are
		// kept. Income item 1 is saved as Constants.idOf(Constants.income[0]).
		f = Host.start(new Intent(app, DirectoryFilterEditActivity.class).putExtra("gender", "2"));
		assertEquals(59, ((Spinner) f.findViewById(R.id.spinnerSearchMinAge)).getSelectedItemId());
		assertArrayEquals(new int[] {9}, ((MultiSelectionSpinner) f.findViewById(R.id.spinnerSearchState)).getSelection());
		f.findViewById(R.id.spinnerSearchIncome).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		f.findViewById(R.id.btnSearch).performClick();
		f = Host.start(new Intent(app, DirectoryFilterEditActivity.class).putExtra("gender", "2"));
		assertArrayEquals(new int[] {Constants.idOf(Constants.income[0])}, ((MultiSelectionSpinner) f.findViewById(R.id.spinnerSearchIncome)).getSelection());
		assertArrayEquals(new int[] {9}, ((MultiSelectionSpinner) f.findViewById(R.id.spinnerSearchState)).getSelection());
	}

	void askId(Activity d, String answer) {
		d.findViewById(R.id.viewIcSearchById).performClick();
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(a).getView()).setText(answer);
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void searchByIdShowsThatBiodata() throws Throwable {
		String id = biodata(true, "Nisha", 2, 5, false)[0];
		Host.signUp("Amit Jain", 1);
		DirectoryActivity d = open(DirectoryActivity.class);
		for (String answer : new String[] {"", "12a"}) {
			askId(d, answer);
			assertEquals("Please enter a valid biodata id.", ShadowToast.getTextOfLatestToast());
		}
		assertNull(next());
		// An id with no biodata still opens the results screen, which shows 0 results.
		askId(d, "99999");
		Activity r = Host.next();
		Host.waitUntil(() -> "Search Results (0)".equals(text(r, R.id.textViewTitle)));
		askId(d, id);
		Activity r1 = Host.next();
		ListView l = list(r1);
		assertEquals(1, l.getCount());
		assertEquals(id, "" + l.getItemIdAtPosition(0));
		r1.onBackPressed();
		assertEquals("DirectoryActivity", opened());
	}

	@Test
	public void recentlyViewedListsOpenedBiodatasNewestFirst() throws Throwable {
		List<String> seen = biodatas(1, 5);
		Host.signUp("Leela Iyer", 2);
		// Views the biodatas from index 10 down to 0, then index 5 again. The newest-first list
		// should therefore start with index 5's id and hold it only once.
		for (int i = 10; i >= 0; i--) call(new GetDirectoryEntry(0), Integer.valueOf(seen.get(i)));
		call(new GetDirectoryEntry(0), Integer.valueOf(seen.get(5)));
		seen.add(0, seen.remove(5));
		Activity r = open(RecentlyViewedDirectoryEntryActivity.class);
		ListView l = list(r);
		assertEquals(seen, more(l));
		opensRow(l, 0);
		r.onBackPressed();
		assertEquals("DirectoryActivity", opened());
	}

	// Opens an interest list from All biodatas and pages it; gives its ids.
	List<String> interests(int tile, String first, String last) throws Exception {
		open(DirectoryActivity.class).findViewById(tile).performClick();
		Activity a = Host.next();
		ListView l = list(a);
		List<String> ids = more(l);
		// Row 0 is the newest biodata and row 10 the oldest; each row's fourth line ends with the
		// interest status.
		assertEquals("Father: Ram\n" + first, line(row(l, 0), R.id.textViewLine4));
		assertEquals("Father: Ram\n" + last, line(row(l, 10), R.id.textViewLine4));
		opensRow(l, 10);
		a.onBackPressed();
		assertEquals("DirectoryActivity", opened());
		return ids;
	}

	@Test
	public void interestListsShowSentAndReceivedWithStatus() throws Throwable {
		List<String[]> others = new ArrayList<>();
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			// Eleven other users each save a man's biodata. ids is newest first, so others[10] is
			// row 0 and others[0] is row 10.
			others.add(biodata(true, "Other" + i, 1, 5, false));
			ids.add(0, others.get(i)[0]);
		}
		Host.signUp("Pooja Nair", 2);
		String[] me = biodata(false, "Pooja", 2, 5, false);
		// Sent as the signed-up user, to each of the others.
		for (String[] o : others) call(new ShowInterest(), Integer.valueOf(o[0]));
		for (String[] o : others) {
			Persistent.setUserId(app, o[1]);
			Persistent.setPassword(app, o[2]);
			call(new ShowInterest(), Integer.valueOf(me[0]));
		}
		// Still logged in as others[10], the last user set in the loop. It declines, so row 0 of
		// the sent list reads "declined".
		call(new UpdateInterestResponse(), new Object[] {Integer.valueOf(me[0]), "decline"});
		Persistent.setUserId(app, me[1]);
		Persistent.setPassword(app, me[2]);
		// Back as the signed-up user, who accepts the interest from others[0]. So row 10 of the
		// received list reads "accepted", while row 0 (others[10]) still awaits a response.
		call(new UpdateInterestResponse(), new Object[] {Integer.valueOf(others.get(0)[0]), "accept"});
		DirectoryActivity d = open(DirectoryActivity.class);
		assertEquals("(11)", text(d, R.id.textInterestSentLine2));
		assertEquals("(11)", text(d, R.id.textInterestReceivedLine2));
		assertEquals(ids, interests(R.id.viewIcInterestSent, "Interest sent: declined", "Interest sent: awaiting response"));
		assertEquals(ids, interests(R.id.viewIcInterestReceived, "Interest received: please respond", "Interest received: accepted"));
	}

	@Test
	public void aListTheServerRefusesGoesBackToAllBiodatas() throws Throwable {
		// No user is signed up, so the server refuses the list and the app returns to All
		// biodatas.
		Host.grant(Host.INSTALL_PERMISSIONS);
		open(InterestReceivedActivity.class);
		Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unknown user or wrong password. Please reinstall the app.", ShadowToast.getTextOfLatestToast());
		assertEquals("DirectoryActivity", opened());
	}
}
