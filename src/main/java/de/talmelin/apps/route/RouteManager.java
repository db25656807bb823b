package de.talmelin.apps.route;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Random;

public class RouteManager implements IRouteRequestDelegate
{
	private static final String TAG = "Taxi-eng";

	public final int allowedRequestsPerRoute = 8;
	
	public double startLat = 0;
	public double startLng = 0;
	
	public int counter = 0;
	
    public boolean bKeineStreckenteilung = false;
		
	public final double kilometersPerHour = 30;
	/**
	 * This is 30 km/h expressed per second: 30 / 3.6 ≈ 8.33.
	 */
	public final double metersPerSecond = 8.3;
	
	/**
	 * new Handler() binds to the constructing thread's Looper, so RouteManager must be created on
	 * a Looper thread.
	 */
	Handler handler = new Handler();
	
	GoogleRouteRequestClass googleRouteRequest = null;
	public IRouteReceiver receiver = null;
	
	public double destLat;
	public double destLng;
	public double degrees;
	public double meters = 0;
	public int travelSeconds = 0;

	ArrayList<CGoogleRoutePoint> result;
	
	public RouteManager(IRouteReceiver r)
	{
		// The initial bearing is random, from 0 to 360 inclusive.
		degrees = randInt (0, 360);
		receiver = r;
	}

    /**
     * liefert eine Zufallszahl
     * @param min Untere Grenze der Zufallszahl
     * @param max Obere Grenze der Zufallszahl
     * @return Zufallszahl
     */
    public int randInt(int min, int max) 
	{
	    // Requires max >= min, because nextInt rejects a bound of zero or less.
	    Random rand = new Random();

	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;

	    return randomNum;
	}

    /**
     * Speichert die Position des Zielpunktes
     * @param latitude Latitude des Zielpunkts
     * @param longitude Longitude des Zielpunkts
     */
    public void setDestPosition(double latitude, double longitude)
	{
		destLat = latitude;
		destLng = longitude;
	}

    /**
     * Erzeugt eine Routenanfrage für den RouteManager mit folgenden Parametern.
     * @param minutes Geschätzte Fahrzeit in Minuten
     * @param newDegrees Richtung im 360-Grad-Format
     */
    public void getRouteWithDistanceInMinutesWithDegrees(int minutes, double newDegrees)
	{
		degrees = newDegrees;
		
		getRouteWithDistanceInMinutes (minutes);
	}// getRouteWithDistanceInMinutesWithDegrees()

    /**
     * Erzeugt eine Routenanfrage für den RouteManager mit folgenden Parametern.
     * @param minutes Geschätzte Fahrzeit in Minuten
     */
    public void getRouteWithDistanceInMinutes(int minutes)
	{
		travelSeconds = minutes * 60;
		getRouteWithDistanceInSeconds(travelSeconds);
	}// getRouteWithDistanceInMinutes()

    /**
     * Erzeugt eine Routenanfrage für den RouteManager mit folgenden Parametern.
     * @param start Startpunkt
     * @param s voraussichtliche Fahrzeit in Sekunden
     * @param keineStreckenteilung Wenn TRUE, wird eine komplette Route zurückgegeben, wenn FALSE nur ein Routen-Abschnitt
     */
    public void getRouteWithStartAndSeconds(LatLng start, int s, boolean keineStreckenteilung)
    {
        bKeineStreckenteilung   = keineStreckenteilung;
        travelSeconds           = s;

        startLat 				= start.latitude;
        startLng 				= start.longitude;
        
		Log.d(TAG, "Meters before Request " + meters);

		starteGoogleRequestMitStartpunkt();
	}// getRouteWithStartAndSeconds()

    /**
     * Erzeugt eine Routenanfrage für den RouteManager mit folgenden Parametern.
     * @param seconds Geschätzte Fahrzeit in Sekunden
     */
    public void getRouteWithDistanceInSeconds(int seconds)
	{
		travelSeconds = seconds;
		meters 	     = travelSeconds * metersPerSecond;
		
		Log.d(TAG, "METERS DISTANCE: " + meters);
		
		getRouteWithDistanceInMeters(meters);
	}// getRouteWithDistanceInSeconds()

