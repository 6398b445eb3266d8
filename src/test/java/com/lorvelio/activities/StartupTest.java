/*
 * Drives SplashActivity under Robolectric through several startups and checks which screen comes
 * next each time: a fresh install, refused permissions, a rejected login, an unreachable network,
 * a returning user and push notifications. Screens are read back through Host.next and through the
 * application's record of started activities. The first test also reads the stub server's log file
 * to confirm the GCM registration request. The helpers answerPermissions, ok, cannotUseMessage and
 * started are called in the order the app shows its dialogs and screens.
 */
package com.lorvelio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lorvelio.Host;
import com.lorvelio.R;
import com.lorvelio.business.Common;
import com.lorvelio.business.Persistent;
import com.lorvelio.general.PushListenerService;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Persistent reads and writes its stored values through this context.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void newInstallRegistersAndAsksForThePhoneNumber() throws Exception {
		SplashActivity splash = answerPermissions(PackageManager.PERMISSION_GRANTED);
		assertTrue(((TextView) splash.findViewById(R.id.splash_message)).getText().length() > 0);
		assertTrue(Host.next() instanceof PhoneNumberActivity);
		String userId = Persistent.getUserId(app);
		assertTrue(!userId.equals(""));
		assertTrue(Persistent.getIsGcmRegistered(app));
		// The stub server prints one line per request in the form "(name) user=id -> result", and
		// GcmRegister is its name for request 3, so this shows the token reached the server under
		// the newly registered user id.
		String log = new String(Files.readAllBytes(Paths.get("target/stub-server.log")), "UTF-8");
		assertTrue(log.contains("(GcmRegister) user=" + userId + " -> success"));
	}

	@Test
	public void startEndsOnCannotUseAppWithItsReason() throws Exception {
		answerPermissions(PackageManager.PERMISSION_DENIED);
		assertEquals("To use Parichay Mitra, please grant permissions when requested.", cannotUseMessage());

		// With permissions granted, a user id and password the server does not know make every
		// request except Register fail with this message.
		Host.grant(Host.INSTALL_PERMISSIONS);
		Persistent.setUserId(app, "999999");
		Persistent.setPassword(app, "wrong");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals("Unknown user or wrong password. Please reinstall the app.", cannotUseMessage());

		Persistent.setUserId(app, "");
		String port = System.getProperty("http.proxyPort");
		// Port 0 lets the system pick a free port, and closing the socket at once leaves a port
		// where nothing listens, so the app's proxied connections are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			assertEquals("Unable to connect to internet. Please check internet connectivity.", cannotUseMessage());
		} finally {
			// Restored in finally so that later tests still reach the stub server through the
			// proxy.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void returningStartGoesHome() throws Throwable {
		Host.signUp("Asha Rao", 2);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(Host.next() instanceof HomeActivity);
	}

	@Test
	public void pushNotificationOpensTheScreenOfItsType() throws Throwable {
		Host.signUp("Vikram Sethi", 1);
		// Type 7 with param 101 is the case traced here: the message appears in a dialog first,
		// and the entry with id 101 opens only after OK.
		Intent push = new Intent().putExtra("from", "100000000073").putExtra("type", "7")
				.putExtra("message", "Your biodata was viewed.").putExtra("param", "101");
		Robolectric.buildService(PushListenerService.class, push).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Host.start(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Your biodata was viewed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ok();
		Intent opened = started();
		assertEquals(ConnectionDetailOrDirectoryEntryActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(101, opened.getIntExtra("DirectoryEntryId", 0));

		// Each notification type is paired with the screen its splash intent should start; an
		// empty type falls back to HomeActivity.
		Object[][] types = {{"2", ConnectionListActivity.class}, {"4", DirectoryEntryEditActivity.class},
				{"8", DirectorySearchResultActivity.class}, {"9", InterestSentActivity.class},
				{"10", InterestReceivedActivity.class}, {"", HomeActivity.class}};
		for (Object[] type : types) {
			Intent intent = new Intent(app, SplashActivity.class).putExtra("notificationType", (String) type[0])
					.putExtra("notificationParam", "101,102");
			Robolectric.buildActivity(SplashActivity.class, intent).setup();
			assertEquals(((Class<?>) type[1]).getName(), started().getComponent().getClassName());
		}
		// The comma-separated param "101,102" from the loop ends up as the directory filter's id
		// list.
		assertArrayEquals(new int[] {101, 102}, Common.directoryFilter.directoryEntryId);
	}

	/** Starts a new install and answers the permission prompt that follows the app's explanation. */
	private SplashActivity answerPermissions(int result) throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("Please give internet access permissions to use Parichay Mitra.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ok();
		String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(Host.INSTALL_PERMISSIONS, asked);
		// Taken off the started-activity queue here so later reads of started activities see only
		// the app's own screens.
		shadowOf(app).getNextStartedActivity(); // the system's permission prompt
		int[] results = new int[asked.length];
		java.util.Arrays.fill(results, result);
		if (result == PackageManager.PERMISSION_GRANTED) {
			// Granted before the callback, so checks the app makes after it find the permissions
			// held.
			Host.grant(asked);
		}
		splash.onRequestPermissionsResult(1, asked, results);
		return splash;
	}

	private static void ok() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> true);
	}

	private String cannotUseMessage() throws Exception {
		Activity cannotUse = Host.next();
		assertTrue(cannotUse instanceof CannotUseAppActivity);
		return ((TextView) cannotUse.findViewById(R.id.error_message)).getText().toString();
	}

	private Intent started() throws Exception {
		// A one-element array lets the lambda store the intent, since a lambda cannot assign a
		// local variable; the wait keeps polling until the app records an activity start.
		Intent[] intent = new Intent[1];
		Host.waitUntil(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		return intent[0];
	}
}
