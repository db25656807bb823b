package de.talmelin.apps;

import android.location.Address;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import de.talmelin.apps.service.TaxiButtonResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Diese Klasse erlaubt das Lesen und Schreiben der dauerhaften Daten per XML.
 * 
 */
public class Store {
	private static final String TAG = "TAXI-Store";

	/**
	 * This reader rejects every type by default, then allows only null, primitives and their
	 * wrappers, collections, String, Date and classes under de.talmelin.apps including subpackages.
	 * Any other type in the input makes fromXML throw. A new field of an outside type must be
	 * allowed here, or stored data will no longer load.
	 */
	private static XStream newReadingXStream() {
		XStream xstream = new XStream(new DomDriver());
		// NONE clears all earlier permissions, so it must come before the allowances below.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypes(new Class[] { String.class, Date.class });
		xstream.allowTypesByWildcard(new String[] { "de.talmelin.apps.**" });
		return xstream;
	}

	/**
	 * Diese Klasse kapselt die User-relevanten Daten.
	 * 
	 */
	public static final class UserData {
		public TaxiButtonResponse.AndroidPushRegistrationData androidPushRegistrationData;
		public String foreName;
		public String lastName;
		public String company;
		public String password;
		public String userId;
		public String phone;
		/**
		 * Both push flags start out true for a newly created object.
		 */
		public boolean push = true;
		public boolean pushNotification = true;
	}
	
	/**
	 * Diese Klasse kapselt die System-relevanten Daten.
	 * 
	 */
	public static final class PollingStatus implements Cloneable {
		public String token;

	}
	
	/**
	 * Diese Klasse kapselt einen Favoriten.
	 * 
	 */
	public static final class FavouriteLocation implements Cloneable {
		public String name;
		public String street;
		public String streetNumber;
		public String city;
		public Double latitude;
		public Double longitude;
		public int accuracy;

		/**
		 * This throws if the XML names a type that newReadingXStream does not allow.
		 */
		public static FavouriteLocation parseXML(final String input) {
			XStream xstream = newReadingXStream();
			FavouriteLocation result = (FavouriteLocation) xstream.fromXML(input);
			return result;
		}

		public String toXML() {
			// Writing uses no type permissions. Element names come from the fully qualified class
			// and field names, so renaming or moving these classes breaks reading existing data.
			XStream xstream = new XStream(new DomDriver());
			return xstream.toXML(this);
		}
		public FavouriteLocation clone() {
			FavouriteLocation result = null;
			try {
				// This is a shallow copy. The catch never runs because the class implements
				// Cloneable, so null is not returned.
				result = (FavouriteLocation) super.clone();
			} catch (CloneNotSupportedException e) {}
			return result;
		}

	}
	
	/**
	 * Diese Hilfsklasse zählt, wie oft ein Objekt vorkommt.
	 * 
	 */
	public static final class Haeufigkeit implements Cloneable {
		public String identifier; // Name des Objekts das gezählt werden soll
		public int counter; // Anzahl

		public static Haeufigkeit parseXML(final String input) {
			XStream xstream = newReadingXStream();
			Haeufigkeit result = (Haeufigkeit) xstream.fromXML(input);
			return result;
		}

		public String toXML() {
			XStream xstream = new XStream(new DomDriver());
			return xstream.toXML(this);
		}
		public Haeufigkeit clone() {
			Haeufigkeit result = null;
			try {
				result = (Haeufigkeit) super.clone();
			} catch (CloneNotSupportedException e) {}
			return result;
		}

	}
	
	/**
	 * Diese Klasse kapselt ein Taxi.
	 * 
	 */
	public static final class Taxi  implements Cloneable {
		public String nickId; // ID im System
		public String nickName;
		public String motto;
		public Date lastTour;
		public String icon;
		public String phone;
		
		public static Taxi parseXML(final String input) {
			XStream xstream = newReadingXStream();
			Taxi result = (Taxi) xstream.fromXML(input);
			return result;
		}

		public String toXML() {
			XStream xstream = new XStream(new DomDriver());
			return xstream.toXML(this);
		}
		public Taxi clone() {
			Taxi result = null;
			try {
				// This is a shallow copy, so lastTour is the same Date object as in the original.
				result = (Taxi) super.clone();
			} catch (CloneNotSupportedException e) {}
			return result;
		}

	}
	
