/*
 * Robolectric tests for the events list and the subscription products flow. Pending purchases are
 * reported and consumed when the product list opens; a purchase the server refuses stays pending;
 * an unpaid purchase fails; a paid one unlocks contact details. Billing is steered through two
 * static members of IabHelper, pendingPurchases and purchaseHandler, which the @After method
 * resets. contacts asks for seeded biodata 101 and leaves the response in the static field
 * response, which the tests then read to see whether contact details are unlocked.
 */
package com.lorvelio.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvelio.Host;
import com.lorvelio.R;
import com.lorvelio.billing.IabHelper;
import com.lorvelio.billing.Purchase;
import com.lorvelio.business.DirectoryEntry;
import com.lorvelio.business.Event;
import com.lorvelio.server.GetDirectoryEntry;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsAndProductsTest {

	@After
	public void resetBilling() {
		// Both are static, so without this reset one test's purchases or handler would reach the
		// next test.
		IabHelper.pendingPurchases.clear();
		IabHelper.purchaseHandler = null;
	}

	@Test
	public void eventsTileListsEventsWithPicturesAndBackGoesHome() throws Throwable {
		Host.signUp("Meera Joshi", 2);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.viewIcSammelanInfo).performClick();
		// Created as the phone would, resumed only once the rows can be watched.
		ActivityController<EventListActivity> started = Robolectric.buildActivity(EventListActivity.class, shadowOf(home).getNextStartedActivity()).create();
		Activity events = started.get();
		final ListView list = (ListView) events.findViewById(R.id.listViewEventList);
		// Pictures come later, one at a time in row order: rows first show the placeholder.
		final int[] firstPic = {0};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				// Only the first change is recorded. At that point row 2 must still show the
				// placeholder, because pictures arrive later, one at a time.
				if (firstPic[0] == 0)
					firstPic[0] = shadowOf(((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.imageEvent)).getDrawable()).getCreatedFromResId();
			}
		});
		started.start().resume().visible();
		Host.waitUntil(() -> list.getCount() == 3);
		assertEquals(R.drawable.event_thumbnail, firstPic[0]);
		List<String> texts = new ArrayList<String>();
		Host.texts(events.findViewById(R.id.EventListActivity_title_bar), texts);
		assertTrue(texts.contains("Sammelans"));
		texts.clear();
		Host.texts(list.getAdapter().getView(0, null, list), texts);
		assertEquals("Pune Parichay Sammelan", texts.get(0));
		// The second line starts with the date, the venue and the city, then a dash. Only that
		// prefix is checked.
		assertTrue(texts.get(1).startsWith("17 Jan 2027, Ganesh Kala Krida Manch, Pune - "));
		final Event event = (Event) list.getAdapter().getItem(2);
		// Waits for row 2's picture to load. A fresh row view must then show that exact Bitmap
		// object.
		Host.waitUntil(() -> event.pic != null);
		ImageView last = (ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.imageEvent);
		assertSame(event.pic, ((BitmapDrawable) last.getDrawable()).getBitmap());
		events.onBackPressed();
		assertTrue(Host.next() instanceof HomeActivity);
	}

	@Test
	public void failedEventFetchReturnsHome() throws Exception {
		// Grants the install permissions without signing up, so the request reaches the server as
		// an unknown user.
		Host.grant(Host.INSTALL_PERMISSIONS);
		// Not registered: the server refuses the request.
		Robolectric.buildActivity(EventListActivity.class).setup();
		assertTrue(Host.next() instanceof HomeActivity);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unknown user"));
	}

	@Test
	public void subscriptionReportsAndConsumesPendingPurchasesThenListsProducts() throws Throwable {
		// The payload is "+91 " plus the number Host.signUp returns. It matches this user, so the
		// server accepts both purchases.
		String phone = "+91 " + Host.signUp("Kiran Patil", 1);
		IabHelper.pendingPurchases.add(purchase("unlock_30_days", phone));
		IabHelper.pendingPurchases.add(purchase("unlock_1_year", phone));
		Activity directory = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
		directory.findViewById(R.id.viewIcSubscription).performClick();
		ListView list = products(Host.next());
		// Opening the product list consumed both purchases before showing the rows.
		assertTrue(IabHelper.pendingPurchases.isEmpty());
		// Both purchases reached the server: 30 + 365 days are unlocked.
		List<String> row = Arrays.asList("Unlock for 30 days", "Rs. 199 (unlocked till " + LocalDate.now(ZoneOffset.UTC).plusDays(395) + " now)");
		List<String> texts = new ArrayList<String>();
		Host.texts(list.getAdapter().getView(0, null, list), texts);
		assertEquals(row, texts);

		texts.clear();
		// The product info screen repeats the row's title and price line, and adds a description
		// and a Buy button.
		Host.texts(open(list, 0).getWindow().getDecorView(), texts);
		assertTrue(texts.containsAll(row));
		assertTrue(texts.containsAll(Arrays.asList("See the contact details (phone numbers and email) of every biodata for 30 days.", "Buy now")));
		// Row 2's info screen hides the purchase button.
		assertEquals(View.GONE, open(list, 2).findViewById(R.id.purchaseBtn).getVisibility());
	}

	@Test
	public void purchaseRefusedByTheServerStaysUnconsumedAndClosesTheList() throws Throwable {
		Host.signUp("Kiran Patil", 1);
		// The payload holds a phone number other than this user's, so the server refuses the
		// purchase.
		Purchase other = purchase("unlock_30_days", "+91 9000000101");
		IabHelper.pendingPurchases.add(other);
		Activity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		Host.waitUntil(() -> list.isFinishing());
		assertEquals("This purchase was not made from this phone number.", ShadowToast.getTextOfLatestToast());
		// The same refused purchase object is still first in the pending list, and contact details
		// stay locked.
		assertSame(other, IabHelper.pendingPurchases.get(0));
		assertEquals("Please unlock to see contact details.", contacts().contactDetailsMessage);
	}

	@Test
	public void unlockOnABiodataLeadsToAnUnpaidPurchase() throws Throwable {
		Host.signUp("Kiran Patil", 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionDetailOrDirectoryEntryActivity.class);
		// Opens seeded biodata 101. The unlock button shows only once the entry has loaded without
		// contact details.
		Activity biodata = Host.start(intent.putExtra("DirectoryEntryId", 101));
		View unlock = biodata.findViewById(R.id.btnUnlock);
		Host.waitUntil(() -> unlock.getVisibility() == View.VISIBLE);
		unlock.performClick();
		// No purchaseHandler is set here, so the purchase ends with an "Error purchasing: " toast
		// and the button stays visible.
		ProductInfoActivity info = buy(open(products(Host.next()), 0));
		Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));
		assertEquals(View.VISIBLE, info.findViewById(R.id.purchaseBtn).getVisibility());
		GetDirectoryEntry entry = contacts();
		assertEquals("Please unlock to see contact details.", entry.contactDetailsMessage);
		assertNull(((DirectoryEntry) ((Object[]) response)[1]).phoneNumber1);
	}

	@Test
	public void paidPurchaseIsReportedConsumedAndUnlocksContactDetails() throws Throwable {
		Host.signUp("Kiran Patil", 1);
		// The handler echoes the product and payload back as a paid purchase, which the app then
		// reports to the server and consumes.
		IabHelper.purchaseHandler = (sku, payload) -> purchase(sku, payload);
		ProductInfoActivity info = buy(open(products(Robolectric.buildActivity(ProductListActivity.class).setup().get()), 0));
		// The toast text is compared exactly as the app spells it.
		Host.waitUntil(() -> "Purchase successfull!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, info.findViewById(R.id.purchaseBtn).getVisibility());
		assertTrue(IabHelper.pendingPurchases.isEmpty());
		GetDirectoryEntry entry = contacts();
		assertEquals("", entry.contactDetailsMessage);
		// After unlocking, the message is empty and the entry's phone number is present.
		assertEquals("+91 9000000101", ((DirectoryEntry) ((Object[]) response)[1]).phoneNumber1);
	}

	/**
	 * Static because the callback lambda in contacts writes it. It holds an Object[] whose index 1
	 * is a DirectoryEntry.
	 */
	private static Object response;

	/** The app's own request for seeded biodata 101 with its contact details. */
	private static GetDirectoryEntry contacts() throws Exception {
		GetDirectoryEntry request = new GetDirectoryEntry(1);
		// Cleared so the wait below ends only on this request's response.
		response = null;
		request.DoRequestAsync(RuntimeEnvironment.getApplication(), 101, null, (r, p, o, e) -> response = o, false);
		Host.waitUntil(() -> response != null);
		return request;
	}

	private static Purchase purchase(String sku, String payload) {
		// orderId ends in a random number, so each purchase built here is distinct.
		return new Purchase("{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"orderId\":\"GPA."
				+ Math.random() + "\"}", "signature");
	}

	private static ListView products(Activity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.listViewProductList);
		// Waits until all 3 product rows have loaded.
		Host.waitUntil(() -> list.getCount() == 3);
		return list;
	}

	private static Activity open(ListView list, int row) throws Exception {
		list.performItemClick(null, row, row);
		return Host.next();
	}

	/** Taps the purchase button and grants the billing permission when asked. */
	private static ProductInfoActivity buy(Activity activity) throws Exception {
		ProductInfoActivity info = (ProductInfoActivity) activity;
		// Reset so later waits only see toasts caused by this purchase.
		ShadowToast.reset();
		info.findViewById(R.id.purchaseBtn).performClick();
		// Confirms the purchase dialog, then drains the main looper so the billing permission
		// request is made.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String[] permissions = shadowOf(info).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[] {"com.android.vending.BILLING"}, permissions);
		Host.grant(permissions);
		// Replies with the request code the screen used, so its handler matches the request.
		info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode, permissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		return info;
	}
}
