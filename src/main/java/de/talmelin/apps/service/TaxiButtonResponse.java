/*
 * Holds the data classes that server replies are turned into, and the code that fills them. There
 * are two routes. parseXML lets XStream map a whole "response" document onto a new instance,
 * guarded by a type allow-list. mapXMLResponse parses with DOM, picks one private parse method by
 * request type, and that method writes into this instance's fields; afterwards status, message and
 * deletecredentials are read from the first response element. The GetTextOf helpers read the first
 * text child of a matching descendant element, and toDebugLogString formats selected fields for
 * logging.
 */
package de.talmelin.apps.service;

import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import de.talmelin.apps.DataManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * TaxiButtonResponse data class
 * 
 * Reflects the XML data structure received from the server
 */
public final class TaxiButtonResponse {
	
	/**
	 * data class of Registration response 
	 */
	public static class AndroidPushRegistrationData {
		public String xmppserver;
		/**
		 * Filled from the xmpport text through convertStringToInteger, so it is 0 when the element
		 * is missing or not a plain decimal number.
		 */
		public int xmpport;
		public String xmppservice;
		public String xmppid;
		public String xmpppass;
		public String deviceid;
	}

	/**
	 * data class of Registration response 
	 */
	public static class Registration {
		public String username;
		public String password;
		/**
		 * parseRegistration always sets this, but it stays null after parseXML if the XML has no
		 * androidPushRegistrationData element.
		 */
		public AndroidPushRegistrationData androidPushRegistrationData;
	}
	
	/**
	 * data class of VersionCheck response 
	 */
	public static class VersionCheck {
		public String currentversion;
		public boolean mandatory;
		public String url;
	}
		
	/**
	 * data class of error response 
	 */
	public static class Error {
		/**
		 * toDebugLogString turns this number into a name with ErrorCodes.fromInt.
		 */
		public int errorid;
		public String value;
		public String debugmessage;	
	}
	
	/**
	 * data class of taxi call response 
	 */
	public static class TaxiCall {
		public String requesttoken;
	}
	

	/**
	 * data class for available taxis response <br>
	 * <b>optional</b>
	 */
	public static class Taxi {
		public String nickid;
		public String nickname;
		public String phone;
		/**
		 * Only parseXML can fill this, because Date is one of its allowed types; the DOM parsers
		 * never build Taxi objects.
		 */
		public Date accepted;
		public String status;
		public int distance;
	}
	
	/**
	 * data class for available taxis response <br>
	 * <b>optional</b>
	 */
	public static class AvailableTaxis {
		public int remainingtime;
		/**
		 * In parseXML each taxi element becomes one entry here, through the "taxi" alias.
		 */
		public List<Taxi> taxis;
	}

	/**
	 * dataclass for polling response 
	 */
	public static class Polling {		
		public String status;
		/**
		 * Stays null when the document has no job elements; a later mapXMLResponse call then keeps
		 * the previous list.
		 */
		public ArrayList<Job> jobs;
		/**
		 * Set from each job's first moveto element, so with several jobs the last job that has one
		 * wins.
		 */
		public String movetolatitude;
		public String movetolongitude;
	}
	/**
	 * dataclass for polling response 
	 */
	public static class Job {		
		public String message;
		public String jobstatus;
		/**
		 * Kept as text; it is an empty string, not null, when the job has no minutes element.
		 */
		public String minutes;
		public String done;
		public String showalts;
		public String preaccepted;
		/**
		 * Null when the job has no provider elements.
		 */
		public ArrayList<Provider> providers;
	}

	
	/**
	 * dataclass for polling response 
	 */
	public static class Provider {		
		public String name;
		/**
		 * parsePolling overwrites this with the joined line texts whenever the provider has a
		 * lines element.
		 */
		public String motto;
		public String icon;
		public String phone;
		public String pickuptime;
		public String licenseplate;
		/**
		 * Taken from the provider's driver elements; each one overwrites the last, so the last
		 * driver's position remains.
		 */
		public String latitude;
		public String longitude;
	}
	
	/**
	 * dataclass for driver data response 
	 */
	public static class DriverData {		
		public String city;
		public String icon;
		public String name;
		public String number;
		public String timesused;
		public String phone;
	}
	
