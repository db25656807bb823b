/*
 * Tests RatingDialogActivity on a stored rated ride at position 0, with StandInServer as the
 * backend. Sending stores score and comment in the saved taxis. It returns RESULT_OK with the
 * score and posts a "rating" job carrying the ride's token. Cancelling returns score 0 and
 * finishes.
 */
package de.talmelin.apps.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import de.talmelin.apps.R;
import de.talmelin.apps.TaxiApplication;
import de.talmelin.apps.TestSupport;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogActivityTest {

	private TaxiApplication app;

	@Before
	public void setUp() throws Exception {
		// start() creates the server only once, so every test may call it.
		StandInServer.start();
		app = (TaxiApplication) RuntimeEnvironment.getApplication();
		// The ride stored at index 0 is the one open() selects through the "position" extra 0.
		HashMap<String, String> ride = new HashMap<String, String>();
		ride.put("token", "T-9");
		app.ratedTaxis.add(ride);
		app.doStoreSavedTaxis();
	}

	private static RatingDialogActivity open() {
		return Robolectric.buildActivity(RatingDialogActivity.class, new Intent().putExtra("position", 0)).setup().get();
	}

	@Test
	public void sendStoresAndSendsTheRating() {
		// StandInServer accepts a job only from a user it knows by username and password, and
		// registering needs a last name and a phone.
		TestSupport.registerUser("Meier", "030 2222", "");
		RatingDialogActivity rating = open();

		// Clicking this view is expected to give score 4, as the asserts below check.
		rating.findViewById(R.id.flying4).performClick();
		((EditText) rating.findViewById(R.id.etComment)).setText("Sehr freundlich");
		rating.findViewById(R.id.btnSendRating).performClick();
		// Moves the main looper's clock ahead 3 seconds so delayed posts run, then waits until the
		// dialog finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestSupport.waitFor(rating::isFinishing);

		assertEquals(app.getString(R.string.MESSAGE_THANKSFORRATING), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
		assertEquals(4, shadowOf(rating).getResultIntent().getIntExtra("score", -1));
		// Reloading from storage makes the checks cover what was saved, not only the in-memory
		// list.
		app.loadSavedTaxis();
		assertEquals("4", app.ratedTaxis.get(0).get("score"));
		assertEquals("Sehr freundlich", app.ratedTaxis.get(0).get("comment"));
		// StandInServer appends jobs oldest first, so the last entry is this rating.
		Map<String, String> sent = StandInServer.jobs().get(StandInServer.jobs().size() - 1);
		assertEquals("rating", sent.get("action"));
		assertEquals("T-9", sent.get("token"));
		assertEquals("4", sent.get("score"));
		assertEquals("Sehr freundlich", sent.get("comment"));
	}

	@Test
	public void cancelLeavesWithScoreZero() {
		RatingDialogActivity rating = open();

		rating.findViewById(R.id.btnCancelRatingDiag).performClick();

		// The default -1 would show a missing extra; cancel must send 0 explicitly.
		assertEquals(0, shadowOf(rating).getResultIntent().getIntExtra("score", -1));
		assertEquals(rating.isFinishing(), true);
	}
}
