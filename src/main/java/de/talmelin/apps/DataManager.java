/*
 * Keeps app-wide state in static fields: the server configuration, the start, target and
 * map-centre positions, the route geometry and some device details. Instance methods parse JSON
 * replies (the configuration in parseWhiteLabelJSON, routes in getRouteJSON) and write the results
 * into those static fields, so the values are shared by every DataManager instance and every
 * caller. Static helpers read the URL list from a raw resource, fetch text from a URL, keep the
 * latest radar reply and save time and city to shared preferences. The lookup helpers swallow JSON
 * and number errors and return null or 0, so an absent key shows up as null or zero instead of an
 * exception.
 */
package de.talmelin.apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	
	/**
	 * Preference keys; saveRequestTimeAndCity writes the time and city values under the first two.
	 */
	public static String PARAM_REQUESTTIME = "time";
	public static String PARAM_REQUESTCITY = "city";
	public static String PARAM_REQUESTTOKEN = "token";
	
	public static String savedTime;		// gespeicherte Vorbestellzeit
	public static String savedCity;		// gespeicherte Stadtauswahl
	
	public static Date dateTime=null;				
	/**
	 * Default of 15; parseWhiteLabelJSON overwrites it only when "minutes" is non-empty, and text
	 * that is not a whole number becomes 0.
	 */
	public static int iMinutes=15;
	public static String strAdvancedTime=null;
	
	/** Zeitpunkt oder Wunschfahrt */
	public static String strTime;
	
	/** Telefonnummer */
	public static String strPhone;
	/** Wunschtext */
	public static String strWish="";
	
	/**
	 * 500 lies outside both the latitude range (±90) and the longitude range (±180), so it can
	 * never be a real coordinate and marks a position as not set; resetDataManager restores it.
	 */
	public static double HIDEPOSLAT=500.0;
	public static double HIDEPOSLNG=500.0;
	
	// Maximale Bildschirmgröße für URLIMAGEs
	public static double URLIMAGE_MAXWIDTH =25.0;
	public static double URLIMAGE_MAXHEIGHT=25.0;
	
	/* Startadresse */
	public static double startLatitude =HIDEPOSLAT;
	public static double startLongitude=HIDEPOSLNG;
	
	/* Zieladresse */
	public static double targetLatitude =HIDEPOSLAT;
	public static double targetLongitude=HIDEPOSLNG;
	
	/* Kartenmittelpunkt */
	public static double ownLatitude =HIDEPOSLAT;
	public static double ownLongitude=HIDEPOSLNG;

	// Status vom Server
	public static String strStatus;
	/** Eingehende Nachricht */
	public static String strMessage;
	// Gesamte Konfiguration vom Server
	public static JSONObject jobAll;
	
	/**
	 * Raw configuration text as passed to parseWhiteLabelJSON, stored before parsing, so it is
	 * kept even when the text is not valid JSON.
	 */
	public static String strConfigJSON;
	
	// Nachricht für Toast-Ausgabe
	public static String strToastMessage;
	
	
	/**
	 * Either the server's "form" array or a stored form that checkJSONEquality found matching;
	 * jarrRegions holds the "regions" array or null.
	 */
	public static JSONArray jarrMoreOptions;	
	public static JSONArray jarrRegions;
	
	/**
	 * Filled from radar.display by parseWhiteLabelJSON through getJSONInt; they keep their old
	 * values when the config has no display object.
	 */
	public static int iObjectmarkers;
	public static int iStationmarkers;
	public static int iTaximarkers;
	
	public static String strGeoservice;

	public static String strURL;						// URL bei Meldung
	
	public static float fRadarinterval;				// Abfrage Interval für Radar
	
	public static int iPreferred;						// Bevorzugte Taxis
	public static int iMinstations;					// Angezeigte minimale Stationen
	public static int iMaxstations;					// Angezeigte maximale Stationen
	public static int iMintaxis;						// Angezeigte minimale Taxis
	public static int iMaxtaxis;						// Angezeigte maximale Taxis
	public static String strInfostring;			// Anzugebender Infostring
	public static float fInfostringSpeed; 			// Laufschrift-Geschwindigkeit (niedriger ist schneller)
	
	/**
	 * Set by parseRadarInfo and null after a reply that is not valid JSON, so readers must check
	 * for null.
	 */
	public static JSONObject allObjects;			// Antwort von server
	
	/**
	 * Set by parseJSONURL from the "urls" object of a raw resource.
	 */
	public static String strAboutUrl;
	public static String strHelpUrl;
	public static String strRadarUrl;
	public static String strBaseUrl;
	public static String strConfigUrl;
	
	public static String webAboutString;
	public static String webHelpString;
	
	public static boolean bTracking;
	
	public static String bundleid;
	public static String bundleVersion;
	public static String pushToken;
	public static String androidos;
	public static String strCompanyName;
	/**
	 * Text after the last colon of the bogomips line in /proc/cpuinfo, set by getInfo and kept
	 * untrimmed, e.g. " 38.40" with its leading space.
	 */
	public static String cpuspeed;
			
		
	public static boolean taxiFound=false;
	/** Strecke KM */
	public static double routeDistance;
	/** Strecke Preis */
	public static double routeCost;
	
	/** Routenpunkte als Streckenpaare */
	public static ArrayList<CPoint> routePoints=new ArrayList<CPoint>();
	/**
	 * Filled by getRouteJSON as consecutive segment pairs in parallel with routePoints, so every
	 * inner point appears twice: points A,B,C give A,B,B,C.
	 */
	public static ArrayList<LatLng> routePointsGoogle=new ArrayList<LatLng>();

		
	/**
	 * Writes static fields from an instance method; pushToken is reset to "", and bundleVersion
	 * stays "" when the package lookup fails.
	 */
	public void gatherBundleInformation(Context ctx)
	{
		androidos="AndroidOS "+TaxiApplication.currentapiVersion;
		bundleid     =ctx.getPackageName();
		pushToken    ="";
		bundleVersion="";
		try {
			 bundleVersion=new String(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns an "abi:" line followed by every /proc/cpuinfo line that contains a colon; lines
	 * without one are dropped, and cpuspeed is set as a side effect. On an IOException the text
	 * gathered so far is returned.
	 */
	public String getInfo() {
		   StringBuffer sb = new StringBuffer();
		   sb.append("abi: ").append(Build.CPU_ABI).append("\n");
		   if(new File("/proc/cpuinfo").exists()) {
		       try {
		           BufferedReader br = new BufferedReader(
		                   new FileReader(new File("/proc/cpuinfo")));
		           String aLine;
		           while ((aLine = br.readLine()) != null) {
		        	   int lastindex=aLine.lastIndexOf(":");
		        	   if(lastindex>=0&&lastindex<aLine.length())
		        	   {
		        		   String key=aLine.substring(0,lastindex);
		        		   // Pre-increment skips the colon itself, so "BogoMIPS\t: 38.40" splits
		        		   // into key "BogoMIPS\t" and value " 38.40".
		        		   String value=aLine.substring(++lastindex);
		        		   // The kernel writes the key as "bogomips" or "BogoMIPS" with a tab
		        		   // before the colon, so case and surrounding whitespace are ignored.
		        		   if(key.trim().equalsIgnoreCase("bogoMips"))
		        		   {
		        			   cpuspeed=value;
		        		   }
		        		   sb.append(aLine+"\n");
		        	   }
		           }
		           if(br!=null) {
		        	   br.close();
		           }
		       } catch (IOException e) {
		       }
		   }
		   return sb.toString();
		}

	/**
	 * Inner, non-static class, so it needs an enclosing DataManager instance; the constructor
	 * takes longitude first, the reverse of LatLng.
	 */
	public class CPoint {
		
		CPoint(double lng,double lat)
		{
			this.longitude=lng;
			this.latitude =lat;
		}
		public double longitude=0.0;
		public double latitude=0.0;
	}
	 
	/**
	 * These three converters return 0 for null, empty or unparsable text. Double and float parsing
	 * ignore surrounding whitespace, but Integer.parseInt does not, so "5" gives 5 while " 5" or
	 * "5.0" give 0.
	 */
	public double convertStringToDouble(String zahl)
	{
		double retWert;
		retWert=0.0;
		if(zahl==null||zahl.equals(""))
			return retWert;
		 try{
			 retWert=Double.parseDouble(zahl);
		 
		 }catch(Exception e){};
		
		return retWert;
	}
	public float convertStringToFloat(String zahl)
	{
		float retWert;
		retWert=0;
		if(zahl==null||zahl.equals(""))
			return retWert;
		 try{
			 retWert=Float.parseFloat(zahl);
		 
		 }catch(Exception e){};
		
		return retWert;
	}
	public int convertStringToInteger(String zahl)
	{
		int retWert;
		retWert=0;
		if(zahl==null||zahl.equals(""))
			return retWert;
		 try{
			 retWert=Integer.parseInt(zahl);
		 
		 }catch(Exception e){};
		
		return retWert;
	}

	private final static String GEOSERVICE	="osm";
	private final static String TAG = "Taxi-eng";

	
	public DataManager()
	{
		// mapDrawable is static, so every new DataManager replaces the shared map with an empty
		// one.
		mapDrawable=new HashMap<String,Drawable>();
	}
	/**
	 * Clears only positions and route data; time, city and configuration fields are kept.
	 */
	public static void resetDataManager(){
		startLatitude =HIDEPOSLAT;
		startLongitude=HIDEPOSLNG;
		targetLatitude=HIDEPOSLAT;
		targetLongitude=HIDEPOSLNG;
		ownLatitude=HIDEPOSLAT;
		ownLongitude=HIDEPOSLNG;
		routeCost=0.0;
		routeDistance=0.0;
		routePoints.clear();
		routePointsGoogle.clear();
	}
	/**
	 * commit() writes synchronously, and its boolean result is not checked.
	 */
	public static void saveRequestTimeAndCity(Context ctx,String time,String city)
	{
		SharedPreferences appSharedPrefs;
		SharedPreferences.Editor prefsEditor;
		TaxiApplication myApplication=TaxiApplication.getInstance(ctx);
		appSharedPrefs=myApplication.getSharedPreferences();
		prefsEditor=appSharedPrefs.edit();
		prefsEditor.putString(PARAM_REQUESTTIME, time);
		prefsEditor.putString(PARAM_REQUESTCITY, city);
		prefsEditor.commit();
	}

	
	/**
	 * Returns null for a null object or a missing key; on Android, getString turns numbers and
	 * booleans into their text, so "minutes": 15 reads as "15".
	 */
	public String getJSONString(JSONObject job,String param)
	{
		String strRetVal;
		strRetVal=null;
		if(job!=null)
		try {
			strRetVal=job.getString(param);
		} catch (JSONException e) {}
		return strRetVal;
	}	
	/**
	 * Static twin of getJSONString for use from static methods such as parseJSONURL.
	 */
	public static String getStaticJSONString(JSONObject job,String param)
	{
		String strRetVal=null;
		if(job!=null)
		try {
			strRetVal=job.getString(param);
		} catch (JSONException e) {}
		return strRetVal;
	}
	/**
	 * Null for a null object, a missing key or a value that is not an array.
	 */
	public JSONArray getJSONArray(JSONObject job,String param)
	{
		JSONArray jarrRetVal=null;
		if(job!=null)
		try {
			jarrRetVal=job.getJSONArray(param);
		} catch (JSONException e) {}
		return jarrRetVal;
	}

	/**
	 * Returns 0 for a null object, a missing key or text that is not a whole number, e.g. "3.5".
	 */
	public int getJSONInt(JSONObject job,String param)
	{
		String strRetVal;
		if(job!=null)
		try {
			strRetVal=job.getString(param);
			if(strRetVal!=null)
				return convertStringToInteger(strRetVal);
 			} catch (JSONException e) {}
		return 0;
	}
	/**
	 * Each form entry is a [type, {name, label, options?}] array. Only type, name and label are
	 * compared, plus the label and value of each option for "select" and "multi" entries; other
	 * keys are ignored, so a stored form that differs only in them counts as equal. Any
	 * JSONException gives false.
	 */
	public boolean checkJSONEquality(JSONArray jarr1,JSONArray jarr2)
	{
		int numberForms1=jarr1.length();
		int numberForms2=jarr2.length();
		if(numberForms1==numberForms2)
		{
			try {
				for(int i=0;i<jarr1.length();i++)
				{
					JSONArray objarr1   =jarr1.getJSONArray(i);
					JSONArray objarr2   =jarr2.getJSONArray(i);
				
					String objtype1=(String)objarr1.get(0);
					String objtype2=(String)objarr2.get(0);
					
					if(!objtype1.equals(objtype2))
						return false;
					
					JSONObject object1=(JSONObject)objarr1.get(1);
					JSONObject object2=(JSONObject)objarr2.get(1);
					
					String nameobj1 =object1.getString("name");
					String nameobj2 =object2.getString("name");
					String labelobj1=object1.getString("label");
					String labelobj2=object2.getString("label");
					
					if(!nameobj1.equals(nameobj2)||!labelobj1.equals(labelobj2))
					{
						return false;
					}
					
					if(objtype1.equals("select")||objtype1.equals("multi"))
					{
						JSONArray options1=(JSONArray)object1.get("options");
						JSONArray options2=(JSONArray)object2.get("options");

						if(options1.length()!=options2.length())
							return false;
						for(int j=0;j<options1.length();j++)
						{
							JSONObject items1=(JSONObject)options1.get(j);
							JSONObject items2=(JSONObject)options2.get(j);
						
							String labelitem1 =items1.getString("label");
							String labelitem2 =items2.getString("label");
							String valueitem1=items1.getString("value");
							String valueitem2=items2.getString("value");

							if(!labelitem1.equals(labelitem2)||!valueitem1.equals(valueitem2))
							{
								return false;
							}
								
						}
					}
				}
			} catch (JSONException e) {
				return false;
			}
			return true;
		}
		else
			return false;
	}
	/**
	 * Both lists are cleared before parsing, so any failure leaves them empty. Returns false for
	 * null input, invalid JSON, a missing or "error" status, or a missing "points" array; in the
	 * last case distance and cost may already have been updated.
	 */
	public boolean getRouteJSON(String jsonstring,Context ctx)
	{
		if(jsonstring==null) return false;

		Log.d(TAG,""+jsonstring);
		
		if(routePoints!=null)
			routePoints.clear();
		
		if(routePointsGoogle!=null)
			routePointsGoogle.clear();
		
		try{
			JSONObject jsonobject =new JSONObject(jsonstring);
			if( jsonobject!=null )
			{
				// This local variable hides the static strStatus, so a route reply never changes
				// the field.
				String strStatus=getJSONString(jsonobject,"status");
				if(strStatus==null)
					return false;
				else
					if(strStatus!=null&&strStatus.equals("error"))
						return false;

				String distString=getJSONString(jsonobject,"distance");
				if( distString != null )
					try{ 
						// A missing "distance" leaves routeDistance unchanged; unparsable text
						// sets it to 0. The same rule holds for routeCost.
						routeDistance=convertStringToDouble(distString);
					}
					catch(NumberFormatException e){}
			
				String costString=getJSONString(jsonobject,"projected_cost");
				if( costString != null )
					try{ 
						routeCost=convertStringToDouble(costString);
					}
					catch(NumberFormatException e){}

				JSONArray points = jsonobject.getJSONArray("points");
				if(points != null)
				{
					// Points arrive as [lat, lng]; a single point yields no segment, so the lists
					// stay empty while the method still returns true.
					if(points.length()>1)
					{
						for(int i=1;i<points.length();i++)
						{
							JSONArray pt1=points.getJSONArray(i-1);
							JSONArray pt2=points.getJSONArray(i);
							
							double lat1=pt1.getDouble(0);
							double lng1=pt1.getDouble(1);
	
							double lat2=pt2.getDouble(0);
							double lng2=pt2.getDouble(1);

							CPoint point1=new CPoint(lng1,lat1);
							CPoint point2=new CPoint(lng2,lat2);
							
							routePoints.add(point1);
							routePoints.add(point2);
														
							LatLng latlng1 = new LatLng(lat1,lng1);
							LatLng latlng2 = new LatLng(lat2,lng2);

							routePointsGoogle.add(latlng1);
							routePointsGoogle.add(latlng2);
						}
						
					}
				}
			}
		}
		catch(JSONException e)
		{
			return false;
		}		
		return true;
	}
	/**
	 * Returns false only for null input, so invalid JSON still returns true, with most string
	 * fields set to null. jobAll changes only when parsing succeeds, and the geoservice always
	 * ends as "bing" whatever the config says.
	 */
	public boolean parseWhiteLabelJSON(String jsonstring,String jsonadvanced)
	{
		if(jsonstring==null)	return false;
		strConfigJSON=jsonstring;
		JSONObject jobConfig = null;
		JSONObject jobRadar=null;
		JSONObject jobInfo=null;
		JSONObject jobDisplay=null;
		try {
			jobConfig =new JSONObject(jsonstring);
			jobAll=jobConfig;
		} catch (JSONException e)
		{}
		
		if(jobConfig!=null)
		{
			try{
				jobRadar=jobConfig.getJSONObject("radar");
			}
			catch(JSONException e)
			{
			}
		}
		
		if(jobRadar!=null)
		{
			try{
				jobDisplay=jobRadar.getJSONObject("display");
			}
			catch(JSONException e)
			{
			}		
		}
		
		if(jobConfig!=null)
		{
			try{
				jobInfo=jobConfig.getJSONObject("info");
			}
			catch(JSONException e)
			{
			}
		}	
		strGeoservice=getJSONString(jobConfig,"geoservice");
		strStatus	 =getJSONString(jobConfig,"status");
		strMessage	 =getJSONString(jobConfig,"message");
		strToastMessage=getJSONString(jobConfig,"toast");
		
		
		strURL		 =getJSONString(jobConfig,"url");
		strPhone	 =getJSONString(jobConfig,"phone");

		String minutes=getJSONString(jobConfig,"minutes");
		if(minutes!=null&&minutes.length()>0)
			iMinutes=convertStringToInteger(minutes);

		// Geocoding ist fest auf Bing eingestellt
		Log.d(TAG,"BING GEOCODING");
		strGeoservice="bing";
		
		strAdvancedTime=getJSONString(jobConfig,"advance_order");
		
		Log.d(TAG,"Geoservice: "+strGeoservice);
		
		if(strGeoservice==null)
			strGeoservice=GEOSERVICE;
		
		if(jobDisplay!=null)
		{
			iMintaxis=getJSONInt(jobDisplay,"mintaxis");
			iMaxtaxis=getJSONInt(jobDisplay,"maxtaxis");
			iMinstations=getJSONInt(jobDisplay,"minstations");
			iMaxstations=getJSONInt(jobDisplay,"maxstations");
			iStationmarkers=getJSONInt(jobDisplay,"stationmarkers");
			iTaximarkers=getJSONInt(jobDisplay,"taximarkers");
			iObjectmarkers=getJSONInt(jobDisplay,"objectmarkers");
		}
		
		
		if(jobInfo!=null)
		{
			strInfostring=getJSONString(jobInfo,"infostring");
			// A missing key gives null, which convertStringToFloat turns into 0.
			fInfostringSpeed=convertStringToFloat(getJSONString(jobInfo,"infostringspeed"));
			fRadarinterval=convertStringToFloat(getJSONString(jobInfo,"radarinterval"));
		}
		
		try {
			// Falls ein gespeichertes Formular existiert und zur Konfiguration passt, wird es übernommen.

			if(jobConfig!=null&&jsonadvanced!=null&&!jsonadvanced.equals(""))
			{
				try
				{
					JSONArray jsonbaseform=jobConfig.getJSONArray("form");
					JSONArray jsonadvancedform=new JSONArray(jsonadvanced);
					if(checkJSONEquality(jsonbaseform,jsonadvancedform))
					{
						jarrMoreOptions=jsonadvancedform;
						return true;
					}
				}catch(JSONException e)
				{
					
				}
			}
			
			
		// A config without "form" throws here, which skips the jarrRegions line as well; with no
		// parsed config, jarrRegions becomes null.
		if(jobConfig!=null)
			jarrMoreOptions=jobConfig.getJSONArray("form");

		
		jarrRegions=getJSONArray(jobConfig,"regions");
		} catch (JSONException e) {
		}
		
		return true;
	}
	
	
	// Liest die Antwort des Radars (Fahrzeugdaten) ein
	public static void parseRadarInfo(String jsonstring)
	{

		try{
			allObjects=new JSONObject(jsonstring);
		}
		catch(JSONException e)
		{
			allObjects=null;
		}	
		
	}
	
	// Liest eine Raw-Ressource (JSON) als Text ein
	public static String readRawTextFile(Context ctx,int resId)
	{
	InputStream inputStream = ctx.getResources().openRawResource(resId);
	
	InputStreamReader inputreader = new InputStreamReader(inputStream);
	BufferedReader buffreader = new BufferedReader(inputreader);
	String line;
	StringBuilder text = new StringBuilder();
	
	try {
	while (( line = buffreader.readLine()) != null) {
	  text.append(line);
	  text.append('\n');
	}
	} catch (IOException e) {
	return null;
	} finally {
	try {
	buffreader.close();
	} catch (IOException e) {
	}
	}
	return text.toString();
	}
	
	/**
	 * Expects {urls: {about, help, radar, base, config}, name, preferred, tracking}. A missing
	 * required key throws and stops the method, so fields assigned before it keep their new values
	 * and later ones their old values: without "name", iPreferred and bTracking stay unchanged.
	 */
	public static void parseJSONURL(Context ctx,int resId)
	{
		String jsonstring=readRawTextFile(ctx,resId);

		JSONObject jsonobject=null;
		try{
			jsonobject =new JSONObject(jsonstring);
			JSONObject jsonurls=jsonobject.getJSONObject("urls");
			strAboutUrl=jsonurls.getString("about");
			strHelpUrl=jsonurls.getString("help");
			strRadarUrl=jsonurls.getString("radar");
			strBaseUrl=jsonurls.getString("base");
			strConfigUrl=jsonurls.getString("config");
			strCompanyName=jsonobject.getString("name");
			// iPreferred becomes -1 for an empty string and for non-numeric text.
			String prefString=jsonobject.getString("preferred");
			
			if(prefString==null)
				iPreferred=-1;
			else
			if(prefString.equals(""))
				iPreferred=-1;
			else
				try{
					iPreferred=Integer.parseInt(prefString);
				}catch(NumberFormatException e){
					iPreferred=-1;
				};

			bTracking=false;
			String tracking=getStaticJSONString(jsonobject,"tracking");
			// Only the exact text "true" turns tracking on, and a missing key leaves it off; on
			// Android a boolean true reads as "true".
			if(tracking!=null&&tracking.equals("true"))
				bTracking=true;
			
		}catch(JSONException e)
		{
			Log.d(TAG, "Fehler bei Laden JSON-URL");
		}
		
	}
  
    public static Map<String, String> followTaxi;
	public static Map<String,Drawable> mapDrawable;
   
	/**
	 * Returns null for a malformed URL, a connection failure or a read error midway. The
	 * connection is always disconnected after reading.
	 */
	public static String readStringFromUrl(String urlstring) {
		URL url;
		try {
			url = new URL(urlstring);
			HttpURLConnection urlConnection = null;
			String retstring = null;
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
			if(urlConnection!=null)
				try {
					
					InputStream in = new BufferedInputStream(
							urlConnection.getInputStream());
					InputStreamReader inputreader = new InputStreamReader(in);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line;
					StringBuilder text = new StringBuilder();
					while ((line = buffreader.readLine()) != null) {
						text.append(line);
						text.append('\n');
					}
					retstring = text.toString();

				}
				finally
				{
					// Runs even when reading throws; the exception then reaches the IOException
					// handler below, and the method returns null.
					urlConnection.disconnect();
				}
				return retstring;
			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (SocketTimeoutException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			
		} catch (MalformedURLException e) {

			e.printStackTrace();
		}
		return null;
		
	}
}
