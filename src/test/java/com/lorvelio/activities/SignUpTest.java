/*
 * Robolectric tests of sign-up: entering a phone number, verifying it by typed code or an incoming
 * SMS, and filling in and checking the MyInfo form. Server state is prepared with synchronous
 * requests; smsSent() registers the app and sends a code to a fresh number. The tests then drive
 * the screens through small helpers. tap, choose and button each finish with a Host.waitUntil
 * whose condition is already true. The stub server's log file and Host.smsCode supply what the
 * server sent.
 */
package com.lorvelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvelio.Host;
import com.lorvelio.R;
import com.lorvelio.business.MyInfo;
import com.lorvelio.general.General;
import com.lorvelio.server.GetMyInfo;
import com.lorvelio.server.Register;
import com.lorvelio.server.SaveMyInfo;
import com.lorvelio.server.SendVerificationSms;
import com.lorvelio.server.VerificationSmsReceived;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void phoneNumberSendsTheVerificationSms() throws Throwable {
		Host.grant(Host.INSTALL_PERMISSIONS);
		new Register().DoRequestSync(app, null);
		Activity a = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
		// Tapping Continue with no number entered must only show a toast.
		tap(a, R.id.btnPhoneNumberVerificationContinue);
		assertEquals("Please enter your phone number.", ShadowToast.getTextOfLatestToast());
		String phone = Host.newPhoneNumber();
		type(a, R.id.editTextYourPhoneNumber, phone);
		// Country item 1 produces the "+1 " prefix that the log check at the end expects.
		choose(a, R.id.spinnerYourCountry, 1);
		tap(a, R.id.btnPhoneNumberVerificationContinue);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(android.Manifest.permission.RECEIVE_SMS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).getNextStartedActivity(); // the system's permission prompt
		Host.grant(android.Manifest.permission.RECEIVE_SMS);
		// Request code 1 with the permission granted should move on to the code screen.
		a.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.RECEIVE_SMS}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(Host.next() instanceof VerificationCodeActivity);
		assertTrue(log().contains("SMS to +1 " + phone + ":"));
	}

	@Test
	public void verificationCodeVerifiesThePhone() throws Throwable {
		String phone = smsSent();
		Activity a = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
		// Three digits are rejected as not being a four-digit code.
		type(a, R.id.editTextYourVerificationCode, "123");
		tap(a, R.id.btnPhoneNumberVerificationContinue);
		assertEquals("Please enter 4 digit verification code.", ShadowToast.getTextOfLatestToast());
		int code = Integer.parseInt(Host.smsCode(phone));
		// Picks a wrong four-digit code: 4321 becomes 4322, and 9999 wraps to 1000 so the code
		// stays four digits.
		type(a, R.id.editTextYourVerificationCode, String.valueOf(code == 9999 ? 1000 : code + 1));
		tap(a, R.id.btnPhoneNumberVerificationContinue);
		Host.waitUntil(() -> "Verification code is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code must open no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		type(a, R.id.editTextYourVerificationCode, String.valueOf(code));
		tap(a, R.id.btnPhoneNumberVerificationContinue);
		assertTrue(Host.next() instanceof MyInfoActivity);
	}

	@Test
	public void verificationCodeScreenReleasesItsReceiverWhenDestroyed() throws Throwable {
		smsSent();
		// The action must match the receiver the code screen registers while it is alive.
		Intent autoVerification = new Intent("com.lorvelio1.receiver.AUTO_VERIFICATION");
		ActivityController<VerificationCodeActivity> screen = Robolectric.buildActivity(VerificationCodeActivity.class).setup();
		assertTrue(shadowOf(app).hasReceiverForIntent(autoVerification));
		screen.destroy(); // as a rotation or the system does
		assertFalse(shadowOf(app).hasReceiverForIntent(autoVerification));
	}

	@Test
	public void verificationCodeOpensHomeOnceMyInfoWasSaved() throws Throwable {
		// MyInfo is saved before verifying, so a correct code opens Home instead of
		// MyInfoActivity.
		String phone = smsSent();
		MyInfo info = new MyInfo();
		info.fullName = "Kiran Shah";
		info.emailAddress = "kiran@example.com";
		info.candidate = 1;
		info.gender = 1;
		info.eventsSelected = new int[0];
		new SaveMyInfo().DoRequestSync(app, info);
		Activity a = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
		type(a, R.id.editTextYourVerificationCode, Host.smsCode(phone));
		tap(a, R.id.btnPhoneNumberVerificationContinue);
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void verificationSmsIsReadAndVerifiedWithoutTyping() throws Throwable {
		String phone = smsSent();
		Activity a = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
		String code = Host.smsCode(phone);
		SmsMessage.SubmitPdu submit = SmsMessage.getSubmitPdu(null, "+91" + phone, "Your verification code is " + code, false);
		// The array is one byte longer, and the encoded message is copied to index 1. Index 0
		// stays 0, in the slot where a 3GPP PDU carries its service-centre address length.
		byte[] pdu = new byte[submit.encodedMessage.length + 1];
		System.arraycopy(submit.encodedMessage, 0, pdu, 1, submit.encodedMessage.length);
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] {pdu});
		sms.putExtra("format", "3gpp");
		// Sent with the RECEIVE_SMS permission, which was granted during smsSent.
		app.sendBroadcast(sms, android.Manifest.permission.RECEIVE_SMS);
		assertTrue(Host.next() instanceof MyInfoActivity);
		// The code read from the SMS is written into the input field.
		assertEquals(code, text(a, R.id.editTextYourVerificationCode));
	}

	@Test
	public void myInfoIsSavedAndOpensHome() throws Throwable {
		String phone = smsSent();
		// Marks the phone as verified with the code the server sent.
		new VerificationSmsReceived().DoRequestSync(app, Integer.valueOf(Host.smsCode(phone)));
		Activity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		// The number shows with the country code from smsSent: "+91 " followed by the number.
		Host.waitUntil(() -> text(a, R.id.textViewPhoneNumber).equals("+91 " + phone));
		choose(a, R.id.spinnerCandidate, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.spinnerGender).getVisibility());
		// The events spinner stays hidden while no gender is chosen.
		assertEquals(View.GONE, a.findViewById(R.id.spinnerRegisteredSammelans).getVisibility());
		choose(a, R.id.spinnerGender, 2);
		tap(a, R.id.spinnerRegisteredSammelans);
		// The item at position 1 is stored as event 2, per the last assertion below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		button(AlertDialog.BUTTON_POSITIVE);
		type(a, R.id.editTextFullName, "Neha Verma");
		type(a, R.id.editTextEmailAddress, "neha@example.com");
		tap(a, R.id.btnSave);
		assertEquals(HomeActivity.class.getName(), started().getComponent().getClassName());
		MyInfo[] got = new MyInfo[1];
		// Reads the saved record back. The callback stores the response, and the test waits for
		// it.
		new GetMyInfo().DoRequestAsync(app, null, null, (r, p, response, e) -> got[0] = (MyInfo) response, false);
		Host.waitUntil(() -> got[0] != null);
		MyInfo saved = got[0];
		assertEquals("Neha Verma", saved.fullName);
		assertEquals(2, saved.gender);
		assertEquals(2, saved.eventsSelected[0]);
	}

	@Test
	public void myInfoLoadsAndChecksEachField() throws Throwable {
		Host.signUp("Meera Joshi", 2);
		Activity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		Host.waitUntil(() -> text(a, R.id.editTextFullName).equals("Meera Joshi"));
		assertEquals("test@example.com", text(a, R.id.editTextEmailAddress));
		assertEquals(1, ((Spinner) a.findViewById(R.id.spinnerCandidate)).getSelectedItemId());
		assertEquals(2, ((Spinner) a.findViewById(R.id.spinnerGender)).getSelectedItemId());
		assertEquals(View.VISIBLE, a.findViewById(R.id.spinnerRegisteredSammelans).getVisibility());
		assertTrue(text(a, R.id.textViewPhoneNumber).startsWith("+91 "));

		// A blank name and a digits-only name produce different field errors.
		type(a, R.id.editTextFullName, " ");
		assertEquals("Please enter your name.", saveError(a, R.id.editTextFullName));
		type(a, R.id.editTextFullName, "12345");
		assertEquals("Please enter your name, not code.", saveError(a, R.id.editTextFullName));
		type(a, R.id.editTextFullName, "Meera Joshi");
		choose(a, R.id.spinnerGender, 0);
		assertEquals("Please select your gender.", saveToast(a));
		choose(a, R.id.spinnerCandidate, 0);
		assertEquals("Please specify if you are a candidate.", saveToast(a));
		// Choosing item 2 for candidate swaps the gender spinner for the "knows" spinner.
		choose(a, R.id.spinnerCandidate, 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.spinnerKnows).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.spinnerGender).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.spinnerRegisteredSammelans).getVisibility());
		assertEquals("Please select if you know any candidate.", saveToast(a));
		choose(a, R.id.spinnerKnows, 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.spinnerRegisteredSammelans).getVisibility());
		type(a, R.id.editTextEmailAddress, "");
		assertEquals("Please enter your email address.", saveError(a, R.id.editTextEmailAddress));
		type(a, R.id.editTextEmailAddress, "meera@example.com");
		tap(a, R.id.spinnerRegisteredSammelans);
		// Selects three events, one more than the limit of 2.
		for (int i = 0; i < 3; i++) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		}
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("You can select maximum 2 sammelans.", saveToast(a));

		// Leaving with unsaved edits asks whether to save.
		a.onBackPressed();
		assertEquals("Do you want to save this?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private String smsSent() throws Throwable {
		Host.grant(Host.INSTALL_PERMISSIONS);
		new Register().DoRequestSync(app, null);
		String phone = Host.newPhoneNumber();
		// The country code 91 and the number, in that order.
		new SendVerificationSms().DoRequestSync(app, new Object[] {91, phone});
		return phone;
	}

	private Intent started() throws Exception {
		Intent[] intent = new Intent[1];
		// The assignment inside the lambda keeps the first started activity, which later calls
		// would consume.
		Host.waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		return intent[0];
	}

	private static String log() throws Exception {
		return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/stub-server.log")), "UTF-8");
	}

	private static void tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Host.waitUntil(() -> true);
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void choose(Activity a, int id, int itemId) throws Exception {
		General.setSpinnerSelectedItemId((Spinner) a.findViewById(id), itemId);
		Host.waitUntil(() -> true);
	}

	private static void button(int which) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		Host.waitUntil(() -> true);
	}

	private static String saveToast(Activity a) throws Exception {
		// Reset so a save that shows no toast returns null instead of an old toast.
		ShadowToast.reset();
		tap(a, R.id.btnSave);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String saveError(Activity a, int id) throws Exception {
		tap(a, R.id.btnSave);
		CharSequence error = ((TextView) a.findViewById(id)).getError();
		((TextView) a.findViewById(id)).setError(null);
		return String.valueOf(error);
	}
}
