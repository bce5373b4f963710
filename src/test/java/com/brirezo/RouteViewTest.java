/*
 * Robolectric tests of the route tab. routeTab opens the tab inside MoveRome and answers its
 * destination dialog. route then delivers a fix and waits until three rows are filled: car plus
 * bus, car, and bus. Rows still waiting carry "*" as their palina in the shared Costants.tempo
 * list, which waitForRows polls. The tests cover the rows and their log queries, blank input, the
 * menu, a service that is switched off, and the time-and-distance formatting in Utils, Bus and
 * AutoeBus.
 */
package com.brirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirezo.Communicator.Utils;
import com.brirezo.Model.Costants;
import com.brirezo.Services.AutoeBus;
import com.brirezo.Services.Bus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import romeserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class RouteViewTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		Device.prefs().edit().putBoolean("alert", false).commit();
	}

	/** The route tab, with destination typed in its dialog. */
	static RouteView routeTab(String destination) throws Exception {
		MoveRome moveRome = Robolectric.buildActivity(MoveRome.class).setup().get();
		moveRome.getTabHost().setCurrentTab(1);
		RouteView route = (RouteView) Device.tab(moveRome);
		answer(route, destination);
		return route;
	}

	static void answer(RouteView route, String destination) throws Exception {
		AlertDialog dialog = Device.latestDialog();
		// The dialog's from field must read actualPosition before the destination is typed.
		assertEquals(route.getString(R.string.actualPosition), ((TextView) dialog.findViewById(R.id.from)).getText().toString());
		((EditText) dialog.findViewById(R.id.to)).setText(destination);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The always-true wait lets the click's handling run before the caller goes on.
		Device.waitFor(() -> true);
	}

	/** The route tab's three rows to destination from a fix at lat, lng. */
	public static RouteView route(String destination, double lat, double lng) throws Exception {
		RouteView route = routeTab(destination);
		Device.fix(route, lat, lng);
		waitForRows();
		return route;
	}

	static void waitForRows() throws InterruptedException {
		// A palina of "*" means the row is still waiting. equals is used rather than ==, so a
		// marker held in a different String object still counts.
		Device.waitFor(() -> Costants.tempo.stream().noneMatch(s -> "*".equals(s.getpalina())));
	}

	@Test
	public void aDestinationGivesTimeAndDistanceByCarAndBusByCarAndByBus() throws Exception {
		RouteView route = route("Piazza Venezia", 41.9012, 12.5008);
		String rows = Device.texts(route.lv);
		// The header names the street at the fix, followed by each service's title and result
		// line. The car line uses decimal km and a dash, while the other two use km and metres.
		assertTrue(rows, rows.matches("Percorsi da Piazza dei Cinquecento,\\d+\\n"
				+ "Auto \\+ Bus\\nTempo: \\d+ min  Distanza: 2km \\d+metri\\n"
				+ "Auto\\nTempo: \\d+ min - Distanza: 2\\.\\d+ km\\n"
				+ "Bus\\nTempo: \\d+ min  Distanza: 1km \\d+metri\\n"));
		// Each service logs its own Percorso con query with the destination.
		for (String service : new String[] { "Auto", "Bus", "Parcheggio" })
			Device.waitFor(() -> TransitServer.log.stream().anyMatch(q -> q.contains("service=Percorso%20con%20" + service + "&mode=Moto%20a%20Luogo")
					&& q.contains("search=Piazza%20Venezia")));
	}

	@Test
	public void aBlankDestinationToastsAndAsksAgain() throws Exception {
		RouteView route = routeTab("   ");
		// A blank destination is refused with the validateData toast, and the dialog stays up with
		// its field emptied.
		assertEquals(route.getString(R.string.validateData), ShadowToast.getTextOfLatestToast());
		assertTrue(Device.latestDialog().isShowing());
		assertEquals("", ((EditText) Device.latestDialog().findViewById(R.id.to)).getText().toString());
	}

	@Test
	public void theMenuAsksANewRouteRefreshesAndOpensTheOptions() throws Exception {
		RouteView route = route("Piazza Venezia", 41.9012, 12.5008);
		route.onOptionsItemSelected(new RoboMenuItem(0));
		// Item 0 asks for a new destination through the same dialog. A fix is delivered again
		// because the new route needs a position.
		answer(route, "Piazza del Colosseo");
		Device.fix(route, 41.9012, 12.5008);
		waitForRows();
		assertTrue(Device.texts(route.lv).contains("Distanza: 2km"));

		route.onOptionsItemSelected(new RoboMenuItem(1));
		// Item 1 refreshes, and the rows go back to the waiting marker at once.
		assertEquals("*", Costants.tempo.get(2).getpalina());
		// A second refresh while the first still locates leaves one search listening.
		route.onOptionsItemSelected(new RoboMenuItem(1));
		// Refreshing twice must leave a single registered location listener.
		assertEquals(1, shadowOf(route.getSystemService(LocationManager.class)).getRequestLocationUpdateListeners().size());
		// A waiting row shows its progress bar, whatever string object marks it.
		Costants.tempo.get(2).setpalina(new String("*"));
		// Row 2 is built with no convertView, so the bar's visibility depends only on the marker.
		assertEquals(View.VISIBLE, route.routeAdapter.getView(2, null, route.lv).findViewById(R.id.bar).getVisibility());
		Device.fix(route, 41.9012, 12.5008);
		waitForRows();
		// Once the fix is handled, the row holds a formatted result again.
		assertTrue(Costants.tempo.get(2).getpalina().startsWith("Tempo:"));

		route.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(Preferences.class.getName(), shadowOf(route).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aServiceOffShowsDisabledAndAPlaceTheServerCannotRouteShowsTheError() throws Exception {
		// Only auto is switched off. Via Inesistente makes the other two services come back with
		// an error.
		Device.prefs().edit().putBoolean("auto", false).commit();
		RouteView route = route("Via Inesistente", 41.9012, 12.5008);
		// replaceFirst drops the header line and keeps only the service rows.
		assertEquals("Auto + Bus\nErrore informazioni\nAuto\nServizio disattivato\nBus\nErrore informazioni\n",
				Device.texts(route.lv).replaceFirst("^.*\\n", ""));
	}

	@Test
	public void timeAndDistanceRules() {
		// The string holds metres-seconds to add. So "1500-600" with 250 gives 1750 m, shown as
		// 1km 750metri, and 5 + 10 gives 15 min. Under 1000 m the distance is shown in decimal km.
		// 90 min becomes 1h 30 min, and 120 gives 2h with the minutes left blank. A string without
		// a dash gives ?.
		assertEquals("Tempo: 15 min  Distanza: 1km 750metri", Utils.calcTimeAndDistance(5, "1500-600", 250));
		assertEquals("Tempo: 5 min  Distanza: 0.6 km", Utils.calcTimeAndDistance(5, "", 600));
		assertEquals("Tempo: 1h 30 min  Distanza: 2km 0metri", Utils.calcTimeAndDistance(90, "", 2000));
		assertEquals("Tempo: 2h   Distanza: 3km 0metri", Utils.calcTimeAndDistance(120, "3000-0", 0));
		assertEquals("?", Utils.calcTimeAndDistance(5, "1500", 0));

		RouteView context = Robolectric.buildActivity(RouteView.class).get();
		// sottostringa is tested on its own, with a null first argument and a RouteView that is
		// only created, not set up, as context.
		Bus bus = new Bus(null, context);
		// 25 minutes and 1234 metres give 1km 234metri, and an empty distance string gives 0.0 km.
		// An empty time, a ? time or a ? distance gives ?, and the new String case checks that
		// emptiness is judged by content.
		assertEquals("Tempo: 25 min  Distanza: 1km 234metri", bus.sottostringa("Tempo previsto: 25 minuti", "Distanza: 1234 metri"));
		assertEquals("Tempo: 25 min  Distanza: 0.0 km", bus.sottostringa("Tempo previsto: 25 minuti", ""));
		assertEquals("?", bus.sottostringa("", "Distanza: 1234 metri"));
		assertEquals("?", bus.sottostringa(new String(""), "Distanza: 1234 metri"));
		assertEquals("?", bus.sottostringa("Tempo previsto: ?", "Distanza: 1234 metri"));
		assertEquals("?", bus.sottostringa("Tempo previsto: 25 minuti", "Distanza: ?"));
		AutoeBus autoebus = new AutoeBus(null, context);
		// The first argument is added as a car leg: 500 m and 300 s give 1234 + 500 = 1734 m and
		// 25 + 5 = 30 min. With 1 as the last argument only the time comes back, as 25min. With 2,
		// an empty car leg or an empty time gives ?.
		assertEquals("Tempo: 30 min  Distanza: 1km 734metri",
				autoebus.sottostringa("500-300", "Tempo previsto: 25 minuti", "Distanza: 1234 metri", 2));
		assertEquals("25min", autoebus.sottostringa("", "Tempo previsto: 25 minuti", "Distanza: 1234 metri", 1));
		assertEquals("?", autoebus.sottostringa("", "Tempo previsto: 25 minuti", "Distanza: 1234 metri", 2));
		assertEquals("?", autoebus.sottostringa("500-300", new String(""), "Distanza: 1234 metri", 2));
	}
}
