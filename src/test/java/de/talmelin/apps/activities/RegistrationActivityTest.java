/*
 * Registers users through RegistrationActivity, by way of TestSupport.registerUser, and edits them
 * through ProfileActivity, with StandInServer recording what arrives. The tests check the fields
 * the server receives, the "update" field (0 for a registration, 1 for a profile save), the
 * credentials written to store.xml, input validation by toast, the prefill from intent extras, and
 * a refused update leaving the profile screen open.
 */
package de.talmelin.apps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import de.talmelin.apps.R;
import de.talmelin.apps.Store;
import de.talmelin.apps.TaxiApplication;
import de.talmelin.apps.TestSupport;

import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Registration and profile against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

	private TaxiApplication app;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = (TaxiApplication) RuntimeEnvironment.getApplication();
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String field(android.app.Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void registrationStoresTheServersCredentials() throws Exception {
		Store.UserData user = TestSupport.registerUser("Müller", "030 1234567", "Taxi Nord");

		assertEquals(app.getString(R.string.MESSAGE_REGSUCCESS), ShadowToast.getTextOfLatestToast());
		Map<String, String> atServer = StandInServer.user(user.userId);
		assertEquals("Müller", atServer.get("lastname"));
		assertEquals("030 1234567", atServer.get("phone"));
		assertEquals("0", atServer.get("update"));
		// store.xml is read as raw UTF-8 text so the test sees the XML exactly as written.
		String storeFile = new String(Files.readAllBytes(app.getFileStreamPath("store.xml").toPath()), "UTF-8");
		assertTrue(storeFile.contains("<userId>" + user.userId + "</userId>"));
		// The password is compared with the one the server holds, so the file must keep the
		// server's credentials.
		assertTrue(storeFile.contains("<password>" + atServer.get("password") + "</password>"));
	}

	@Test
	public void emptyLastNameAndBlankPhoneAreRefused() {
		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

		type(registration, R.id.reg_name, "");
		type(registration, R.id.reg_telnr, "030 1234567");
		registration.findViewById(R.id.reg_savebutton).performClick();
		// An empty last name is refused first, before the phone number is looked at.
		assertEquals(app.getString(R.string.STR_MESSAGE_INVALID_INPUT_LAST_NAME), ShadowToast.getTextOfLatestToast());

		type(registration, R.id.reg_name, "Müller");
		type(registration, R.id.reg_telnr, "   ");
		registration.findViewById(R.id.reg_savebutton).performClick();
		// A phone number of only spaces is refused as well.
		assertEquals(app.getString(R.string.STR_MESSAGE_INVALID_INPUT_PHONE_NUMBER), ShadowToast.getTextOfLatestToast());
		// Neither refused attempt finished the activity.
		assertFalse(registration.isFinishing());
	}

	@Test
	public void passedNamesPrefillTheFormOnceAndEditsSurviveAResume() {
		Intent names = new Intent(app, RegistrationActivity.class).putExtra("firstname", "Anna").putExtra("lastname", "Müller");
		ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class, names).setup();
		RegistrationActivity registration = controller.get();
		// The "firstname" extra lands in reg_vorname and "lastname" in reg_name.
		assertEquals("Anna", field(registration, R.id.reg_vorname));
		assertEquals("Müller", field(registration, R.id.reg_name));

		type(registration, R.id.reg_name, "Meier");
		// The resume must not fill the form from the extras again, so the typed "Meier" stays.
		controller.pause().resume();
		assertEquals("Meier", field(registration, R.id.reg_name));
	}

	@Test
	public void profileIsPrefilledAndSavedAsUpdate() {
		Store.UserData user = TestSupport.registerUser("Müller", "030 1234567", "Taxi Nord");
		String userId = user.userId;

		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// The profile form is filled from the user data that the registration stored.
		assertEquals("Müller", field(profile, R.id.reg_name));
		assertEquals("030 1234567", field(profile, R.id.reg_telnr));
		assertEquals("Taxi Nord", field(profile, R.id.reg_company));

		type(profile, R.id.reg_telnr, "030 7654321");
		profile.findViewById(R.id.reg_savebutton).performClick();
		// The profile finishes only after the update has been answered, which is why the checks
		// wait for it.
		TestSupport.waitFor(profile::isFinishing);

		assertEquals(app.getString(R.string.MESSAGE_PROFILEUPDATE), ShadowToast.getTextOfLatestToast());
		assertEquals("1", StandInServer.user(userId).get("update"));
		assertEquals("030 7654321", StandInServer.user(userId).get("phone"));
		// The update keeps the user id, and the company given at registration stays saved for the
		// server environment.
		assertEquals(userId, app.getUserData().userId);
		assertEquals("Taxi Nord", app.loadCompanyForServerEnv());
	}

	@Test
	public void refusedUpdateShowsTheServersMessage() {
		TestSupport.registerUser("Müller", "030 1234567", "");
		// A wrong local password makes the server refuse the update.
		app.getUserData().password = "falsch";

		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		profile.findViewById(R.id.reg_savebutton).performClick();
		TestSupport.waitFor(() -> "Anmeldung fehlgeschlagen.".equals(ShadowToast.getTextOfLatestToast()));

		// A refused update leaves the profile open for another try.
		assertFalse(profile.isFinishing());
	}
}