	/**
	 * dataclass for cancellation response 
	 */
	public static class Cancellation {		
		public String cancelmessage;
		public String cancelphone;
		public String cancelstatus;
	}

	
    /**
     * The ordinal of each constant is the server's numeric error id, for example 1 GENERAL, 8
     * MAX_CUSTOMER_ACCEPTANCE_REACHED and 17 TD_PHONENUMBER_ALREADY_REGISTERED; LAST_AND_NOT_USED
     * (ordinal 18) only marks the end of the range.
     */
    public static enum ErrorCodes {
        NO_ERROR,
        GENERAL,	//1
        NO_MORE_REGISTRATIONS_ALLOWED,
        MISSING_REQUEST_PARAM,
        INVALID_REQUEST_PARAM,
        COUNTRY_NOT_SUPPORTED,
        USER_LOCKED,
        LOGIN_FAILED,
        MAX_CUSTOMER_ACCEPTANCE_REACHED, //8
        CUSTOMER_ACCEPTANCE_PENDING,
        TO_MANY_UNANSWERED_REQUESTS,
        NO_TAXIS_IN_RANGE,
        TIMEOUT_OR_ABORTED,
        NO_TAXI_REQUESTED,
        TAXI_INFORMATION_FAILED,
        PUSH_REGISTRATION_FAILED,
        COMPLAINT_ALREADY_EXIST,
        TD_PHONENUMBER_ALREADY_REGISTERED, //17
        LAST_AND_NOT_USED;
        
        public static ErrorCodes fromInt(int index) {
            // Valid ids are 0 to 17. For example, 11 gives NO_TAXIS_IN_RANGE, while 18 and -1 both
            // give null, so callers must accept null.
            return (index < 0 || index >= (ErrorCodes.LAST_AND_NOT_USED.ordinal())) ?
                null :
                    ErrorCodes.values()[index];
                
        }
    };
    
    /**
     * Only the message field is ever set; the private fields are never written in this class.
     */
    public static class PushMessage {
    	private String payload;
    	public String message;
    	public String locargs;
    	public String lockey;
    	private String sound;
    	private String badge;
    	private String actionlockey;
    	private String generateddate;
    	private String project;
   	    	
    	/**
    	 * Returns a new PushMessage whose message field holds the raw input string unchanged;
    	 * nothing is extracted from it, and the input is logged at debug level.
    	 */
    	public static PushMessage parseXML(String message) {
    		XStream xstream = new XStream(new DomDriver());
    		    		
    		xstream.alias("AndroidMessage", PushMessage.class);
    		
    		PushMessage push = new PushMessage();
    		
    		Log.d(TAG, "PushMessage: " + message);
    		push.message = message;
    		       		
    		return push;
    		
    	}
    }
    	
	/**
	 * error, versioncheck, availableTaxis and yellowCardCount are only filled by parseXML;
	 * mapXMLResponse and its private parsers never set them.
	 */
	public Error error;
	public String ticker;
	public String message;
	public String deletecredentials;
	public Registration registration;
	public TaxiCall taxicall;
	public Polling polling;
	public VersionCheck versioncheck;
	public AvailableTaxis availableTaxis;
	public String routejson;
	/**
	 * In parseXML this is read from the element named "yellow", and stays null when that element
	 * is absent.
	 */
	public Integer yellowCardCount;
	
	public String status;

	private static final String TAG = "Taxi-eng";
	/**
	 * Filled by parseDriverData; it is replaced only when driver elements are found.
	 */
	public ArrayList<DriverData> driverlist;
	public Cancellation cancellation;
	
