/*
 * Holds one route coordinate plus the seconds of travel from the previous point; the constructor
 * takes latitude first.
 */
package de.talmelin.apps.route;

public class CGoogleRoutePoint {
	
	public double longitude = 0;
	public double latitude = 0;
	public double seconds = 0;
	
	public CGoogleRoutePoint(double breitengrad, double laengengrad) {
		latitude = breitengrad;
		longitude = laengengrad;
	}
}
