/*
 * Downloads an image over HTTP with Apache's DefaultHttpClient and decodes it into a Drawable,
 * either synchronously or on a new thread. The threaded path posts the result to a Handler on the
 * caller's thread, which sets it as an ImageView background. fetch reads the whole body into
 * memory, and fetchDrawable turns an empty URL or any failure into null.
 */
package de.talmelin.apps;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageLoader {
	private static final String TAG = "Taxi-eng";

    /**
     * Null for a null or empty URL, a network error or data that does not decode as an image.
     */
    public Drawable fetchDrawable(final String urlString){
        try{
            InputStream is = fetch(urlString);
            if(is!=null)
            {
	            Drawable drawable = (BitmapDrawable)BitmapDrawable.createFromStream(is, "src");
	            return drawable;
            }
            else
            {
            	return null;
            }
            
        } catch (Exception e) {
            return null;
        }
    }

    private ImageView imageView;
    public void usePicture(Drawable pic)
    {
    	imageView.setBackgroundDrawable(pic);
    }    
    /**
     * The Handler binds to the calling thread's Looper, so this must run on a thread that has one,
     * and the drawable is applied there. imageView is a single field, so the Handler sets
     * whichever view the latest call stored.
     */
    public void fetchDrawableOnThread(final String urlString, final ImageView vw) {
       
    	this.imageView=vw;
    	final Handler handler = new Handler()
        {
            @Override 
            public void handleMessage(Message message){
                Drawable pic=(Drawable)message.obj;
                
				// A null drawable removes the view's background.
				usePicture(pic);
            }
         
        };

        Thread thread = new Thread(){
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
     * The body is returned whatever the HTTP status; a body that is not an image decodes to null
     * in fetchDrawable.
     */
    private InputStream fetch(String urlString) throws MalformedURLException, IOException
    {
        InputStream in=null;
    	if(urlString==null||urlString.equals(""))
    		return in;
    	DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(urlString);

        try {
            HttpResponse response = httpClient.execute(request);
            // Read whole, so the connection is shut down before the image is decoded.
            in=new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
        } finally {
            // Shuts the client down even when execute throws.
            httpClient.getConnectionManager().shutdown();
        }
        return in;
    }

	
}
