/*
 * Exercises Store, the app's XML-persisted data: a round trip through toXML and parseXML, refusal
 * of XML that names java.io.File as a field's class, conversion of the OldStoreVC1TO8 layout by
 * TaxiApplication.checkFavListCompatibility, and the rules by which makeFavouriteLocation builds a
 * favourite from a geocoder Address. The conversion test writes store.xml in the old layout and
 * reads it back with Store.parseXML after the check, so the check must rewrite that file in
 * Store's layout.
 */
package de.talmelin.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.location.Address;

import com.thoughtworks.xstream.XStreamException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Test
	public void storeRoundTrip() {
		Store store = new Store();
		store.userData = new Store.UserData();
		// The umlaut makes the round trip prove that non-ASCII text survives writing and parsing.
		store.userData.lastName = "Müller";
		store.userData.userId = "kunde1";
		store.taxis = new ArrayList<Store.Taxi>();
		store.taxis.add(new Store.Taxi());
		store.taxis.get(0).nickName = "Fahrer 7";
		// new Date(1000) is one second after the epoch; the equality below compares the time to
		// the millisecond.
		store.taxis.get(0).lastTour = new Date(1000);
		store.FirstStartFlag = 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// The XML stays in memory and its bytes go straight to parseXML, with no file involved.
		store.toXML(out);
		Store back = Store.parseXML(new ByteArrayInputStream(out.toByteArray()));

		assertEquals("Müller", back.userData.lastName);
		assertEquals("kunde1", back.userData.userId);
		assertEquals("Fahrer 7", back.taxis.get(0).nickName);
		assertEquals(new Date(1000), back.taxis.get(0).lastTour);
		assertEquals(1, back.FirstStartFlag);
	}

	@Test
	public void foreignTypeIsRefused() {
		// The class attribute asks XStream to build a java.io.File where UserData belongs;
		// parseXML must throw XStreamException instead of returning a Store.
		String xml = "<de.talmelin.apps.Store><userData class=\"java.io.File\">/tmp</userData></de.talmelin.apps.Store>";

		assertThrows(XStreamException.class, () -> Store.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}

	@Test
	public void oldStoreIsConvertedAtTheCheck() throws Exception {
		TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();
		OldStoreVC1TO8 old = new OldStoreVC1TO8();
		old.userData = new OldStoreVC1TO8.UserData();
		old.userData.userId = "kunde8";
		old.userData.password = "geheim";
		old.userData.lastName = "Schulz";
		old.taxis = new ArrayList<OldStoreVC1TO8.Taxi>();
		old.taxis.add(new OldStoreVC1TO8.Taxi());
		old.taxis.get(0).nickId = "42";
		old.favorits = new ArrayList<OldStoreVC1TO8.FavouriteLocation>();
		old.favorits.add(new OldStoreVC1TO8.FavouriteLocation());
		old.favorits.get(0).street = "Hauptstraße";
		old.favorits.get(0).latitude = 52.5;
		old.favcounters = new ArrayList<OldStoreVC1TO8.Haeufigkeit>();
		old.favcounters.add(new OldStoreVC1TO8.Haeufigkeit());
		old.favcounters.get(0).counter = 3;
		old.pollingStatus = new OldStoreVC1TO8.PollingStatus();
		old.pollingStatus.token = "T-3";
		old.FirstStartFlag = 1;
		// store.xml in the app's private files is the name read back after the check.
		try (OutputStream out = app.openFileOutput("store.xml", Context.MODE_PRIVATE)) {
			old.toXML(out);
		}

		app.checkFavListCompatibility();

		Store store = Store.parseXML(app.openFileInput("store.xml"));
		assertEquals("kunde8", store.userData.userId);
		assertEquals("geheim", store.userData.password);
		// getUserData must show the converted data too, so the check updates the application's
		// state as well as the file.
		assertEquals("Schulz", app.getUserData().lastName);
		assertEquals("42", store.taxis.get(0).nickId);
		assertEquals("Hauptstraße", store.favorits.get(0).street);
		// A delta of 0 works because 52.5 is exact in a double.
		assertEquals(52.5, store.favorits.get(0).latitude, 0);
		assertEquals(3, store.favcounters.get(0).counter);
		assertEquals("T-3", store.pollingStatus.token);
		assertEquals(1, store.FirstStartFlag);
	}

	@Test
	public void makeFavouriteLocationRules() {
		Address address = new Address(Locale.GERMANY);
		address.setLatitude(52.5);
		address.setLongitude(13.4);
		address.setThoroughfare("Hauptstraße");
		address.setFeatureName("12");
		address.setLocality("Berlin");
		address.setSubAdminArea("Landkreis");
		// Full address: thoroughfare becomes street, feature name becomes street number, and
		// locality becomes city.
		Store.FavouriteLocation location = Store.makeFavouriteLocation(address);
		assertEquals("Hauptstraße", location.street);
		assertEquals("12", location.streetNumber);
		assertEquals("Berlin", location.city);
		assertEquals(52.5, location.latitude, 0);

		// A feature name that repeats the street is not taken as a number, so streetNumber is
		// empty; with no locality, subAdminArea is used as the city.
		address.setFeatureName("Hauptstraße");
		address.setLocality(null);
		location = Store.makeFavouriteLocation(address);
		assertEquals("", location.streetNumber);
		assertEquals("Landkreis", location.city);

		address.setSubAdminArea(null);
		// With neither locality nor subAdminArea there is no city, and no favourite is made.
		assertNull(Store.makeFavouriteLocation(address));

		address.setLocality("Berlin");
		address.setThoroughfare(null);
		// Without a thoroughfare no favourite is made either, even though the city is known.
		assertNull(Store.makeFavouriteLocation(address));
	}
}
