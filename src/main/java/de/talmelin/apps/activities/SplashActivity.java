/*
 * Splash screen that on creation registers for GPS updates, shows the splash layout, listens for
 * ACTION_FINISHSPLASH and broadcasts ACTION_FINISHSELF, which PushAlert and RegistrationActivity
 * register for. Each onStart has the application's datamanager gather its data, and each onResume
 * resets start and target coordinates to the hide values. onPause removes location updates, may
 * broadcast FINISHSPLASH to close this screen, then sets the application's home-exit flag.
 * onDestroy broadcasts FINISHSELF again, resets DataManager, clears the application's top activity
 * and stops the service.
 */
package de.talmelin.apps.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;

import de.talmelin.apps.DataManager;
import de.talmelin.apps.R;
import de.talmelin.apps.TaxiApplication;

public class SplashActivity extends Activity
	implements View.OnClickListener,LocationListener
{
	private static final String TAG = "Taxi-eng";
	private static final String ACTIVITYCYCLE = "activity";
	public static final String ACTION_FINISHSPLASH = "com.talex.mytaxidriver.intent.action.FINISHSPLASH";
	public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";

	private final int topmarginpercent = 10;
	private final int leftmarginpercent = 5;

	/**
	 * Only ACTION_FINISHSPLASH reaches this receiver, so the FINISHSELF broadcasts this class
	 * sends do not close it.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			finishSelf();
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		
		Log.d(TAG,"In SplashActivity onResume()");
		
		TaxiApplication.handleTopActivityResumed( this );
		
		// Each return to the splash screen clears both start and target positions to the hide
		// values.
		DataManager.startLatitude = DataManager.HIDEPOSLAT;
		DataManager.startLongitude = DataManager.HIDEPOSLNG;
		DataManager.targetLatitude = DataManager.HIDEPOSLAT;
		DataManager.targetLongitude = DataManager.HIDEPOSLNG;

	}

	@Override
	public void onPause()
	{
		TaxiApplication myApp = TaxiApplication.getInstance( this );
		boolean orientationchanged = myApp.hasScreenOrientationChanged();
		super.onPause();
		
		Log.d(TAG,"In SplashActivity onPause()");
		
		TaxiApplication.handleTopActivityPaused( this );
		// The flag is read before this method sets it true at its end, so a later pause finishes
		// this screen unless other code clears the flag in between; a pause caused by an
		// orientation change never does.
		if (myApp.getExitBecauseHomeFlag() && !orientationchanged)
		{
			Intent finishIntent = new Intent(ACTION_FINISHSPLASH);
			// This activity's own receiver matches FINISHSPLASH, so the broadcast finishes this
			// splash screen.
			getApplicationContext().sendBroadcast(finishIntent);
		}
		
		Log.d(TAG,"Splash LocManager removeLocs");
		LocationManager lman = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		lman.removeUpdates(this);

		myApp.setExitBecauseHomeWasPressedFlag( true, "Splash onPause" );
	}

	public void finishSelf()
	{
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.d(TAG,"Splash LocManager startLocs");
		LocationManager lman = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS updates with at least 50000 ms and 50 m between them; onPause removes them.
		lman.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50000, 50,
				this);
		

		// my activities should always be portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		IntentFilter intentFilter = new IntentFilter(ACTION_FINISHSPLASH);
		getApplicationContext().registerReceiver(mFinishReceiver,
				intentFilter);

		// to tear down all pending stuff like message boxes!
		Intent finishIntent = new Intent(ACTION_FINISHSELF);
		// Sent after the receiver above is registered, but as it listens only for FINISHSPLASH,
		// this screen stays open while PushAlert and RegistrationActivity close.
		getApplicationContext().sendBroadcast(finishIntent);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
        EasyTracker.getInstance().activityStart(this);
        
        TaxiApplication myApplication = TaxiApplication.getInstance( this );
        // Runs on every start, so the data is gathered again each time the splash becomes visible.
        myApplication.datamanager.getInfo();
        myApplication.datamanager.gatherBundleInformation( this );
	}

	@Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
	
	@Override
	protected void onDestroy()
	{
		TaxiApplication myApplication = TaxiApplication.getInstance( this );
		
		// to tear down all pending stuff like message boxes!
		Intent finishIntent = new Intent(ACTION_FINISHSELF);
		getApplicationContext().sendBroadcast(finishIntent);

		// Unregistered from the application context it was registered on in onCreate.
		getApplicationContext().unregisterReceiver(mFinishReceiver);
		
		// Resets DataManager and clears myTopActivity before the service is stopped.
		DataManager.resetDataManager();
		myApplication.myTopActivity = null;
		
		myApplication.doStopService();

		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		v.getId();
	}

	@Override
	public void onLocationChanged(Location location)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
