/*
 * Startup screen that picks a bundled configuration, may register for C2DM push, then downloads a
 * server configuration and sends the user on. onStart chooses a raw JSON resource from the saved
 * company code and parses it. It then either starts C2DM registration or calls doStartApp
 * directly; when registering, doStartApp runs later from the ACTION_C2DMREGRECEIVED receiver.
 * doStartApp raises a stored start counter and fetches the configuration on a DownloadFilesTask
 * worker, whose result returns on the UI thread. loadedJSONConfigWithSuccess or
 * loadedJSONConfigWithFailure then opens OverviewActivity or shows a dialog whose OK button
 * finishes the activity.
 */
package de.talmelin.apps.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;

import com.apprupt.uat.CvUAT;
import com.google.analytics.tracking.android.EasyTracker;

import de.talmelin.apps.DataManager;
import de.talmelin.apps.R;
import de.talmelin.apps.TaxiApplication;
import de.talmelin.apps.service.TaxiButtonRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class MainActivity extends Activity {

    private static final String TAG = "Taxi-eng";
    private static final String ACTIVITYCYCLE = "activity";

    private final String FirstStartUrl = "http://app.example/t.php";

    /**
     * Broadcasting this action finishes the activity; ProfileActivity declares the same string, so
     * one broadcast finishes both while their receivers are registered.
     */
    public static final String ACTION_FINISHSELF = "com.talex.mytaxidriver.intent.action.FINISHSELF";
    /**
     * Broadcast that continues startup after C2DM registration; receiving it runs doStartApp.
     */
    public static final String ACTION_C2DMREGRECEIVED = "com.talex.taxibutton.intent.action.C2DMREGRECEIVED";

    private Handler handler = new Handler();

    private BroadcastReceiver mFinishReceiver;
    // c2dm
    private IntentFilter intentFilterC2DM;
    public BroadcastReceiver mC2DMRegReceiver;

    /**
     * Both receivers are built here so they exist before onStart registers them and onDestroy
     * unregisters them; each only forwards to a method of this activity.
     */
    public MainActivity() {
        mC2DMRegReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                doStartApp();
            }
        };
        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finishSelf();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this activity as the top one to TaxiApplication; onPause makes the matching
        // handleTopActivityPaused call.
        TaxiApplication.handleTopActivityResumed(this);
        handler = new Handler();
    }

    @Override
    public void onPause() {
        TaxiApplication.handleTopActivityPaused(this);
        handler = null;
        super.onPause();

        // Set on every pause, after super.onPause; stopMain and exitBecauseInactive clear the same
        // flag just before finishing.
        TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(true, "Main onPause");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced and the title bar removed; requestWindowFeature has to come before
        // setContentView, or the platform throws.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);

        CvUAT.getInstance(this).sendInstall();
    }

    public void finishMain() {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance().activityStart(this);

        TaxiApplication myApplication = TaxiApplication.getInstance(this);
        if (!myApplication.getscrOrientation(this)) {
            finish();
        }

        IntentFilter intentFilter = new IntentFilter(ACTION_FINISHSELF);
        // Registered on the application context, so onDestroy must unregister it from that same
        // context.
        getApplicationContext().registerReceiver(mFinishReceiver, intentFilter);

        myApplication.deleteAllOldFakeDrivers();

        // The null check registers the C2DM receiver only once per instance, although onStart runs
        // each time the activity comes back to the foreground.
        if (intentFilterC2DM == null) {
            intentFilterC2DM = new IntentFilter(ACTION_C2DMREGRECEIVED);
            getApplicationContext().registerReceiver(mC2DMRegReceiver, intentFilterC2DM);
        }

        // check company for the server environment
        String savedCompany = myApplication.loadCompanyForServerEnv();
        Log.d(TAG, "SavedCompany: " + savedCompany);

        // Maps the saved company code to a bundled config: DEV to appdataloktunnel, PROD270 to
        // appdata270, PROD to appdata, and each of these three also deletes the stored user. A
        // null or unknown code, e.g. no company saved yet, uses appdata and keeps the user.
        int appdata = R.raw.appdata;
        if ((savedCompany != null) && savedCompany.equals(TaxiApplication.CODE_DEV)) {
            appdata = R.raw.appdataloktunnel;
            myApplication.deleteUser();
            Log.d(TAG, "appdataloktunnel");
        } else if ((savedCompany != null) && savedCompany.equals(TaxiApplication.CODE_PROD270)) {
            appdata = R.raw.appdata270;
            myApplication.deleteUser();
            Log.d(TAG, "appdata270");
        } else if ((savedCompany != null) && savedCompany.equals(TaxiApplication.CODE_PROD)) {
            appdata = R.raw.appdata;
            myApplication.deleteUser();
            Log.d(TAG, "appdata");
        } else {
            appdata = R.raw.appdata;
            Log.d(TAG, "Default-Appdata!");
        }

        // parse static JSON-Configfile
        DataManager.parseJSONURL(getApplicationContext(), appdata);
        // The bundled file is parsed and the bundle details gathered before either branch below
        // can reach doStartApp, so the download URL is built after these steps.
        myApplication.datamanager.gatherBundleInformation(getApplicationContext());

        // hier muss nun abgefragt werden, ob c2dm zum Einsatz kommt
        if (TaxiApplication.currentapiVersion >= Build.VERSION_CODES.FROYO) {

            AccountManager manager = (AccountManager) this.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = manager.getAccounts();

            // Registration needs a device account; with zero accounts, or below API level 8 in the
            // outer branch, startup skips push registration and calls doStartApp at once.
            if ((accounts != null) && (accounts.length > 0)) {
                Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                // A service intent must be explicit: the registration service is Google's services
                // framework.
                registrationIntent.setPackage("com.google.android.gsf");
                // The PendingIntent identifies this app to the registration service; startup goes
                // on only when the ACTION_C2DMREGRECEIVED receiver fires.
                registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
                registrationIntent.putExtra("sender", "c2dm-sender@app.example");
                startService(registrationIntent);
            } else {
                // fall back without C2DM-Registration
                doStartApp();
            }
        } else {
            doStartApp();
        }
    }

    public void onStop() {
        super.onStop();
        // Paired with activityStart in onStart for analytics activity tracking.
        EasyTracker.getInstance().activityStop(this);
    }

    public void stopMain() {

        TaxiApplication myApplication = TaxiApplication.getInstance(this);
        // Clears the exit flag, then finishes; the error dialogs' OK buttons call this.
        myApplication.setExitBecauseHomeWasPressedFlag(false, "TaxiApplication.doHandlePushMessage");

        finishMain();
    }

    public void doStartApp() {
        Log.d(TAG, "doStartApp");

        TaxiApplication myApplication = TaxiApplication.getInstance(this);
        // Stored dynoptions, or an empty string when none are stored, are passed on with the
        // application context.
        String jstring = myApplication.getSharedPreferences().getString("dynoptions", "");
        loadWhiteLabelJSON(jstring, getApplicationContext());
    }

    public void loadWhiteLabelJSON(String jstring, Context ctx) {
        Log.d(TAG, "loadWhiteLabelJSON");

        final String version = DataManager.bundleVersion;
        final String bundleid = DataManager.bundleid;
        final int devicetype = TaxiButtonRequest.DEVICE_TYP_ANDROID;

        // Version, bundle id and base URL are read from DataManager's static fields at call time.
        String urltemplate = DataManager.strConfigUrl;

        TaxiApplication myApplication = TaxiApplication.getInstance(ctx);
        SharedPreferences appSharedPrefs = myApplication.getSharedPreferences();
        // Counts app starts: the stored value, 0 if absent, is incremented and committed
        // synchronously before the request, so a device with 4 recorded starts sends start=5.
        int appstarts = appSharedPrefs.getInt("appstarts", 0);
        appstarts += 1;
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt("appstarts", appstarts);
        prefsEditor.commit();

        // Builds base?version=V&bundleid=B&devicetype=D&start=N from the values above.
        StringBuffer buffer = new StringBuffer();
        buffer.append(urltemplate);
        buffer.append("?version=");
        buffer.append(version);
        buffer.append("&bundleid=");
        buffer.append(bundleid);
        buffer.append("&devicetype=");
        buffer.append(devicetype);
        buffer.append("&start=");
        buffer.append(appstarts);

        // Only the first parameter is used; the task delivers its result to onPostExecute on the
        // UI thread.
        new DownloadFilesTask().execute(buffer.toString(), null, null);
    }

    /** Downloads the JSON configuration. */
    private class DownloadFilesTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a worker thread. Errors are logged, and a failed download gives null.
         */
        @Override
        protected String doInBackground(String... urls) {

            HttpClient httpClient = new DefaultHttpClient();
            // Starts empty and gets each line plus the platform line separator, so an empty body
            // returns "" rather than null and goes down the success path.
            String json = "";
            try {
                Log.d(TAG, "DownloadFilesTask");
                Log.d(TAG, "Urls: " + urls[0]);
                HttpGet httpGet = new HttpGet(urls[0]);
                HttpResponse cr = httpClient.execute(httpGet);
                BufferedReader rd = new BufferedReader(new InputStreamReader(cr.getEntity().getContent()));
                String line = null;
                while ((line = rd.readLine()) != null) {
                    json += line + System.getProperty("line.separator");
                }
                rd.close();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Null marks failure for onPostExecute; a malformed URL surfaces as
                // IllegalArgumentException and a network or read error as IOException.
                json = null;
            } catch (IOException e) {
                e.printStackTrace();
                json = null;
            } finally {
                // Runs on success and on failure, releasing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }

            return json;

        }

        protected void onProgressUpdate(Void... progress) {

        }

        protected void onPostExecute(String result) {

            Log.d(TAG, "onPostExecute");
            Log.d(TAG, "" + result);

            // Non-null text, even empty, goes to the parser; null shows the error dialog.
            if (result != null) {
                loadedJSONConfigWithSuccess(result);
            } else {
                loadedJSONConfigWithFailure();
            }
        }
    }

    /**
     * Parses the downloaded configuration and starts the overview or shows the
     * status message.
     */
    public void loadedJSONConfigWithSuccess(String json) {
        Log.d(TAG, "loadedJSONConfigWithSuccess");

        String jstring;

        TaxiApplication myApplication = TaxiApplication.getInstance(this);
        // The stored dynoptions go to the parser together with the downloaded text.
        jstring = myApplication.getSharedPreferences().getString("dynoptions", "");

        if (DataManager.jobAll == null) {
            Log.d(TAG, "jobAll == null");
        }

        Log.d(TAG, "json-String: " + json);
        Log.d(TAG, "jstring: " + jstring);

        // Only a successful parse that leaves DataManager.jobAll non-null counts; anything else
        // shows the generic error dialog.
        boolean parsedSuccessful = myApplication.datamanager.parseWhiteLabelJSON(json, jstring);

        if (parsedSuccessful && (DataManager.jobAll != null)) {

            // strStatus picks the route: active opens the overview, while inactive and deprecated
            // show the server's message with an OK that exits. Any other value shows nothing and
            // the screen stays as it is.
            if (DataManager.strStatus.equals("active")) {
                myApplication.checkFavListCompatibility();

                Log.d(TAG, "START OVERVIEW FROM MAIN");

                // The flag is set before leaving, and finish then takes this screen off the back
                // stack, so Back from the overview does not come here.
                TaxiApplication.getInstance(MainActivity.this).setExitBecauseHomeWasPressedFlag(
                        true, "Main.doStartApp - startSplash");
                startActivity(new Intent(this, OverviewActivity.class));

                finish();

            } else if (DataManager.strStatus.equals("inactive")) {

                // Dialogs use MyTheme through a ContextThemeWrapper instead of the activity's own
                // theme.
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
                AlertDialog alertDialog = new AlertDialog.Builder(ctw).create();
                alertDialog.setTitle(R.string.STR_MESSAGE_TITLE_INFO);
                alertDialog.setMessage(DataManager.strMessage);
                String okbutton = getResources().getString(R.string.STR_BUTTON_OK);
                alertDialog.setButton(okbutton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitBecauseInactive();
                    }
                });

                alertDialog.show();

            } else if (DataManager.strStatus.equals("deprecated")) {

                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
                AlertDialog alertDialog = new AlertDialog.Builder(ctw).create();
                alertDialog.setTitle(R.string.STR_MESSAGE_TITLE_INFO);
                alertDialog.setMessage(DataManager.strMessage);
                String okbutton = getResources().getString(R.string.STR_BUTTON_OK);
                alertDialog.setButton(okbutton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitBecauseInactive();
                    }
                });

                alertDialog.show();

            }
        } else {
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
            AlertDialog mapErrorDialog = new AlertDialog.Builder(ctw).create();
            mapErrorDialog.setTitle(getText(R.string.STR_MESSAGE_TITLE_INFO));
            mapErrorDialog.setMessage(getText(R.string.STR_MESSAGE_ERROR));

            // Ok-Button
            String buttonok = getResources().getString(R.string.STR_BUTTON_OK);
            mapErrorDialog.setButton(buttonok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK clears the exit flag and finishes the activity.
                    stopMain();
                }
            });
            mapErrorDialog.show();

        }
    }

    /**
     * Called when the download returned null; same dialog and OK behaviour as the parse-failure
     * branch above.
     */
    public void loadedJSONConfigWithFailure() {
        Log.d(TAG, "loadedJSONConfigWithFailure");
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyTheme);
        AlertDialog mapErrorDialog = new AlertDialog.Builder(ctw).create();
        mapErrorDialog.setTitle(getText(R.string.STR_MESSAGE_TITLE_INFO));
        mapErrorDialog.setMessage(getText(R.string.STR_MESSAGE_ERROR));

        // Ok-Button
        String buttonok = getResources().getString(R.string.STR_BUTTON_OK);
        mapErrorDialog.setButton(buttonok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopMain();
            }
        });
        mapErrorDialog.show();
    }

    public void exitBecauseInactive() {
        // Same steps as stopMain with a different reason text.
        TaxiApplication.getInstance(this).setExitBecauseHomeWasPressedFlag(false,
                "Main.exitBecauseInactive");
        finishMain();
    }

    public void finishSelf() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered on the application context in onStart and must be
        // unregistered there, or that context would keep this activity reachable.
        getApplicationContext().unregisterReceiver(mC2DMRegReceiver);
        getApplicationContext().unregisterReceiver(mFinishReceiver);

        super.onDestroy();

    }
}
