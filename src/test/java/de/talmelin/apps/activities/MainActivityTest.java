/*
 * Drives the app's start through MainActivity, launched with the package's launcher intent,
 * against StandInServer, whose configuration status each test sets. An "active" status leads to
 * OverviewActivity and fills DataManager's company name, status and base URL; "inactive" and
 * "deprecated" show the server's message in an info dialog, and an unreachable server shows the
 * error message. Further tests cover push registration, which holds the start until a registration
 * broadcast arrives, and the saved company code, which picks the base URL and decides whether the
 * stored user id is kept.
 */
package de.talmelin.apps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;

import de.talmelin.apps.DataManager;
import de.talmelin.apps.R;
import de.talmelin.apps.TaxiApplication;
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
		// Every test begins with an active configuration and an empty message.
		StandInServer.setConfigStatus("active", "");
	}

	@After
	public void keepServer() throws Exception {
		// The server is started again after each test because
		// failedDownloadShowsErrorAlsoAfterAnEarlierStart stops it.
		StandInServer.start();
	}

	static ActivityController<MainActivity> launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("de.talmelin.apps");
		// setup() creates, starts and resumes the activity, as a start from the launcher does.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	static AlertDialog dialogShown() {
		// The dialog comes only after the configuration has been fetched, so the UI thread's
		// messages run until one exists; callers reset ShadowAlertDialog first so an older dialog
		// cannot count.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void activeConfigurationOpensOverview() {
		MainActivity main = launch().get();

		Intent next = TestSupport.nextStartedActivity();

		assertEquals(OverviewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// "Taxi" and "active" come from the server's configuration, not from the app's resources.
		assertEquals("Taxi", DataManager.strCompanyName);
		assertEquals("active", DataManager.strStatus);
	}

	@Test
	public void inactiveAndDeprecatedShowTheServerMessage() {
		for (String status : new String[] { "inactive", "deprecated" }) {
			StandInServer.setConfigStatus(status, "Heute kein Betrieb: " + status);
			// Without the reset, the loop's second round could find the first round's dialog.
			ShadowAlertDialog.reset();
			launch();

			AlertDialog dialog = dialogShown();

			assertEquals("Heute kein Betrieb: " + status, shadowOf(dialog).getMessage().toString());
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.STR_MESSAGE_TITLE_INFO),
					shadowOf(dialog).getTitle().toString());
		}
	}

	@Test
	public void failedDownloadShowsErrorAlsoAfterAnEarlierStart() {
		launch();
		// The first launch completes a successful start; the second, with the server stopped, must
		// still show the error even though a configuration was loaded before.
		TestSupport.nextStartedActivity();
		StandInServer.stop();

		ShadowAlertDialog.reset();
		launch();
		AlertDialog dialog = dialogShown();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.STR_MESSAGE_ERROR),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void pushRegistrationStoresTheIdAndTheStartGoesOn() {
		TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();
		// The tests without an account reach OverviewActivity with no broadcast, so the account is
		// what makes the start wait for push registration.
		shadowOf(AccountManager.get(app)).addAccount(new Account("kunde@example.com", "com.google"));
		// The flag is static, so it is cleared to see that this run sets it.
		TaxiApplication.c2dmSuccessFlag = false;
		launch();

		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		// A condition that is already true still runs the UI thread's pending messages once, so a
		// start that needed no registration answer would be visible by now.
		TestSupport.waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.addCategory("de.talmelin.apps").putExtra("registration_id", "reg-4711"));

		assertEquals(OverviewActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
		// The registration id is kept in the shared preferences under "authentication".
		assertEquals("reg-4711", app.getSharedPreferences().getString("authentication", null));
		assertTrue(TaxiApplication.c2dmSuccessFlag);
	}

	@Test
	public void failedPushRegistrationStillStartsTheApp() {
		TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account("kunde@example.com", "com.google"));
		launch();

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.addCategory("de.talmelin.apps").putExtra("error", "ACCOUNT_MISSING"));

		assertEquals(OverviewActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
		// An error answer lets the start go on but stores no id.
		assertNull(app.getSharedPreferences().getString("authentication", null));
	}

	@Test
	public void companyCodeChoosesTheServer() {
		TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();
		// Each row holds a company code, the base URL it must select and whether the stored user
		// id survives: the three known codes delete it, while any other name keeps it and uses the
		// same URL as CODE_PROD.
		String[][] cases = {
				{ TaxiApplication.CODE_DEV, "http://loktunnel.app.example/api/", "deleted" },
				{ TaxiApplication.CODE_PROD270, "http://270.app.example/api/", "deleted" },
				{ TaxiApplication.CODE_PROD, "http://app.example/api/", "deleted" },
				{ "Taxi Berlin", "http://app.example/api/", "kept" } };
		for (String[] c : cases) {
			app.getUserData().userId = "kunde1";
			app.saveCompanyForServerEnv(c[0]);

			launch();

			// The code serves as the assertion message, naming the row that failed.
			assertEquals(c[0], c[1], DataManager.strBaseUrl);
			assertEquals(c[0], c[2], app.getUserData().userId == null ? "deleted" : "kept");
			// Waiting for the started activity lets each launch finish and takes its intent off
			// the queue before the next round.
			TestSupport.nextStartedActivity();
		}
	}
}
