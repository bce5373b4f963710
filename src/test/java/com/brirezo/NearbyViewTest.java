/*
 * Robolectric tests of the nearby tab. Device.nearby gives a NearbyView located at the given
 * coordinates, and the tests read its single list, where stops, car parks and bike sharing follow
 * one another under headers named after the place. The tests cover locating by GPS or by the
 * network provider, the no-position alert and its retry, searching around a typed address, the
 * server notice dialog, a stop's arrival screens, edge cases of the list adapters, and the log
 * queries that searches and screens send.
 */
package com.brirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.brirezo.Adapter.BusAdapter;
import com.brirezo.Adapter.SeparatedListAdapter;
import com.brirezo.Model.Costants;
import com.brirezo.Model.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import romeserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class NearbyViewTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		// Every test except the notice test starts with the notice off, so the latest dialog is
		// always the one the test itself caused.
		Device.prefs().edit().putBoolean("alert", false).commit();
	}

	@Test
	public void aFixFillsStopsWithArrivalsParksAndBikesNearestFirstUnderTheStreet() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		String rows = Device.texts(nearby.lv);
		// The stops header carries the street and a house number, followed by the stop Termini at
		// 47m. Then comes an arrivals line of lines numbered in the 60s or 70s, each with its
		// minutes or In arrivo, separated by a bar. (?s) lets the trailing .* run over the
		// remaining lines.
		assertTrue(rows, rows.matches("(?s)Fermate a Piazza dei Cinquecento,\\d+\nTermini\n47m\n(7|6)\\d\\h(\\d+'|In\\harrivo)\\h\\|\\h(7|6)\\d\\h.*"));
		// assertInOrder only requires these pieces to appear in this order, so other rows in
		// between do not matter. Within a section the nearer entry comes first: TERMINI at 339m
		// before LUDOVISI, and TERMINI bikes at 102m before BARBERINI.
		Device.assertInOrder(rows, "Repubblica", "423m", "Parcheggi a Piazza dei Cinquecento,", "TERMINI", "339m", "120 posti liberi su 400",
				"LUDOVISI", "Nessun posto libero", "Bike sharing a Piazza dei Cinquecento,", "TERMINI", "102m",
				"5 bici libere su 12", "BARBERINI", "1 bici libera su 10");
	}

	@Test
	public void withGpsOffTheNetworkProviderLocates() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		LocationManager lm = nearby.getSystemService(LocationManager.class);
		// With GPS off and the network provider on, item 4 has to locate through the network
		// provider, which is the only provider the new fix is delivered on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		nearby.onOptionsItemSelected(new RoboMenuItem(4));
		Device.fix(nearby, LocationManager.NETWORK_PROVIDER, 41.8903, 12.4925);
		Device.waitForLists(nearby);
		// The Colosseo fix gives a new street in every header, so the headers show that all three
		// sections searched again.
		Device.assertInOrder(Device.texts(nearby.lv), "Fermate a Piazza del Colosseo,", "Colosseo", "Circo Massimo",
				"Parcheggi a", "Bike sharing a", "COLOSSEO", "3 bici libere su 10");
	}

	@Test
	public void noPositionAlertsAndRetryLocatesAgain() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		LocationManager lm = nearby.getSystemService(LocationManager.class);
		// Only GPS is switched off and the network provider is never enabled here, so locating
		// fails: the noposition alert appears and the list keeps its nostops row.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		nearby.onOptionsItemSelected(new RoboMenuItem(4));
		Device.waitFor(() -> nearby.getString(R.string.noposition).equals(shadowOf(Device.latestDialog()).getMessage()));
		assertTrue(Device.texts(nearby.lv).contains(nearby.getString(R.string.nostops)));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The positive button retries, and with GPS back on the progress dialog shows while it
		// waits for the next fix.
		Device.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> nearby.progDialog.isShowing());
		Device.fix(nearby, 41.8903, 12.4925);
		Device.waitForLists(nearby);
		assertTrue(Device.texts(nearby.lv).contains("Colosseo"));
	}

	@Test
	public void aroundAnAddressThenRefreshThenAroundMe() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		nearby.onOptionsItemSelected(new RoboMenuItem(3));
		AlertDialog ask = Device.latestDialog();
		((EditText) ask.findViewById(R.id.to)).setText("  ");
		// A blank address is not searched. Instead a new dialog asks whether to search around the
		// current position, and the test detects it as a different latest dialog.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> Device.latestDialog() != ask);
		assertEquals("Vuoi eseguire la ricerca intorno alla tua posizione?", shadowOf(Device.latestDialog()).getMessage());

		nearby.onOptionsItemSelected(new RoboMenuItem(3));
		AlertDialog address = Device.latestDialog();
		((EditText) address.findViewById(R.id.to)).setText("via del corso");
		// The typed address takes the place of the street found from the fix in all three headers.
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitForLists(nearby);
		Device.assertInOrder(Device.texts(nearby.lv), "Fermate a via del corso", "Piazza Colonna", "Parcheggi a via del corso",
				"Bike sharing a via del corso");

		// Emptying the shared stop cache before item 0 means Piazza Colonna can only come back if
		// the refresh searches the address again.
		Costants.stops.clear();
		nearby.onOptionsItemSelected(new RoboMenuItem(0));
		Device.waitForLists(nearby);
		assertTrue(Device.texts(nearby.lv).contains("Piazza Colonna"));

		nearby.onOptionsItemSelected(new RoboMenuItem(4));
		// Item 4 returns to the device position, so the stored destination is already empty before
		// the next fix arrives.
		assertEquals("", Costants.pos.getDest());
		Device.fix(nearby, 41.8903, 12.4925);
		Device.waitForLists(nearby);
		Device.assertInOrder(Device.texts(nearby.lv), "Fermate a Piazza del Colosseo", "Colosseo");
	}

	@Test
	public void theServerAlertShowsAndNonMostrareTurnsItOff() throws Exception {
		// This test alone turns the notice on, and it builds the whole MoveRome so the notice can
		// appear at start.
		Device.prefs().edit().putBoolean("alert", true).commit();
		Robolectric.buildActivity(MoveRome.class).setup();
		// The title check skips any other dialog that happens to be the latest while the notice is
		// still loading.
		Device.waitFor(() -> Device.latestDialog() != null && "Avviso".equals(shadowOf(Device.latestDialog()).getTitle()));
		AlertDialog alert = Device.latestDialog();
		assertEquals("Lavori in Via Nazionale: deviate le linee 64 e 75", shadowOf(alert).getMessage());
		assertEquals("OK", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The negative button stores alert as false. The default true passed to getBoolean means a
		// missing key keeps the wait from ending.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.waitFor(() -> !Device.prefs().getBoolean("alert", true));
	}

	@Test
	public void aStopOpensItsArrivalsWhichRefresh() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		// Position 1 is the first stop row, just under the header at position 0, and its intent
		// carries the stop code as STOP.
		nearby.lv.performItemClick(null, 1, 1);
		Intent intent = shadowOf(nearby).getNextStartedActivity();
		assertEquals("70101", intent.getStringExtra("STOP"));
		infobus screen = Robolectric.buildActivity(infobus.class, intent).setup().get();
		// The bar hides once the arrivals have loaded, so the rows are read only after that.
		Device.waitFor(() -> screen.findViewById(R.id.bar).getVisibility() != View.VISIBLE);
		String rows = Device.texts(screen.lv);
		Device.assertInOrder(rows, "64", "Direzione Termini");
		assertTrue(rows, rows.contains("Capolinea"));
		// Each arrival reads either as minutes and stops away or as In arrivo.
		assertTrue(rows, rows.matches("(?s).*(\\d+' - \\d+ Fermate|In arrivo).*"));

		screen.onOptionsItemSelected(new RoboMenuItem(0));
		Device.waitFor(() -> screen.findViewById(R.id.bar).getVisibility() != View.VISIBLE);
		// The refresh through item 0 must rebuild the same list. An equal row count catches rows
		// that were appended instead of replaced.
		assertEquals(rows.split("\n").length, Device.texts(screen.lv).split("\n").length);

		// The same intent, pointed at infoBikeSharingStation, shows the same arrivals under the
		// stop's name as title.
		intent.setClass(RuntimeEnvironment.getApplication(), infoBikeSharingStation.class);
		infoBikeSharingStation station = Robolectric.buildActivity(infoBikeSharingStation.class, intent).setup().get();
		Device.waitFor(() -> Device.texts(station.lv).contains("Direzione Termini"));
		assertEquals("Termini", station.getTitle());

		// A row that said "no information" and is reused for a timed arrival shows it in black.
		BusAdapter recycled = new BusAdapter(screen, R.layout.bus, new ArrayList<bus>(List.of(new bus("64", -1, -1, "6401", "Termini", "San Pietro"),
				new bus("64", 5, 3, "6401", "Termini", "San Pietro"))));
		// Position 0 has -1 minutes and -1 stops and is drawn in red.
		View row = recycled.getView(0, null, screen.lv);
		TextView arrival = row.findViewById(R.id.dist);
		assertEquals(Color.RED, arrival.getCurrentTextColor());
		// The old row is passed as convertView for position 1 (5 minutes, 3 stops). Its text
		// becomes 5' - 3 Fermate, and its colour must be set again rather than left red.
		recycled.getView(1, row, screen.lv);
		assertEquals("5' - 3 Fermate", arrival.getText().toString());
		assertEquals(Color.BLACK, arrival.getCurrentTextColor());
	}

	@Test
	public void aStopWithNoBusesShowsItsPlaceholderRowInAConsistentList() throws Exception {
		// Stop 70199 has no lines, so the screen shows a single noBuses row.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), infobus.class).setAction("percorso")
				.putExtra("STOP", "70199").putExtra("FERMATA", "Senza linee");
		infobus screen = Robolectric.buildActivity(infobus.class, intent).setup().get();
		Device.waitFor(() -> screen.findViewById(R.id.bar).getVisibility() != View.VISIBLE);
		assertEquals(screen.getString(R.string.noBuses) + "\n", Device.texts(screen.lv));
		// The list's own count must agree with its adapter's, so the list has been told about the
		// placeholder row.
		assertEquals(screen.lv.getAdapter().getCount(), screen.lv.getCount());
	}

	@Test
	public void aHeaderRenamedAloneKeepsItsSection() {
		// Each section adds a header row before its items, so three sections of one item each give
		// six rows.
		SeparatedListAdapter adapter = new SeparatedListAdapter(RuntimeEnvironment.getApplication(), 0);
		for (String section : new String[] { "Fermate", "Parcheggi", "Bike sharing" })
			adapter.addSection(section, new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), R.layout.list_header, List.of(section + " 1")));
		// Only the Fermate header changes. The other headers, and every item, keep their text and
		// order.
		adapter.setHeader(1, "Fermate a Via Nazionale", adapter.sections.get("Fermate"));
		assertEquals(List.of("Fermate a Via Nazionale", "Fermate 1", "Parcheggi", "Parcheggi 1", "Bike sharing", "Bike sharing 1"),
				IntStream.range(0, adapter.getCount()).mapToObj(adapter::getItem).toList());
	}

	@Test
	public void searchesAndScreensSendTheirLogRequests() throws Exception {
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		// Opening the nearby view logs one Stato in Luogo query per service, each with the place
		// URL-encoded, which is why Bike Sharing is written with %20.
		for (String service : new String[] { "Fermate", "Parcheggi", "Bike%20Sharing" })
			Device.waitFor(() -> TransitServer.log.stream().anyMatch(q -> q.contains("service=" + service + "&mode=Stato%20in%20Luogo")
					&& q.contains("search=Piazza%20dei%20Cinquecento")));
		nearby.onOptionsItemSelected(new RoboMenuItem(3));
		((EditText) Device.latestDialog().findViewById(R.id.to)).setText("Piazza Venezia");
		Device.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A search around an address logs a Moto a Luogo query for stops with the typed place.
		Device.waitFor(() -> TransitServer.log.stream().anyMatch(q -> q.contains("service=Fermate&mode=Moto%20a%20Luogo")
				&& q.contains("search=Piazza%20Venezia")));
		Device.waitForLists(nearby);
		// Item 1 leads to MapViewer. Once Device.next has started it, its map request shows in the
		// log as a Mappa query.
		nearby.onOptionsItemSelected(new RoboMenuItem(1));
		Device.next(nearby, com.brirezo.Maps.MapViewer.class);
		Device.waitFor(() -> TransitServer.log.stream().anyMatch(q -> q.contains("service=Mappa&so=")));
	}
}
