/*
 * Activities reach one shared TaxiApplication through getInstance. onCreate loads the Store from a
 * private XML file, and each change that must last is saved back to that file through writeStore.
 * The ride list lives in memory as string maps and is saved to the default preferences as a JSON
 * array. Server requests are built from the stored user and DataManager's static values, then
 * sendRequest runs them one at a time on a single background thread and delivers each answer to a
 * callback on the main thread. Push events become PushAlert intents, and registration events
 * become a broadcast that MainActivity waits for.
 */
package de.talmelin.apps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import de.talmelin.apps.activities.MainActivity;
import de.talmelin.apps.activities.PushAlert;
import de.talmelin.apps.dialogs.RatingDialogActivity;
import de.talmelin.apps.service.TaxiButtonRequest;
import de.talmelin.apps.service.TaxiButtonResponse;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application object. It keeps the Store in a private file, the rides that can be rated in the
 * preferences, the top activity and the exit flag. It sends the requests to the app's server on a
 * background worker and hands push messages on to PushAlert.
 */
public class TaxiApplication extends Application {

	private static final String TAG = "Taxi-eng";

	/**
	 * Typed into the profile's company field, these choose the server: the development tunnel,
	 * the 270 server or production (see MainActivity.onStart).
	 */
	public static final String CODE_DEV = "#loktunnel#";
	public static final String CODE_PROD270 = "#server270#";
	public static final String CODE_PROD = "#server#";

	/**
	 * The name of the private file in the app's files directory, used by readStore, writeStore and
	 * checkFavListCompatibility.
	 */
	private static final String STORE_FILE = "store.xml";
	/**
	 * Preference key for the company that chose the server. It is absent until
	 * saveCompanyForServerEnv runs.
	 */
	private static final String PREF_COMPANY = "companyforserverenv";
	/**
	 * Preference key whose value is the JSON array of ride maps. When the key is absent,
	 * loadSavedTaxis reads it as an empty array.
	 */
	private static final String PREF_RATEDTAXIS = "ratedtaxis";

	/** Request types of TaxiButtonResponse.mapXMLResponse. */
	private static final int RESPONSE_REGISTRATION = 3;
	/**
	 * Message and rating requests use this type, because their answers are only checked for an ok
	 * status.
	 */
	private static final int RESPONSE_STATUS = 0;

	/**
	 * Read once when the class loads. Nothing in this class changes it.
	 */
	public static int currentapiVersion = Build.VERSION.SDK_INT;
	public static boolean c2dmSuccessFlag = false;
	public static String tmpDriverIDForFavoriteList;

	/**
	 * Created in onCreate, so it is null until the application has been created.
	 */
	public DataManager datamanager;
	/**
	 * A paused activity clears this only if it is still the top one, so a newer top activity
	 * survives an older one pausing late.
	 */
	public Activity myTopActivity;
	/**
	 * loadSavedTaxis refills this same list object instead of replacing it, so any code holding
	 * the reference sees the new contents.
	 */
	public ArrayList<HashMap<String, String>> ratedTaxis = new ArrayList<HashMap<String, String>>();

	/**
	 * Never null after onCreate, because readStore falls back to a new Store.
	 */
	private Store store;
	/**
	 * Kept only in memory, so it resets to false when the process restarts.
	 */
	private boolean exitBecauseHomeWasPressed = false;
	/**
	 * The orientation last seen. hasScreenOrientationChanged compares the current orientation with
	 * it.
	 */
	private int screenOrientation;
	/**
	 * Created on the first request and dropped by doStopService. It is only touched inside the two
	 * synchronized methods, which share this object's lock.
	 */
	private ExecutorService requestWorker;
	/**
	 * Bound to the main looper, so anything posted through it runs on the UI thread, whichever
	 * thread posts it.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Answer of a server request, handed over on the UI thread. It is null when no answer arrived.
	 */
	private interface RequestCallback {
		void onAnswer(TaxiButtonResponse response);
	}

