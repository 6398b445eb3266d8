package com.lorvelio.activities;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvelio.Host;
import com.lorvelio.R;
import com.lorvelio.billing.Purchase;
import com.lorvelio.business.Constants;
import com.lorvelio.business.DirectoryEntry;
import com.lorvelio.business.Persistent;
import com.lorvelio.server.GetDirectoryEntry;
import com.lorvelio.server.GetProductList;
import com.lorvelio.server.InformProductPurchased;
import com.lorvelio.server.SaveDirectoryEntry;
import com.lorvelio.server.ShowInterest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private long time;

	/** A new user on a cleared install. */
	private void newUser() throws Throwable {
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		Host.signUp("Vivek Rao", 1);
	}

	/** A new user who saved a biodata with two photos; gives its id. */
	private int owner(String first) throws Throwable {
		newUser();
		DirectoryEntry e = new DirectoryEntry();
		e.firstName = first;
		e.lastName = "Joshi";
		e.gender = 2;
		e.about = "Loves music.";
		e.birthDayOfMonth = 5;
		e.birthMonth = 3;
		e.birthYear = 1995;
		e.height = 10;
		e.numberOfBrothers = 0;
		e.educationField = new int[] {4, 5};
		e.phoneNumber1 = "+91 9000055501";
		e.email = "meera@mail.example";
		Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), blue = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		blue.eraseColor(Color.BLUE);
		e.photoAdded = new Object[] {red, blue};
		new SaveDirectoryEntry().DoRequestSync(app, e);
		GetDirectoryEntry own = new GetDirectoryEntry(0);
		own.DoRequestSync(app, null);
		Matcher m = Pattern.compile("\\d+").matcher(own.messageBottom);
		m.find();
		return Integer.parseInt(m.group());
	}

	private String[] login() {
		return new String[] {Persistent.getUserId(app), Persistent.getPassword(app)};
	}

	private void as(String[] login) {
		Persistent.setUserId(app, login[0]);
		Persistent.setPassword(app, login[1]);
	}

	/** Buys 30 days of unlock from the store, reported with the phone number as the payload. */
	private void unlock() throws Throwable {
		GetProductList products = new GetProductList();
		products.DoRequestSync(app, null);
		new InformProductPurchased().DoRequestSync(app, new Purchase(new JSONObject().put("orderId", Host.newPhoneNumber())
				.put("productId", "unlock_30_days").put("developerPayload", products.phonenumber).toString(), "signature"));
	}

	private Activity open(int id, String gotoActivity) throws Exception {
		final Activity a = Host.start(new Intent(app, ConnectionDetailOrDirectoryEntryActivity.class).putExtra("DirectoryEntryId", id)
				.putExtra("gotoActivity", gotoActivity));
		Host.waitUntil(() -> a.findViewById(R.id.textViewMessageBottom).isShown() || a.isFinishing());
		return a;
	}

	private static List<String> texts(Activity a) {
		List<String> texts = new ArrayList<String>();
		Host.texts(a.getWindow().getDecorView(), texts);
		return texts;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	private static void click(Activity a, int id) {
		assertTrue(shown(a, id));
		a.findViewById(id).performClick();
	}

	/** Taps a control and gives the message the app then shows. */
	private static String tap(Activity a, int id) throws Exception {
		final int count = ShadowToast.shownToastCount();
		click(a, id);
		Host.waitUntil(() -> ShadowToast.shownToastCount() > count);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The intent a chooser started by the activity offers. */
	private static Intent chosen(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/** Touches the view with one finger per x, y pair. */
	private void touch(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
			c[i].pressure = 1;
		}
		time += 20;
		v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	@Test
	public void detailShowsOnlyFieldsWithValues() throws Throwable {
		int id = owner("Meera");
		newUser();
		List<String> texts = texts(open(id, null));
		assertEquals("Meera Joshi", texts.get(0));
		assertTrue(texts.get(1).endsWith(Constants.Height.toValue(10)));
		assertEquals(Arrays.asList("Unlock to see the contact details of this biodata.", "Photos", "Biodata", "Biodata id", "" + id,
				"First name", "Meera", "Last name", "Joshi", "Gender", Constants.Gender.toValue(2), "About", "Loves music.",
				"Birth date", "5-3-1995", "Height", Constants.Height.toValue(10), "Family information", "Number of brothers", "0",
				"Professional information", "Education field",
				Constants.StringIdValueToValue(Constants.educationFields, 4) + ", " + Constants.StringIdValueToValue(Constants.educationFields, 5),
				"Get contact details", "Unlock", "Show Interest", "Biodata id " + id + ", viewed by 1 person.", "Parichay Mitra"),
				texts.subList(2, texts.size()));
	}

	@Test
	public void contactDetailsNeedAnUnlock() throws Throwable {
		int id = owner("Asha");
		newUser();
		Activity a = open(id, null);
		assertTrue(shown(a, R.id.btnUnlock) && !shown(a, R.id.btnShare));
		click(a, R.id.btnGetContactDetails);
		Host.waitUntil(() -> shown(a, R.id.textViewContactDetailsMessage));
		assertEquals("Please unlock to see contact details.", text(a, R.id.textViewContactDetailsMessage));
		assertFalse(shown(a, R.id.ContactInformation_subtitle_bar) || shown(a, R.id.textViewPhoneNo1));

		unlock();
		Activity b = open(id, null);
		assertTrue(!shown(b, R.id.btnUnlock) && shown(b, R.id.btnShare));
		click(b, R.id.btnGetContactDetails);
		Host.waitUntil(() -> shown(b, R.id.textViewEmail));
		assertFalse(shown(b, R.id.btnGetContactDetails) || shown(b, R.id.textViewContactDetailsMessage));
		List<String> texts = texts(b);
		int at = texts.indexOf("Contact information");
		assertEquals(Arrays.asList("Phone number 1", "+91 9000055501", "Email", "meera@mail.example"), texts.subList(at + 1, at + 5));
	}

	@Test
	public void showInterestReachesTheOtherUser() throws Throwable {
		int hers = owner("Asha");
		String[] her = login();
		int his = owner("Ravi");
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Activity loading = Host.start(new Intent(app, ConnectionDetailOrDirectoryEntryActivity.class).putExtra("DirectoryEntryId", hers));
		shadowOf(loading).clickMenuItem(R.id.menu_item_show_interest); // before the biodata is fetched
		assertEquals(1, background.runAll()); // the fetch alone
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals("Your interest in Asha Joshi is sent.", tap(open(hers, null), R.id.btnShowInterest));
		assertEquals("You have shown interest in this biodata but they have not yet responded.",
				text(open(hers, null), R.id.textViewInterestSentStatus));
		as(her);
		assertEquals("They have shown interest in your biodata. Please respond.", text(open(his, null), R.id.textViewInterestReceivedStatus));
	}

	@Test
	public void interestInSmsOnlyBiodataIsTextedOncePermitted() throws Throwable {
		owner("Ravi");
		// The phone's SIM: Robolectric has no SMS service to name the default subscription.
		ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		Activity a = open(101, null);
		for (int result : new int[] {PERMISSION_DENIED, PERMISSION_GRANTED}) {
			shadowOf(a).clickMenuItem(R.id.menu_item_show_interest);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.waitUntil(() -> shadowOf(a).getLastRequestedPermission() != null);
			assertEquals(Manifest.permission.SEND_SMS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
			if (result == PERMISSION_GRANTED) {
				Host.grant(Manifest.permission.SEND_SMS);
			}
			a.onRequestPermissionsResult(1, new String[] {Manifest.permission.SEND_SMS}, new int[] {result});
			assertEquals(result == PERMISSION_GRANTED, ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		}
		Host.waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("Your interest in Rohan Rathi is sent.", ShadowToast.getTextOfLatestToast());
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+91 9000000101", sms.getDestinationAddress());
		assertTrue(String.join("", sms.getParts()).contains("has shown interest in the biodata of Rohan Rathi"));
	}

	@Test
	public void responsesToInterestReachTheSender() throws Throwable {
		int hers = owner("Asha");
		String[] her = login();
		int his = owner("Ravi");
		String[] him = login();
		new ShowInterest().DoRequestSync(app, hers);
		int[] buttons = {R.id.btnInterestAccept, R.id.btnInterestDecline, R.id.btnInterestIgnore};
		String[] done = {"accepted", "declined", "ignored"};
		for (int i = 0; i < 3; i++) {
			as(her);
			Activity a = open(his, null);
			if (i > 0) {
				click(a, R.id.textViewInterestReceivedStatus);
			}
			assertEquals("You have " + done[i] + " the interest of Ravi Joshi.", tap(a, buttons[i]));
			assertFalse(shown(a, R.id.layoutInterestResponse));
			as(him);
			assertTrue(text(open(hers, null), R.id.textViewInterestSentStatus).contains("they have " + done[i]));
		}
	}

	@Test
	public void shareOffersTheShareText() throws Throwable {
		int id = owner("Asha");
		newUser();
		unlock();
		Activity a = open(id, null);
		click(a, R.id.btnShare);
		shadowOf(a).clickMenuItem(R.id.menu_item_share_profile);
		for (int i = 0; i < 2; i++) {
			String text = chosen(a).getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.startsWith("Biodata of Asha Joshi (") && text.contains("biodata id " + id + "."));
		}
	}

	@Test
	public void photosOpenZoomPanAndShare() throws Throwable {
		int id = owner("Asha");
		newUser();
		ViewGroup strip = open(id, null).findViewById(R.id.LayoutThumbnail);
		assertTrue(strip.isShown() && strip.getChildCount() == 2);
		assertEquals(100, ((ImageView) strip.getChildAt(1)).getDrawable().getIntrinsicWidth());
		strip.getChildAt(1).performClick();
		Activity v = Host.next();
		assertEquals("Asha Joshi", text(v, R.id.textViewTitle));
		ImageView image = v.findViewById(R.id.touchImageView);
		assertEquals(200, image.getDrawable().getIntrinsicWidth());
		float[] before = new float[9], zoomed = new float[9], panned = new float[9];
		image.getImageMatrix().getValues(before);
		touch(image, MotionEvent.ACTION_DOWN, 60, 60);
		touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 60, 260, 260);
		touch(image, MotionEvent.ACTION_MOVE, 40, 40, 280, 280);
		touch(image, MotionEvent.ACTION_MOVE, 10, 10, 310, 310);
		touch(image, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 310, 310);
		image.getImageMatrix().getValues(zoomed);
		assertTrue(zoomed[0] > before[0]);
		touch(image, MotionEvent.ACTION_MOVE, 20, 10);
		image.getImageMatrix().getValues(panned);
		assertEquals(zoomed[2] + 10, panned[2], 0.01);

		click(v, R.id.imageViewShare);
		Intent send = chosen(v);
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("image/jpeg", v.getContentResolver().getType(uri));
		try (InputStream in = v.getContentResolver().openInputStream(uri)) {
			assertEquals(0xFF, in.read());
		}
		try (InputStream in = v.getContentResolver().openInputStream(uri)) {
			assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
		}
	}

	@Test
	public void unlockOpensTheProductList() throws Throwable {
		newUser();
		click(open(103, null), R.id.btnUnlock);
		final ListView list = Host.next().findViewById(R.id.listViewProductList);
		Host.waitUntil(() -> list.getCount() == 3);
	}

	@Test
	public void backGoesWhereTheScreenWasOpenedFor() throws Throwable {
		newUser();
		String[] gotoActivity = {"HomeActivity", "DirectoryActivity", null};
		Class<?>[] next = {HomeActivity.class, DirectoryActivity.class};
		for (int i = 0; i < 3; i++) {
			Activity a = open(103, gotoActivity[i]);
			a.onBackPressed();
			assertTrue(a.isFinishing());
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(i < 2 ? next[i].getName() : null, started == null ? null : started.getComponent().getClassName());
		}
		// A biodata that cannot be fetched leaves the same way, after the server's message.
		Activity a = open(999999, "HomeActivity");
		assertEquals("Biodata 999999 does not exist.", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
