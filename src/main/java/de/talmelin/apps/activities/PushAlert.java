/*
 * Shows a pushed message in a dialog on a portrait screen, choosing one of three dialog forms in
 * onResume from the intent extras: a driver message that may offer a reply, a driver-ID offer that
 * can keep the ID for the favorite list, or a plain alert with OK. Most buttons end in
 * stopActivity, which brings SplashActivity to the front and finishes this screen; the driver
 * message's OK only dismisses. A receiver for ACTION_FINISHSELF, registered on the application
 * context in onCreate and unregistered in onDestroy, lets SplashActivity close this screen.
 */
package de.talmelin.apps.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import de.talmelin.apps.R;
import de.talmelin.apps.Store;
import de.talmelin.apps.TaxiApplication;

public class PushAlert extends Activity {
	public static final String TAG = "Taxi-eng";

	public static String PARAM_FOLLOWTAXITOKEN = "follow";

	String message;
	/**
	 * Only the exact value "1" selects the driver-message dialog.
	 */
	public String drivermessageflag = null;
	/**
	 * A non-null ID selects the add-driver dialog, unless the driver-message flag is also "1".
	 */
	public String driverid = null;

	public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";

	/**
	 * Lets any sender of ACTION_FINISHSELF close this screen, including SplashActivity's onCreate
	 * and onDestroy.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finishSelf();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// my activities should always be portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// getExtras is used without a null check, so the launching intent must carry extras.
		Bundle extras = getIntent().getExtras();
		message = extras.getString("message");
		drivermessageflag = extras.getString("dm");

		driverid = extras.getString("driverid");

		IntentFilter intentFilter = new IntentFilter(ACTION_FINISHSELF);
		// Registered on the application context, so onDestroy must unregister from that same
		// context.
		getApplicationContext().registerReceiver(mFinishReceiver, intentFilter);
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
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning to this screen builds the chosen dialog again.
		TaxiApplication.handleTopActivityResumed( this );	
		
		// The flag check comes first, so an intent carrying both "dm" = "1" and a driver ID shows
		// the driver message.
		if( drivermessageflag != null && drivermessageflag.equals("1") )
		{
			showDriverMessage();
			return;
		}
		
		if( driverid != null ) {
			receivedDriverID();
			return;
		}
		
		/*
		 * Create the alert box showing the message
		 */
		/* Create a Builder and its listener to launch the splash screen
		 * and stop this activity.
		 */
		DialogInterface.OnClickListener OKButtonListener
			= new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					stopActivity();
				}
			};

		// The message is padded with blank lines; a missing "message" extra is concatenated as the
		// text "null".
		String dialogtext = "\n" + message+"\n";

		ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme);
		new AlertDialog.Builder(ctw)
		.setTitle(R.string.APP_NAME)
		.setMessage(dialogtext)
		.setPositiveButton(R.string.STR_BUTTON_OK, OKButtonListener)
		.show();
	}
	
	public void receivedDriverID() {
		
		DialogInterface.OnClickListener OKButtonListener
		= new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Stores the ID in the application's static field before stopActivity brings back
				// the splash screen.
				TaxiApplication.tmpDriverIDForFavoriteList = driverid;
				dialog.dismiss();
				stopActivity();	
			}
		};

		DialogInterface.OnClickListener CancelButtonListener
		= new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopActivity();	
			}
		};

		String dialogtext = "\n" + message+"\n";

		ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme);
		new AlertDialog.Builder(ctw)
		.setTitle(R.string.APP_NAME)
		.setMessage(dialogtext)
		.setPositiveButton(R.string.ADD_DRIVER, OKButtonListener)
		.setNegativeButton(R.string.STR_BUTTON_ABORT, CancelButtonListener)
		.show();
		
	}




	public void makeCustomerAnswer()
	{
		// create dialog and sets its properties
		ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme);
		AlertDialog.Builder alert = new AlertDialog.Builder( ctw );
		
		final EditText input = new EditText(this);
		input.setSingleLine(); // so that touching 'Return' has an effect
		
		alert.setTitle(R.string.BUTTON_SENDMESSAGE);
		alert.setView(input);
		
		// set the accept-button to collect input from user (or just cancel it)
		alert.setPositiveButton(R.string.STR_BUTTON_ACCEPT,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Trimming makes whitespace-only input empty, so userAnswers rejects it.
				String value = input.getText().toString().trim();
				userAnswers(value);
			}
		});
		
		alert.setNegativeButton(R.string.STR_BUTTON_ABORT,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				stopActivity();
			}
		});
		
		// display dialog on UI
		alert.show();
	}

	
	public void userAnswers(String value)
	{
		// Both branches end in stopActivity, so an empty answer also closes this screen after the
		// toast.
		if( value.equals("") )
		{
			Toast.makeText(this, R.string.STR_MESSAGE_TITLE_INAVILD_INPUT, Toast.LENGTH_SHORT).show();
		}
		else
		{
			TaxiApplication myApp = TaxiApplication.getInstance( this );
			// send the answer as customer message
			myApp.startCustomerMessage( value );
		}

		stopActivity();
	}

	public void showDriverMessage()
	{
		TaxiApplication myApp = TaxiApplication.getInstance( this );

		/*
		 * Create the alert box for an answer
		 */
		/* Create a Builder and its listener to open the answer dialog.
		 */
		DialogInterface.OnClickListener MessageButtonListener
			= new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();

					// Opens the reply dialog in place of this one; this screen stays open until
					// that dialog's buttons finish it.
					makeCustomerAnswer();
				}
			};

		DialogInterface.OnClickListener OKButtonListener
		= new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only dismisses; the activity stays open behind, with no dialog.
				dialog.dismiss();
			}
		};

		String dialogtext = "\n" + message+"\n";

		ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.MyTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(R.string.APP_NAME).setMessage(dialogtext);
		
		Store.Vorgang vorgang = myApp.getAktuellerVorgang();
		// The reply button is offered only when the current process has a token; otherwise the
		// dialog has OK alone.
		if( vorgang.token != null ) // we do have an association with that Driver!
			builder.setPositiveButton(R.string.STR_BUTTON_MESSAGE, MessageButtonListener);
		
		builder.setNegativeButton(R.string.STR_BUTTON_OK, OKButtonListener);
			
		builder.show();
	}

	/**
	 * Stops this activity and restarts the splash activity.
	 */
	protected void stopActivity()
	{
		TaxiApplication myApplication = TaxiApplication.getInstance( this );

		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP removes
		// activities above an existing SplashActivity in its task.
		myApplication.startActivity(new Intent(myApplication,
				SplashActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		finish();
	}
	
	public void finishSelf()
	{
		finish();
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(mFinishReceiver);

		super.onDestroy();
	}
}
