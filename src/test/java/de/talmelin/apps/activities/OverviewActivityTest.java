/*
 * Reaches OverviewActivity the way the app does, by launching MainActivity and building the
 * activity it starts, then clicks each menu button and checks which screen opens. Button 4 starts
 * disabled and is enabled once ratedTaxis has entries and the activity has been paused and
 * resumed; its intent carries the position of the taxi to rate.
 */
package de.talmelin.apps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import de.talmelin.apps.R;
import de.talmelin.apps.TaxiApplication;
import de.talmelin.apps.TestSupport;
import de.talmelin.apps.dialogs.RatingDialogActivity;
import de.talmelin.apps.dialogs.TimeDialog;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

	/**
	 * Builds the started activity as well, so each screen's own startup runs during the test; the
	 * intent is returned for the caller's checks.
	 */
	private static Intent click(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent started = TestSupport.nextStartedActivity();
		TestSupport.open(started);
		return started;
	}

	@Test
	public void buttonsOpenTheFourScreens() throws Exception {
		StandInServer.start();
		MainActivityTest.launch();
		ActivityController<OverviewActivity> controller = Robolectric.buildActivity(OverviewActivity.class,
				TestSupport.nextStartedActivity()).setup();
		OverviewActivity overview = controller.get();

		assertEquals(RegistrationActivity.class.getName(), click(overview, R.id.menubutton1).getComponent().getClassName());
		assertEquals(ProfileActivity.class.getName(), click(overview, R.id.menubutton2).getComponent().getClassName());
		assertEquals(TimeDialog.class.getName(), click(overview, R.id.menubutton3).getComponent().getClassName());
		assertFalse(overview.findViewById(R.id.menubutton4).isEnabled());

		TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();
		app.ratedTaxis.add(new HashMap<String, String>());
		app.ratedTaxis.add(new HashMap<String, String>());
		// The button's state only changes on the resume, after ratedTaxis has gained its two
		// entries.
		controller.pause().resume();

		assertTrue(overview.findViewById(R.id.menubutton4).isEnabled());
		Intent rating = click(overview, R.id.menubutton4);
		assertEquals(RatingDialogActivity.class.getName(), rating.getComponent().getClassName());
		// With two entries in ratedTaxis the position is 1, the index of the second and last one.
		assertEquals(1, rating.getIntExtra("position", -1));
	}
}
