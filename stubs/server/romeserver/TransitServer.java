/*
 * Stand-in for the transit server (/RMob/iPhone-Server/Services/*.php) and for Google's reverse
 * geocoding (/maps/geo, CSV) and directions (/maps/api/directions/json), none of which can be had
 * here. It listens on port 80 of this machine (stubs/hosts sends every host name of the app here)
 * and works out each answer from the request and the places in stubs/server/rome.txt: distances
 * and nearest first, the next bus from each path's headway and the clock, a bus route along one
 * line, a car route with traffic states, the nearest street. Log.php requests are recorded.
 */
package romeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class TransitServer {

	record Place(String id, String name, String street, double lat, double lng, String a, String b) {
	}

	record Line(String number, String pathId, int headway, List<Place> stops) {
	}

	/** Walking speed in metres a minute, minutes between two stops, how far one walks to a stop. */
	static final double WALK = 80, STOP_MINUTES = 2, WALK_RADIUS = 800;
	static final Place CENTRE = new Place("", "Piazza Venezia", "", 41.8958, 12.4826, "", "");

	/** The query of every Log.php request, in the order they came. */
	public static final List<String> log = new CopyOnWriteArrayList<String>();

	static final List<Place> streets = new ArrayList<Place>(), stops = new ArrayList<Place>(),
			parks = new ArrayList<Place>(), bikes = new ArrayList<Place>();
	static final List<Line> lines = new ArrayList<Line>();
	static String alert = "";
	private static HttpServer server;

	/** Starts the server once; a server already on the port (another test's) is used as it is. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		load(new File("stubs/server/rome.txt"));
		try {
			server = HttpServer.create(new InetSocketAddress(80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", TransitServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	static void load(File data) throws IOException {
		Map<String, Place> byId = new HashMap<String, Place>();
		streets.clear(); stops.clear(); parks.clear(); bikes.clear(); lines.clear();
		for (String row : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = row.split("\\|");
			switch (f[0]) {
			case "STREET" -> streets.add(new Place("", f[1], f[1], d(f[2]), d(f[3]), "", ""));
			case "STOP" -> {
				Place stop = new Place(f[1], f[2], "", d(f[3]), d(f[4]), "", "");
				stops.add(stop);
				byId.put(f[1], stop);
			}
			case "LINE" -> {
				List<Place> path = new ArrayList<Place>();
				for (String id : f[4].split(","))
					path.add(byId.get(id));
				lines.add(new Line(f[1], f[2], Integer.parseInt(f[3]), path));
			}
			case "PARK" -> parks.add(new Place("", f[1], f[2], d(f[3]), d(f[4]), f[5], f[6]));
			case "BIKE" -> bikes.add(new Place("", f[1], f[2], d(f[3]), d(f[4]), f[5], f[6]));
			case "ALERT" -> alert = row.substring(6);
			default -> { }
			}
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		String service = path.substring(path.lastIndexOf('/') + 1);
		String body;
		try {
			body = switch (service) {
			case "Log.php" -> {
				log.add(raw);
				System.out.println("Log.php " + raw);
				yield "";
			}
			case "GetAlertText.php" -> alert;
			case "StopsAround.php" -> stopsAround(q);
			case "BusesAtStop.php" -> busesAtStop(q.get("stopID"));
			case "GetBusPath.php" -> busPath(q.get("pathID"));
			case "ParkAround.php" -> parkAround(q);
			case "BikeSharing.php" -> bikeSharing(q);
			case "Percorso.php" -> busRoute(q);
			case "NewTraveltime.php" -> carRoute(q);
			case "geo" -> reverseGeocode(q.get("q"));
			case "json" -> directions(q);
			default -> null;
			};
		} catch (RuntimeException e) {
			body = null;
		}
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---- the transit services ----

	static String stopsAround(Map<String, String> q) {
		StringBuilder x = new StringBuilder("<BUSSTOPS>");
		Place centre = at(q, "lat", "long", "start");
		if (centre != null)
			for (Place stop : nearest(stops, centre, 1000))
				x.append(busStop(stop, centre));
		return x.append("</BUSSTOPS>").toString();
	}

	static String busesAtStop(String stopId) {
		Place stop = stop(stopId);
		if (stop == null)
			return exception("FERMATA_SCONOSCIUTA");
		Map<Line, int[]> arrivals = new LinkedHashMap<Line, int[]>();
		for (Line line : lines) {
			int j = line.stops().indexOf(stop);
			if (j >= 0)
				arrivals.put(line, nextBus(line, j));
		}
		List<Line> through = new ArrayList<Line>(arrivals.keySet());
		through.sort(Comparator.comparingInt(line -> arrivals.get(line)[0]));
		StringBuilder x = new StringBuilder("<BUSESATSTOP>");
		for (Line line : through)
			x.append("<BUSATSTOP>").append(tag("LINENUMBER", line.number())).append(tag("TIMELEFT", arrivals.get(line)[0]))
					.append(tag("STOPSLEFT", arrivals.get(line)[1])).append(tag("PATHID", line.pathId()))
					.append(tag("START", line.stops().get(0).name()))
					.append(tag("END", line.stops().get(line.stops().size() - 1).name())).append("</BUSATSTOP>");
		return x.append("</BUSESATSTOP>").toString();
	}

	/**
	 * Buses leave the first stop every headway minutes from midnight and take STOP_MINUTES a stop.
	 * Gives the minutes to the next bus at stop j and the stops it still has to run; 1000 and 1000
	 * at the first stop, where buses wait at the terminus.
	 */
	static int[] nextBus(Line line, int j) {
		if (j == 0)
			return new int[] { 1000, 1000 };
		double left = minutesToBus(line, j);
		int minutes = (int) left;
		return new int[] { minutes, minutes == 0 ? 0 : Math.min(j, (int) Math.ceil(left / STOP_MINUTES)) };
	}

	static double minutesToBus(Line line, int j) {
		double now = LocalTime.now().toSecondOfDay() / 60.0, offset = j * STOP_MINUTES;
		return Math.ceil((now - offset) / line.headway()) * line.headway() + offset - now;
	}

	static String busPath(String pathId) {
		for (Line line : lines)
			if (line.pathId().equals(pathId)) {
				StringBuilder x = new StringBuilder("<BUSPATH>");
				for (Place stop : line.stops())
					x.append(busStop(stop, null));
				return x.append("</BUSPATH>").toString();
			}
		return exception("PERCORSO_SCONOSCIUTO");
	}

	static String busStop(Place stop, Place from) {
		StringBuilder x = new StringBuilder("<BUSSTOP>").append(tag("STOPNAME", stop.name())).append(tag("ATACID", stop.id()));
		if (from != null)
			x.append(tag("DISTANCE", km(distance(from, stop))));
		x.append(tag("LAT", stop.lat())).append(tag("LONG", stop.lng())).append("<LINESLIST>");
		List<String> numbers = new ArrayList<String>();
		for (Line line : lines)
			if (line.stops().contains(stop) && !numbers.contains(line.number())) {
				numbers.add(line.number());
				x.append(tag("BUSLINE", line.number()));
			}
		return x.append("</LINESLIST></BUSSTOP>").toString();
	}

	static String parkAround(Map<String, String> q) {
		StringBuilder x = new StringBuilder("<PARKS>");
		Place centre = at(q, "lat", "long", "via");
		if (centre != null)
			for (Place park : nearest(parks, centre, radius(q)))
				x.append("<PARK>").append(tag("PARKNAME", park.name())).append(tag("VIA", park.street()))
						.append(tag("LAT", park.lat())).append(tag("LONG", park.lng())).append(tag("POSTI", park.a()))
						.append(tag("DISPONIBILITA", park.b())).append(tag("DISTANCE", km(distance(centre, park))))
						.append("</PARK>");
		return x.append("</PARKS>").toString();
	}

	static String bikeSharing(Map<String, String> q) {
		StringBuilder x = new StringBuilder("<BIKESHARINGSTATIONS>");
		Place centre = at(q, "lat", "long", "address");
		if (centre != null)
			for (Place bike : nearest(bikes, centre, radius(q)))
				x.append("<BIKESHARINGSTATION>").append(tag("STATIONNAME", bike.name())).append(tag("ADDRESS", bike.street()))
						.append(tag("DISTANCE", km(distance(centre, bike)))).append(tag("LAT", bike.lat()))
						.append(tag("LONG", bike.lng())).append(tag("FREEBIKES", bike.a())).append(tag("TOTALBIKES", bike.b()))
						.append("</BIKESHARINGSTATION>");
		return x.append("</BIKESHARINGSTATIONS>").toString();
	}

	/**
	 * The trip by one line that is quickest on average: a walk to a stop within WALK_RADIUS of the
	 * start, half a headway's wait and the ride, then a walk from a stop within WALK_RADIUS of the
	 * end. Its time counts the wait for the next bus by the clock.
	 */
	static String busRoute(Map<String, String> q) {
		Place from = at(q, "lat", "long", "start"), to = street(q.get("end"));
		if (from == null || to == null)
			return exception("INDIRIZZO_SCONOSCIUTO");
		Line best = null;
		int board = 0, alight = 0;
		double bestMinutes = Double.MAX_VALUE;
		for (Line line : lines)
			for (int i = 0; i < line.stops().size(); i++)
				for (int j = i + 1; j < line.stops().size(); j++) {
					double walk1 = distance(from, line.stops().get(i)), walk2 = distance(line.stops().get(j), to);
					if (walk1 > WALK_RADIUS || walk2 > WALK_RADIUS)
						continue;
					double minutes = (walk1 + walk2) / WALK + line.headway() / 2.0 + (j - i) * STOP_MINUTES;
					if (minutes < bestMinutes) {
						bestMinutes = minutes;
						best = line;
						board = i;
						alight = j;
					}
				}
		if (best == null)
			return exception("NESSUN_PERCORSO");
		Place on = best.stops().get(board), off = best.stops().get(alight);
		bestMinutes += minutesToBus(best, board) - best.headway() / 2.0;
		String direction = best.stops().get(best.stops().size() - 1).name();
		double metres = distance(from, on) + distance(off, to);
		for (int i = board; i < alight; i++)
			metres += distance(best.stops().get(i), best.stops().get(i + 1));
		return "<PERCORSO>" + "<START>" + tag("VIA", from.name()) + tag("LAT", from.lat()) + tag("LONG", from.lng()) + "</START>"
				+ "<END>" + tag("VIA", to.name()) + tag("LAT", to.lat()) + tag("LONG", to.lng()) + "</END>"
				+ placemark("Cammina fino alla fermata: " + on.name(), tag("DESCRIPTION", Math.round(distance(from, on)) + " metri a piedi"))
				+ placemark("Prendi il " + best.number() + " alla fermata: " + on.name(),
						tag("DESCRIPTION", "Direzione " + direction) + tag("DESCRIPTION", "Scendi dopo " + (alight - board) + " fermate a " + off.name())
								+ tag("PALINA", on.id()) + tag("BUSLINE", best.number()) + tag("DIRECTION", direction)
								+ tag("FERMATE", alight - board) + tag("PATHID", best.pathId()) + tag("STOPID", on.id()))
				+ placemark("Scendi alla fermata: " + off.name(), tag("DESCRIPTION", Math.round(distance(off, to)) + " metri a piedi fino a " + to.name()))
				+ "<PLACEMARK>" + tag("STEP", "Arrivo: " + to.name()) + "</PLACEMARK>"
				+ tag("METRI", Math.round(metres) + " metri") + tag("TEMPO", Math.round(bestMinutes) + " minuti") + "</PERCORSO>";
	}

	static String placemark(String step, String desc) {
		return "<PLACEMARK>" + tag("STEP", step) + "<LISTDESC>" + desc + "</LISTDESC></PLACEMARK>";
	}

	// ---- car routes: NewTraveltime.php and Google's directions ----

	/** A leg of a car route: from, to, the street it runs on, seconds and traffic state of each half. */
	record Leg(Place from, Place to, String street, String heading, double metres, double seconds, String[] traffic, Place middle) {
	}

	/**
	 * Drives along the start's latitude, then along the end's longitude; traffic thickens near
	 * CENTRE and is not monitored ("stimato") past 1250 m from it.
	 */
	static List<Leg> drive(Place from, Place to) {
		Place corner = new Place("", "", "", from.lat(), to.lng(), "", "");
		List<Leg> legs = new ArrayList<Leg>();
		for (Place[] ends : new Place[][] { { from, corner }, { corner, to } }) {
			double metres = distance(ends[0], ends[1]);
			if (metres < 1)
				continue;
			Place middle = new Place("", "", "", (ends[0].lat() + ends[1].lat()) / 2, (ends[0].lng() + ends[1].lng()) / 2, "", "");
			String[] traffic = { traffic(ends[0], middle), traffic(middle, ends[1]) };
			double seconds = metres / 2 / speed(traffic[0]) + metres / 2 / speed(traffic[1]);
			String heading = ends[0].lat() == ends[1].lat() ? (ends[1].lng() > ends[0].lng() ? "est" : "ovest")
					: (ends[1].lat() > ends[0].lat() ? "nord" : "sud");
			legs.add(new Leg(ends[0], ends[1], nearestStreet(middle).name(), heading, metres, seconds, traffic, middle));
		}
		return legs;
	}

	static String traffic(Place a, Place b) {
		double d = distance(CENTRE, new Place("", "", "", (a.lat() + b.lat()) / 2, (a.lng() + b.lng()) / 2, "", ""));
		return d < 500 ? "congestionato" : d < 1000 ? "intenso" : d < 1250 ? "scorrevole" : "stimato";
	}

	/** Metres a second for each traffic state. */
	static double speed(String traffic) {
		return switch (traffic) {
		case "congestionato" -> 7 / 3.6;
		case "intenso" -> 15 / 3.6;
		default -> 30 / 3.6;
		};
	}

	static String instruction(List<Leg> legs, int i) {
		Leg leg = legs.get(i);
		if (i == 0)
			return "Procedi verso " + leg.heading() + " su " + leg.street();
		String before = legs.get(i - 1).heading();
		boolean left = (before.equals("est") && leg.heading().equals("nord")) || (before.equals("ovest") && leg.heading().equals("sud"));
		return "Svolta a " + (left ? "sinistra" : "destra") + " verso " + leg.heading() + " su " + leg.street();
	}

	static String carRoute(Map<String, String> q) {
		Place from = at(q, "lat", "lon", null), to = street(q.get("dst"));
		if (from == null || to == null)
			return exception("INDIRIZZO_SCONOSCIUTO");
		List<Leg> legs = drive(from, to);
		double metres = 0, seconds = 0;
		StringBuilder steps = new StringBuilder(), points = new StringBuilder();
		for (int i = 0; i < legs.size(); i++) {
			Leg leg = legs.get(i);
			metres += leg.metres();
			seconds += leg.seconds();
			steps.append("<step>").append(tag("indicazioni", instruction(legs, i))).append(tag("distanza", Math.round(leg.metres()) + " m")).append("</step>");
			String before = i == 0 ? "" : tag("fine", legs.get(i - 1).traffic()[1]);
			points.append("<geopoint>").append(tag("lat", leg.from().lat())).append(tag("lon", leg.from().lng())).append(before)
					.append(tag("inizio", leg.traffic()[0])).append("</geopoint>");
			points.append("<geopoint>").append(tag("lat", leg.middle().lat())).append(tag("lon", leg.middle().lng()))
					.append(tag("fine", leg.traffic()[0])).append(tag("inizio", leg.traffic()[1])).append("</geopoint>");
		}
		if (!legs.isEmpty())
			points.append("<geopoint>").append(tag("lat", to.lat())).append(tag("lon", to.lng()))
					.append(tag("fine", legs.get(legs.size() - 1).traffic()[1])).append("</geopoint>");
		return "<percorso>" + tag("tempo", Math.round(seconds / 60) + " min") + tag("distanza_totale", km(metres) + " km")
				+ "<partenza>" + escape(from.name()) + tag("lat", from.lat()) + tag("lon", from.lng()) + "</partenza>"
				+ "<arrivo>" + escape(to.name()) + tag("lat", to.lat()) + tag("lon", to.lng()) + "</arrivo>"
				+ steps + points + "</percorso>";
	}

	/**
	 * The only parameters read are origin and destination, so mode and the others are ignored and
	 * every answer is a car route, whereas Google's directions service honours mode (walking,
	 * transit and so on).
	 */
	static String directions(Map<String, String> q) {
		Place from = place(q.get("origin")), to = place(q.get("destination"));
		// When origin or destination is neither "lat,lng" nor a known street, this stub answers
		// ZERO_RESULTS. Google instead gives NOT_FOUND for a place it cannot geocode and keeps
		// ZERO_RESULTS for when no route exists.
		if (from == null || to == null)
			return "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}";
		// The route has at most two straight legs: along the start's latitude, then along the
		// end's longitude. Google's route follows the road network instead.
		List<Leg> legs = drive(from, to);
		double metres = 0, seconds = 0;
		StringBuilder steps = new StringBuilder();
		for (int i = 0; i < legs.size(); i++) {
			Leg leg = legs.get(i);
			metres += leg.metres();
			seconds += leg.seconds();
			steps.append(i == 0 ? "" : ",").append("{\"html_instructions\":").append(json(instruction(legs, i).replace(leg.street(), "<b>" + leg.street() + "</b>")))
					.append(",\"distance\":").append(amount(leg.metres(), Math.round(leg.metres()) + " m"))
					.append(",\"duration\":").append(amount(leg.seconds(), Math.max(1, Math.round(leg.seconds() / 60)) + " min"))
					.append(",\"start_location\":").append(location(leg.from())).append(",\"end_location\":").append(location(leg.to()))
					.append(",\"polyline\":{\"points\":").append(json(polyline(leg.from(), leg.middle(), leg.to()))).append("}}");
		}
		// The reply holds only status and one route with one leg. Fields Google also sends, such
		// as overview_polyline, bounds, summary and geocoded_waypoints, are absent.
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"start_address\":" + json(from.name() + ", Roma")
				+ ",\"end_address\":" + json(to.name() + ", Roma") + ",\"start_location\":" + location(from)
				+ ",\"end_location\":" + location(to) + ",\"distance\":" + amount(metres, km(metres) + " km")
				+ ",\"duration\":" + amount(seconds, Math.round(seconds / 60) + " min") + ",\"steps\":[" + steps + "]}]}]}";
	}

	static String amount(double value, String text) {
		return "{\"value\":" + Math.round(value) + ",\"text\":" + json(text) + "}";
	}

	static String location(Place p) {
		return "{\"lat\":" + p.lat() + ",\"lng\":" + p.lng() + "}";
	}

	/** Google's encoded polyline: each delta of 1e-5 degrees, zig-zag signed, in 5-bit chunks plus 63. */
	static String polyline(Place... points) {
		StringBuilder s = new StringBuilder();
		long lat = 0, lng = 0;
		for (Place p : points) {
			long la = Math.round(p.lat() * 1e5), ln = Math.round(p.lng() * 1e5);
			for (long delta : new long[] { la - lat, ln - lng }) {
				long v = delta < 0 ? ~(delta << 1) : delta << 1;
				while (v >= 0x20) {
					s.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				s.append((char) (v + 63));
			}
			lat = la;
			lng = ln;
		}
		return s.toString();
	}

	/** "200,8,"street, number, Roma"", the number growing with the distance from the street's point. */
	static String reverseGeocode(String q) {
		Place p = place(q);
		// Only "lat,lng" queries get an address here, since a street found by name keeps an empty
		// id. A street name, which Google's CSV geocoder would answer with "200,accuracy,lat,lng",
		// gets 602 instead.
		if (p == null || p.id().isEmpty())
			return "602,0,0,0";
		Place street = nearestStreet(p);
		// The accuracy field is always 8, and the house number is made up as 1 plus the metres to
		// the street's point over ten, rounded. For example, 95 m gives 1 + 10 = 11.
		return "200,8,\"" + street.name() + ", " + (1 + Math.round(distance(p, street) / 10)) + ", Roma\"";
	}

	// ---- places ----

	/** The point of a request: its lat and lng parameters, else the street named by the other one. */
	static Place at(Map<String, String> q, String lat, String lng, String street) {
		if (q.get(lat) != null && q.get(lng) != null)
			return place(q.get(lat) + "," + q.get(lng));
		return street == null ? null : street(q.get(street));
	}

	/** "lat,lng" (its id "ll", named by its nearest street), or a street. */
	static Place place(String text) {
		if (text == null)
			return null;
		String[] ll = text.split(",");
		try {
			Place p = new Place("ll", "", "", d(ll[0]), d(ll[1]), "", "");
			return new Place("ll", nearestStreet(p).name(), "", p.lat(), p.lng(), "", "");
		} catch (RuntimeException e) {
			return street(text);
		}
	}

	/** A street by name, whatever the case, the %20, a trailing ", Roma" or a house number. */
	static Place street(String text) {
		if (text == null)
			return null;
		String name = text.replace("%20", " ").toLowerCase(Locale.ITALIAN).replaceAll("\\s*,\\s*roma\\s*$", "")
				.replaceAll("[\\s,]+\\d+\\s*$", "").trim();
		for (Place street : streets)
			if (street.name().toLowerCase(Locale.ITALIAN).equals(name))
				return street;
		return null;
	}

	static Place nearestStreet(Place p) {
		return nearest(streets, p, Double.MAX_VALUE).get(0);
	}

	static Place stop(String id) {
		for (Place stop : stops)
			if (stop.id().equals(id))
				return stop;
		return null;
	}

	static List<Place> nearest(List<Place> places, Place centre, double radius) {
		List<Place> near = new ArrayList<Place>();
		for (Place p : places)
			if (distance(centre, p) <= radius)
				near.add(p);
		near.sort(Comparator.comparingDouble(p -> distance(centre, p)));
		return near;
	}

	static double radius(Map<String, String> q) {
		return q.get("distance") == null ? 2000 : d(q.get("distance"));
	}

	/** Metres between two points on the sphere. */
	static double distance(Place a, Place b) {
		double dLat = Math.toRadians(b.lat() - a.lat()), dLng = Math.toRadians(b.lng() - a.lng());
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a.lat())) * Math.cos(Math.toRadians(b.lat())) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- text ----

	static double d(String s) {
		return Double.parseDouble(s.trim());
	}

	static String km(double metres) {
		return String.format(Locale.ROOT, "%.3f", metres / 1000);
	}

	static String exception(String type) {
		return "<RESPONSE><EXCEPTION>" + tag("TYPE", type) + "</EXCEPTION></RESPONSE>";
	}

	static String tag(String name, Object value) {
		return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
