package de.talmelin.apps.service;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * TaxiButtonRequest data class
 * 
 * Reflects the XML data structures sent to the server
 */
public final class TaxiButtonRequest {

	/**
	 * Data class of the register request
	 */
	public static class Register extends RequestBase {

		public String username;
		public String password;
		public String salutation;
		public String firstname;
		public String lastname;
		public String company;
		public String phone;
		public String email;
		public String pushtoken;
		public String c2dmtoken;
		/**
		 * Sent as a number and preset here, while the other request classes carry devicetype as a
		 * String that the caller has to fill.
		 */
		public int devicetype = DEVICE_TYP_ANDROID;
		public String deviceid;
		public String version;
		public String bundleid;
		public String system;
		public String update;

		@Override
		public String getURL() {
			return "newuser";
		}
	}

	/**
	 * Data class of the route request
	 */
	public static class Route extends RequestBase {

		public String username;
		public String password;
		public String pushtoken;
		public String version;
		public String bundleid;

		@Override
		public String getURL() {
			return "route.json";
		}
	}

	/**
	 * Data class for cancelling a taxi request
	 */
	public static class Cancel extends RequestBase {

		public String username;
		public String password;
		public String devicetype; 
		public String pushtoken;
		public String version;
		public String bundleid;
		public String cpuspeed;


		@Override
		public String getURL() {
			return "jobs";
		}
	}

	/**
	 * Data class for the "Misuse" request
	 */
	public static class Misuse extends RequestBase {
		public static final int REASON_Absent = 1;
		public static final int REASON_NotLikeDesired = 4;
		public static final int REASON_Other = 10;

		public String userid;
		public String password;
		public String nickid; // ID des Fahrers an den die Beschwerde geschickt
								// wird
		public int reason;
		public String text;

		@Override
		public String getURL() {
			return "tb_misuse.xml";
		}
	}


	/**
	 * Data class for the "SetFavorite" request
	 */
	public static class SetFavorite extends RequestBase {
		
		public String userid;
		public String password;
		public String nickid; // ID des Fahrers an den sich die Anfrage richtet

		@Override
		public String getURL() {
			return "tb_setfavorite.xml";
		}
	}

	/**
	 * Data class for the "CallTaxi" request
	 */
	public static class CallTaxi extends RequestBase {
		
		public String userid;
		public String password;
		public String nickid;

		@Override
		public String getURL() {
			return "tb_calltaxi.xml";
		}
	}

	/**
	 * Data class for the driver favourite request
	 */
	public static class DriverData extends RequestBase {
		
		public String username;
		public String password;
		public String action;
		public String driverid;
		public String devicetype;
		public String pushtoken;
		public String bundleid;
		public String version;
		public String cpuspeed;


		@Override
		public String getURL() {
			return "favorite";
		}
	}
	
	/**
	 * Data class of the taxi evaluation request <br />
	 * 
	 */
	public static class TaxiEvaluate extends RequestBase {

		public String username;
		public String password;
		public String pushtoken;
		public String c2dmtoken;
		public String bundleid;
		public String version;

		public String passengers;
		public String preferred;
		public String street;
		public String city;
		public String zip;
		public String latitude;
		public String longitude;
		public String pickuptime;
		
		@Override
		public String getURL() {
			return "order";
		}
	}
	
	
	/**
	 * Data class for the message sent to the driver
	 */
	public static class DriverMessage extends RequestBase {

		public String username; 
		public String password; 
		public String action;
		public String token;
		public String userdata;
		public String devicetype; 
		public String pushtoken;
		public String version;
		public String bundleid;
		public String cpuspeed;

		@Override
		public String getURL() {
			return "jobs";
		}
	}
	
	public static class GetTaxis extends RequestBase {

		public String username; 
		public String password; 
		public String devicetype; 
		public String pushtoken;
		public String version;
		public String bundleid;
		public String cpuspeed;

		@Override
		public String getURL() {
			return "jobs";
		}
	}
	
		
	/**
	 * Data class of the rating request
	 */
	public static class Rating extends RequestBase {
		
		public String username; 
		public String password;
		public String token;
		public String devicetype; 
		public String pushtoken;
		public String version;
		public String bundleid;
		public String cpuspeed;
		public String action;

		public String score;
		public String comment;
		

		@Override
		public String getURL() {
			return "jobs";
		}
	}

	public static final int DEVICE_TYP_ANDROID = 2;

	/**
	 * Base of all request bodies. Each public field is serialized under its own name, so renaming
	 * or retyping a field changes the XML sent to the server.
	 */
	public static abstract class RequestBase implements Cloneable {
		/**
		 * Path segment of the server endpoint. Cancel, DriverMessage, GetTaxis and Rating all
		 * return "jobs", so the path alone does not tell these requests apart.
		 */
		public abstract String getURL();

		public final String toXML() {
			return doConvertClassToXMLRequest(this);
		}
		
		@Override
		public RequestBase clone() {
			try {
				// Shallow copy: the String fields are shared, which is harmless because Strings
				// are immutable. The catch cannot run, since this class implements Cloneable.
				return (RequestBase) super.clone();
			}
			catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	/**
	 * Takes a data class instance and serializes it into an XML String representation
	 * 
	 * @param clazz
	 *            Data class instance to serialize
	 * @return XML of data class instance
	 */
	private static String doConvertClassToXMLRequest(Object clazz) {
		// A fresh XStream per call, so the alias set for one request class never carries over to
		// the next call.
		XStream xstream = new XStream(new DomDriver());

		// Uses the runtime class, so every subclass is written with "request" as its root element
		// instead of its class name. Fields become child elements named after the Java fields.
		xstream.alias("request", clazz.getClass());

		String xml = xstream.toXML(clazz);

		return xml;
	}
}
