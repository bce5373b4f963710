/*
 * Robolectric tests that pick a route in RouteView and follow it into its detail list, the screens
 * its rows open, and its map. They check the list's texts in order, the titles and extras of the
 * screens started, and the markers and lines on the map. After stopping TransitServer they check
 * that the refresh button reloads the same markers. Routes come from RouteViewTest.route, and the
 * data comes from the local server started in setUp.
 */
package com.brirezo.Maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.brirezo.Device;
import com.brirezo.Model.AtacGeoPoint;
import com.brirezo.Model.Costants;
import com.brirezo.R;
import com.brirezo.RouteView;
import com.brirezo.RouteViewTest;
import com.brirezo.infoauto;
import com.brirezo.infoautobus;
import com.brirezo.infobus;
import com.brirezo.inforoutebus;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import romeserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class RouteMapsTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// The "alert" preference is stored false before each test, so every screen starts from the
		// same setting.
		Device.prefs().edit().putBoolean("alert", false).commit();
	}

	@Test
	public void parkAndRideShowsCarParkAndBusStepsTheParkTheStopAndItsMap() throws Exception {
		RouteView route = RouteViewTest.route("Piazza Venezia", 41.9012, 12.5008);
		// Row 1 is the park-and-ride route; Device.next checks that it starts infoautobus.
		route.lv.performItemClick(null, 1, 1);
		infoautobus detail = Device.next(route, infoautobus.class);
		// assertInOrder allows other text between these parts but fixes their order: car steps,
		// park, then the bus steps and arrival.
		Device.assertInOrder(Device.texts(detail.lv), "Auto", "Procedi verso est su Piazza dei Cinquecento",
				"Parcheggio di scambio", "TERMINI", "Via Marsala", "Disponibili: 120 su 400", "Distanza: 339 m",
				"Bus", "Cammina fino alla fermata: Termini", "Prendi il 64 alla fermata: Termini", "Palina 70101",
				"Scendi dopo 3 fermate a Piazza Venezia", "Arrivo: Piazza Venezia", "Tempo previsto:");
		assertEquals("Piazza Venezia", ((TextView) detail.findViewById(R.id.end)).getText().toString());

		// The park row follows one row, the Costants.step rows and one more row; with three car
		// steps it is row 5.
		int park = 1 + Costants.step.size() + 1;
		detail.lv.performItemClick(null, park, park);
		MapPark parkMap = Device.next(detail, MapPark.class);
		assertEquals("Parcheggio TERMINI", parkMap.getTitle());
		assertEquals("Disponibili: 120 su 400", ((TextView) parkMap.findViewById(R.id.disp)).getText().toString());
		assertEquals(List.of("La tua posizione", "TERMINI"), Device.markers(parkMap.findViewById(R.id.mapview)));

		// The bus stop row is three rows past the park, so with park at 5 it is row 8.
		int busStep = park + 1 + 1 + 1;
		detail.lv.performItemClick(null, busStep, busStep);
		Intent stop = shadowOf(detail).getNextStartedActivity();
		// This row opens a screen by action, not by class, so the raw intent's action and STOP
		// extra are checked instead of using Device.next.
		assertEquals("percorso", stop.getAction());
		assertEquals("70101", stop.getStringExtra("STOP"));

		detail.findViewById(R.id.imagebutton).performClick();
		MapRoute1 map = Device.next(detail, MapRoute1.class);
		MapView view = map.findViewById(R.id.mapview);
		// The start, the road, the park and the arrival are on the map as soon as it opens.
		assertEquals(List.of("Piazza dei Cinquecento, Roma", "Via Marsala, Roma", "Piazza Venezia"), Device.markers(view).subList(0, 3));
		Device.waitFor(() -> !map.progDialog.isShowing());
		List<String> markers = List.of("Piazza dei Cinquecento, Roma", "Via Marsala, Roma", "Piazza Venezia", "Termini", "Repubblica",
				"Nazionale/Palazzo Esposizioni", "Piazza Venezia");
		// After the load the three first markers are followed by the leg's stops and the arrival.
		assertEquals(markers, Device.markers(view));
		// piedi holds the walking legs, each red; the road overlay at index 1 is blue and holds
		// the same points as Costants.strada.
		assertEquals(2, map.piedi.size());
		for (PathOverlay walk : map.piedi)
			assertEquals(Color.RED, walk.paint.getColor());
		PathOverlay road = (PathOverlay) view.getOverlays().get(1);
		assertEquals(Color.BLUE, road.paint.getColor());
		assertEquals(Costants.strada, road.points);

		// A failed load offers refresh, which draws the stops and both walks again.
		TransitServer.stop();
		// With the server stopped a new map is opened, and waitFor holds until its refresh button
		// shows; the server then restarts before refresh is tapped.
		detail.findViewById(R.id.imagebutton).performClick();
		MapRoute1 failed = Device.next(detail, MapRoute1.class);
		Device.waitFor(() -> failed.refresh.getVisibility() == View.VISIBLE);
		TransitServer.start();
		failed.refresh.performClick();
		Device.waitFor(() -> !failed.progDialog.isShowing());
		// The reloaded map must equal the first marker for marker and have exactly two walks, so
		// refresh adds no doubles.
		assertEquals(markers, Device.markers(failed.mapView));
		assertEquals(2, failed.piedi.size());
	}

	@Test
	public void theCarRouteShowsItsStepsAndItsRoadColouredByTraffic() throws Exception {
		RouteView route = RouteViewTest.route("Piazza Venezia", 41.9012, 12.5008);
		// Row 2 is the car route.
		route.lv.performItemClick(null, 2, 2);
		infoauto detail = Device.next(route, infoauto.class);
		assertEquals("Piazza dei Cinquecento", ((TextView) detail.findViewById(R.id.start)).getText().toString());
		// Device.texts joins each visible TextView with a newline, so this exact string fixes both
		// the step texts and their order.
		assertEquals("Procedi verso ovest su Via Nazionale\nprosegui per 1506 m\n"
				+ "Svolta a sinistra verso sud su Piazza Venezia\nprosegui per 600 m, arrivo a destinazione!\n", Device.texts(detail.lv));

		detail.findViewById(R.id.imagebutton).performClick();
		MapRouteAuto map = Device.next(detail, MapRouteAuto.class);
		MapView view = map.findViewById(R.id.mapview);
		// Every segment is drawn as soon as the map opens, an unmonitored one in blue.
		assertEquals(Costants.stradauto.size() + 2, view.getOverlays().size());
		Map<String, Integer> colours = Map.of("scorrevole", Color.GREEN, "intenso", Color.rgb(255, 215, 0), "congestionato", Color.RED);
		List<Overlay> overlays = view.getOverlays();
		for (int i = 0; i < Costants.stradauto.size(); i++) {
			Object first = Costants.stradauto.get(i).get(0);
			// The colour follows the segment's first point: for an AtacGeoPoint, getStart maps to
			// green, gold or red, and any other state, or a plain point, means blue.
			int colour = first instanceof AtacGeoPoint ? colours.getOrDefault(((AtacGeoPoint) first).getStart(), Color.BLUE) : Color.BLUE;
			assertEquals(colour, ((PathOverlay) overlays.get(i)).paint.getColor());
		}
		// The data must hold both a congested and a stimato segment, so both the red case and the
		// blue fallback are exercised.
		for (String state : new String[] { "congestionato", "stimato" })
			assertTrue(Costants.stradauto.stream().anyMatch(s -> s.get(0) instanceof AtacGeoPoint && state.equals(((AtacGeoPoint) s.get(0)).getStart())));
		assertTrue(overlays.get(overlays.size() - 1) instanceof PointOverlay);
		// getLatitudeE6 gives degrees times a million, so this pins map point 1 to latitude
		// 41.8958.
		assertEquals(41895800, map.getMapPoint(1).getPoint().getLatitudeE6());
	}

	@Test
	public void theBusRouteShowsItsStepsAStopOpensItsBusesAndTheMapItsLeg() throws Exception {
		RouteView route = RouteViewTest.route("Via della Conciliazione", 41.9012, 12.5008);
		// Row 3 of this destination's list is the bus route.
		route.lv.performItemClick(null, 3, 3);
		inforoutebus detail = Device.next(route, inforoutebus.class);
		Device.assertInOrder(Device.texts(detail.lv), "Cammina fino alla fermata: Termini", "Prendi il 64 alla fermata: Termini",
				"Palina 70101", "Direzione San Pietro", "Scendi dopo 6 fermate a San Pietro", "Scendi alla fermata: San Pietro",
				"Arrivo: Via della Conciliazione", "Distanza:", "Tempo previsto:");

		// Row 1 is the first bus step; it opens infobus for its stop.
		detail.lv.performItemClick(null, 1, 1);
		infobus buses = Device.next(detail, infobus.class);
		// The leading space is part of the title the screen sets.
		assertEquals(" Termini", ((TextView) buses.findViewById(R.id._title)).getText().toString());
		// Arrivals load in the background, and the bar hides once they are in.
		Device.waitFor(() -> buses.findViewById(R.id.bar).getVisibility() != View.VISIBLE);
		assertTrue(Device.texts(buses.lv).contains("Direzione San Pietro"));

		detail.findViewById(R.id.imagebutton).performClick();
		MapBus map = Device.next(detail, MapBus.class);
		Device.waitFor(() -> !map.progDialog.isShowing());
		// Start and arrival come first, then the stops of the leg in route order.
		List<String> markers = List.of("Piazza dei Cinquecento", "Via della Conciliazione", "Termini", "Repubblica",
				"Nazionale/Palazzo Esposizioni", "Piazza Venezia", "Largo Argentina", "Chiesa Nuova", "San Pietro");
		assertEquals(markers, Device.markers(map.findViewById(R.id.mapview)));
		assertEquals(2, map.piedi.size());

		// A failed load offers refresh, which asks for the stops again.
		TransitServer.stop();
		// Same check as on the park-and-ride map: after a failed load, refresh must bring back
		// every marker and both walks.
		detail.findViewById(R.id.imagebutton).performClick();
		MapBus failed = Device.next(detail, MapBus.class);
		Device.waitFor(() -> failed.refresh.getVisibility() == View.VISIBLE);
		TransitServer.start();
		failed.refresh.performClick();
		Device.waitFor(() -> !failed.progDialog.isShowing());
		assertEquals(markers, Device.markers(failed.mapView));
		assertEquals(2, failed.piedi.size());
	}
}