    /**
     * Erzeugt eine Routenanfrage für den RouteManager mit folgenden Parametern.
     * @param distance Distanz der Route in Metern
     */
    private void getRouteWithDistanceInMeters(double distance)
	{
		meters = distance;
		
		// The distance is doubled and then varied. For example, 10 min gives 600 s × 8.3 = 4980 m,
		// which doubles to 9960 m, and a draw of 10 lowers it 10 % to 8964 m.
		meters = meters * 2.0;

		// Distanz zufällig um 5 bis 15 Prozent verändern
        final int zufall = randInt (5, 15);
        double percent = zufall;
        // Even draws shrink and odd draws grow the value, so the change is -14 to -6 % or +5 to
        // +15 %.
        if (zufall % 2 == 0)
        {
            //gerade
            percent = percent * (-1);
        }

        double metersadd = meters / 100.0 * percent;
        
        meters = meters + metersadd;

		Log.d(TAG, "Meters before Request " + meters);

		starteGoogleRequest();
	}// getRouteWithDistanceInMeters()

    /**
     * Startet eine Routenanfrage mit dem voreingestellten Startpunkt
     */
    public void starteGoogleRequestMitStartpunkt()
	{
		counter++;

		// A fresh request object per attempt keeps points from earlier attempts out of
		// routePoints.
		googleRouteRequest = new GoogleRouteRequestClass(this);		
		googleRouteRequest.requestGoogleRoute (startLat, startLng, destLat, destLng);

	}// starteGoogleRequestMitStartpunkt()

    /**
     * Startet eine Google-Routenanfrage
     */
    public void starteGoogleRequest()
	{
        // Counter is raised here and in starteGoogleRequestMitStartpunkt, and reset on a non-empty
        // route or when no route is reported. failedRequest stops after allowedRequestsPerRoute
        // attempts.
        counter++;

        CGoogleRoutePoint p = findeStartpunkt();

        googleRouteRequest = new GoogleRouteRequestClass(this);
		googleRouteRequest.requestGoogleRoute (p.latitude, p.longitude, destLat, destLng);
		
		// Winkel für einen eventuellen nächsten Versuch ändern
        degrees = degrees + 45;
        final int zufall = randInt (1, 10);

        if (zufall % 2 == 0)
        {
            //gerade
            degrees -= zufall;
        }
        else
        {
            //ungerade
            degrees += zufall;
        }
        
        // Only a single wrap is applied, so this assumes degrees was at most 720.
        if (degrees > 360)
			degrees = degrees - 360;
	}// starteGoogleRequest()

    /**
     * Erzeugt einen Startpunkt für eine Anfrage an den Google-Server
     * @return Punkt mit Koordinaten-Daten
     */
    public CGoogleRoutePoint findeStartpunkt()
	{
		// Meters here is the doubled and varied distance from getRouteWithDistanceInMeters.
		double km = meters / 1000;
		
		Log.d(TAG, "Finde Startpunkt in km: " + km);
		
	    double R 	= 6371; 	// km
	    
	    double d 	= km;
	    double brng = Math.toRadians(degrees);

	    double lat1 = Math.toRadians(destLat);
	    double lon1 = Math.toRadians(destLng);

	    // Spherical destination-point formula: the start lies km away from the destination along
	    // bearing degrees, where 0 is north and angles run clockwise. The route then leads from
	    // that start to the destination.
	    double lat2 = Math.asin( Math.sin(lat1)*Math.cos(d/R) + Math.cos(lat1)*Math.sin(d/R)*Math.cos(brng) );
	    double lon2 = lon1 + Math.atan2(Math.sin(brng)*Math.sin(d/R)*Math.cos(lat1),
	                             Math.cos(d/R)-Math.sin(lat1)*Math.sin(lat2));

	    //normalize to -180...+180°
	    lon2 = (lon2 + 3*Math.PI) % (2*Math.PI) - Math.PI;

	    LatLng neuerPunkt = new LatLng (Math.toDegrees(lat2), Math.toDegrees(lon2) );
	    
	    Log.d(TAG, "finde Start Latitude = " + neuerPunkt.latitude + "\nLongitude = " + neuerPunkt.longitude);
	    
	    CGoogleRoutePoint p = new CGoogleRoutePoint(neuerPunkt.latitude, neuerPunkt.longitude);
	    
	    p.latitude = neuerPunkt.latitude;
	    p.longitude = neuerPunkt.longitude;
	    
	    Location startLocation = new Location("gps");
	    Location destLocation = new Location("gps");

	    startLocation.setLatitude(p.latitude);
	    startLocation.setLongitude(p.longitude);
	    
	    destLocation.setLatitude(destLat);
	    destLocation.setLongitude(destLng);

	    Log.d(TAG, "Distanz Start-Ziel: " + startLocation.distanceTo(destLocation));
	    
	    return p;
	}// findeStartpunkt()

