package de.talmelin.apps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import de.talmelin.apps.activities.RegistrationActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Waits for what the app hands to its worker threads and back to the UI thread. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the UI thread's messages until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The next activity the app starts, waited for. */
	public static Intent nextStartedActivity() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity that an intent the app started names, as Android does. */
	public static Activity open(Intent started) {
		try {
			return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
					.asSubclass(Activity.class), started).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Registers a user at the stand-in server (which must run) through RegistrationActivity, as a
	 * user does, and returns the stored user data.
	 */
	public static Store.UserData registerUser(String lastName, String phone, String company) {
		TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();
		DataManager.parseJSONURL(app, R.raw.appdata);
		RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		((EditText) registration.findViewById(R.id.reg_name)).setText(lastName);
		((EditText) registration.findViewById(R.id.reg_telnr)).setText(phone);
		((EditText) registration.findViewById(R.id.reg_company)).setText(company);
		registration.findViewById(R.id.reg_savebutton).performClick();
		waitFor(registration::isFinishing);
		return app.getUserData();
	}
}
