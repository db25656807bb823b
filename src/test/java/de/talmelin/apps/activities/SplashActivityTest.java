/*
 * Robolectric tests of how SplashActivity acts at each lifecycle stage. Starting it finishes a
 * PushAlert and a RegistrationActivity that are already open, and it fills DataManager's static
 * device fields. Destroying it resets DataManager. A pause after the home-pressed flag is set
 * finishes it, unless the screen was turned. All tests share DataManager's static state and the
 * one TaxiApplication.
 */
package de.talmelin.apps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.talmelin.apps.DataManager;
import de.talmelin.apps.TaxiApplication;
import de.talmelin.apps.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * The application Robolectric creates for the test; the tests set its home-pressed flag
	 * directly.
	 */
	private final TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();

	@Test
	public void startClosesOpenScreensAndGathersDeviceInfo() {
		PushAlert alert = Robolectric.buildActivity(PushAlert.class, new Intent().putExtra("message", "Hallo")).setup().get();
		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

		Robolectric.buildActivity(SplashActivity.class).setup();
		TestSupport.waitFor(() -> true);

		assertTrue(alert.isFinishing());
		assertTrue(registration.isFinishing());
		// Pins the package id, the version name and the "AndroidOS <api level>" text that the
		// start must store.
		assertEquals("de.talmelin.apps", DataManager.bundleid);
		assertEquals("1.9", DataManager.bundleVersion);
		assertEquals("AndroidOS " + TaxiApplication.currentapiVersion, DataManager.androidos);
	}

	@Test
	public void destroyResetsDataManager() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Set to values other than the defaults, so that the reset after destroy can be seen.
		DataManager.ownLatitude = 52.5;
		DataManager.routeCost = 12.4;

		splash.pause().stop().destroy();

		assertEquals(DataManager.HIDEPOSLAT, DataManager.ownLatitude, 0);
		assertEquals(0, DataManager.routeCost, 0);
	}

	@Test
	public void leavingByHomeFinishesTheSplashButTurningTheScreenDoesNot() {
		ActivityController<SplashActivity> turned = Robolectric.buildActivity(SplashActivity.class).setup();
		app.setExitBecauseHomeWasPressedFlag(true, "test");
		// The orientation qualifier changes before the pause, and the splash is expected to stay
		// although the home flag is set.
		RuntimeEnvironment.setQualifiers("+land");
		turned.pause();
		TestSupport.waitFor(() -> true);
		assertFalse(turned.get().isFinishing());

		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
		// Set again for the second activity, so this case does not depend on what the first pause
		// did to the flag.
		app.setExitBecauseHomeWasPressedFlag(true, "test");
		left.pause();
		TestSupport.waitFor(() -> true);
		assertTrue(left.get().isFinishing());
	}
}