	/**
	 * Diese Klasse kapselt einen Vorgang.
	 * 
	 */
	public static final class Vorgang  implements Cloneable {
		// Persönliche Daten
		public String token = null; 
		/**
		 * For a new object, coordinates start at 0 rather than null, zustand at 8 and
		 * anzahlPersonen at 1.
		 */
		public Double longitude = 0d;
		public Double latitude = 0d;
	    public String street = null;
	    public String streetnumber = null;
	    public String zip = null;
	    public String city = null;
	    // Zieldaten 
	    public Double destlatitude = 0d;
		public Double destlongitude = 0d;
	    public String deststreet = null;
	    public String deststreetnumber = null;
	    public String destzip = null;
	    public String destcity = null;
	    // Zeiten
	    public Date ankunftszeit = null;
	    public Date geschaetzteAnkunftszeit = null;
	    public Date pendingUntilDate = null; // Vorbestellung
	    // Wunschdaten 
	    public Integer anzahlPersonen = 1;
	    public String extrawunsch = null;
	    public boolean flagManual = false;
	    public boolean vorbestellung = false;
	    
	    // Backenddaten
	    public Integer zustand = 8;
	    public Double entfernung = 0d;
	    public Integer verbleibendeSekunden = 0;
	    public Double followLatitude = 0d;
    	public Double followLongitude = 0d;
    	// Taxi-Daten
    	public String nickName = null;
    	public String phone = null;
    	public String nickId = null;
    	public Date lastTour = null;
    	public String icon = null;
    	public String motto = null;
    	public String plate = null;
    	public String score = "score";
    	public String comment = "comment";
    	
    	// Backend daten
    	public boolean faketaxi = false;
    	
    	public boolean beikunde = false;
    	public boolean done = false;

    	
    	public String free1 = null;
    	public String free2 = null;
    	public String free3 = null;
    	public String free4 = null;
    	
		public static Vorgang parseXML(final String input) {
			XStream xstream = newReadingXStream();
			Vorgang result = (Vorgang) xstream.fromXML(input);
			return result;
		}

		public String toXML() {
			XStream xstream = new XStream(new DomDriver());
			return xstream.toXML(this);
		}
		public Vorgang clone() {
			Vorgang result = null;
			try {
				// This is a shallow copy: every Date field is shared with the original.
				result = (Vorgang) super.clone();
			} catch (CloneNotSupportedException e) {}
			return result;
		}
	}

	
	
	public PollingStatus pollingStatus;
	public UserData userData;
	public Vorgang vorgang;
	public List<Taxi> taxis;
	public List<Haeufigkeit> favcounters;
	public List<FavouriteLocation> favorits;
	public int FirstStartFlag;
	
	/**
	 * Parse XML using XStream.
	 * 
	 * @param is the input stream
	 * @return the newly parsed data
	 */
	static Store parseXML(final InputStream is) {
		XStream xstream = newReadingXStream();
		// The cast throws ClassCastException if the root element is another permitted type.
		Store result = (Store) xstream.fromXML(is);
		return result;
	} // parseXML
	
	/**
	 * Write to XML using XStream.
	 * 
	 * @param os the output stream
	 */
	void toXML(final OutputStream os) {
		XStream xstream = new XStream(new DomDriver());
		xstream.toXML(this, os);
	} // toXML
	
    /**
     * This returns null unless the address has a thoroughfare plus either a locality or a
     * sub-admin area. name and accuracy are left at their defaults.
     */
    public static FavouriteLocation makeFavouriteLocation(Address address) {
    	FavouriteLocation loc = new FavouriteLocation();
    	loc.latitude = address.getLatitude();
    	loc.longitude = address.getLongitude();
    	if (address.getThoroughfare() != null) {
    		// Durchgangsstraße direkt nehmen, dann ggf. Hausnummer dazu
        	loc.street = address.getThoroughfare();
        	// A feature name equal to the street counts as no house number, which gives an empty
        	// string rather than null.
        	if (address.getFeatureName() != null && !address.getFeatureName().equals(address.getThoroughfare())) {
        		// Hausnummer vorhanden
            	loc.streetNumber = 	address.getFeatureName();
        	} else {
        		// keine Hausnummer vorhanden
        		loc.streetNumber = "";
        	}	
        	// Ort ist entweder Locality oder wenn die nicht gefüllt ist, die Region
        	if (address.getLocality() != null) {
        		// Locality is preferred, with the sub-admin area as the fallback.
        		loc.city = address.getLocality();
        	} else if (address.getSubAdminArea() != null) {
            	loc.city = address.getSubAdminArea();
        	} else {
        		loc = null;
        	}
    	} else {
    		// keine Durchgangsstraße vorhanden
    		loc = null;
    	}
		return loc;
	}
    
}