	/**
	 * The application context of this app is its single TaxiApplication, so the cast holds for any
	 * of the app's contexts.
	 */
	public static TaxiApplication getInstance(Context context) {
		return (TaxiApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		datamanager = new DataManager();
		// Seeds the orientation, so the first hasScreenOrientationChanged call compares against
		// the orientation at start.
		screenOrientation = getResources().getConfiguration().orientation;
		// The store must be loaded before anything reads it through getUserData or
		// getAktuellerVorgang.
		store = readStore();
		loadSavedTaxis();
	}

	/**
	 * A missing or unreadable file gives a new Store. So does a store of versions 1 to 8, which
	 * checkFavListCompatibility converts later.
	 */
	private Store readStore() {
		try {
			FileInputStream is = openFileInput(STORE_FILE);
			try {
				// The finally block closes the stream whether parsing succeeds or throws.
				return Store.parseXML(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// Any failure ends here, whether the file is missing or does not parse. The empty
			// Store then overwrites the file at the next writeStore.
			Log.d(TAG, "no current store: " + e);
			return new Store();
		}
	}

	private void writeStore() {
		try {
			// MODE_PRIVATE replaces the file's contents, so the file holds the complete current
			// store and not an appended copy.
			FileOutputStream os = openFileOutput(STORE_FILE, MODE_PRIVATE);
			try {
				store.toXML(os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			// A failed write is only logged. Callers get no sign of it, and the in-memory store
			// stays as it is.
			Log.d(TAG, "store not written", e);
		}
	}

	/**
	 * Creates the user lazily but does not write it, so an empty user reaches the file only with
	 * the next writeStore.
	 */
	public Store.UserData getUserData() {
		if (store.userData == null) {
			store.userData = new Store.UserData();
		}
		return store.userData;
	}

	public Store.Vorgang getAktuellerVorgang() {
		if (store.vorgang == null) {
			store.vorgang = new Store.Vorgang();
		}
		return store.vorgang;
	}

	/**
	 * Persists at once, so after a restart getUserData hands out a fresh, empty user.
	 */
	public void deleteUser() {
		store.userData = null;
		writeStore();
	}

	/**
	 * Versions 1 to 8 wrote the store as OldStoreVC1TO8, which Store.parseXML refuses with a
	 * ClassCastException. Such a store is copied field by field into the Store's classes and
	 * written back; a current store is left as it is.
	 */
	public void checkFavListCompatibility() {
		OldStoreVC1TO8 old;
		try {
			// Reads the whole file once, so the same bytes can be parsed twice: first in the
			// current format, then in the old one.
			byte[] xml = Files.readAllBytes(getFileStreamPath(STORE_FILE).toPath());
			try {
				// A current store parses, so no conversion is needed.
				Store.parseXML(new ByteArrayInputStream(xml));
				return;
			} catch (ClassCastException e) {
				// Only a ClassCastException selects the old format. Any other failure, including a
				// missing file, goes to the outer catch and leaves everything unchanged.
				old = OldStoreVC1TO8.parseXML(new ByteArrayInputStream(xml));
			}
		} catch (Exception e) {
			Log.d(TAG, "no store to convert: " + e);
			return;
		}
		Log.d(TAG, "converting the store of versions 1 to 8");

		// The conversion overwrites the store from onCreate, which for an old file was the new
		// empty Store.
		store.FirstStartFlag = old.FirstStartFlag;
		// Each section is cleared first, so a section missing from the old store ends up null
		// rather than keeping earlier content.
		store.pollingStatus = null;
		if (old.pollingStatus != null) {
			store.pollingStatus = new Store.PollingStatus();
			// Of the polling status, only the token is carried over.
			store.pollingStatus.token = old.pollingStatus.token;
		}
		store.userData = null;
		if (old.userData != null) {
			Store.UserData userData = new Store.UserData();
			userData.push = old.userData.push;
			userData.pushNotification = old.userData.pushNotification;
			userData.userId = old.userData.userId;
			userData.password = old.userData.password;
			userData.foreName = old.userData.foreName;
			userData.lastName = old.userData.lastName;
			userData.phone = old.userData.phone;
			userData.androidPushRegistrationData = old.userData.androidPushRegistrationData;
			store.userData = userData;
		}
		store.taxis = null;
		if (old.taxis != null) {
			store.taxis = new ArrayList<Store.Taxi>();
			// The entries are copied in their original order, and the favourites and counters
			// below are copied the same way.
			for (OldStoreVC1TO8.Taxi oldTaxi : old.taxis) {
				Store.Taxi taxi = new Store.Taxi();
				taxi.nickId = oldTaxi.nickId;
				taxi.nickName = oldTaxi.nickName;
				taxi.icon = oldTaxi.icon;
				taxi.phone = oldTaxi.phone;
				taxi.lastTour = oldTaxi.lastTour;
				store.taxis.add(taxi);
			}
		}
		store.favorits = null;
		if (old.favorits != null) {
			store.favorits = new ArrayList<Store.FavouriteLocation>();
			for (OldStoreVC1TO8.FavouriteLocation oldLocation : old.favorits) {
				Store.FavouriteLocation location = new Store.FavouriteLocation();
				location.name = oldLocation.name;
				location.street = oldLocation.street;
				location.streetNumber = oldLocation.streetNumber;
				location.city = oldLocation.city;
				location.latitude = oldLocation.latitude;
				location.longitude = oldLocation.longitude;
				location.accuracy = oldLocation.accuracy;
				store.favorits.add(location);
			}
		}
		store.favcounters = null;
		if (old.favcounters != null) {
			store.favcounters = new ArrayList<Store.Haeufigkeit>();
			for (OldStoreVC1TO8.Haeufigkeit oldCounter : old.favcounters) {
				Store.Haeufigkeit counter = new Store.Haeufigkeit();
				counter.identifier = oldCounter.identifier;
				counter.counter = oldCounter.counter;
				store.favcounters.add(counter);
			}
		}
		// Written back, so the next readStore parses the current format and this conversion is not
		// repeated.
		writeStore();
	}

	/**
	 * The default preferences, which C2DMRegistrationReceiver writes "authentication" to.
	 */
	public SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String loadCompanyForServerEnv() {
		// Returns null when no company was saved.
		return getSharedPreferences().getString(PREF_COMPANY, null);
	}

	public void saveCompanyForServerEnv(String company) {
		// commit writes before it returns, on the calling thread.
		getSharedPreferences().edit().putString(PREF_COMPANY, company).commit();
	}

	/**
	 * Refills ratedTaxis in place from the preferences, so the list object stays the same.
	 */
	public void loadSavedTaxis() {
		// Cleared first, and the catch sits outside the loop. If entries 0 and 1 read fine but
		// entry 2 is not an object, the list keeps those two rides.
		ratedTaxis.clear();
		try {
			// A missing key gives an empty array, so a first start yields an empty list.
			JSONArray taxis = new JSONArray(getSharedPreferences().getString(PREF_RATEDTAXIS, "[]"));
			for (int i = 0; i < taxis.length(); i++) {
				JSONObject taxi = taxis.getJSONObject(i);
				HashMap<String, String> fahrt = new HashMap<String, String>();
				Iterator<String> keys = taxi.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					fahrt.put(key, taxi.getString(key));
				}
				ratedTaxis.add(fahrt);
			}
		} catch (JSONException e) {
			Log.d(TAG, "saved taxis unreadable", e);
		}
	}

	public void doStoreSavedTaxis() {
		JSONArray taxis = new JSONArray();
		for (HashMap<String, String> fahrt : ratedTaxis) {
			// Each map becomes one JSON object, so loadSavedTaxis rebuilds the same keys.
			taxis.put(new JSONObject(fahrt));
		}
		// The whole list replaces the stored value each time.
		getSharedPreferences().edit().putString(PREF_RATEDTAXIS, taxis.toString()).commit();
	}

	/**
	 * Drops the rides of fake taxis (Store.Vorgang.faketaxi) and stores the list.
	 */
	public void deleteAllOldFakeDrivers() {
		Iterator<HashMap<String, String>> it = ratedTaxis.iterator();
		while (it.hasNext()) {
			// Only the exact string "true" removes a ride, so a missing key or any other value
			// keeps it. Removing through the iterator avoids a ConcurrentModificationException.
			if ("true".equals(it.next().get("faketaxi"))) {
				it.remove();
			}
		}
		// The list is stored even when nothing was removed.
		doStoreSavedTaxis();
	}

	public static void handleTopActivityResumed(Activity activity) {
		// The latest activity passed here replaces any earlier top activity.
		getInstance(activity).myTopActivity = activity;
	}

	public static void handleTopActivityPaused(Activity activity) {
		TaxiApplication app = getInstance(activity);
		// The identity check handles this order: A resumes, B resumes, A pauses. myTopActivity
		// stays B.
		if (app.myTopActivity == activity) {
			app.myTopActivity = null;
		}
	}

	public void setExitBecauseHomeWasPressedFlag(boolean flag, String reason) {
		// The reason is only logged.
		Log.d(TAG, "exitBecauseHomeWasPressed " + flag + ": " + reason);
		exitBecauseHomeWasPressed = flag;
	}

	public boolean getExitBecauseHomeFlag() {
		return exitBecauseHomeWasPressed;
	}

	/**
	 * Records the activity's orientation and says whether it is portrait.
	 */
	public boolean getscrOrientation(Activity activity) {
		// This overwrites the value that hasScreenOrientationChanged compares against, so a call
		// here between two checks hides a change from the second check.
		screenOrientation = activity.getResources().getConfiguration().orientation;
		// Any orientation other than portrait gives false.
		return screenOrientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Says whether the orientation differs from the one last recorded, and records it.
	 */
	public boolean hasScreenOrientationChanged() {
		int orientation = getResources().getConfiguration().orientation;
		// Reports each change once. Going from portrait to landscape, the first call returns true
		// and records landscape, and the next call returns false.
		boolean changed = orientation != screenOrientation;
		screenOrientation = orientation;
		return changed;
	}

	/**
	 * POSTs the request's XML to the server on the worker and hands the mapped answer to the
	 * callback on the UI thread.
	 */
	private synchronized void sendRequest(final TaxiButtonRequest.RequestBase request, final int requesttyp,
			final RequestCallback callback) {
		// The lock is shared with doStopService, so a request cannot be handed to a worker that is
		// shut down between this check and execute.
		if (requestWorker == null) {
			// A single thread, so requests run one after another in the order they were sent.
			requestWorker = Executors.newSingleThreadExecutor();
		}
		requestWorker.execute(new Runnable() {
			public void run() {
				TaxiButtonResponse response = null;
				// A new client is made for each request, and its connections are shut down in
				// finally.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					// The base URL is read when the task runs, not when it was queued, so a base
					// URL changed in between is used.
					HttpPost post = new HttpPost(DataManager.strBaseUrl + request.getURL());
					post.setEntity(new StringEntity(request.toXML(), ContentType.create("text/xml", "UTF-8")));
					HttpResponse httpResponse = httpClient.execute(post);
					String body = TaxiButtonResponse.inputStreamToString(httpResponse.getEntity().getContent());
					// requesttyp tells mapXMLResponse which kind of answer to build.
					response = new TaxiButtonResponse().mapXMLResponse(body, requesttyp);
				} catch (Exception e) {
					// A network, HTTP or parsing failure leaves response null, so the callback
					// must handle null.
					Log.d(TAG, "request " + request.getURL() + " failed", e);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				// Copied into a final local so the inner Runnable can capture it.
				final TaxiButtonResponse answer = response;
				// Posted on success and on failure alike, so every task that runs produces exactly
				// one callback.
				uiHandler.post(new Runnable() {
					public void run() {
						callback.onAnswer(answer);
					}
				});
			}
		});
	}

	private static boolean isOk(TaxiButtonResponse response) {
		// Only the literal status "ok" counts. A null answer or any other status is a failure.
		return response != null && "ok".equals(response.status);
	}

	/**
	 * Stops the worker: requests not yet sent are dropped, and the next one gets a new worker.
	 */
	public synchronized void doStopService() {
		if (requestWorker != null) {
			// shutdownNow interrupts the running task, and queued tasks never run, so their
			// callbacks never fire.
			requestWorker.shutdownNow();
			// Cleared so the next sendRequest creates a new executor. A shut-down executor would
			// reject the task.
			requestWorker = null;
		}
	}

	/**
	 * Registers the user, or with update the stored user under its credentials. On success the
	 * server's credentials are stored with the user data and the activity finishes.
	 */
	public void startRegistration(final Activity activity, final Store.UserData userData, final boolean update) {
		TaxiButtonRequest.Register register = new TaxiButtonRequest.Register();
		register.firstname = userData.foreName;
		register.lastname = userData.lastName;
		register.company = userData.company;
		register.phone = userData.phone;
		register.pushtoken = DataManager.pushToken;
		// The token is whatever the receiver last stored under "authentication", or null if it
		// stored nothing.
		register.c2dmtoken = getSharedPreferences().getString("authentication", null);
		register.deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		register.version = DataManager.bundleVersion;
		register.bundleid = DataManager.bundleid;
		register.system = DataManager.androidos;
		// The server gets the flag as the string "1" or "0".
		register.update = update ? "1" : "0";
		if (update) {
			// An update authenticates with the stored credentials, not with those in the passed
			// userData.
			register.username = getUserData().userId;
			register.password = getUserData().password;
		}
		sendRequest(register, RESPONSE_REGISTRATION, new RequestCallback() {
			public void onAnswer(TaxiButtonResponse response) {
				// Only on success does the passed userData become the stored user, get the
				// server's credentials and get written. After a failure the stored user is
				// unchanged.
				if (isOk(response)) {
					userData.userId = response.registration.username;
					userData.password = response.registration.password;
					userData.androidPushRegistrationData = response.registration.androidPushRegistrationData;
					store.userData = userData;
					writeStore();
					// The message tells a profile update apart from a new registration.
					Toast.makeText(activity, update ? R.string.MESSAGE_PROFILEUPDATE : R.string.MESSAGE_REGSUCCESS,
							Toast.LENGTH_SHORT).show();
					activity.finish();
				} else if (response != null && response.message != null && response.message.length() > 0) {
					Toast.makeText(activity, response.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity, R.string.STR_MESSAGE_SERVER_ERROR, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public void startSetUserData(Activity activity, Store.UserData userData) {
		// A profile change is sent as a registration with the update flag set, using the stored
		// credentials.
		startRegistration(activity, userData, true);
	}

	/**
	 * Sends the customer's answer to the driver of the current Vorgang.
	 */
	public void startCustomerMessage(String text) {
		TaxiButtonRequest.DriverMessage message = new TaxiButtonRequest.DriverMessage();
		message.username = getUserData().userId;
		message.password = getUserData().password;
		message.action = "message";
		// getAktuellerVorgang creates an empty Vorgang if there is none, so the token comes from
		// that new object and nothing is written.
		message.token = getAktuellerVorgang().token;
		message.userdata = text;
		message.devicetype = String.valueOf(TaxiButtonRequest.DEVICE_TYP_ANDROID);
		message.pushtoken = DataManager.pushToken;
		message.version = DataManager.bundleVersion;
		message.bundleid = DataManager.bundleid;
		message.cpuspeed = DataManager.cpuspeed;
		sendRequest(message, RESPONSE_STATUS, new RequestCallback() {
			public void onAnswer(TaxiButtonResponse response) {
				// No activity is passed in, so the toast uses the application context.
				Toast.makeText(TaxiApplication.this, isOk(response) ? R.string.MESSAGE_MSGSENT
						: R.string.STR_MESSAGE_SERVER_ERROR, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void doIssueRating(final RatingDialogActivity activity, String token, String comment, int score) {
		TaxiButtonRequest.Rating rating = new TaxiButtonRequest.Rating();
		rating.username = getUserData().userId;
		rating.password = getUserData().password;
		rating.action = "rating";
		rating.token = token;
		rating.score = String.valueOf(score);
		rating.comment = comment;
		rating.devicetype = String.valueOf(TaxiButtonRequest.DEVICE_TYP_ANDROID);
		rating.pushtoken = DataManager.pushToken;
		rating.version = DataManager.bundleVersion;
		rating.bundleid = DataManager.bundleid;
		rating.cpuspeed = DataManager.cpuspeed;
		sendRequest(rating, RESPONSE_STATUS, new RequestCallback() {
			public void onAnswer(TaxiButtonResponse response) {
				// The dialog closes only after a confirmed rating. After a failure it stays open,
				// so the user can send again.
				if (isOk(response)) {
					Toast.makeText(activity, R.string.MESSAGE_THANKSFORRATING, Toast.LENGTH_SHORT).show();
					activity.leaveWithResult();
				} else {
					Toast.makeText(activity, R.string.MESSAGE_SENDRATINGERROR, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void doHandleC2DMPushMessage(String payload) {
		// The three handlers differ only in their extras. dm is "1" only for driver messages,
		// driverid is set only for driver data, and any absent extra is put as null.
		startPushAlert(payload, null, null);
	}

	public void doHandleC2DMDriverMessage(String payload) {
		startPushAlert(payload, "1", null);
	}

	public void doHandleC2DMDriverData(String payload, String driverid) {
		startPushAlert(payload, null, driverid);
	}

	private void startPushAlert(String payload, String drivermessageflag, String driverid) {
		// The application context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(this, PushAlert.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("message", payload);
		intent.putExtra("dm", drivermessageflag);
		intent.putExtra("driverid", driverid);
		startActivity(intent);
	}

	/**
	 * Keeps the registration id as push token and lets the waiting app start go on.
	 */
	public void doHandleC2DMRegistrationReceived(String deviceid, String regid) {
		Log.d(TAG, "C2DM registered, device " + deviceid);
		// The token is static, so every request built after this point carries the new token.
		DataManager.pushToken = regid;
		// The broadcast has no extras. MainActivity only needs to know that registration ended.
		sendBroadcast(new Intent(MainActivity.ACTION_C2DMREGRECEIVED));
	}

	/**
	 * A failed registration lets the app start go on as well.
	 */
	public void doHandleC2DMErrorReceived() {
		// The same broadcast as on success, but pushToken is left unchanged, so the waiting start
		// goes on with the previous token.
		sendBroadcast(new Intent(MainActivity.ACTION_C2DMREGRECEIVED));
	}
}