	/**
	 * Parse an XML {@link InputStream}
	 * 
	 * @param input
	 *            InputStream from the server response
	 * @return parsed object
	 */
	public static TaxiButtonResponse parseXML(InputStream input) {
		// A new XStream with its own permissions and aliases is built on each call, so nothing is
		// shared between calls.
		XStream xstream = new XStream(new DomDriver());

		// NONE first clears every permission; only null, primitives and the classes listed below
		// are allowed afterwards. Any other type named in the XML makes fromXML throw instead of
		// creating it.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		// A new field of a nested class type must be added to this list, or documents containing
		// it are rejected. PushMessage is not in it.
		xstream.allowTypes(new Class[] { TaxiButtonResponse.class,
				Error.class, Registration.class,
				AndroidPushRegistrationData.class, VersionCheck.class,
				TaxiCall.class, Taxi.class, AvailableTaxis.class,
				Polling.class, Job.class, Provider.class, DriverData.class,
				Cancellation.class, String.class, Integer.class, Date.class,
				List.class, ArrayList.class });

		// Elements without an alias are matched by the Java field name, so nested tags such as
		// error or registration must equal the field names exactly.
		xstream.alias("response", TaxiButtonResponse.class);
		xstream.alias("versioncheck", VersionCheck.class);
		xstream.alias("gettaxi", AvailableTaxis.class);
		xstream.alias("taxi", Taxi.class);
		xstream.alias("androidPushRegistrationData",
				AndroidPushRegistrationData.class);

		// The XML names gettaxi and yellow differ from the field names, so they are mapped
		// explicitly.
		xstream.aliasField("gettaxi", TaxiButtonResponse.class,
				"availableTaxis");
		xstream.aliasField("yellow", TaxiButtonResponse.class,
				"yellowCardCount");

		// Nothing is caught here: malformed XML or a forbidden type surfaces as an XStream runtime
		// exception to the caller, including through mapXMLResponse with type -1.
		TaxiButtonResponse result = (TaxiButtonResponse) xstream
				.fromXML(input);

		return result;
	}

	/**
	 * Create a text representation of the object for debugging purposes
	 * 
	 * @return text description
	 */
	public String toDebugLogString() {
		// Covers only yellowCardCount, error, versioncheck, registration and availableTaxis;
		// polling, driverlist, cancellation and the plain text fields are not printed.
		StringBuilder b = new StringBuilder(512);

		b.append("response.yellowCardCount=" + yellowCardCount + "\n");

		if (error == null) {
			b.append("response.error==null\n");
		} else {
				// For errorid 11 the line reads "error.id=11 - 'NO_TAXIS_IN_RANGE'"; an id outside
				// 0 to 17 prints 'null' as the name.
				ErrorCodes code = ErrorCodes.fromInt(error.errorid);
				b.append("error.id=" + error.errorid + " - '"
						+ code + "'\n");
				b.append("error.value='" + error.value + "'\n");
				b.append("error.debug='" + error.debugmessage + "'\n");
			
		}

		if (versioncheck == null) {
			b.append("response.versioncheck==null\n");
		} else {
			b.append("versioncheck.currentversion='"
					+ versioncheck.currentversion + "'\n");
			b.append("versioncheck.mandatory='" + versioncheck.mandatory
					+ "'\n");
			b.append("versioncheck.url='" + versioncheck.url + "'\n");
		}

		if (registration == null) {
			b.append("response.registration==null\n");
		} else {
			b.append("registration.password='" + registration.password
					+ "'\n");
			b.append("registration.username='" + registration.username
					+ "'\n");
			if (registration.androidPushRegistrationData == null) {
				b.append("androidPushRegistrationData==null\n");
			} else {
				b.append("androidPushRegistrationData.deviceid='"
						+ registration.androidPushRegistrationData.deviceid
						+ "'\n");
				b.append("androidPushRegistrationData.xmppid='"
						+ registration.androidPushRegistrationData.xmppid
						+ "'\n");
				b.append("androidPushRegistrationData.xmpport='"
						+ registration.androidPushRegistrationData.xmpport
						+ "'\n");
				b.append("androidPushRegistrationData.xmpppass='"
						+ registration.androidPushRegistrationData.xmpppass
						+ "'\n");
				b.append("androidPushRegistrationData.xmppserver='"
						+ registration.androidPushRegistrationData.xmppserver
						+ "'\n");
				b.append("androidPushRegistrationData.xmppservice='"
						+ registration.androidPushRegistrationData.xmppservice
						+ "'\n");
			}

		}

		if (availableTaxis == null) {
			b.append("response.availableTaxis==null\n");
		} else {
			b.append("availableTaxis.remainingtime='"
					+ availableTaxis.remainingtime + "'\n");
			if (availableTaxis.taxis == null) {
				b.append("rsp.availableTaxis.taxis==null\n");
			} else {
				// Each taxi is printed with its index, and null entries are reported rather than
				// dereferenced.
				int h = availableTaxis.taxis.size();

				if (h == 0) {
					b.append("rsp.availableTaxis.taxis.size()=0\n");
				} else {
					for (int i = 0; i < h; i++) {
						b.append("Taxi[" + i + "]:\n");
						Taxi t = availableTaxis.taxis.get(i);
						if (t == null) {
							b.append("Taxi==null\n");
						} else {
							b.append("taxi.nickId='" + t.nickid
									+ "'\n");
							b.append("taxi.nickName='" + t.nickname
									+ "'\n");
							b.append("taxi.phone='" + t.phone
									+ "'\n");
							b.append("taxi.distance='" + t.distance
									+ "'\n");
							b.append("taxi.accepted='" + t.accepted
									+ "'\n");
						}
					}
				}
			}
		}

		return b.toString();
	}

	
	/**
	 * Reads with the platform default charset. Every line, including the last, ends with "\n", so
	 * "a\r\nb" becomes "a\nb\n" and empty input gives "". The stream is closed even if reading
	 * fails.
	 */
	public static String inputStreamToString(InputStream is) throws IOException {
        String line = "";
        StringBuilder total = new StringBuilder();
        
        // Wrap a BufferedReader around the InputStream
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        
        // Read response until the end
        try {
            while ((line = rd.readLine()) != null) { 
                total.append(line); 
                total.append("\n"); 
            }
        } finally {
            rd.close();
        }
        
        // Return full string
        return total.toString();
    }
	