    /**
     * Von der Klasse IRouteRequestDelegate überschriebene Methode.
     * Sie wird aufgerufen, wenn die Routenanfrage erfolgreich war.
     */
    @Override
	public void successfullRequest()
	{
		// Counter is reset only when a non-empty route was actually handed on.
		if ((googleRouteRequest != null) &&
			(googleRouteRequest.routePoints != null) &&
			(googleRouteRequest.routePoints.size() > 0))
		{
			workWithRoute();

            counter = 0;
        }
    }// successfullRequest()
    	
    /**
     * Von der Klasse IRouteRequestDelegate überschriebene Methode.
     * Sie wird aufgerufen, wenn die Routenanfrage fehlgeschlagen ist.
     */
	@Override
	public void failedRequest()
	{
        if (counter < allowedRequestsPerRoute)
		{
			// A fixed start is retried when one is set. A start with latitude or longitude exactly
			// 0 counts as unset, and a new random start is drawn instead.
			if ((startLat != 0) && (startLng != 0))
			{
				starteGoogleRequestMitStartpunkt();
			}
			else
			{
				starteGoogleRequest();
			}
		}
		else
		{
			// The next route request starts its attempts afresh.
			counter = 0;
			if (receiver != null)
				receiver.noRouteFound();
		}
	}// failedRequest()
	
	public void workWithRoute()
	{
		Log.d(TAG, "workWithRoute");
		
        double secondsLimit = travelSeconds;
        // Zeitlimit zufällig um 5 bis 15 Prozent verändern
        final int zufall = randInt (5, 15);
        double percent = zufall;
		if (zufall % 2 == 0) {
			//gerade
			percent = percent * (-1);
		}

		// The time limit gets the same ±5–15 % variation as the distance.
		double secondsadd = secondsLimit / 100.0 * percent;
		secondsLimit = secondsLimit + secondsadd;

        if ((googleRouteRequest != null) &&
            (googleRouteRequest.routePoints != null) &&
            (googleRouteRequest.routePoints.size() > 0))
        {
            double totalseconds = 0;
			// Walk backwards from the destination, summing point seconds. The point that pushes
			// the total past the limit is still included. For example, with seconds 0, 20, 20, 20
			// and a limit of 30, startindex is 2 and the result holds points 2 and 3.
			int startindex = (googleRouteRequest.routePoints.size()-1);

            // vom Ziel rückwärts Punkte sammeln, bis das Zeitlimit überschritten ist
            for (int i=(googleRouteRequest.routePoints.size()-1); i>=0; i--)
            {
				startindex = i;

                CGoogleRoutePoint p = googleRouteRequest.routePoints.get(i);

				totalseconds = totalseconds + p.seconds;

                if (totalseconds > secondsLimit)
                {
                    break;
                }
			}

            if (startindex < 0)
                startindex = 0;

            // With keineStreckenteilung the whole route is returned regardless of the time limit.
            if (bKeineStreckenteilung)
                startindex = 0;

            Log.d(TAG, "oldTotalSeconds: " + totalseconds);
            Log.d(TAG, "secondsLimit: "    + secondsLimit);
            Log.d(TAG, "startIndex: "      + startindex);
            totalseconds = 0;

            result = new ArrayList<CGoogleRoutePoint>();

            for (int i=startindex; i<googleRouteRequest.routePoints.size(); i++)
            {
                CGoogleRoutePoint p = googleRouteRequest.routePoints.get(i);

				totalseconds = totalseconds + p.seconds;
				
				result.add(p);
			}

            Log.d(TAG, "newTotalSeconds: " + totalseconds);

			// This runs on the request's worker thread.
			receiver.onStartpunktGefunden(new LatLng(result.get(0).latitude, result.get(0).longitude));
			receiver.receiveRoute(result);
		}

	}
}// class RouteManager
