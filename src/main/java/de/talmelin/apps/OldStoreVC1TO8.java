/*
 * Models the app's stored state (taxis, favourite locations, user data, a polling token, a
 * first-start flag and per-identifier counters) and turns it to and from XML with XStream over a
 * DomDriver. The store as a whole is read from a stream by parseXML and written back to a stream
 * by toXML. Each nested record type except PollingStatus and UserData can also be cloned and
 * turned into XML as a string on its own. makeFavouriteLocation builds a favourite location from
 * an Android Address, or returns null if the address lacks a street or city.
 */
package de.talmelin.apps;

import android.location.Address;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import de.talmelin.apps.service.TaxiButtonResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class OldStoreVC1TO8 {
    private static final String TAG = "TAXI-Store";

    /**
     * Pairs an identifier with a count; the store keeps a list of these in favcounters.
     */
    public static final class Haeufigkeit implements Cloneable {
        public String identifier;
        public int counter;

        @Override
        public Haeufigkeit clone() {
            Haeufigkeit clone = null;
            try {
                clone = (Haeufigkeit) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return clone;
        }

        public static Haeufigkeit parseXML(String xml) {
            // Each call builds a fresh XStream, so no setup is shared between calls; the cast
            // fails with a ClassCastException if the XML describes another type.
            XStream xs = new XStream(new DomDriver());
            Haeufigkeit haeufigkeit = (Haeufigkeit) xs.fromXML(xml);
            return haeufigkeit;
        }

        public String toXML() {
            XStream xs = new XStream(new DomDriver());
            return xs.toXML(this);
        }
    }

    public static final class PollingStatus implements Cloneable{
        public String token;
    }

    public static final class UserData {
        public boolean push = true;
        public boolean pushNotification = true;
        public String userId;
        public String password;
        public String foreName;
        public String lastName;
        public String phone;
        public TaxiButtonResponse.AndroidPushRegistrationData androidPushRegistrationData;
    }

    public static final class Taxi implements Cloneable{
        public String nickId;
        public String nickName;
        public String icon;
        public String phone;
        public Date lastTour;

        @Override
        public Taxi clone() {
            Taxi clone = null;
            try {
                clone = (Taxi) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return clone;
        }

        public static Taxi parseXML(String xml) {
            XStream xs = new XStream(new DomDriver());
            return (Taxi) xs.fromXML(xml);
        }

        public String toXML() {
            XStream xs = new XStream(new DomDriver());
            return xs.toXML(this);
        }
    }

    public static final class FavouriteLocation implements Cloneable {
        public String name;
        public String street;
        public String streetNumber;
        public String city;
        /**
         * Boxed Doubles, so a location may carry no coordinates (null); makeFavouriteLocation
         * fills both on every location it returns.
         */
        public Double latitude;
        public Double longitude;
        public int accuracy;

        public FavouriteLocation clone() {
            FavouriteLocation clone = null;
            try {
                clone = (FavouriteLocation) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            return clone;
        }

        public static FavouriteLocation parseXML(String xml) {
            XStream xs = new XStream(new DomDriver());
            return (FavouriteLocation) xs.fromXML(xml);
        }

        public String toXML() {
            XStream xs = new XStream(new DomDriver());
            return xs.toXML(this);
        }
    }

    /**
     * XStream writes these public field names as element names by default, so renaming a field
     * changes the stored XML and stops older files from mapping onto it.
     */
    public List<Taxi> taxis;
    public List<FavouriteLocation> favorits;
    public UserData userData;
    public PollingStatus pollingStatus;
    public int FirstStartFlag;
    public List<Haeufigkeit> favcounters;

	static OldStoreVC1TO8 parseXML(InputStream is) {
		XStream xs = new XStream(new DomDriver());
		// XStream reads only the types it is allowed to, and by default none of this app's.
		xs.allowTypesByWildcard(new String[] { "de.talmelin.apps.**" });
        // The cast requires the XML's root element to describe an OldStoreVC1TO8.
        OldStoreVC1TO8 store = (OldStoreVC1TO8) xs.fromXML(is);
		return store;
	}

	/**
	 * Writes the whole store, nested lists included, to the given stream in the form parseXML
	 * reads back.
	 */
	void toXML(OutputStream os) {
		XStream xs = new XStream(new DomDriver());
		xs.toXML(this, os);
	}

    /**
     * Coordinates are copied first, but the whole result is dropped (null) unless the address has
     * a thoroughfare and either a locality or a sub-admin area.
     */
    public static FavouriteLocation makeFavouriteLocation(Address address) {
        FavouriteLocation favouriteLocation = new FavouriteLocation();

        favouriteLocation.latitude = address.getLatitude();
        favouriteLocation.longitude = address.getLongitude();

        if (address.getThoroughfare() != null) {
            favouriteLocation.street = address.getThoroughfare();

            // A feature name equal to the street becomes an empty number: thoroughfare
            // "Hauptstraße" with feature "12" gives number "12", with feature "Hauptstraße" it
            // gives "".
            if (address.getFeatureName() != null && !address.getFeatureName().equals(address.getThoroughfare())) {
                favouriteLocation.streetNumber = address.getFeatureName();
            } else {
                favouriteLocation.streetNumber = "";
            }

            // Locality is preferred; the sub-admin area is the fallback city.
            if (address.getLocality() != null) {
                favouriteLocation.city = address.getLocality();
            } else if (address.getSubAdminArea() != null) {
                favouriteLocation.city = address.getSubAdminArea();
            } else {
                favouriteLocation = null;
            }
        } else {
            favouriteLocation = null;
        }

        return favouriteLocation;
    }
}
