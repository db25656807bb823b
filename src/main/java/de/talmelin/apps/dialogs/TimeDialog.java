/*
 * Lets the user pick a pickup date and time inside a window. The window starts
 * DataManager.iMinutes from now and ends at 23:59:59 on the day DataManager.strAdvancedTime days
 * after that start. mYear, mMonth, mDay, mHour and mMinute hold the last accepted value:
 * isDateAfter checks each picker change and either accepts it into these fields or resets both
 * pickers to them. Time changes pass first through HourChangingListener, which carries the hour
 * and day when the minute wheel wraps, and then reach onTimeChanged. OK formats the accepted
 * value, saves it in DataManager.strTime and dateTime for the next opening, and returns it as the
 * "datetime" extra.
 */
package de.talmelin.apps.dialogs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.google.analytics.tracking.android.EasyTracker;

import de.talmelin.apps.DataManager;
import de.talmelin.apps.R;
import de.talmelin.apps.TaxiApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeDialog extends Activity implements OnClickListener,
		OnTimeChangedListener
{

	private static final String ACTIVITYCYCLE = "activity";
	private static final String TAG = "Taxi-eng";
	
	public static final String ACTION_FINISHSPLASH = "com.talex.mytaxidriver.intent.action.FINISHSPLASH";
	public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";
	
	/**
	 * Set while isDateAfter resets the time picker, so the callbacks this causes skip validation
	 * in onTimeChanged.
	 */
	public boolean timelock = false;
	
	public static final String RESULT_TIME = "time";
	private DatePicker dp;
	private TimePicker tp;

	/**
	 * Last accepted date and time; mMonth is zero-based, as in Calendar and DatePicker.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	public int mHour;
	public int mMinute;

	/**
	 * Bounds of the allowed window, computed once in onCreate and unchanged while the dialog is
	 * open.
	 */
	public Date maxDate;
	public Date minDate;

	private OnDateChangedListener mDateSetListener = new OnDateChangedListener()
	{

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Note the argument order: minute comes before hour, matching isDateAfter's
			// parameters.
			isDateAfter(dayOfMonth, monthOfYear,year, tp.getCurrentMinute(), tp.getCurrentHour());
		}
	};

	/**
	 * Builds the candidate from the current moment with the given date, hour and minute replacing
	 * its fields, so its seconds are those of now. Outside the window, both pickers return to the
	 * accepted fields; inside it, the candidate becomes the accepted value. Example: with minDate
	 * at 10:45:30 today, choosing 10:40 today restores the stored time.
	 */
	private void isDateAfter(int day, int month, int year, int pminute, int phour)
	{
		Calendar c = Calendar.getInstance();
		c.set(year, month, day);
		Date tmpDate = c.getTime();
		tmpDate.setHours(phour);
		tmpDate.setMinutes(pminute);
		if (tmpDate.before(minDate))
		{
			// The date is restored through init with the same listener, and the time is restored
			// under timelock so the resulting time callbacks do not check again.
			dp.init(mYear, mMonth, mDay, mDateSetListener);
			timelock=true;
			tp.setCurrentHour(mHour);
			tp.setCurrentMinute(mMinute);
			timelock=false;
		}
		else if (tmpDate.after(maxDate))
		{
			dp.init(mYear, mMonth, mDay, mDateSetListener);
			timelock=true;
			tp.setCurrentHour(mHour);
			tp.setCurrentMinute(mMinute);
			timelock=false;
		}
		else {
			mYear=year;
			mMonth=month;
			mDay=day;
			
			mMinute=pminute;
			mHour=phour;
		}
	}

	
	@Override
	   protected void onStart() {
	            super.onStart();

	            // Get an Analytics tracker to report app starts & uncaught exceptions etc.
	            EasyTracker.getInstance().activityStart(this);
	        }

	   @Override
	        public void onStop() {
	            super.onStop();

	            // Stop the analytics tracking
	            EasyTracker.getInstance().activityStop(this);
	        }

	
	@Override 
	public void onResume() {  
	    super.onResume();  
	    TaxiApplication.handleTopActivityResumed(this);
   }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
    	   TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "TimeDialog onKeyDown backKey");
       }
       return super.onKeyDown(keyCode, event);
    }

	@Override 
	public void onPause() {
		TaxiApplication myApp = TaxiApplication.getInstance(this);
			
		myApp.hasScreenOrientationChanged();
		super.onPause();  
	    TaxiApplication.handleTopActivityPaused(this);
	    myApp.setExitBecauseHomeWasPressedFlag(!isFinishing(), "TimeDialog onPause");
    }
	
    public void finishSelf()
    {
    	finish();
    }

    /**
     * Returns 0 for null, empty or unparsable text; for example "3" gives 3 and "x" gives 0.
     */
    public int convertStringToInteger(String zahl) {
    	int i=0;
    	if (zahl!=null)
    		if (!zahl.equals(""))
    			try {
    				i = Integer.parseInt(zahl);
    			} catch (Exception e) {};
    	
    	return i;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_abholzeit);

		// Days the window extends past minDate's day; 0 keeps the window to that single day.
		int advance = 0;
		
		if (DataManager.strAdvancedTime!=null) {
			try {
				advance = convertStringToInteger(DataManager.strAdvancedTime);
			} catch (NumberFormatException ex) {}
		}
		
		tp = (TimePicker) findViewById(R.id.dialog_abholzeit_timepicker);
		tp.setIs24HourView(true);
				
		
		// With no earlier choice, the picker's default date is used until the date of minDate is
		// set below. Otherwise the date part of DataManager.dateTime is restored.
		if (DataManager.dateTime==null) {
			dp = (DatePicker) findViewById(R.id.datePicker1);
		 	mDay = dp.getDayOfMonth();
		  
		 	mMonth = dp.getMonth();
		 	mYear = dp.getYear();
		
		 	dp.init(mYear, mMonth, mDay, mDateSetListener);
		 } else {
		       
		        dp = (DatePicker) findViewById(R.id.datePicker1);
		        Log.d(TAG,"reuse datetime");
		        Log.d(TAG,"Date: "+DataManager.dateTime);
		        Calendar calendar = Calendar.getInstance();
				// Only the date is taken from the earlier choice here; its time is restored
				// further down.
				calendar.setTime(DataManager.dateTime);
				mDay = calendar.get(Calendar.DAY_OF_MONTH) ;
		       
				mMonth = calendar.get(Calendar.MONTH);  
				mYear = calendar.get(Calendar.YEAR);
		      	        
		        
				dp.init(mYear , mMonth, mDay, mDateSetListener);
		        
		        Log.d(TAG,"onCreate");
		        Log.d(TAG,"Year: "+mYear);
		        Log.d(TAG,"Month: "+mMonth);
		        Log.d(TAG,"Day: "+mDay);
		        
		        }
		 
		
		
		// Blocks focus from reaching any of the pickers' inner fields.
		tp.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

		Calendar calendar = Calendar.getInstance();
		Date d = new Date();
		
		calendar.setTime(d);
		// Example: now 22:50 on the 5th with iMinutes 30 and an advance of 2 gives minDate 23:20
		// on the 5th, and maxDate 23:59:59 on the 7th after the end-of-day settings below.
		calendar.add(Calendar.MINUTE, DataManager.iMinutes);
		minDate = calendar.getTime();	
		
		
		// Adds to the same calendar, so maxDate counts from minDate, not from now.
		calendar.add(Calendar.DAY_OF_YEAR,advance);
		maxDate = calendar.getTime();
		
        
		if (DataManager.dateTime==null) {
			// minDate falls on the next day when the lead time crosses midnight.
			mYear = minDate.getYear() + 1900;
			mMonth = minDate.getMonth();
			mDay = minDate.getDate();
			dp.init(mYear, mMonth, mDay, mDateSetListener);
			// Set before any time listener is attached, so these initial values are neither
			// checked nor tracked for wraps.
			tp.setCurrentHour(minDate.getHours());
			tp.setCurrentMinute(minDate.getMinutes());
		} else {
			tp.setCurrentHour(DataManager.dateTime.getHours());
			tp.setCurrentMinute(DataManager.dateTime.getMinutes());
		}
        
		// Seeds the accepted time from the picker, so the first failed check has a value to fall
		// back to.
		mMinute = tp.getCurrentMinute();
		mHour = tp.getCurrentHour();
		maxDate.setHours(23);
		maxDate.setMinutes(59);
		// The whole last minute counts, as a checked time keeps the seconds of now.
		maxDate.setSeconds(59);

		// Replaced at the end of onCreate by HourChangingListener, which forwards to this activity
		// as its delegate.
		tp.setOnTimeChangedListener(this);

		
		
		

		Button ok = (Button) findViewById(R.id.dialog_abholzeit_ok_btn);
		ok.setOnClickListener(this);
		
		// Registered on the application context and unregistered on the same context in onDestroy.
		IntentFilter intentFilter = new IntentFilter(ACTION_FINISHSELF);
		getApplicationContext().registerReceiver(mFinishReceiver, intentFilter);
		
		// From here on, time changes reach onTimeChanged only through the wrapper's delegate call.
		tp.setOnTimeChangedListener(
				new HourChangingListener(this, dp)
				);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.dialog_abholzeit_ok_btn)
		{
			Log.d(TAG, "Year: " + mYear);
			Log.d(TAG, "Month: " + mMonth);
			Log.d(TAG, "Day: " + mDay);

			Date tmpDate;
			
			tmpDate = new Date();
			
			Log.d(TAG, "TmpDate: " + tmpDate);
			
			Calendar cal = Calendar.getInstance();
			// Only the five accepted fields are set; seconds and milliseconds stay those of the
			// current moment.
			cal.set(Calendar.HOUR_OF_DAY, mHour);
			cal.set(Calendar.MINUTE, mMinute);
			cal.set(Calendar.YEAR, mYear);
			cal.set(Calendar.MONTH, mMonth);
			cal.set(Calendar.DAY_OF_MONTH, mDay);
			tmpDate = cal.getTime();
			
			
			Log.d(TAG, "TmpDate: " + tmpDate);

			// Example: hour 9, minute 5, day 3 and mMonth 2 format as "09:05 03.03." followed by
			// the four-digit year.
			String formatString = "HH:mm dd.MM.yyyy";
			
			
			SimpleDateFormat df = new SimpleDateFormat(formatString);
			String str = df.format(tmpDate);
			
			  // Kept in DataManager so the next opening of this dialog restores this choice.
			  DataManager.strTime = str;
			  DataManager.dateTime = tmpDate;
			  
			Intent i = new Intent();
			i.putExtra("datetime", str);
			setResult(Activity.RESULT_OK, i);
			
			// This is a deliberate close, so the home-press flag is cleared before finishing.
			TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false, "TimeDialog okButton");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(mFinishReceiver);
		super.onDestroy();
		
	}
	
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finishSelf();
	}
};

	/**
	 * Wraps a time listener to carry the hour across minute rollovers. When the minute wraps, this
	 * class sets the hour, and at midnight the date, itself.
	 */
	public class HourChangingListener implements OnTimeChangedListener {

        private final OnTimeChangedListener delegate;
        /**
         * Integer.MIN_VALUE means no minute has been seen yet, so the first event can never look
         * like a wrap.
         */
        int lastMinute = Integer.MIN_VALUE;


        public HourChangingListener(OnTimeChangedListener delegate, DatePicker d) {
                this.delegate = delegate;
        }

        /**
        * If the minute decreases from 59 to 0 then hour increases else if
        * the minute increases from 0 to 59 then hour decreases
        *
        * Note that this will call another onTimeChanged call to allow the
        * hour to update in the time chooser
        *
        * @param timePicker the view associated with this listener
        * @param newHour the hour that was set
        * @param newMinute the minute that was set
        */
        public void onTimeChanged(TimePicker timePicker, int newHour, int newMinute)
        {
                // Example: 23:59 stepped up shows 23:00. Here lastMinute 59 and newMinute 0 add a
                // day and set the hour to (23+1+24)%24 = 0, giving 00:00 on the next day.
                if ((newMinute == 0) && (lastMinute == 59)) 
                {
                        if (newHour == 23)
                        	incrementOneDay(timePicker);
                        
                        // lastMinute is updated before the hour is set. The nested callback that
                        // setCurrentHour triggers then sees 0 after 0 and falls through to the
                        // delegate for checking, instead of counting as a second wrap.
                        lastMinute = newMinute;
                        incrementAndSetHour(timePicker, newHour);
                }
                else if ((newMinute == 59) && (lastMinute == 0)) 
                {
                        // Example: 00:00 stepped down shows 00:59; a day is taken off and the hour
                        // becomes (0-1+24)%24 = 23.
                        if (newHour == 0)
                        	decrementOneDay(timePicker);
                        
                        // Same ordering as above: the nested call sees 59 after 59 and reaches the
                        // delegate.
                        lastMinute = newMinute;
                        decrementAndSetHour(timePicker, newHour);
                }
                else 
                {
                        delegate.onTimeChanged(timePicker, newHour, newMinute);
                }
                lastMinute = newMinute;
        }

        
        
        /**
         * Adds one day to the accepted date with Calendar rollover, so 31 December becomes 1
         * January of the next year. The result goes straight into the accepted fields and the date
         * picker.
         */
        public void incrementOneDay(TimePicker tp) {
	
	    	Calendar cal = Calendar.getInstance();
	    	cal.set(Calendar.HOUR_OF_DAY, mHour);
	    	cal.set(Calendar.MINUTE, mMinute);
	    	cal.set(Calendar.YEAR, mYear);
	    	cal.set(Calendar.MONTH, mMonth);
	    	cal.set(Calendar.DAY_OF_MONTH, mDay);
	    	cal.add(Calendar.DATE, 1);
	        
	        mDay = cal.get(Calendar.DAY_OF_MONTH) ;  
	        mMonth = cal.get(Calendar.MONTH);  
	        mYear = cal.get(Calendar.YEAR);
	        
	        dp.init(mYear , mMonth, mDay, mDateSetListener);
	        
	    }

        /**
         * Mirror of incrementOneDay: one day back with rollover, for example 1 March to the last
         * day of February.
         */
        public void decrementOneDay(TimePicker tp) {
				
		    	Calendar cal = Calendar.getInstance();
		    	cal.set(Calendar.HOUR_OF_DAY, mHour);
		    	cal.set(Calendar.MINUTE, mMinute);
		    	cal.set(Calendar.YEAR, mYear);
		    	cal.set(Calendar.MONTH, mMonth);
		    	cal.set(Calendar.DAY_OF_MONTH, mDay);
		    	cal.add(Calendar.DATE, -1);
		        
		        mDay = cal.get(Calendar.DAY_OF_MONTH) ;  
		        mMonth = cal.get(Calendar.MONTH);  
		        mYear = cal.get(Calendar.YEAR);
		        
		        dp.init(mYear , mMonth, mDay, mDateSetListener);
		        
		    }

        
        private void decrementAndSetHour(TimePicker timePicker, int newHour) 
        {
                int THE_LARGEST_HOUR = 24;
                // Adding 24 keeps the value non-negative before the modulo, so hour 0 becomes 23.
                setSafeHour(timePicker, (newHour - 1 + THE_LARGEST_HOUR));
        }

        private void incrementAndSetHour(TimePicker timePicker, int newHour) 
        {
                int THE_LARGEST_HOUR = 24;
                setSafeHour(timePicker, (newHour + 1 + THE_LARGEST_HOUR));
        }

        private void setSafeHour(TimePicker timePicker, int hour) 
        {
                int THE_LARGEST_HOUR = 24;    
                // Reduces a non-negative hour to the range 0..23; for example, 48 becomes 0.
                timePicker.setCurrentHour(hour % THE_LARGEST_HOUR);
        }
    }

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Skips validation while timelock is set during isDateAfter's own reset.
		if (!timelock)		
			isDateAfter(mDay, mMonth, mYear, minute, hourOfDay);
	}
	
}
