/*
 * Counts down whole seconds and shows them as mm:ss in a TextView. The Handler belongs to the
 * thread that builds the object, so ticks run there, while display updates go through
 * runOnUiThread. stop() only sets a flag; the next tick sees it, sets the count to zero and shows
 * 00:00.
 */
package de.talmelin.apps;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

public class Countdown {

	private static final String TAG = "Taxi-eng";
	
	public int sekunden = 0;
	public boolean bStop = false;
	public TextView textview = null;
	public Activity mActivity = null;
	
	Handler handler ;

	public Countdown ( Activity activity, TextView tv, int secondstogo ) {
		mActivity = activity;
		textview = tv;
		sekunden = secondstogo;
		bStop = false;
		handler = new Handler();
	}
	
	/**
	 * Each call starts its own chain of one-second ticks, so calling it while a chain is running
	 * makes two chains count down together.
	 */
	public void start () {
		// nach einer Sekunde mit dem Herunterzaehlen beginnen
		Log.d ( TAG, "start countdown");
		 bStop = false;
		 handler.postDelayed (new Runnable() {
				public void run() {
					runterzaehlen();
				}
			}, 1000);
	}
	
	public void stop () {
		Log.d ( TAG, "stop countdown");
		 bStop = true;
	}
	
	/**
	 * Only changes the value and redraws it, without starting a countdown. It touches the TextView
	 * directly, so call it on the UI thread.
	 */
	public void reset ( int secondstogo ) {
		sekunden = secondstogo;
		anzeige();
	}
	
	public void runterzaehlen () {
		Log.d ( TAG, "runterzaehlen");
		// Stopping or reaching zero clears the count and posts no further tick, which ends the
		// chain.
		if ( bStop || sekunden <= 0) {
			 sekunden = 0; 
			 mActivity.runOnUiThread(new Runnable() {
					public void run() {  
						anzeige();
					}
	            });
		}
		else {
		
			sekunden--;
				
			mActivity.runOnUiThread(new Runnable() {
				public void run() {  
					anzeige();
				}
	        });
						 
			handler.postDelayed (new Runnable() {
				public void run() {
					runterzaehlen();
				}
			}, 1000);
		}
	}
	
	/**
	 * For example, 125 seconds shows as "02:05"; 100 minutes or more show as three or more digits.
	 */
	public void anzeige() {
		int minuten = sekunden / 60;
		int restsekunden = sekunden % 60;
		String strMinuten;
		String strSekunden;
		if ( minuten < 10 ) {
			strMinuten = "0" + minuten;
		}
		else {
			strMinuten = "" + minuten;
		}
		if ( restsekunden < 10 ) {
			strSekunden = "0" + restsekunden;
		}
		else {
			strSekunden = "" + restsekunden;
		}
		
		String gesamt = strMinuten + ":" + strSekunden;
		if ( textview != null ) {
			textview.setText( gesamt );
			Log.d ( TAG, "Gesamt: " );
		}
		else {
			Log.d ( TAG, "textview = null" );
		}
	}
}
