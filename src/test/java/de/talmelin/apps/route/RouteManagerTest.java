/*
 * Tests RouteManager against StandInServer's directions answers. A valid destination gives a route
 * from the reported start to the destination that fits the time budget. An impossible destination
 * exhausts allowedRequestsPerRoute tries and ends in noRouteFound, and the count starts over for
 * the next request. decodePoly is checked against a known encoded line. Callbacks arrive on a
 * worker thread, so each test waits on Receiver's latch before checking.
 */
package de.talmelin.apps.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Routes from the directions stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouteManagerTest {

	/** Records RouteManager's calls, which arrive on the request's worker thread. */
	static class Receiver implements IRouteReceiver {
		/**
		 * Counted down by either final outcome, receiveRoute or noRouteFound. The start callback
		 * comes before the route and does not count down.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Filled under the object's lock; countDown happens-before a successful await, so the test
		 * thread sees every entry.
		 */
		final List<String> calls = new ArrayList<String>();
		volatile LatLng start;
		volatile ArrayList<CGoogleRoutePoint> route;

		public synchronized void receiveRoute(ArrayList<CGoogleRoutePoint> myroute) {
			calls.add("route");
			route = myroute;
			done.countDown();
		}

		public synchronized void onStartpunktGefunden(LatLng ll) {
			calls.add("start");
			start = ll;
		}

		public synchronized void noRouteFound() {
			calls.add("none");
			done.countDown();
		}
	}

	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	@Test
	public void routeEndsAtTheDestinationWithinTheTimeLimit() throws Exception {
		Receiver receiver = new Receiver();
		RouteManager manager = new RouteManager(receiver);
		// A valid destination, so StandInServer returns a straight route in four steps.
		manager.setDestPosition(52.52, 13.405);

		manager.getRouteWithDistanceInMinutes(5);

		assertTrue(receiver.done.await(20, TimeUnit.SECONDS));
		assertEquals(List.of("start", "route"), receiver.calls);
		CGoogleRoutePoint first = receiver.route.get(0);
		CGoogleRoutePoint last = receiver.route.get(receiver.route.size() - 1);
		assertEquals(first.latitude, receiver.start.latitude, 0);
		assertEquals(first.longitude, receiver.start.longitude, 0);
		// Checked to 1e-5 degree because the polyline encoding rounds coordinates to that step.
		assertEquals(52.52, last.latitude, 1e-5);
		assertEquals(13.405, last.longitude, 1e-5);
		// the points after the first add up to no more than the limit, varied by at most 15 %
		double seconds = 0;
		for (CGoogleRoutePoint p : receiver.route.subList(1, receiver.route.size())) {
			seconds += p.seconds;
		}
		// 5 minutes is 300 s; with 15 % allowed the sum may reach 345 s.
		assertTrue(seconds > 0 && seconds <= 5 * 60 * 1.15);
	}

	@Test
	public void noRouteAfterTheAllowedTriesForEachRequest() throws Exception {
		Receiver receiver = new Receiver();
		AtomicInteger tries = new AtomicInteger();
		// Counts both request entry points, so tries with and without a fixed start are included.
		RouteManager manager = new RouteManager(receiver) {
			@Override
			public void starteGoogleRequest() {
				tries.incrementAndGet();
				super.starteGoogleRequest();
			}

			@Override
			public void starteGoogleRequestMitStartpunkt() {
				tries.incrementAndGet();
				super.starteGoogleRequestMitStartpunkt();
			}
		};
		// Latitude 95 is beyond ±90. StandInServer's point() rejects it, every directions request
		// answers NOT_FOUND, and all tries run.
		manager.setDestPosition(95, 13.405);

		manager.getRouteWithDistanceInMinutes(5);

		assertTrue(receiver.done.await(20, TimeUnit.SECONDS));
		assertEquals(List.of("none"), receiver.calls);
		assertNull(receiver.route);
		assertEquals(manager.allowedRequestsPerRoute, tries.get());

		// the next request, here from a fixed start, gets all its tries again
		Receiver next = new Receiver();
		// The new receiver gets its own latch and call list for the second request.
		manager.receiver = next;
		// The destination is still invalid, so this request also fails; the total reaching twice
		// the limit shows its tries were not cut short.
		manager.getRouteWithStartAndSeconds(new LatLng(52.52, 13.405), 300, false);

		assertTrue(next.done.await(20, TimeUnit.SECONDS));
		assertEquals(List.of("none"), next.calls);
		assertEquals(2 * manager.allowedRequestsPerRoute, tries.get());
	}

	@Test
	public void decodePolyReadsAnEncodedLine() {
		List<LatLng> points = new GoogleRouteRequestClass(null).decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");

		assertEquals(3, points.size());
		// The 1e-9 tolerance needs each decoded value to be exactly its 1e-5 multiple.
		assertEquals(38.5, points.get(0).latitude, 1e-9);
		assertEquals(-120.2, points.get(0).longitude, 1e-9);
		assertEquals(40.7, points.get(1).latitude, 1e-9);
		assertEquals(-120.95, points.get(1).longitude, 1e-9);
		assertEquals(43.252, points.get(2).latitude, 1e-9);
		assertEquals(-126.453, points.get(2).longitude, 1e-9);
	}
}
