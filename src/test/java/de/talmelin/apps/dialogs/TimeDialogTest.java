/*
 * Tests TimeDialog's date and time pickers against the allowed range. DataManager.iMinutes (30)
 * and strAdvancedTime (two days ahead) set that range. A time picked inside the range comes back
 * as "HH:mm dd.MM.yyyy" in the result intent, in strTime and, parsed, in dateTime. An earliest
 * time that falls after midnight moves to the next day. A date outside the range is set back to
 * the previous day.
 */
package de.talmelin.apps.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.DatePicker;
import android.widget.TimePicker;

import de.talmelin.apps.DataManager;
import de.talmelin.apps.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pickup time: between now + iMinutes and 23:59 of the last advance day. */
@RunWith(RobolectricTestRunner.class)
public class TimeDialogTest {

	private TimeDialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;

	@Before
	public void open() {
		DataManager.iMinutes = 30;
		DataManager.strAdvancedTime = "2";
		// Cleared so that no earlier test's pick carries over through the static field.
		DataManager.dateTime = null;
		dialog = Robolectric.buildActivity(TimeDialog.class).setup().get();
		datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		timePicker = (TimePicker) dialog.findViewById(R.id.dialog_abholzeit_timepicker);
	}

	private void pickDate(Calendar day) {
		// Calendar.MONTH is zero-based like updateDate's month, so the values pass straight
		// through.
		datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void timeInsideTheRangeIsTakenAndReturned() {
		// the last advance day: inside the range whatever time it is now
		Calendar lastDay = Calendar.getInstance();
		// Two days ahead is the last allowed day for strAdvancedTime "2".
		lastDay.add(Calendar.DAY_OF_YEAR, 2);
		pickDate(lastDay);
		timePicker.setCurrentHour(10);
		timePicker.setCurrentMinute(15);

		dialog.findViewById(R.id.dialog_abholzeit_ok_btn).performClick();

		String expected = "10:15 " + new SimpleDateFormat("dd.MM.yyyy").format(lastDay.getTime());
		assertEquals(expected, shadowOf(dialog).getResultIntent().getStringExtra("datetime"));
		assertEquals(expected, DataManager.strTime);
		assertEquals(expected, new SimpleDateFormat("HH:mm dd.MM.yyyy").format(DataManager.dateTime));
	}

	@Test
	public void earliestTimeAfterMidnightIsShownOnTheNextDay() {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 1);
		tomorrow.set(Calendar.MINUTE, 30);
		// Minutes from now to 01:30 tomorrow, truncated by integer division; at 22:00 that is 210.
		// The earliest pickup then lies after midnight.
		DataManager.iMinutes = (int) ((tomorrow.getTimeInMillis() - System.currentTimeMillis()) / 60000);
		TimeDialog late = Robolectric.buildActivity(TimeDialog.class).setup().get();

		// OK is pressed without touching the pickers, so the dialog's default time is taken.
		late.findViewById(R.id.dialog_abholzeit_ok_btn).performClick();

		// substring(6) skips "HH:mm " and leaves the date, which must be tomorrow's.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(tomorrow.getTime()), DataManager.strTime.substring(6));
	}

	@Test
	public void dateOutsideTheRangeIsPutBack() {
		// The day shown before any change; both bad picks must restore it.
		int day = dialog.mDay;
		Calendar later = Calendar.getInstance();
		// Five days ahead is past the two-day limit; yesterday, below, is before now plus 30
		// minutes.
		later.add(Calendar.DAY_OF_YEAR, 5);
		pickDate(later);
		assertEquals(day, dialog.mDay);
		assertEquals(day, datePicker.getDayOfMonth());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		pickDate(yesterday);
		assertEquals(day, dialog.mDay);
		assertEquals(day, datePicker.getDayOfMonth());
	}
}
