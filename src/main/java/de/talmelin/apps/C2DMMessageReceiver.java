/*
 * Takes C2DM "RECEIVE" broadcasts and passes the "payload" extra to one of three TaxiApplication
 * handlers. A "dm" extra equal to "1" marks a driver message and takes precedence. Otherwise a
 * "driverid" extra sends the payload on as driver data, and any other message is treated as a
 * general push. Broadcasts with other actions are only logged.
 */
package de.talmelin.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class C2DMMessageReceiver extends BroadcastReceiver {

	public static final String TAG = "Taxi-eng";

	@Override
    public void onReceive(Context context, Intent intent)
    {
       	Log.d(TAG, "Message Receiver called");
    	Log.d(TAG, "" + intent.toString());
    	
       	String action = intent.getAction();

       	if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
       	{
       	  Log.d(TAG,"Received message");
       				TaxiApplication app = TaxiApplication.getInstance(context);
       				String payload = intent.getStringExtra("payload");
       				String driverid = intent.getStringExtra("driverid");
       				String drivermessageflag = intent.getStringExtra("dm");
       				Log.d(TAG,"driverid: " + driverid + " drivermessageflag: " + drivermessageflag);
       				// The flag is checked first, so a message carrying both "dm"="1" and a driver
       				// id goes to the driver-message handler.
       				if ( drivermessageflag != null && drivermessageflag.equals("1") ) {
       					Log.d(TAG,"DriverMessage received");
       					app.doHandleC2DMDriverMessage ( payload );
       				}
       				else if ( driverid != null ) {
       					Log.d(TAG," DriverID: " + driverid );
       					app.doHandleC2DMDriverData( payload, driverid );
       				}
       				else {
       					Log.d(TAG,"Payload: " + payload);
       					app.doHandleC2DMPushMessage ( payload );
       				}
       	} 
    }
}
