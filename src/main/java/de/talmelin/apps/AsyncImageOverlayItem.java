/*
 * Shows a map item (osmdroid) whose marker image is downloaded over HTTP on a background thread.
 * fetchDrawable scales the image so its longer side is 25 px and stores it in
 * DataManager.mapDrawable under its URL. fetchDrawableOnThread hands the result back through a
 * Handler to usePicture, which sets it as a half-transparent marker. The constructor takes
 * longitude before latitude and swaps them for GeoPoint.
 */
package de.talmelin.apps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class AsyncImageOverlayItem extends OverlayItem {

	private static final String TAG = "Taxi-eng";

	public AsyncImageOverlayItem(String aTitle, String aDescription, double lon, double lat ) {
		super(aTitle, aDescription, new GeoPoint(lat,lon) );
	}
	
	/**
	 * Blocks on the network, so call it off the UI thread. It returns null if the download fails
	 * or the bytes cannot be decoded; only a successful, scaled image is cached.
	 */
	public Drawable fetchDrawable(String urlString) {
        Drawable drawable = null;
	     try {
	         drawable = BitmapDrawable.createFromStream(this.fetch(urlString), "src");
	         BitmapDrawable bitmapdrawable = (BitmapDrawable)drawable; 
	         if ( bitmapdrawable != null ) {
	        	 Log.d ( TAG, "got a thumbnail drawable: " + bitmapdrawable.getBounds() + ", " + bitmapdrawable.getIntrinsicHeight() + "," + bitmapdrawable.getIntrinsicWidth() + ", " + bitmapdrawable.getMinimumHeight() + "," + bitmapdrawable.getMinimumWidth());
		         Bitmap bitmap = bitmapdrawable.getBitmap();
		         int destheight, destwidth;
		         float factor;
				 int destinationsize = 25;
		         // For example, a 100x50 image gives factor 4 and a 25x12 result. A square or
		         // portrait image takes the else branch and scales to a height of 25.
		         if ( bitmapdrawable.getIntrinsicHeight() < bitmapdrawable.getIntrinsicWidth() ) {
		        	 factor = (float)bitmapdrawable.getIntrinsicWidth() / destinationsize;
		        	 destwidth = destinationsize;
		        	 destheight = (int) ( (float)bitmapdrawable.getIntrinsicHeight() / factor); 
		         }
		         else {
		        	 factor = (float)bitmapdrawable.getIntrinsicHeight() / destinationsize;
		        	 destheight = destinationsize;
		        	 destwidth = (int) ( bitmapdrawable.getIntrinsicWidth() / factor); 
		         }
		         Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, destwidth, destheight, true);
		         bitmapdrawable = new BitmapDrawable (scaledBitmap);
		
		         // The object cached here is also the one returned, so the alpha that usePicture
		         // sets applies to the cached copy too.
		         DataManager.mapDrawable.put(urlString,bitmapdrawable);
		        
	         } else  {
	        	 Log.d ( TAG, "could not get thumbnail");
	         }
	        return bitmapdrawable;
	     } catch (MalformedURLException e) {
	          	Log.d ( TAG, "fetchDrawable failed", e);
	          	return null;
	     } catch (IOException e) {
	          	Log.d ( TAG, "fetchDrawable failed", e);
              	return null;
	     }
	}

	   /**
	    * Sets alpha 128 (about half) on the given drawable itself before using it as the marker.
	    */
	   public void usePicture ( Drawable pic ) {
            pic.setAlpha(128);
	        setMarker(pic);  
	   }
	
	public void fetchDrawableOnThread(final String urlString) {
	     // Bound to the calling thread's looper, so the call must come from a looper thread such
	     // as the UI thread. A null result never reaches usePicture.
	     final Handler handler = new Handler() {
	          public void handleMessage(Message message) {
	               Drawable pic = (Drawable) message.obj;
	               if ( pic != null ) {
	                    usePicture(pic);
	               }
	          }
	     };

	     Thread thread = new Thread() {

	          @Override
	          public void run() {
	               Drawable drawable = fetchDrawable(urlString);
	               Message message = handler.obtainMessage(1, drawable);
	               handler.sendMessage(message);
	          }
	     };
	     thread.start();
	 }
	
	/**
	 * Reads the whole body of the response into memory without checking the status code, then
	 * shuts down the connection manager whether or not the request succeeded.
	 */
	private InputStream fetch(String urlString) throws MalformedURLException, IOException {
	     DefaultHttpClient httpClient = new DefaultHttpClient();
	     HttpGet request = new HttpGet(urlString);
	     try {
	    	 HttpResponse response = httpClient.execute(request);
	    	 // Read whole, so the connection is shut down before the image is decoded.
	    	 return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
	     } finally {
	    	 httpClient.getConnectionManager().shutdown();
	     }
	}

}
