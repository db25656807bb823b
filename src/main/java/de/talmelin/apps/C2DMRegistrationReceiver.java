/*
 * Handles C2DM "REGISTRATION" broadcasts. A successful registration id is saved in the default
 * shared preferences and reported to TaxiApplication together with the device's ANDROID_ID. An
 * error is passed on to the application's error handler.
 */
package de.talmelin.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

public class C2DMRegistrationReceiver extends BroadcastReceiver {

	public static final String TAG = "Taxi-eng";

    @Override
    public void onReceive(Context context, Intent intent)
    {

        Log.d(TAG, "Registration Receiver called");
        String action = intent.getAction();

        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
        {
            handleRegistration(context, intent);
        }

    }

    /**
     * An error extra wins: the registration id is then neither stored nor reported. A broadcast
     * without an id, as an unregistration sends, is ignored.
     */
    private void handleRegistration(Context context, Intent intent)
    {
		TaxiApplication app = TaxiApplication.getInstance(context);
        String registration_id = intent.getStringExtra("registration_id");

        String error = intent.getStringExtra("error");
        if (error != null)
        {
            Log.d(TAG,"C2DM Registration Error: " + error);
            app.doHandleC2DMErrorReceived();
        }
        else if (registration_id != null)
        {
            String deviceid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            saveRegistrationId(context, registration_id);
            // The static success flag is set before the application is notified, so the handler
            // already sees it set.
            TaxiApplication.c2dmSuccessFlag = true;
            app.doHandleC2DMRegistrationReceived (deviceid, registration_id);
        }
    }

    /**
     * Stores the id under the key "authentication"; commit writes it synchronously before
     * returning.
     */
    private void saveRegistrationId(Context context, String registration_id)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("authentication", registration_id);
        edit.commit();
    }
}
