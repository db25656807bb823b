package com.apprupt.uat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the install-tracking service's CvUAT, which is not served anywhere. It reports
 * nothing: sendInstall only logs.
 */
public class CvUAT {

	private static final String TAG = "CvUAT";

	private static CvUAT instance;

	private final String packageName;

	private CvUAT(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized CvUAT getInstance(Context context) {
		if (instance == null) {
			instance = new CvUAT(context.getApplicationContext());
		}
		return instance;
	}

	public void sendInstall() {
		Log.d(TAG, "sendInstall " + packageName);
	}
}
