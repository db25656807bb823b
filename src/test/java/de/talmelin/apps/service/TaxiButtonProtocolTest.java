/*
 * Tests the XML layer of the app's backend protocol. TaxiButtonRequest subclasses wrap their
 * fields in a <request> root and name the endpoint they go to. TaxiButtonResponse.mapXMLResponse
 * fills a different part of the response for each numeric type: 1 a token, 2 polling jobs, 3
 * registration, 5 raw JSON, 6 cancellation and 7 a driver list. parseXML reads aliased element
 * names such as <yellow> and <gettaxi>. ErrorCodes.fromInt maps only 0 to 17.
 */
package de.talmelin.apps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The XML the app sends and reads. */
@RunWith(RobolectricTestRunner.class)
public class TaxiButtonProtocolTest {

	@Test
	public void requestXmlHasTheRootRequest() {
		// Only lastname is set; devicetype 2 must come from Register itself.
		TaxiButtonRequest.Register register = new TaxiButtonRequest.Register();
		register.lastname = "Müller";
		TaxiButtonRequest.Rating rating = new TaxiButtonRequest.Rating();
		rating.score = "4";

		String registerXml = register.toXML();
		String ratingXml = rating.toXML();

		assertTrue(registerXml, registerXml.startsWith("<request>") && registerXml.endsWith("</request>"));
		assertTrue(registerXml.contains("<lastname>Müller</lastname>"));
		assertTrue(registerXml.contains("<devicetype>2</devicetype>"));
		assertTrue(ratingXml, ratingXml.startsWith("<request>") && ratingXml.contains("<score>4</score>"));
		// These are the path endpoints StandInServer routes by; a rating is posted to "jobs".
		assertEquals("newuser", register.getURL());
		assertEquals("jobs", rating.getURL());
	}

	private static TaxiButtonResponse map(String xml, int type) {
		return new TaxiButtonResponse().mapXMLResponse(xml, type);
	}

	@Test
	public void responsesAreMappedByType() {
		// Type 3 is registration; a missing <message> becomes "" rather than null, and xmpport is
		// read as an int.
		TaxiButtonResponse registration = map("<response><status>ok</status><username>kunde1</username>"
				+ "<password>geheim</password><xmpport>5222</xmpport><xmppserver>push</xmppserver></response>", 3);
		assertEquals("ok", registration.status);
		assertEquals("", registration.message);
		assertEquals("kunde1", registration.registration.username);
		assertEquals("geheim", registration.registration.password);
		assertEquals(5222, registration.registration.androidPushRegistrationData.xmpport);
		assertEquals("push", registration.registration.androidPushRegistrationData.xmppserver);

		// Type 1 reads <token> into taxicall.requesttoken.
		assertEquals("T-1", map("<response><status>ok</status><token>T-1</token></response>", 1).taxicall.requesttoken);

		// Type 2 is polling. The ticker is moved to the top level and the moveto latitude is kept
		// as text on polling. The provider's lines are joined with "::" into motto, replacing its
		// <motto> value.
		TaxiButtonResponse polling = map("<response><status>ok</status><job><status>accepted</status>"
				+ "<message>Ihr Taxi kommt</message><minutes>5</minutes><ticker>Info</ticker>"
				+ "<moveto><latitude>52.5</latitude><longitude>13.4</longitude></moveto><provider><name>Fahrer</name>"
				+ "<motto>alt</motto><lines><line>A</line><line>B</line></lines></provider></job></response>", 2);
		assertEquals("accepted", polling.polling.jobs.get(0).jobstatus);
		assertEquals("5", polling.polling.jobs.get(0).minutes);
		assertEquals("Info", polling.ticker);
		assertEquals("52.5", polling.polling.movetolatitude);
		assertEquals("A::B", polling.polling.jobs.get(0).providers.get(0).motto);
		// each provider keeps its own driver position and lines
		TaxiButtonResponse two = map("<response><status>ok</status><job><status>accepted</status><message>m</message>"
				+ "<provider><driver><latitude>52.1</latitude><longitude>13.1</longitude></driver>"
				+ "<lines><line>A</line><line>B</line></lines></provider><provider><driver><latitude>52.2</latitude>"
				+ "<longitude>13.2</longitude></driver><lines><line>C</line></lines></provider></job></response>", 2);
		TaxiButtonResponse.Provider first = two.polling.jobs.get(0).providers.get(0);
		TaxiButtonResponse.Provider second = two.polling.jobs.get(0).providers.get(1);
		assertEquals("52.1", first.latitude);
		assertEquals("13.2", second.longitude);
		assertEquals("A::B", first.motto);
		assertEquals("C", second.motto);

		// Type 6 reads the cancellation's own status, separate from the top-level "ok".
		TaxiButtonResponse cancel = map("<response><status>ok</status><cancellation><message>storniert</message>"
				+ "<phone>030</phone><status>done</status></cancellation></response>", 6);
		assertEquals("storniert", cancel.cancellation.cancelmessage);
		assertEquals("done", cancel.cancellation.cancelstatus);

		TaxiButtonResponse drivers = map("<response><status>ok</status><driver><number>7</number><name>Fahrer</name>"
				+ "</driver></response>", 7);
		assertEquals("7", drivers.driverlist.get(0).number);

		// Type 5 hands the body back unchanged as routejson, even when it is JSON.
		assertEquals("{\"points\":[]}", map("{\"points\":[]}", 5).routejson);
		// Null input yields null instead of an exception.
		assertNull(map(null, 0));
		TaxiButtonResponse broken = new TaxiButtonResponse();
		// Truncated XML yields null, and the object's status stays unset.
		assertNull(broken.mapXMLResponse("<response><status>", 0));
		assertNull(broken.status);
	}

	@Test
	public void parseXmlUsesTheAliases() throws Exception {
		// <yellow> becomes yellowCardCount and <gettaxi> becomes availableTaxis, with numbers read
		// as Integer or int.
		String xml = "<response><status>ok</status><yellow>2</yellow><gettaxi><remainingtime>30</remainingtime>"
				+ "<taxis><taxi><nickid>7</nickid><distance>120</distance></taxi></taxis></gettaxi></response>";

		TaxiButtonResponse response = TaxiButtonResponse.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));

		assertEquals("ok", response.status);
		assertEquals(Integer.valueOf(2), response.yellowCardCount);
		assertEquals(30, response.availableTaxis.remainingtime);
		assertEquals("7", response.availableTaxis.taxis.get(0).nickid);
		assertEquals(120, response.availableTaxis.taxis.get(0).distance);
		// Type -1 still picks up the yellow-card count.
		assertEquals(Integer.valueOf(2), new TaxiButtonResponse().mapXMLResponse(xml, -1).yellowCardCount);
	}

	@Test
	public void errorCodesFromIntBounds() {
		// -1 and 18 lie just outside the range; 0 and 17 are its ends.
		assertNull(TaxiButtonResponse.ErrorCodes.fromInt(-1));
		assertEquals(TaxiButtonResponse.ErrorCodes.NO_ERROR, TaxiButtonResponse.ErrorCodes.fromInt(0));
		assertEquals(TaxiButtonResponse.ErrorCodes.MAX_CUSTOMER_ACCEPTANCE_REACHED, TaxiButtonResponse.ErrorCodes.fromInt(8));
		assertEquals(TaxiButtonResponse.ErrorCodes.TD_PHONENUMBER_ALREADY_REGISTERED, TaxiButtonResponse.ErrorCodes.fromInt(17));
		assertNull(TaxiButtonResponse.ErrorCodes.fromInt(18));
	}
}
