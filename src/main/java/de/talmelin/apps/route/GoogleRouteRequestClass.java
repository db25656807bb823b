/*
 * Fetches a driving route from the Google Directions web service and turns it into timed route
 * points. requestGoogleRoute builds the query URL and starts a SenderThread, which performs the
 * HTTP GET and then calls parseResultString on that same thread. Parsing decodes each step's
 * encoded polyline with decodePoly, spreads the step's duration over its points and stores them in
 * the inherited routePoints list. The delegate then hears of success or failure on the background
 * thread.
 */
package de.talmelin.apps.route;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleRouteRequestClass extends RouteClass
{
	private static final String TAG = "Taxi-eng";

	/**
	 * Receives exactly one of its two callbacks each time parseResultString runs.
	 */
	IRouteRequestDelegate delegate = null;

    /**
     * Standardkonstruktor für GoogleRouteRequestClass
     * @param requestDelegate muss das Interface IRouteRequestDelegate implementieren.
     */
    public GoogleRouteRequestClass(IRouteRequestDelegate requestDelegate)
    {
        routePoints = new ArrayList<CGoogleRoutePoint>();
        delegate = requestDelegate;
    }
	
    /**
     * Startet eine Anfrage beim Google-Server
     * @param startlat Latitude des Startpunktes
     * @param startlng Longitude des Startpunktes
     * @param destlat Latitude des Zielpunktes
     * @param destlng Longitude des Zielpunktes
     */
	public void requestGoogleRoute(double startlat, double startlng, double destlat, double destlng)
	{

        // Origin and destination are sent as "lat,lng" strings in Java's default double
        // formatting.
        String startstring  = startlat+","+startlng;
        String deststring   = destlat+","+destlng;
        String urlstring    = "http://maps.googleapis.com/maps/api/directions/json?origin="+startstring+"&destination="+deststring+"&sensor=false";

		Log.d(TAG, "Url-String: " + urlstring);

		// The request runs off the calling thread, so this method returns before any result or
		// callback.
		SenderThread senderThread = new SenderThread(urlstring);
		senderThread.start();			
	}// requestGoogleRoute();
	
    /**
     * Verarbeitet das Ergebnis der Anfrage an den Google-Server
     * @param resultstring
     */
    public void parseResultString(String resultstring)
	{
		Log.d(TAG, "received result");
		// Replaced before parsing, so points from an earlier response never mix into this one.
		routePoints = new ArrayList<CGoogleRoutePoint>();
		
		try
		{
			JSONObject overheadobject   = new JSONObject(resultstring);

			if (overheadobject != null)
			{
				JSONArray routes = overheadobject.getJSONArray("routes");

				if ((routes != null) && (routes.length() > 0))
				{
					JSONObject route = routes.getJSONObject(0);

					JSONArray legs = route.getJSONArray("legs");

					if ((legs != null) && (legs.length() > 0))
					{
				        // Only the first route and its first leg are used; alternative routes and
				        // further legs are ignored.
				        JSONObject leg 		= route.getJSONArray("legs").getJSONObject(0);
				        JSONArray steps 	= leg.getJSONArray("steps");
				        
						Log.d(TAG, "STEPS: " + steps.length());

						if ((steps != null) && (steps.length() > 0))
						{
							for (int i=0; i<steps.length(); i++)
							{
		                        JSONObject jstep    = steps.getJSONObject(i);
		                    
		                        // Each step's geometry comes as an encoded polyline, and its
		                        // duration value is in seconds.
		                        List<LatLng> points = decodePoly(jstep.getJSONObject("polyline").getString("points"));

		                        int iSecs			= jstep.getJSONObject("duration").getInt("value");
		                        double dSecs		= iSecs;
		                        
		                        if ((points != null) && (points.size() > 0))
		                        {
		                        	// Fahrzeit des Abschnitts gleichmäßig auf die Punkte verteilen
		                        	double singlePointSeconds = dSecs / (points.size() - 1);
		                        	
			                        // Each point after the first gets an equal share of the step
			                        // time, so a step's points add up to its duration: 4 points
			                        // and 90 s give 0, 30, 30, 30. A lone point gets 0, so the
			                        // Infinity from dividing by zero is never stored.
			                        for (int y=0; y<points.size(); y++)
			                        {
			                        	CGoogleRoutePoint cp = new CGoogleRoutePoint(points.get(y).latitude, points.get(y).longitude);
	
			                        	if (y == 0)
			                        	{
			                        		cp.seconds = 0;
			                        	}
			                        	else
			                        	{
				                        	cp.seconds = singlePointSeconds;
			                        	}
			                        	
			                        	routePoints.add(cp);
			                        }
		                        }
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		
		// Parse errors are swallowed and points added before them are kept, so a partly parsed
		// route still reports success; only an empty list reports failure.
		if ((routePoints != null) && (routePoints.size() > 0))
		{
			delegate.successfullRequest();
		}
		else
		{
			delegate.failedRequest();
		}
	}

    /**
     * Dekodiert die Rückgabe-Daten von Google
     * @param encoded
     * @return List of LatLng Objekte.
     */
	public List<LatLng> decodePoly(String encoded) 
	{
	    // Decodes Google's encoded polyline format, where each coordinate is a delta from the
	    // previous point in units of 1e-5 degrees.
	    List<LatLng> poly = new ArrayList<LatLng>();
	    int index = 0, len = encoded.length();
	    int lat = 0, lng = 0;

	    // A string cut off inside a value makes charAt throw StringIndexOutOfBoundsException,
	    // which the catch in parseResultString absorbs.
	    while (index < len) 
	    {
	        int b, shift = 0, result = 0;
	        do {
	            // Each character minus 63 carries 5 data bits, least significant first; bit 0x20
	            // set means another chunk follows.
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // The low bit marks the sign: a result of 4 gives 2, and a result of 3 gives ~1 = -2.
	        int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lng += dlng;

	        LatLng p = new LatLng((((double) lat / 1E5)),
	                 (((double) lng / 1E5)) );
	        poly.add(p);
	    }

	    return poly;
	}// decodePoly()

	private class SenderThread extends Thread
    {

        final String serverRequest;

        public SenderThread(String request)
        {
            serverRequest       = request;
        }// SenderThread constructor();

        /**
         * parseResultString runs here even when the request failed and result is still null, so
         * delegate callbacks always arrive on this background thread.
         */
        public void run()
        {
            HttpClient httpclient       = null;
            String result               = null;

            try
            {
                URL url         = new URL(serverRequest);
                // Rebuilding through the multi-argument URI constructor percent-encodes characters
                // that are illegal in a URI.
                URI uri         = new URI(url.getProtocol(), url.getUserInfo(),
                    url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                HttpGet request         = new HttpGet(uri);

                ResponseHandler<String> response    = new BasicResponseHandler();
                httpclient = new DefaultHttpClient();

                result = httpclient.execute(request, response);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (httpclient != null)
                {
                    // A new client is created on every run, so its connection manager is shut down
                    // here whether or not the request succeeded.
                    httpclient.getConnectionManager().closeExpiredConnections();
                    httpclient.getConnectionManager().shutdown();
                }
            }

            parseResultString(result);
            // ab da mit der Datenverarbeitung

        }// run()
    };
}// class GoogleRouteRequestClass
