package com.lorvelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.TextView;

import com.lorvelio.Host;
import com.lorvelio.R;
import com.lorvelio.business.Persistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	static final String[] INSTALL_PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
			com.lorvelio.Manifest.permission.C2D_MESSAGE, "com.google.android.c2dm.permission.RECEIVE"};

	@Test
	public void newInstallRegistersAndAsksForThePhoneNumber() throws Exception {
		Host.grant(INSTALL_PERMISSIONS);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(((TextView) splash.findViewById(R.id.splash_message)).getText().length() > 0);
		assertTrue(Host.next() instanceof PhoneNumberActivity);
		assertTrue(!Persistent.getUserId(RuntimeEnvironment.getApplication()).equals(""));
		assertTrue(Persistent.getIsGcmRegistered(RuntimeEnvironment.getApplication()));
	}
}
