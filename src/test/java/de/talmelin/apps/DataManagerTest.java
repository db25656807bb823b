/*
 * Feeds fixed JSON to DataManager's parsers under Robolectric: the white-label configuration, the
 * app data file with the server URLs, route points, radar data, CPU info, and reading text from a
 * URL. Most results land in DataManager's static fields, so each check reads them right after its
 * call, and values from earlier calls can still be there.
 */
package de.talmelin.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Configuration and data parsing. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	private final TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();
	/**
	 * The application's own DataManager, created in TaxiApplication.onCreate.
	 */
	private final DataManager dataManager = app.datamanager;

	/**
	 * A configuration with a single form field named wish. The tests vary only the saved form
	 * passed beside it.
	 */
	private static final String CONFIG = "{\"status\":\"active\",\"message\":\"Hallo\",\"minutes\":\"20\","
			+ "\"advance_order\":\"3\",\"form\":[[\"text\",{\"name\":\"wish\",\"label\":\"Wunsch\"}]],"
			+ "\"regions\":[{\"name\":\"Berlin\"}],\"radar\":{\"display\":{\"mintaxis\":\"2\",\"maxtaxis\":\"9\"}},"
			+ "\"info\":{\"infostring\":\"Info\",\"radarinterval\":\"10\"}}";

	@Test
	public void whiteLabelConfigKeepsTheSavedFormOnlyWhenEqual() throws Exception {
		String equalForm = "[[\"text\",{\"name\":\"wish\",\"label\":\"Wunsch\",\"value\":\"Kindersitz\"}]]";
		// The saved form has the same field and label plus a value, so the merged options carry
		// the value Kindersitz.
		assertTrue(dataManager.parseWhiteLabelJSON(CONFIG, equalForm));
		assertTrue(DataManager.jarrMoreOptions.toString().contains("Kindersitz"));
		assertEquals("active", DataManager.strStatus);
		assertEquals("Hallo", DataManager.strMessage);
		assertEquals(20, DataManager.iMinutes);
		assertEquals("3", DataManager.strAdvancedTime);
		assertEquals(9, DataManager.iMaxtaxis);
		assertEquals("Info", DataManager.strInfostring);
		assertEquals(10f, DataManager.fRadarinterval, 0);

		// Cleared first, so the check below shows that the second parse sets the regions again.
		DataManager.jarrRegions = null;
		// The saved form's label differs, so the value Kindersitz left from the first parse must
		// not appear.
		assertTrue(dataManager.parseWhiteLabelJSON(CONFIG, "[[\"text\",{\"name\":\"wish\",\"label\":\"Anders\"}]]"));
		assertFalse(DataManager.jarrMoreOptions.toString().contains("Kindersitz"));
		assertEquals("Berlin", DataManager.jarrRegions.getJSONObject(0).getString("name"));

		// A null configuration gives false.
		assertFalse(dataManager.parseWhiteLabelJSON(null, ""));
	}

	/** A context whose every raw resource is this JSON. */
	private Context rawResourceOf(String json) {
		Resources resources = app.getResources();
		// Only openRawResource is overridden, so any raw resource id reads the given JSON while
		// every other resource still comes from the app.
		Resources raw = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(json.getBytes());
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return raw;
			}
		};
	}

	@Test
	public void appDataFileSetsTheServerUrls() {
		DataManager.parseJSONURL(app, R.raw.appdata270);
		assertEquals("http://270.app.example/api/", DataManager.strBaseUrl);
		assertEquals("http://270.app.example/api/config", DataManager.strConfigUrl);
		assertEquals("Taxi270", DataManager.strCompanyName);
		assertEquals(1, DataManager.iPreferred);
		assertFalse(DataManager.bTracking);

		DataManager.parseJSONURL(rawResourceOf("{\"name\":\"T\",\"preferred\":\"abc\",\"tracking\":true,"
				+ "\"urls\":{\"about\":\"a\",\"help\":\"h\",\"radar\":\"r\",\"base\":\"b\",\"config\":\"c\"}}"), 0);
		// A preferred value that is not a number gives -1.
		assertEquals(-1, DataManager.iPreferred);
		assertTrue(DataManager.bTracking);
		assertEquals("b", DataManager.strBaseUrl);
	}

	@Test
	public void routeJsonGivesSegmentPairs() {
		assertTrue(dataManager.getRouteJSON("{\"status\":\"ok\",\"distance\":\"3.5\",\"projected_cost\":\"12.40\","
				+ "\"points\":[[52.1,13.1],[52.2,13.2],[52.3,13.3]]}", app));
		// Three points give two segments, each stored as its start and end point, so the middle
		// point appears twice: 52.1 to 52.2, then 52.2 to 52.3.
		assertEquals(4, DataManager.routePoints.size());
		double[] latitudes = { 52.1, 52.2, 52.2, 52.3 };
		for (int i = 0; i < 4; i++) {
			assertEquals(latitudes[i], DataManager.routePoints.get(i).latitude, 0);
			assertEquals(latitudes[i], DataManager.routePointsGoogle.get(i).latitude, 0);
		}
		assertEquals(13.1, DataManager.routePoints.get(0).longitude, 0);
		assertEquals(3.5, DataManager.routeDistance, 0);
		assertEquals(12.4, DataManager.routeCost, 0);

		assertFalse(dataManager.getRouteJSON("{\"status\":\"error\"}", app));
		// An error status gives false and empties the route points.
		assertEquals(0, DataManager.routePoints.size());
	}

	@Test
	public void radarJsonIsKeptOrDropped() {
		DataManager.parseRadarInfo("{\"taxis\":[{\"id\":\"7\"}]}");
		assertEquals(1, DataManager.allObjects.optJSONArray("taxis").length());

		DataManager.parseRadarInfo("kein json");
		// Text that is not JSON leaves allObjects null.
		assertNull(DataManager.allObjects);
	}

	@Test
	public void cpuInfoGivesTheCpuSpeed() {
		// Reset so the check sees a speed written by getInfo rather than one left from an earlier
		// call.
		DataManager.cpuspeed = null;

		dataManager.getInfo();

		// If the check fails, its message is the text getInfo read.
		assertTrue(DataManager.cpuspeed, DataManager.cpuspeed.trim().matches("[0-9.]+"));
	}

	@Test
	public void textFromAUrlOfTheServer() throws Exception {
		// Started before the config URL is read.
		StandInServer.start();
		DataManager.parseJSONURL(app, R.raw.appdata);

		assertTrue(DataManager.readStringFromUrl(DataManager.strConfigUrl).startsWith("{\"status\":"));
		// A string that is not a URL gives null instead of throwing.
		assertNull(DataManager.readStringFromUrl("kein url"));
	}
}
