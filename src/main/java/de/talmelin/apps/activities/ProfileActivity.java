/*
 * Profile form where the user enters last name and phone, plus forename and company unless the
 * screen is small. onCreate fills the phone from the SIM line number on a fresh start, then fills
 * the fields from TaxiApplication's stored user data. The save button checks name and phone,
 * records the company through saveCompanyForServerEnv and passes the new user data to
 * startSetUserData. An ACTION_FINISHSELF broadcast, registered from onCreate to onDestroy,
 * finishes the activity, and the lifecycle and Back handlers keep the application's exit flag
 * current.
 */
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

public class ProfileActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "Taxi-eng";
    private static final String ACTIVITYCYCLE = "activity";
    public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";
    public static final String ACTION_FINISHSPLASH = "com.talex.mytaxidriver.intent.action.FINISHSPLASH";

    public boolean smallscreen = false;

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishSelf();
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back clears the exit flag before the default handling finishes the activity; other
            // keys pass through unchanged.
            TaxiApplication.getInstance(ProfileActivity.this).setExitBecauseHomeWasPressedFlag(false,
                    "Profile onKeyDown backKey");
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        TaxiApplication.handleTopActivityResumed(this);
    }

    @Override
    public void onPause() {
        TaxiApplication myApp = TaxiApplication.getInstance(this);

        // hasScreenOrientationChanged
        myApp.hasScreenOrientationChanged();

        super.onPause();
        TaxiApplication.handleTopActivityPaused(this);

        // True when the activity pauses but stays alive, such as when another app comes to the
        // front; false when it is finishing, e.g. after Back.
        TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(!isFinishing(), "Profile onPause");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.registration);

        Button regButton = (Button) findViewById(R.id.reg_savebutton);
        regButton.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter(ACTION_FINISHSELF);
        // Same action string as MainActivity's, so one broadcast closes both; onDestroy
        // unregisters from the same application context.
        getApplicationContext().registerReceiver(mFinishReceiver, intentFilter);

        // auslesen der SIM-Nummer
        if (savedInstanceState == null) {
            // Filled from the SIM only on a fresh creation; getLine1Number may return null or an
            // empty string on many devices.
            String phoneNumber;
            TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = mTelephonyMgr.getLine1Number();
            EditText telnrET = (EditText) findViewById(R.id.reg_telnr);
            telnrET.setText(phoneNumber);
        }

        // Daten einchecken falls vorhanden
        TaxiApplication myApplication = TaxiApplication.getInstance(this);

        EditText nameET = (EditText) findViewById(R.id.reg_name);
        EditText telnrET = (EditText) findViewById(R.id.reg_telnr);

        // Stored user data is written after the SIM prefill, so the phone field ends up showing
        // ud.phone.
        Store.UserData ud = myApplication.getUserData();
        nameET.setText(ud.lastName);
        telnrET.setText(ud.phone);

        // Masking screenLayout keeps only the size bits; only SCREENLAYOUT_SIZE_SMALL counts as
        // small, and then the forename and company fields are neither filled nor read on save.
        int layout = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (layout) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            // nur lastname und Tel kommen
            smallscreen = true;
            break;
        default:
            smallscreen = false;
            break;
        }

        if (smallscreen == false) {
            EditText vornameET = (EditText) findViewById(R.id.reg_vorname);
            EditText companyET = (EditText) findViewById(R.id.reg_company);
            companyET.setText(ud.company);
            vornameET.setText(ud.foreName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reg_savebutton) {

            EditText nameET = (EditText) findViewById(R.id.reg_name);
            EditText telnrET = (EditText) findViewById(R.id.reg_telnr);

            // Spaces are stripped only for the emptiness check: a name of three spaces gives an
            // empty wsName and the toast, while saved values keep their original spacing.
            String wsName = nameET.getText().toString().replace(" ", "");
            String wsPhone = telnrET.getText().toString().replace(" ", "");

            if ((nameET.getText().toString().length() < 1) || (wsName.length() == 0)) {
                Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_LAST_NAME, Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            if ((telnrET.getText().toString().length() < 1) || (wsPhone.length() == 0)) {
                Toast.makeText(this, R.string.STR_MESSAGE_INVALID_INPUT_PHONE_NUMBER, Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            TaxiApplication myApplication = TaxiApplication.getInstance(this);

            // On small screens forename and company stay at the new UserData's defaults, and that
            // company value is still passed to saveCompanyForServerEnv.
            Store.UserData userData = new Store.UserData();
            userData.lastName = nameET.getText().toString();
            userData.phone = telnrET.getText().toString();

            if (smallscreen == false) {
                EditText vornameET = (EditText) findViewById(R.id.reg_vorname);
                EditText companyET = (EditText) findViewById(R.id.reg_company);

                userData.foreName = vornameET.getText().toString();
                userData.company = companyET.getText().toString();
            }
            myApplication.saveCompanyForServerEnv(userData.company);
            myApplication.startSetUserData(this, userData);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    public void finishSelf() {
        finish();
    }

    @Override
    protected void onDestroy() {
        getApplicationContext().unregisterReceiver(mFinishReceiver);
        super.onDestroy();

    }

}
