/*
 * Broadcasts push RECEIVE intents to the app, opens the PushAlert activity it starts and works the
 * buttons of its AlertDialog. The tests cover a plain message that returns to SplashActivity, the
 * answer button that driver messages ("dm") offer only when getAktuellerVorgang() holds a token, a
 * driver id kept in TaxiApplication.tmpDriverIDForFavoriteList only through the add button, and an
 * answer reaching StandInServer as a "message" job. The answer tests register a user first,
 * because the job carries that user's id.
 */
package de.talmelin.apps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import de.talmelin.apps.R;
import de.talmelin.apps.TaxiApplication;
import de.talmelin.apps.TestSupport;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Push messages (the device's push service played by the test) and the answer to the driver. */
@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {

	private TaxiApplication app;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = (TaxiApplication) RuntimeEnvironment.getApplication();
	}

	/** Broadcasts a push message with these extras and opens the PushAlert the app starts for it. */
	private AlertDialog receive(String... extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("de.talmelin.apps");
		// Extras alternate key and value, so i steps by two.
		for (int i = 0; i < extras.length; i += 2) {
			push.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(push);
		Intent alert = TestSupport.nextStartedActivity();
		assertEquals(PushAlert.class.getName(), alert.getComponent().getClassName());
		Robolectric.buildActivity(PushAlert.class, alert).setup();
		// The dialog that PushAlert shows is the latest one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a dialog button; the dialog hands the click on through the UI thread. */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		TestSupport.waitFor(() -> true);
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void plainMessageIsShownAndOkReturnsToSplash() {
		AlertDialog dialog = receive("payload", "Ihr Taxi ist da");

		// The payload is shown between two line breaks.
		assertEquals("\nIhr Taxi ist da\n", message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(SplashActivity.class.getName(), TestSupport.nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void driverMessageOffersTheAnswerOnlyWithAToken() {
		app.getAktuellerVorgang().token = null;
		AlertDialog withoutToken = receive("payload", "Bin gleich da", "dm", "1", "driverid", "42");
		assertEquals("\nBin gleich da\n", message(withoutToken));
		// Even with a driver id present, a message without a token hides the positive button.
		assertTrue(withoutToken.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() != View.VISIBLE);

		app.getAktuellerVorgang().token = "T-1";
		AlertDialog withToken = receive("payload", "Bin gleich da", "dm", "1");
		assertEquals(app.getString(R.string.STR_BUTTON_MESSAGE),
				withToken.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void driverIdIsKeptOnlyWhenTheUserAddsTheDriver() {
		// The field is static, so it is cleared to keep a value from another test from passing the
		// first check.
		TaxiApplication.tmpDriverIDForFavoriteList = null;

		// The negative button leaves the driver id unset.
		click(receive("payload", "Fahrer 42", "driverid", "42"), DialogInterface.BUTTON_NEGATIVE);
		assertNull(TaxiApplication.tmpDriverIDForFavoriteList);

		AlertDialog dialog = receive("payload", "Fahrer 42", "driverid", "42");
		assertEquals(app.getString(R.string.ADD_DRIVER), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("42", TaxiApplication.tmpDriverIDForFavoriteList);
	}

	/** Opens the answer dialog of a driver message and sends this text. */
	private void answer(String text) {
		click(receive("payload", "Wo stehen Sie?", "dm", "1"), DialogInterface.BUTTON_POSITIVE);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(answer).getView()).setText(text);
		click(answer, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void answerReachesTheServerAsDriverMessage() {
		TestSupport.registerUser("Meier", "030 1111", "");
		app.getAktuellerVorgang().token = "T-7";

		answer("Vor dem Haupteingang");

		// The toast appears once the request has finished, so the recorded jobs are read only
		// after it.
		TestSupport.waitFor(() -> app.getString(R.string.MESSAGE_MSGSENT).equals(ShadowToast.getTextOfLatestToast()));
		// The last recorded job is this answer.
		Map<String, String> sent = StandInServer.jobs().get(StandInServer.jobs().size() - 1);
		assertEquals("message", sent.get("action"));
		assertEquals("T-7", sent.get("token"));
		assertEquals("Vor dem Haupteingang", sent.get("userdata"));
		// The username sent is the id the registration stored.
		assertEquals(app.getUserData().userId, sent.get("username"));
	}

	@Test
	public void blankAnswerShowsTheToastAndSendsNothing() {
		TestSupport.registerUser("Meier", "030 1111", "");
		app.getAktuellerVorgang().token = "T-8";
		int jobs = StandInServer.jobs().size();

		answer("   ");

		// Text made only of spaces is refused like empty text, with a toast.
		assertEquals(app.getString(R.string.STR_MESSAGE_TITLE_INAVILD_INPUT), ShadowToast.getTextOfLatestToast());
		// the requests go out one after another: once the next answer arrived, the blank one was not sent
		answer("Danke");
		TestSupport.waitFor(() -> StandInServer.jobs().size() > jobs);
		// Exactly one job was added since the count was taken, and at index jobs it holds "Danke".
		assertEquals(jobs + 1, StandInServer.jobs().size());
		assertEquals("Danke", StandInServer.jobs().get(jobs).get("userdata"));
	}
}
