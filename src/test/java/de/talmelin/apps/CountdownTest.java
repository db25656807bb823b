/*
 * Drives a Countdown that writes to a plain TextView, advancing the main looper's simulated time
 * one or two seconds at a time. It checks the mm:ss text after reset, start, stop and a second
 * reset.
 */
package de.talmelin.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import de.talmelin.apps.activities.OverviewActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

	/**
	 * Runs the main-looper tasks that fall due within n seconds of simulated time, without waiting
	 * in real time.
	 */
	private static void seconds(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	@Test
	public void countsDownStopsAndResets() {
		OverviewActivity activity = Robolectric.buildActivity(OverviewActivity.class).setup().get();
		TextView view = new TextView(activity);
		Countdown countdown = new Countdown(activity, view, 0);

		// 125 seconds is 2 minutes and 5 seconds, so the text shows 02:05 before any tick.
		countdown.reset(125);
		assertEquals("02:05", view.getText().toString());

		countdown.start();
		seconds(1);
		assertEquals("02:04", view.getText().toString());
		seconds(1);
		assertEquals("02:03", view.getText().toString());

		countdown.stop();
		seconds(1);
		// After stop, the text reads 00:00.
		assertEquals("00:00", view.getText().toString());
		countdown.reset(90);
		seconds(2);
		// Two idle seconds after the reset still show 01:30, so reset alone does not restart the
		// ticking.
		assertEquals("01:30", view.getText().toString());
	}
}
