/*
 * Base class that holds the publicly readable list of timed route points filled in by request
 * subclasses.
 */
package de.talmelin.apps.route;

import java.util.ArrayList;
import java.util.List;

/**
 * Stammklasse der Routenanfrage-Klassen.
 */
public class RouteClass
{
    public List<CGoogleRoutePoint> routePoints  = new ArrayList<CGoogleRoutePoint>();
}
