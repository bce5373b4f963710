/*
 * Robolectric tests of the maps opened from the nearby screen. They cover the marker titles and
 * their order, a tap that opens a balloon and a balloon click that opens its item, and a fling
 * that loads markers around its start. They also cover a line's path with a failed load and
 * refresh, and the park and bike detail screens. Touches are built as MotionEvents at the pixels
 * the map's projection gives for a point. Every test first gets NearbyView with a fix at the same
 * place.
 */
package com.brirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brirezo.Maps.MapBike;
import com.brirezo.Maps.MapPark;
import com.brirezo.Maps.MapViewer;
import com.brirezo.Model.BalloonOverlayView;
import com.brirezo.Model.Costants;
import com.brirezo.Model.MyItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import romeserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		Device.prefs().edit().putBoolean("alert", false).commit();
	}

	/** A pixel of the marker standing on lat, lng (markers stand above their point). */
	static Point pixel(MapView map, double lat, double lng) {
		// Degrees are scaled to micro-degrees for GeoPoint, and the cast truncates rather than
		// rounds.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), null);
		// Shifting 5 pixels up keeps the touch inside markers at least that tall.
		p.y -= 5;
		return p;
	}

	static void touch(View view, int action, long downTime, long time, float x, float y) {
		// Each event is built with meta state 0 and handed straight to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
	}

	static void tap(MapView map, Point p) {
		long now = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, now, now, p.x, p.y);
		// Down and up at the same pixel 50 ms apart make a tap, not a scroll or a long press.
		touch(map, MotionEvent.ACTION_UP, now, now + 50, p.x, p.y);
	}

	@Test
	public void theNearbyMapShowsYouAndTheListsAndABalloonTapOpensTheItem() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		nearby.onOptionsItemSelected(new RoboMenuItem(1));
		MapViewer viewer = Device.next(nearby, MapViewer.class);
		MapView map = viewer.findViewById(R.id.mapview);
		// Your position comes first, then stops, parks and bike stations in the order the map adds
		// them; "Termini" appears twice, once as a stop and once as a bike station.
		assertEquals(List.of("La tua posizione", "Termini", "Repubblica", "Nazionale/Palazzo Esposizioni", "TERMINI",
				"LUDOVISI", "VILLA BORGHESE", "Termini", "Barberini", "Colosseo", "Venezia"), Device.markers(map));

		tap(map, pixel(map, 41.9025, 12.4960));
		// After the first tap the balloon is the MapView's only child view.
		BalloonOverlayView<?> balloon = (BalloonOverlayView<?>) map.getChildAt(0);
		String balloonText = Device.texts(balloon);
		// The text must begin with the stop name and hold either minutes or the arriving text;
		// (?s) lets .* cross line breaks.
		assertTrue(balloonText, balloonText.startsWith("Repubblica\n") && balloonText.matches("(?s).*(\\d+'|In arrivo).*"));
		balloon.performClick();
		// A stop's balloon opens its arrivals, with the stop id as the STOP extra.
		assertEquals("70102", shadowOf(viewer).getNextStartedActivity().getStringExtra("STOP"));

		tap(map, pixel(map, 41.9025, 12.5045));
		assertEquals("TERMINI\nDettagli\n", Device.texts(map.getChildAt(0)));
		// A second tap replaces the first balloon, so the map keeps one child.
		assertEquals(1, map.getChildCount());
		map.getChildAt(0).performClick();
		MapPark park = Device.next(viewer, MapPark.class);
		assertEquals("Via Marsala", ((TextView) park.findViewById(R.id.via)).getText().toString());

		tap(map, pixel(map, 41.9038, 12.4889));
		map.getChildAt(0).performClick();
		// substring(7) drops the seven characters the bike screen puts before the station name.
		assertEquals("Barberini", ((TextView) Device.next(viewer, MapBike.class).findViewById(R.id.via)).getText().toString().substring(7));

		viewer.findViewById(R.id.imagebutton).performClick();
		assertEquals("Legenda", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** A scroll then a fling that starts at lat, lng. */
	static void fling(MapView map, double lat, double lng) {
		// Four moves 30 px apart every 10 ms, then an up 150 px along x at 50 ms: a scroll fast
		// enough to end as a fling.
		Point start = pixel(map, lat, lng);
		long t = SystemClock.uptimeMillis();
		touch(map, MotionEvent.ACTION_DOWN, t, t, start.x, start.y);
		for (int i = 1; i <= 4; i++)
			touch(map, MotionEvent.ACTION_MOVE, t, t + 10 * i, start.x + 30 * i, start.y);
		touch(map, MotionEvent.ACTION_UP, t, t + 50, start.x + 150, start.y);
	}

	@Test
	public void aFlingAfterAScrollAddsTheMarkersAroundItsStart() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		nearby.onOptionsItemSelected(new RoboMenuItem(1));
		MapViewer viewer = Device.next(nearby, MapViewer.class);
		// The nearby screen is covered as on a device, so its lists can grow without laying out
		// while the map loads.
		Device.covered(nearby);
		MapView map = viewer.findViewById(R.id.mapview);
		fling(map, 41.8960, 12.4823);
		// These markers come from a background load around the fling's start.
		Device.waitFor(() -> Device.markers(map).containsAll(List.of("Piazza Venezia", "GIANICOLO", "Popolo")));
		List<String> titles = Device.markers(map);
		// A stop already on the map must not be added again by the new load.
		assertEquals(1, titles.stream().filter("Nazionale/Palazzo Esposizioni"::equals).count());
		assertTrue(titles.containsAll(List.of("Largo Argentina", "Piazza Colonna")));
		// Each marker still stands for the item its tap opens.
		for (Overlay overlay : map.getOverlays().subList(1, map.getOverlays().size())) {
			// Overlay 0 is your position; each later marker's snippet is index#kind, and that
			// index must name the same item in the matching Costants list.
			OverlayItem item = ((MyItemizedOverlay) overlay).getItem(0);
			int i = Integer.parseInt(item.getSnippet().split("#")[0]);
			String name = item.getSnippet().endsWith("#fermate") ? Costants.stops.get(i).getnome()
					: item.getSnippet().endsWith("#parks") ? Costants.parks.get(i).getnome() : Costants.bikeSharingStations.get(i).getStationName();
			assertEquals(item.getTitle(), name);
		}

		// A fling that finds no new stop still lets the next one load around its start.
		int before = map.getOverlays().size();
		// Flinging again from the same start must still add overlays, and a fling from another
		// start must load its own area.
		fling(map, 41.8960, 12.4823);
		Device.waitFor(() -> map.getOverlays().size() > before);
		fling(map, 41.8902, 12.4922);
		Device.waitFor(() -> Device.markers(map).contains("Circo Massimo"));
	}

	@Test
	public void aLineOfAStopShowsItsPathAndAFailedLoadOffersRefresh() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		// Row 1 is the first stop in the nearby list.
		nearby.lv.performItemClick(null, 1, 1);
		infobus arrivals = Device.next(nearby, infobus.class);
		Device.waitFor(() -> arrivals.findViewById(R.id.bar).getVisibility() != View.VISIBLE);
		int row = 0;
		// Finds the arrivals row of path 6401; if that id is absent, the loop runs past the list
		// and throws.
		while (!"6401".equals(arrivals.w.getbusarr().get(row).getpathid()))
			row++;
		arrivals.lv.performItemClick(null, row, row);
		Intent line = shadowOf(arrivals).getNextStartedActivity();
		// A line row starts an intent with action infobus, which MapViewer is then built with.
		assertEquals("infobus", line.getAction());

		MapViewer path = Robolectric.buildActivity(MapViewer.class, line).setup().get();
		MapView map = path.findViewById(R.id.mapview);
		// Eight markers: your position plus seven stops of the line in order.
		Device.waitFor(() -> Device.markers(map).size() == 8);
		assertEquals(List.of("La tua posizione", "Termini", "Repubblica", "Nazionale/Palazzo Esposizioni", "Piazza Venezia",
				"Largo Argentina", "Chiesa Nuova", "San Pietro"), Device.markers(map));

		TransitServer.stop();
		// Built with the same intent while the server is down, it must show the refresh button and
		// the no-items toast.
		MapViewer failed = Robolectric.buildActivity(MapViewer.class, line).setup().get();
		Device.waitFor(() -> failed.findViewById(R.id.refreshbutton).getVisibility() == View.VISIBLE);
		assertEquals(failed.getString(R.string.main_no_items), ShadowToast.getTextOfLatestToast());
		TransitServer.start();
		failed.findViewById(R.id.refreshbutton).performClick();
		MapView again = failed.findViewById(R.id.mapview);
		// After the restart, refresh must load the same eight markers.
		Device.waitFor(() -> Device.markers(again).size() == 8);
	}

	@Test
	public void aParkAndABikeStationOpenTheirDetail() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		// Nearby list positions of the first park and the first bike station; the bike click uses
		// firstBike + 1, the second station.
		int firstPark = 5, firstBike = 9;
		nearby.lv.performItemClick(null, firstPark, firstPark);
		MapPark park = Device.next(nearby, MapPark.class);
		assertEquals("Parcheggio TERMINI", park.getTitle());
		assertEquals("Via Marsala", ((TextView) park.findViewById(R.id.via)).getText().toString());
		assertEquals("Disponibili: 120 su 400", ((TextView) park.findViewById(R.id.disp)).getText().toString());
		assertEquals("Distanza: 339 m", ((TextView) park.findViewById(R.id.dist)).getText().toString());
		assertEquals(List.of("La tua posizione", "TERMINI"), Device.markers(park.findViewById(R.id.mapview)));
		park.findViewById(R.id.imagebutton).performClick();
		// The legend button must show an alert dialog.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		nearby.lv.performItemClick(null, firstBike + 1, firstBike + 1);
		MapBike bike = Device.next(nearby, MapBike.class);
		assertEquals("Stazione Bike Sharing BARBERINI", bike.getTitle());
		assertEquals("Disponibili: 1 su 10", ((TextView) bike.findViewById(R.id.disp)).getText().toString());
		assertEquals(List.of("La tua posizione", "Barberini"), Device.markers(bike.findViewById(R.id.mapview)));
	}
}
