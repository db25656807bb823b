package de.talmelin.apps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import de.talmelin.apps.DataManager;
import de.talmelin.apps.R;
import de.talmelin.apps.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
		StandInServer.setConfigStatus("active", "");
	}

	@After
	public void keepServer() throws Exception {
		StandInServer.start();
	}

	static ActivityController<MainActivity> launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("de.talmelin.apps");
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	static AlertDialog dialogShown() {
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void activeConfigurationOpensOverview() {
		MainActivity main = launch().get();

		Intent next = TestSupport.nextStartedActivity();

		assertEquals(OverviewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("Taxi", DataManager.strCompanyName);
		assertEquals("active", DataManager.strStatus);
	}

	@Test
	public void inactiveAndDeprecatedShowTheServerMessage() {
		for (String status : new String[] { "inactive", "deprecated" }) {
			StandInServer.setConfigStatus(status, "Heute kein Betrieb: " + status);
			ShadowAlertDialog.reset();
			launch();

			AlertDialog dialog = dialogShown();

			assertEquals("Heute kein Betrieb: " + status, shadowOf(dialog).getMessage().toString());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.STR_MESSAGE_TITLE_INFO),
					shadowOf(dialog).getTitle().toString());
		}
	}
}
