/*
 * Callbacks for a route consumer: a timed point list, the route's first point, or notice that no
 * route was found.
 */
package de.talmelin.apps.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface IRouteReceiver 
{
	void receiveRoute(ArrayList<CGoogleRoutePoint> myroute);
	void onStartpunktGefunden(LatLng ll);
	void noRouteFound();
}
