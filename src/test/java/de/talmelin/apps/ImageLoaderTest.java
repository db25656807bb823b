/*
 * Checks image fetching over HTTP for two users of it: ImageLoader, which sets the fetched PNG as
 * an ImageView's background, and AsyncImageOverlayItem, whose marker comes out scaled down, half
 * transparent and cached in DataManager.mapDrawable under its URL. The fetch finishes later than
 * the call, so each test polls with TestSupport.waitFor, which also runs the main looper's
 * messages. The last test serves the PNG from its own local socket so it can see when the app
 * closes the connection.
 */
package de.talmelin.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Images from a URL of the stand-in server (a 100 x 50 PNG). */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	private static final String URL = "http://app.example/images/taxi.png";

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	@Test
	public void imageLoaderPutsThePngIntoTheView() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());

		new ImageLoader().fetchDrawableOnThread(URL, view);

		TestSupport.waitFor(() -> view.getBackground() != null);
		// 100 and 50 are the PNG's own size, so the background holds the image unscaled.
		assertEquals(100, ((BitmapDrawable) view.getBackground()).getBitmap().getWidth());
		assertEquals(50, ((BitmapDrawable) view.getBackground()).getBitmap().getHeight());
	}

	@Test
	public void markerIsScaledHalfTransparentAndCached() {
		AsyncImageOverlayItem item = new AsyncImageOverlayItem("Taxi", "frei", 13.4, 52.5);
		// The constructor takes longitude before latitude, and the point keeps degrees in
		// millionths: 52.5 becomes 52500000.
		assertEquals(52500000, item.getPoint().getLatitudeE6());
		assertEquals(13400000, item.getPoint().getLongitudeE6());

		item.fetchDrawableOnThread(URL);

		TestSupport.waitFor(() -> item.getMarker(0) != null);
		BitmapDrawable marker = (BitmapDrawable) item.getMarker(0);
		// 25 x 12 is the 100 x 50 image at a quarter of its size, with 50 / 4 = 12.5 cut down to
		// 12; alpha 128 is half of 255, rounded up.
		assertEquals(25, marker.getBitmap().getWidth());
		assertEquals(12, marker.getBitmap().getHeight());
		assertEquals(128, marker.getAlpha());
		Drawable cached = DataManager.mapDrawable.get(URL);
		// assertSame requires the very instance shown as the marker to be the one in the cache,
		// not an equal copy.
		assertSame(marker, cached);
	}

	@Test
	public void markerFetchLetsGoOfItsConnection() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("stubs/images/taxi.png"));
		// Port 0 lets the system pick a free port, which the URL below then names.
		try (ServerSocket server = new ServerSocket(0)) {
			AsyncImageOverlayItem item = new AsyncImageOverlayItem("Taxi", "frei", 13.4, 52.5);
			item.fetchDrawableOnThread("http://localhost:" + server.getLocalPort() + "/taxi.png");

			try (Socket connection = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				// Reads the request's header lines up to the blank line that ends them, so the
				// answer is sent only after the whole request has arrived.
				while (!request.readLine().isEmpty()) {
				}
				OutputStream answer = connection.getOutputStream();
				answer.write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
				answer.write(png);
				// The timeout bounds the read below: a connection the app keeps open fails the
				// test after five seconds instead of blocking it.
				connection.setSoTimeout(5000);
				// the app closes the connection once it has the image
				assertEquals(-1, request.read());
			}
			// Waiting for the marker shows that the fetch which closed the connection also
			// finished with the image.
			TestSupport.waitFor(() -> item.getMarker(0) != null);
		}
	}
}
