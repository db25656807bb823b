package de.talmelin.apps.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import de.talmelin.apps.R;
import de.talmelin.apps.Store;
import de.talmelin.apps.TaxiApplication;

/**
 * Registration form. onClick rejects an empty last name or phone number, then hands the entered
 * data to startRegistration. Names passed in as extras prefill the form.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = "Taxi-eng";
	private static final String ACTIVITYCYCLE = "activity";
	public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";
	public static final String ACTION_FINISHSPLASH = "com.talex.mytaxidriver.intent.action.FINISHSPLASH";
	public boolean smallscreen = false;
	public String fbname = null;
	public String fbfirstname = null;
	
	/**
	 * Registered only for ACTION_FINISHSELF, which SplashActivity broadcasts on create and
	 * destroy, so this form closes when the splash screen starts over.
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
		
		TaxiApplication.handleTopActivityResumed( this );	
		
		// The first resume after onCreate has read the extras fills the name fields; the values
		// are then dropped, so a later resume keeps what the user typed. findViewById gives null
		// when the current layout lacks a field.
		if( fbfirstname != null ) {
			EditText vornameET = (EditText) findViewById(R.id.reg_vorname);
			if( vornameET != null ) {
				vornameET.setText(fbfirstname);
			}
			fbfirstname = null;
		}
		if( fbname != null ) {
			EditText nameET = (EditText) findViewById(R.id.reg_name);
			if( nameET != null ) {
				nameET.setText(fbname);
			}
			fbname = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TaxiApplication myApp = TaxiApplication.getInstance(this);

			// Cleared on back. onPause keeps it cleared, as the screen is then finishing.
			myApp.setExitBecauseHomeWasPressedFlag( false, "Registration onKeyDown backKey" );
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		// normally it doesn't happen that I get rid of this activity
		// because of other activities cutting in, but if the user switches
		// to call-screen for example onPause will be called!

		/*
		 * Remember: In typical situations, do not save state in onPause(),
		 * onStop(), or onDestroy(). This rule is due to one important scenario
		 * in which the onDestroy() callback is not invoked: when the system
		 * needs to recover memory. When the user leaves the device for a
		 * significant amount of time, the system implicitly finishes the system
		 * and recovers resources to avoid using battery power. When this
		 * happens your activity instance is destroyed without any callback and
		 * any state you save within onPause, onStop, or onDestroy will be
		 * permanently lost. Thus if you want anything saved with the "system
		 * normal operation" of the app you have to override an activity cycle
		 * call that is passed to you before coming to an end. This is
		 * onSaveInstanceState().
		 */

		TaxiApplication myApp = TaxiApplication.getInstance( this );
		myApp.hasScreenOrientationChanged();
		super.onPause();
		TaxiApplication.handleTopActivityPaused( this );

		myApp.setExitBecauseHomeWasPressedFlag( !isFinishing(), "Registration onPause" );
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// my activities should always be portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registration);

		// On small screens onClick skips the forename and company fields.
		int screenSize = this.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		if( screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL )
			smallscreen = true;
		
		Button regButton = (Button) findViewById(R.id.reg_savebutton);
		regButton.setOnClickListener(this);
		
		// Only runs on first creation, so a restored state keeps what the user typed.
		// getLine1Number needs the phone-state permission and can return null or an empty string,
		// which leaves the field empty.
		if( savedInstanceState == null )
		{ 
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager)	this.getSystemService(Context.TELEPHONY_SERVICE); 
			String phoneNumber = mTelephonyMgr.getLine1Number();
			EditText telnrET = (EditText) findViewById(R.id.reg_telnr);
			telnrET.setText(phoneNumber);
		}
		
		Intent callingIntent = this.getIntent();
		if( callingIntent != null ) {
			Bundle bundle = callingIntent.getExtras();
			if( bundle != null ) {
				fbfirstname = bundle.getString("firstname");
				fbname = bundle.getString("lastname");
			}
		}
		
		IntentFilter intentFilter = new IntentFilter(ACTION_FINISHSELF);
		getApplicationContext().registerReceiver(mFinishReceiver, intentFilter);
	}


	@Override
	public void onClick(View v)
	{
		EditText nameET = (EditText) findViewById(R.id.reg_name);
		 
		EditText telnrET = (EditText) findViewById(R.id.reg_telnr);
		
		// Only spaces are stripped, so that input made of spaces alone is rejected: "  " becomes
		// "" and fails the check. The values stored below keep the text as typed, spaces included.
		String wsName = nameET.getText().toString().replace(" ", "");
		
		String wsPhone = telnrET.getText().toString().replace(" ", "");
		
		// The name is checked before the phone, so at most one toast shows per tap.
		if( nameET.getText().toString().length() < 1 || wsName.length() == 0 )
		{
			Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_LAST_NAME,
					Toast.LENGTH_SHORT).show();
			return; // returns to the activity (dismissing nothing)
		}
		if( telnrET.getText().toString().length() < 1 || wsPhone.length() == 0 )
		{
			Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_PHONE_NUMBER,
					Toast.LENGTH_SHORT).show();
			return; // returns to the activity (dismissing nothing)
		}
		
		TaxiApplication myApplication = TaxiApplication.getInstance( this );
		Store.UserData userData = new Store.UserData();
		userData.lastName = nameET.getText().toString();
		userData.phone = telnrET.getText().toString();
		
		// On small screens, forename and company stay unset in userData.
		if( smallscreen == false ) {
			EditText companyET = (EditText) findViewById(R.id.reg_company);
			EditText vornameET = (EditText) findViewById(R.id.reg_vorname);
		
			userData.foreName = vornameET.getText().toString();
	 
			userData.company = companyET.getText().toString();
		}

		myApplication.startRegistration( this, userData, false );
	}

	public void finishSelf()
	{
		finish();
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
        EasyTracker.getInstance().activityStart(this);
	}

	@Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate.
		getApplicationContext().unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}
}
