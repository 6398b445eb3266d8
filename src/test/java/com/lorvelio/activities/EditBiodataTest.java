/*
 * Robolectric tests that drive the biodata edit screen end to end. Each test signs up a user
 * through Host, opens the screen from the home tile or from a type 4 push, fills or reads the
 * form, saves, and checks what a later open, or another user's search or detail screen, shows. The
 * shared helpers open, push and loaded all wait until the photo strip has children before a test
 * touches the form. fields walks the view tree in layout order, so values can compare a whole form
 * before and after a round trip. press clicks a dialog button and then drains the main looper, so
 * the dialog's follow-up work runs before the next assertion.
 */
package com.lorvelio.activities;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvelio.Host;
import com.lorvelio.R;
import com.lorvelio.adapters.MultiSelectionSpinner;
import com.lorvelio.business.Common;
import com.lorvelio.business.DirectoryEntry;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.PushListenerService;
import com.lorvelio.server.SaveDirectoryEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditBiodataTest {

	@Test
	public void opensEmptyThenEverySavedFieldBack() throws Throwable {
		Host.signUp("Asha Rao", 2);
		DirectoryEntryEditActivity a = open();
		// An unsaved form shows the "Please Select" placeholder exactly 17 times across its lists.
		assertEquals(17, Collections.frequency(texts(a), "Please Select"));
		// Default birth fields: year 1990, picker month 1 (February, since months count from 0),
		// day 1, the don't-know box checked, and the time picker at visibility 8 (View.GONE).
		assertEquals("1990 1 1 true 8", when(a));
		assertEquals(Arrays.asList("Add Photo"), photoTexts(a));
		// Every field gets a distinct non-default value so the round trip can catch any field that
		// is lost. Text field i gets 10000 + i, so the field at index 2 holds "10002".
		// Multi-selection lists pick positions 1 and 3 through their dialog. Plain lists take
		// their last item.
		List<View> f = fields(a.getWindow().getDecorView(), new ArrayList<>());
		for (int i = 0; i < f.size(); i++) {
			View v = f.get(i);
			if (v instanceof EditText) {
				((EditText) v).setText("" + (10000 + i));
			} else if (v instanceof MultiSelectionSpinner) {
				v.performClick();
				ListView l = dialog().getListView();
				// Arguments are view, position and id. The list reads back the picks at positions
				// 1 and 3 as [2, 4], which is what the check further down expects.
				l.performItemClick(null, 1, 1);
				l.performItemClick(null, 3, 3);
			} else {
				((Spinner) v).setSelection(((Spinner) v).getCount() - 1);
			}
		}
		((DatePicker) a.findViewById(R.id.datePickerBirthDate)).updateDate(1995, 0, 14);
		// Clicking unchecks the don't-know box, which makes the time picker usable for 7:35.
		a.findViewById(R.id.checkBoxDontKnowBirthTime).performClick();
		TimePicker t = a.findViewById(R.id.timePickerBirthTime);
		t.setHour(7);
		t.setMinute(35);
		List<String> saved = values(a);
		// Guards the round trip: a multi-selection reads [2, 4], no plain list still reports item
		// id 0, and no text field is left empty.
		assertTrue(saved.contains("[2, 4]") && !saved.contains("0") && !saved.contains(""));
		save(a);
		// Reopens through the push route instead of the tile, so the saved values must also load
		// that way.
		a = push();
		assertEquals(saved, values(a));
		// Month 0 and day 14 come from updateDate(1995, 0, 14). The box is now unchecked and
		// visibility 0 means the time picker is shown at 7:35.
		assertEquals("1995 0 14 false 0 7:35", when(a) + " " + t(a).getHour() + ":" + t(a).getMinute());
		// Checking the box again hides the time picker. After a save, a fresh open shows the box
		// checked and the picker gone, while the date is kept.
		a.findViewById(R.id.checkBoxDontKnowBirthTime).performClick();
		assertEquals(View.GONE, t(a).getVisibility());
		save(a);
		assertEquals("1995 0 14 true 8", when(open()));
	}

	@Test
	public void saveChecksInOrderThenOthersSeeTheBiodata() throws Throwable {
		Host.signUp("Ravi Mehta", 1);
		DirectoryEntryEditActivity a = open();
		// Save checks fields one at a time in a fixed order. First and last name report through
		// the field's error text; the later checks report through a toast.
		saveToast(a);
		assertEquals("Please enter first name.", error(a, R.id.editTextFirstName));
		set(a, R.id.editTextFirstName, "Ravi ");
		saveToast(a);
		assertEquals("Please enter last name.", error(a, R.id.editTextLastName));
		set(a, R.id.editTextLastName, "Mehta");
		// A trailing space in the first name ("Ravi ") does not stop the check from moving on to
		// gender.
		assertEquals("Please select gender", saveToast(a));
		((Spinner) a.findViewById(R.id.spinnerGender)).setSelection(1);
		set(a, R.id.editTextAbout, " Calm ");
		// " Calm " is refused here, while "Kind." below passes this check.
		assertEquals("Please type few words about you in the \"About Me\" section", saveToast(a));
		set(a, R.id.editTextAbout, "Kind.");
		assertEquals("Please enter phone number.", saveToast(a));
		set(a, R.id.editTextPhoneNo3, "9811122233");
		assertEquals("Please enter email address.", saveToast(a));
		set(a, R.id.editTextEmail, "ravi@mail.example");
		((DatePicker) a.findViewById(R.id.datePickerBirthDate)).updateDate(1994, 0, 9);
		save(a);
		// Strips every non-digit from the toast to get the new id. The next line checks the full
		// message, which proves the toast holds no other digits.
		String id = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
		assertEquals("Your biodata is saved. Its biodata id is " + id + ".", ShadowToast.getTextOfLatestToast());

		// A second user searches by that id to confirm the saved biodata is visible to others.
		Host.signUp("Neha Jain", 2);
		DirectorySearchResultActivity r = search(id);
		ListView l = r.findViewById(R.id.listViewDirectoryEntry);
		assertTrue(texts(r).contains("Ravi Mehta"));
		l.performItemClick(null, 0, l.getItemIdAtPosition(0));
		Activity d = Host.next();
		// The detail screen fills its fields after it opens, so the test waits for the birth date
		// text.
		Host.waitUntil(() -> ((TextView) d.findViewById(R.id.textViewBirthDate)).length() > 0);
		// updateDate(1994, 0, 9) shows as "9-1-1994": day first, and picker month 0 shown as 1.
		assertTrue(texts(d).containsAll(Arrays.asList("Ravi", "Mehta", "Kind.", "9-1-1994")));
	}

	@Test
	public void photoIsPickedUprightViewedSavedAndDeleted() throws Throwable {
		Host.signUp("Meera Joshi", 2);
		saveBiodata();
		DirectoryEntryEditActivity a = open();
		photos(a).getChildAt(0).performClick();
		// The first tap, made before storage permission is granted, shows an explanation dialog.
		// Its positive button requests the permission.
		assertEquals("Please grant permission to add photo.", shadowOf(dialog()).getMessage());
		press(BUTTON_POSITIVE);
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked));
		shadowOf(a).clearNextStartedActivities();
		// A result of -1 (denied) must not start the picker. Only the later result of 0 (granted)
		// opens the image/jpeg document picker.
		a.onRequestPermissionsResult(1, asked, new int[] {-1});
		assertNull(shadowOf(a).getNextStartedActivity());
		Host.grant(asked);
		a.onRequestPermissionsResult(1, asked, new int[] {0});
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT + " image/jpeg", pick.getAction() + " " + pick.getType());

		// The phone's media store holds a landscape JPEG taken with the camera turned by 90 degrees.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a 2000x1000 JPEG and tags it with EXIF ROTATE_90, so an upright display needs a
		// 1000x2000 image.
		Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// Answers the "media" authority's query. Only a first selection argument of "42" gets a
		// row holding the file path; any other id gets an empty cursor. The returned document uri
		// ends in 42 to match.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				MatrixCursor c = new MatrixCursor(projection);
				if (args[0].equals("42")) {
					c.addRow(new Object[] {file.getPath()});
				}
				return c;
			}

			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42"))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		// The strip now holds the image, shown as "" by photoTexts, followed by the "Add Photo"
		// entry.
		assertEquals(Arrays.asList("", "Add Photo"), photoTexts(a));
		Bitmap picked = ((BitmapDrawable) ((ImageView) photos(a).getChildAt(0)).getDrawable()).getBitmap();
		// The 2000x1000 image rotated by 90 becomes 1000x2000, and the shown bitmap is 500x1000.
		// So the app both turned it upright and halved each side.
		assertEquals("500x1000", picked.getWidth() + "x" + picked.getHeight());
		photos(a).getChildAt(0).performClick();
		press(BUTTON_POSITIVE);
		// The positive button of the photo's dialog opens the viewer, handing over the very same
		// Bitmap object through Common.photoBitmap.
		assertTrue(Host.next() instanceof ImageViewActivity && Common.photoBitmap == picked);
		save(a);

		a = open();
		assertEquals(Arrays.asList("", "Add Photo"), photoTexts(a));
		// Cleared first, so the size check below sees a bitmap set by this tap rather than the one
		// left from before the save.
		Common.photoBitmap = null;
		photos(a).getChildAt(0).performClick();
		press(BUTTON_POSITIVE);
		assertTrue(Host.next() instanceof ImageViewActivity);
		assertEquals("500x1000", Common.photoBitmap.getWidth() + "x" + Common.photoBitmap.getHeight());
		photos(a).getChildAt(0).performClick();
		// The negative button of the photo dialog leads to a delete confirmation. Confirming
		// removes the photo, and the removal survives a save and reopen.
		press(BUTTON_NEGATIVE);
		assertEquals("Are you sure want to delete this photo?", shadowOf(dialog()).getMessage());
		press(BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Add Photo"), photoTexts(a));
		save(a);
		assertEquals(Arrays.asList("Add Photo"), photoTexts(open()));
	}

	@Test
	public void deleteAsksForAReasonAndTheBiodataLeavesSearches() throws Throwable {
		Host.signUp("Kavya Shah", 2);
		saveBiodata();
		DirectoryEntryEditActivity a = open();
		// The id is read before deleting so it can be checked in the toast and in the later
		// search.
		String id = ((TextView) a.findViewById(R.id.textViewProfileId)).getText().toString();
		a.findViewById(R.id.btnDelete).performClick();
		assertEquals("Are you sure want to delete your biodata?", shadowOf(dialog()).getMessage());
		press(BUTTON_POSITIVE);
		AlertDialog reason = dialog();
		// Confirming with no reason selected gives a toast and a new reason dialog (checked by
		// instance). Only after an item is selected does the delete go through.
		press(BUTTON_POSITIVE);
		assertEquals("Please select reason", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog() != reason && dialog().isShowing());
		((Spinner) shadowOf(dialog()).getView()).setSelection(3);
		press(BUTTON_POSITIVE);
		assertTrue(Host.next() instanceof HomeActivity);
		assertEquals("Your biodata " + id + " is deleted.", ShadowToast.getTextOfLatestToast());
		Host.signUp("Neha Jain", 2);
		// Another user's search by the deleted id finds nothing.
		assertTrue(texts(search(id)).contains("Search Results (0)"));
	}

	@Test
	public void aboutLabelShowsSuggestionsAndAFailedFetchCloses() throws Throwable {
		Host.signUp("Asha Rao", 2);
		DirectoryEntryEditActivity a = open();
		a.findViewById(R.id.aboutLbl).performClick();
		Activity s = Host.next();
		// The suggestions screen loads its text after it opens; the text begins with the user's
		// first name.
		Host.waitUntil(() -> ((TextView) s.findViewById(R.id.textViewSuggestions)).getText().toString().startsWith("I am Asha, "));
		// A wrong stored password makes the suggestions fetch fail, and that screen finishes with
		// the server's "Unknown user" toast.
		Persistent.setPassword(a, "wrong");
		a.findViewById(R.id.aboutLbl).performClick();
		Activity f = Host.next();
		Host.waitUntil(() -> f.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unknown user"));
	}

	@Test
	public void backAsksToSaveAndNoLeavesUnsaved() throws Throwable {
		Host.signUp("Kiran Das", 1);
		DirectoryEntryEditActivity a = open();
		set(a, R.id.editTextFirstName, "Kiran");
		a.onBackPressed();
		assertEquals("Do you want to save this biodata?", shadowOf(dialog()).getMessage());
		// Choosing No on the save prompt goes home without saving, so a reopen shows an empty
		// first name.
		press(BUTTON_NEGATIVE);
		assertTrue(Host.next() instanceof HomeActivity);
		assertEquals("", ((TextView) open().findViewById(R.id.editTextFirstName)).getText().toString());
	}

	@Test
	public void aFailedSaveKeepsTheFormAndAFailedLoadGoesHome() throws Throwable {
		Host.signUp("Kiran Das", 1);
		saveBiodata();
		DirectoryEntryEditActivity a = open();
		// With a wrong password the save fails on the server. The form stays open with its toast,
		// and opening the screen again bounces straight back to home because loading also fails.
		Persistent.setPassword(a, "wrong");
		a.findViewById(R.id.btnSave).performClick();
		Host.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unknown user") && !a.isFinishing());
		Host.start(new Intent(a, HomeActivity.class)).findViewById(R.id.viewIcRegisterBiodata).performClick();
		assertTrue(Host.next() instanceof DirectoryEntryEditActivity && Host.next() instanceof HomeActivity);
	}

	private static DirectoryEntryEditActivity open() throws Exception {
		// Reaches the screen the way a user does, through the home screen's register tile.
		Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).findViewById(R.id.viewIcRegisterBiodata).performClick();
		return loaded();
	}

	/** Opens the screen as a type 4 push does: the notification, then the splash's message. */
	private static DirectoryEntryEditActivity push() throws Exception {
		Bundle b = new Bundle();
		b.putString("type", "4");
		b.putString("message", "Please complete your biodata.");
		// Delivers the push straight to a created service instance. The service posts a
		// notification, whose PendingIntent's saved intent is then started.
		Robolectric.buildService(PushListenerService.class).create().get().onMessageReceived("server", b);
		Host.start(shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent).getSavedIntent());
		// Dismisses the splash's message dialog so the edit screen opens.
		press(BUTTON_POSITIVE);
		return loaded();
	}

	private static DirectoryEntryEditActivity loaded() throws Exception {
		DirectoryEntryEditActivity a = (DirectoryEntryEditActivity) Host.next();
		// Photo strip children only appear once loading is done (at least "Add Photo"), so a
		// non-zero count marks the form as ready.
		Host.waitUntil(() -> photos(a).getChildCount() > 0);
		return a;
	}

	private static void save(Activity a) throws Exception {
		a.findViewById(R.id.btnSave).performClick();
		// A successful save always ends on home. A failed save keeps the form, and this assertion
		// would then fail.
		assertTrue(Host.next() instanceof HomeActivity);
	}

	private static void saveBiodata() throws Throwable {
		// Saves a biodata through the server request directly, for the signed-up user. It sets
		// just the fields that the save checks in the ordering test require; the birth date is not
		// set.
		DirectoryEntry e = new DirectoryEntry();
		e.firstName = "Meera";
		e.lastName = "Joshi";
		e.gender = 2;
		e.about = "Cheerful teacher";
		e.phoneNumber1 = "9822000000";
		e.email = "meera@mail.example";
		new SaveDirectoryEntry().DoRequestSync(RuntimeEnvironment.getApplication(), e);
	}

	private static DirectorySearchResultActivity search(String id) throws Exception {
		// Opens All biodatas, enters the id in the search-by-id dialog, and waits until the
		// results title has loaded, including when there are 0 results.
		Host.start(new Intent(RuntimeEnvironment.getApplication(), DirectoryActivity.class)).findViewById(R.id.viewIcSearchById).performClick();
		((EditText) shadowOf(dialog()).getView()).setText(id);
		press(BUTTON_POSITIVE);
		DirectorySearchResultActivity r = (DirectorySearchResultActivity) Host.next();
		Host.waitUntil(() -> texts(r).toString().contains("Search Results ("));
		return r;
	}

	private static String saveToast(Activity a) {
		// Reset so the result is the toast from this click only, or null if the click shows none.
		ShadowToast.reset();
		a.findViewById(R.id.btnSave).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		// Concatenating with "" turns a missing error into the string "null" instead of throwing.
		return "" + ((EditText) a.findViewById(id)).getError();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		// Runs what the click posted to the main thread before the caller reads the next dialog or
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static TimePicker t(Activity a) {
		return a.findViewById(R.id.timePickerBirthTime);
	}

	/** Birth date as the picker holds it (month from 0), the "don't know" box and the time picker's visibility. */
	private static String when(Activity a) {
		DatePicker d = a.findViewById(R.id.datePickerBirthDate);
		return d.getYear() + " " + d.getMonth() + " " + d.getDayOfMonth() + " " + ((CheckBox) a.findViewById(R.id.checkBoxDontKnowBirthTime)).isChecked() + " "
				+ t(a).getVisibility();
	}

	private static LinearLayout photos(Activity a) {
		return a.findViewById(R.id.LayoutPhotos);
	}

	private static List<String> photoTexts(Activity a) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < photos(a).getChildCount(); i++) {
			View v = photos(a).getChildAt(i);
			// An image child gives "", and a text child gives its trimmed text, so the strip
			// compares as e.g. ["", "Add Photo"].
			out.add(v instanceof TextView ? ((TextView) v).getText().toString().trim() : "");
		}
		return out;
	}

	private static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		Host.texts(a.getWindow().getDecorView(), out);
		return out;
	}

	/** The form's text fields and lists in layout order, leaving out the date and time pickers' own. */
	private static List<View> fields(View v, List<View> out) {
		// Text fields and lists are leaves. A DatePicker or TimePicker is not entered, so their
		// inner spinners and fields are left out.
		if (v instanceof EditText || v instanceof Spinner) {
			out.add(v);
		} else if (v instanceof ViewGroup && !(v instanceof DatePicker || v instanceof TimePicker)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				fields(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static List<String> values(Activity a) {
		List<String> out = new ArrayList<>();
		for (View v : fields(a.getWindow().getDecorView(), new ArrayList<>())) {
			// One string per field: the text, a multi-selection as "[2, 4]", or a plain list's
			// selected item id.
			out.add(v instanceof EditText ? ((EditText) v).getText().toString()
					: v instanceof MultiSelectionSpinner ? Arrays.toString(((MultiSelectionSpinner) v).getSelection()) : "" + ((Spinner) v).getSelectedItemId());
		}
		return out;
	}
}