	/**
	 * Fills this instance from a server response and returns it, or null for no answer or
	 * unreadable XML. requesttyp selects the parser; any other value still reads status, message
	 * and deletecredentials.
	 */
	public TaxiButtonResponse mapXMLResponse(String webresponse, int requesttyp) {
		// Request types: -1 push (mapped by XStream), 1 taxi call, 2/4 polling,
		// 3 registration, 5 route (JSON), 6 cancel, 7 driver data
		TaxiButtonResponse result = this;
		
		// Type -1 returns a new object from parseXML and leaves this instance untouched; if the
		// UTF-8 conversion failed, control would fall through to the DOM path below.
		if (requesttyp == -1 && webresponse != null) {
			try {
				InputStream is    = new ByteArrayInputStream(webresponse.getBytes("UTF-8"));
				return parseXML(is);
				
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "Parsing of response failed!");
			}
		}
		if (webresponse != null) {
			// Type 5 stores the raw text unparsed and returns this instance.
			if (requesttyp == 5) {
				routejson = webresponse;
			}
			else {
			
				Document doc;
				
				// A fresh factory is created on each call, so the feature settings below apply
				// only to this parse.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Keep the parser from resolving external entities
				try {
					// If the parser rejects a feature, the exception is ignored and parsing goes
					// on with that parser's defaults.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch ( ParserConfigurationException e ) {
				}
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					// Unreadable XML gives null, as no answer does; an IOException is swallowed.
					try {
						StringReader strreader = new StringReader(webresponse);
						InputSource is = new InputSource(strreader);
						doc = db.parse( is );
						strreader.close();
					
						// normalize merges adjacent text nodes, so the getters, which read only
						// the first child node, see an element's whole text.
						doc.getDocumentElement().normalize();
						// Types 2 and 4 share the polling parser. Any other type runs no parser
						// here but still reaches the response fields below.
						if (requesttyp == 3) {
							parseRegistration(doc);
						}
						else if (requesttyp == 1) {
							parseTaxiCall(doc);
						}
						else if (requesttyp == 2 || requesttyp == 4) {
							parsePolling(doc);
						}
						else if (requesttyp == 6) {
							parseCancel(doc);
						}
						else if (requesttyp == 7) {
							parseDriverData(doc);
						}
						
							
						// This runs after every type-specific parser. It reads the first status
						// descendant of response in document order, which may be a nested job's
						// status if that comes first.
						NodeList rspList = doc.getElementsByTagName("response");
						if (rspList != null && rspList.getLength() > 0) {
							Node rspNode = rspList.item(0);
							Element rspElement = (Element)rspNode;		
							status = GetTextOfXMLElement(rspElement, "status");
							message = GetTextOfXMLElementAllowEmpty(rspElement, "message");
							deletecredentials = GetTextOfXMLElementAllowEmpty(rspElement, "deletecredentials");
							
						}
					}
					catch (SAXException e) {
						// db.parse throws before any field is written, so a null result also means
						// this instance is unchanged.
						result = null;
					}
					catch (IOException e) {
					}
				} catch ( ParserConfigurationException e ) {
				}
			}
		}
		else {
			// A null response gives null for every type, including 5 and -1.
			result = null;
		}
		return result;
	}
	

	/**
	 * Creates a new Polling only when a response element exists, replacing any earlier one; jobs
	 * are then gathered from job elements anywhere in the document.
	 */
	private void parsePolling(Document doc) {
		NodeList rspList = doc.getElementsByTagName("response");
		if (rspList != null && rspList.getLength() > 0) {
			Node rspNode = rspList.item(0);
			Element rspElement = (Element)rspNode;			
			polling = new Polling();
			polling.status = GetTextOfXMLElement(rspElement, "status");
		}
		

		NodeList jobsList = doc.getElementsByTagName("job");
		if (jobsList != null && jobsList.getLength() > 0) {
			// A new jobs list is made only when job elements exist, so earlier jobs are dropped
			// only in that case.
			polling.jobs = new ArrayList<Job>();			
			for (int l = 0; l < jobsList.getLength(); l++) {
				Job myJob = new Job();
				Node jobNode = jobsList.item(l);
				Element jobElement = (Element)jobNode;
				// Status and message use the getter that returns null when missing, the other job
				// fields the one that returns an empty string.
				myJob.jobstatus = GetTextOfXMLElement(jobElement, "status");
				myJob.message = GetTextOfXMLElement(jobElement, "message");
				myJob.done = GetTextOfXMLElementAllowEmpty(jobElement, "done");
				myJob.showalts = GetTextOfXMLElementAllowEmpty(jobElement, "showalts");
				myJob.preaccepted = GetTextOfXMLElementAllowEmpty(jobElement, "preaccepted");
				myJob.minutes = GetTextOfXMLElementAllowEmpty(jobElement, "minutes");
				Log.d(TAG, "Minutes: " + myJob.minutes);
				// ticker is a top-level field, so after the loop it holds the last job's ticker,
				// or "" if that job has none.
				ticker = GetTextOfXMLElementAllowEmpty(jobElement, "ticker");

				
				//latitude and longitude to move to
				NodeList movetolist = jobElement.getElementsByTagName("moveto");
				if (movetolist != null && movetolist.getLength() > 0) {
					Node movetoNode = movetolist.item(0);
					Element movetoElement = (Element)movetoNode;

					polling.movetolatitude = GetTextOfXMLElement(movetoElement, "latitude");
					polling.movetolongitude = GetTextOfXMLElement(movetoElement, "longitude");						
				}
				
				//Provider
				NodeList proList = jobElement.getElementsByTagName("provider");
				if (proList != null && proList.getLength() > 0) {
					myJob.providers = new ArrayList<Provider>();
					for (int i = 0; i < proList.getLength(); i++) {
						Provider myProvider = new Provider();
						Node proNode = proList.item(i);
						Element proElement = (Element)proNode;
						myProvider.icon = GetTextOfXMLElementAllowEmpty(proElement, "icon");
						myProvider.licenseplate = GetTextOfXMLElementAllowEmpty(proElement, "licenseplate");
						myProvider.motto = GetTextOfXMLElementAllowEmpty(proElement, "motto");
						myProvider.name = GetTextOfXMLElementAllowEmpty(proElement, "name");
						myProvider.phone = GetTextOfXMLElementAllowEmpty(proElement, "phone");
						myProvider.pickuptime = GetTextOfXMLElementAllowEmpty(proElement, "pickuptime");
						
						// latitude and longitude are written for each driver in turn, so only the
						// last driver's values are kept.
						NodeList driverList = proElement.getElementsByTagName("driver");
						if (driverList != null && driverList.getLength() > 0) {							
							for (int j = 0; j < driverList.getLength(); j++) {
								Node driverNode = driverList.item(j);
								Element driverElement = (Element)driverNode;
								myProvider.latitude = GetTextOfXMLElement(driverElement, "latitude");
								myProvider.longitude = GetTextOfXMLElement(driverElement, "longitude");							
							}
						}
						
						//Join all lines into the motto, separated by "::"
						String lines = "";
						
						// Example: a lines element holding the lines "A", "B" and "C" sets the
						// motto to "A::B::C"; an empty lines element sets it to "".
						NodeList lineslist = proElement.getElementsByTagName("lines");
						NodeList linelist = proElement.getElementsByTagName("line");	
						
						if (lineslist != null && lineslist.getLength() > 0) {
							Node linesNode = lineslist.item(0);
							Element linesElement = (Element)linesNode;
							// The first line is added without a separator; each further one is
							// prefixed with "::".
							lines += GetTextOfXMLElementAllowEmpty(linesElement, "line", 0);														
							int anzahl = linelist.getLength();
							for (int n = 1; n < anzahl; n++) {
								String li = GetTextOfXMLElementAllowEmpty(linesElement, "line",n);
								lines += "::" + li;
							}
							
							myProvider.motto = lines;
							}
						
						myJob.providers.add(myProvider);
					}
				}
				polling.jobs.add(myJob);
			}
		}
	}

	/**
	 * cancellation is always replaced by a new object, even when the reply has no cancellation
	 * element; its fields then stay null. Only the first cancellation element is read.
	 */
	private void parseCancel(Document doc) {
		cancellation = new Cancellation();
		NodeList cancelList = doc.getElementsByTagName("cancellation");
		if (cancelList != null && cancelList.getLength() > 0) {
			Node cancelNode = cancelList.item(0);
			if (cancelNode != null) {
				Element cancelElement = (Element)cancelNode;
				cancellation.cancelmessage = GetTextOfXMLElement(cancelElement, "message");
				cancellation.cancelphone = GetTextOfXMLElement(cancelElement, "phone");
				cancellation.cancelstatus = GetTextOfXMLElement(cancelElement, "status");						
			}
		}
	}

	
	/**
	 * Takes the first descendant with this name in document order and returns its first child's
	 * node value. For example, a phone element holding 123 gives "123". It returns null for a null
	 * element, no match, or a match with no children.
	 */
	private String GetTextOfXMLElement(Element element, String elementname) {
		String s = null;
		if (element != null) {
			NodeList myList = element.getElementsByTagName(elementname);
			if (myList != null && myList.getLength() > 0) {
				Element myElement = (Element) myList.item(0);
				if (myElement != null) {
					NodeList mytextlist = myElement.getChildNodes();
					if (mytextlist != null && mytextlist.item(0) != null) {
						s = new String(mytextlist.item(0).getNodeValue());
					}
				}
			}
		}
		return s;
	}

	
	/**
	 * Unlike GetTextOfXMLElement, element must not be null and a missing match or empty element
	 * gives "" instead of null. number picks the nth matching descendant, counted from 0.
	 */
	private String GetTextOfXMLElementAllowEmpty(Element element, String elementname, int number) {
		String s = "";
			NodeList myList = element.getElementsByTagName(elementname);
				if (myList.getLength() > 0) {
					Element myElement = (Element) myList.item(number);
					NodeList mytextlist = myElement.getChildNodes();
					if (mytextlist.getLength() > 0) {
						s = new String(mytextlist.item(0).getNodeValue());
					}
					else s = "";
				}
				else {s = "";}
		return s;
	}

	

	
	/**
	 * Same as the indexed form with index 0: the first match's first child value, or "" when there
	 * is no match or it has no children.
	 */
	private String GetTextOfXMLElementAllowEmpty(Element element, String elementname) {
		String s = "";
		NodeList myList = element.getElementsByTagName(elementname);
		if (myList.getLength() > 0) {
			Element myElement = (Element) myList.item(0);
			NodeList mytextlist = myElement.getChildNodes();
			if (mytextlist.getLength() > 0) {
				s = new String(mytextlist.item(0).getNodeValue());
			}
			else s = "";
		}
		else {s = "";}
	return s;
	}

	/**
	 * The token element's name comes from DataManager.PARAM_REQUESTTOKEN. taxicall is replaced
	 * only when a response element exists, and the token is null if that element is missing.
	 */
	private void parseTaxiCall(Document doc) {
		NodeList rspList = doc.getElementsByTagName("response");
		if (rspList != null && rspList.getLength() > 0) {
			Node rspNode = rspList.item(0);
			Element rspElement = (Element)rspNode;
			taxicall = new TaxiCall();
			taxicall.requesttoken = GetTextOfXMLElement(rspElement, DataManager.PARAM_REQUESTTOKEN);
			Log.d(TAG, "Taxicall,Requesttoken: " + taxicall.requesttoken);
		}
	}

	/**
	 * Driver elements are collected from anywhere in the document, but only when a response
	 * element exists. With no drivers, driverlist keeps its earlier value.
	 */
	private void parseDriverData(Document doc) {
		Log.d(TAG, "parseDriverData");

		NodeList rspList = doc.getElementsByTagName("response");
		if (rspList != null && rspList.getLength() > 0) {
			
			NodeList driverList = doc.getElementsByTagName("driver");				
			if (driverList != null && driverList.getLength() > 0) {
				Log.d(TAG, "Anzahl Driver: " + driverList.getLength());
				driverlist = new ArrayList<DriverData>();
				for (int i = 0; i < driverList.getLength(); i++) {
					DriverData driver = new DriverData();
					Node driverNode = driverList.item(i);
					Element driverElement = (Element)driverNode;
					driver.number = GetTextOfXMLElement(driverElement, "number");
					driver.name = GetTextOfXMLElement(driverElement, "name");
					driver.city = GetTextOfXMLElement(driverElement, "city");
					driver.phone = GetTextOfXMLElement(driverElement, "phone");
					driver.icon = GetTextOfXMLElement(driverElement, "icon");
					driver.timesused = GetTextOfXMLElement(driverElement, "timesused");
					Log.d(TAG, "Number Driver: " + driver.number);
					Log.d(TAG, "Name Driver: " + driver.name);
						driverlist.add(driver);
				}
			}
		}
	}

	
	/**
	 * Every value is taken from the first matching descendant of the first response element,
	 * however deeply nested. A new AndroidPushRegistrationData is always attached when response
	 * exists.
	 */
	private void parseRegistration(Document doc) {
		
		NodeList rspList = doc.getElementsByTagName("response");
		if (rspList != null && rspList.getLength() > 0) {
			Node rspNode = rspList.item(0);
			Element rspElement = (Element)rspNode;
			registration = new Registration();
			registration.username = GetTextOfXMLElement(rspElement, "username");
			registration.password = GetTextOfXMLElement(rspElement, "password");
			
			AndroidPushRegistrationData androidPushRegistrationData = new AndroidPushRegistrationData();
			androidPushRegistrationData.xmppserver = GetTextOfXMLElement(rspElement, "xmppserver");
			
			String portresult = GetTextOfXMLElement(rspElement, "xmpport");
			// convertStringToInteger also returns 0 for null, so both branches give 0 when the
			// element is absent.
			if (portresult != null) {
				androidPushRegistrationData.xmpport = convertStringToInteger(portresult);
			} else {
				androidPushRegistrationData.xmpport = 0;
			}
			androidPushRegistrationData.xmppservice = GetTextOfXMLElement(rspElement, "xmppservice");
			androidPushRegistrationData.xmppid = GetTextOfXMLElement(rspElement, "xmppid");
			androidPushRegistrationData.xmpppass = GetTextOfXMLElement(rspElement, "xmpppass");
			androidPushRegistrationData.deviceid = GetTextOfXMLElement(rspElement, "deviceid");
			registration.androidPushRegistrationData = androidPushRegistrationData;
			
		}
	}

	/**
	 * Returns 0 for null, for "", and for any text Integer.parseInt rejects. For example, "5222"
	 * gives 5222, while " 5222" (not trimmed) and "99999999999" (overflow) both give 0.
	 */
	public int convertStringToInteger(String zahl) {
		int zahlValue = 0;
		if (zahl != null && !zahl.equals("")) {
			try {
				zahlValue = Integer.parseInt(zahl);
			}
			catch (Exception e) {}
		}
		return zahlValue;
	}
		
}
