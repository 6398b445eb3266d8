package com.lorvelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

	@Test
	public void newInstallRegistersAndAsksForThePhoneNumber() throws Exception {
		Host.grant(Host.INSTALL_PERMISSIONS);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(((TextView) splash.findViewById(R.id.splash_message)).getText().length() > 0);
		assertTrue(Host.next() instanceof PhoneNumberActivity);
		assertTrue(!Persistent.getUserId(RuntimeEnvironment.getApplication()).equals(""));
		assertTrue(Persistent.getIsGcmRegistered(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void returningStartGoesHome() throws Throwable {
		Host.signUp("Asha Rao", 2);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(Host.next() instanceof HomeActivity);
	}
}
