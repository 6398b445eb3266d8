package com.lorvelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lorvelio.business.Constants;
import com.lorvelio.business.MyInfo;
import com.lorvelio.server.CheckLogin;
import com.lorvelio.server.Register;
import com.lorvelio.server.SaveMyInfo;
import com.lorvelio.server.SendVerificationSms;
import com.lorvelio.server.VerificationSmsReceived;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's part in the tests and the launcher: runs the app's threads, starts what it starts. */
public class Host {

	/** Idles the main looper until the condition holds, letting the app's requests finish. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the app to start an activity and creates it, as the phone would. */
	public static Activity next() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] intent = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(app).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		return start(intent[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Grants the permissions a phone grants at install time or a user grants when asked. */
	public static void grant(String... permissions) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
	}

	/** The last verification code the server's SMS gateway sent to the phone number. */
	public static String smsCode(String phoneNumber) throws Exception {
		String log = new String(Files.readAllBytes(Paths.get("target/stub-server.log")), "UTF-8");
		Matcher m = Pattern.compile("SMS to [^:]*" + phoneNumber + ": .*?(\\d{4})").matcher(log);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	public static final String[] INSTALL_PERMISSIONS = {android.Manifest.permission.INTERNET,
			android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.RECEIVE_BOOT_COMPLETED,
			android.Manifest.permission.WAKE_LOCK, android.Manifest.permission.VIBRATE,
			com.lorvelio.Manifest.permission.C2D_MESSAGE, "com.google.android.c2dm.permission.RECEIVE"};

	/** A random 10-digit phone number, so that each test is a new user. */
	public static String newPhoneNumber() {
		return "9" + (100000000 + (long) (Math.random() * 899999999));
	}

	/**
	 * Signs a new install up through the app's own requests: registers the device, verifies the
	 * phone number with the code the server's SMS gateway sent, and saves My Info. Returns the
	 * phone number.
	 */
	public static String signUp(String fullName, int gender) throws Throwable {
		grant(INSTALL_PERMISSIONS);
		Application app = RuntimeEnvironment.getApplication();
		String phoneNumber = newPhoneNumber();
		new Register().DoRequestSync(app, null);
		new SendVerificationSms().DoRequestSync(app, new Object[] {Constants.idOf(Constants.countryCodes[0]), phoneNumber});
		new VerificationSmsReceived().DoRequestSync(app, Integer.valueOf(smsCode(phoneNumber)));
		MyInfo myInfo = new MyInfo();
		myInfo.fullName = fullName;
		myInfo.emailAddress = "test@example.com";
		myInfo.candidate = 1;
		myInfo.gender = gender;
		myInfo.eventsSelected = new int[0];
		new SaveMyInfo().DoRequestSync(app, myInfo);
		new CheckLogin().DoRequestSync(app, null);
		return phoneNumber;
	}

	/** The visible texts of a screen, in layout order. */
	public static void texts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
