/*
 * Checks that ResourceProxyImpl answers osmdroid's string and bitmap requests with the app's own
 * resources for mapnik, hills, person and navto_small, and falls back to osmdroid's defaults for
 * other keys such as unknown and center. Each fallback is compared with what a new
 * DefaultResourceProxyImpl returns for the same key.
 */
package de.talmelin.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's strings and images for the map, osmdroid's own for the rest. */
@RunWith(RobolectricTestRunner.class)
public class ResourceProxyImplTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Field initializers run for each test instance, so every test gets its own proxy on the
	 * Robolectric application.
	 */
	private final ResourceProxyImpl proxy = new ResourceProxyImpl(app);

	@Test
	public void appStringsForItsCasesOsmdroidsForTheRest() {
		assertEquals(app.getString(R.string.mapnik), proxy.getString(ResourceProxy.string.mapnik));
		assertEquals(app.getString(R.string.hills), proxy.getString(ResourceProxy.string.hills));
		assertEquals(new DefaultResourceProxyImpl(app).getString(ResourceProxy.string.unknown),
				proxy.getString(ResourceProxy.string.unknown));
	}

	@Test
	public void appImagesForItsCasesOsmdroidsForTheRest() {
		// the app's person placeholder is 24 px wide, its navigation arrow 24 px
		assertEquals(24, proxy.getBitmap(ResourceProxy.bitmap.person).getWidth());
		// The drawable lookup is checked through its intrinsic width and the bitmap lookup through
		// the bitmap width, so both paths are covered.
		assertEquals(24, proxy.getDrawable(ResourceProxy.bitmap.navto_small).getIntrinsicWidth());
		assertNotNull(proxy.getBitmap(ResourceProxy.bitmap.center));
		assertEquals(new DefaultResourceProxyImpl(app).getBitmap(ResourceProxy.bitmap.center).getWidth(),
				proxy.getBitmap(ResourceProxy.bitmap.center).getWidth());
	}
}
