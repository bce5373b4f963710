/*
 * Test helpers that drive the app under Robolectric against a local TransitServer. setUp starts
 * the server, clears shared state and grants permissions, and fix feeds a simulated location and
 * pumps the main looper until the app has taken it. waitFor polls the looper against a deadline.
 * The other helpers read results: the current tab, the visible text of a view tree, the marker
 * titles on a map, the next started activity, and ordered substrings. Tests call setUp first, then
 * open a screen, then use fix or waitFor before asserting on state that background threads fill.
 */
package com.brirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brirezo.Model.Costants;
import com.brirezo.Model.MyItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import romeserver.TransitServer;

/** The device's part in a run: network up, GPS on, the permissions an install grants, a fix. */
public class Device {

	public static void setUp() throws Exception {
		// The server must run before any screen asks for data; tests stop and restart it to
		// simulate failed loads.
		TransitServer.start();
		// A new process: the app's shared lists start empty.
		Costants.tempo.clear();
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front, so the app's location and phone-state calls succeed without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
	}

	/** A GPS fix at lat, lng, handed to the listeners that screen registered. */
	public static void fix(Context screen, double lat, double lng) {
		fix(screen, LocationManager.GPS_PROVIDER, lat, lng);
	}

	/** A fix from provider; each screen has its own LocationManager, GPS on and network off. */
	public static void fix(Context screen, String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Wall time and elapsed realtime are both set, so the fix counts as fresh to code that
		// checks its age.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Uses the shadow of the screen's own LocationManager, so only the listeners that screen
		// registered get the fix.
		ShadowLocationManager manager = shadowOf(screen.getSystemService(LocationManager.class));
		manager.simulateLocation(location);
		// The app takes the fix, asks for its street on a thread of its own and starts its searches;
		// the street's answer, asked first, is let in first, so that the headers name the street.
		while (!manager.getRequestLocationUpdateListeners().isEmpty())
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Runs whatever the handled fix posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// The street comes from another thread, so Costants.pos.getVia() is polled for up to 5
		// seconds; if it is still empty the method returns without failing.
		long end = System.currentTimeMillis() + 5000;
		while (Costants.pos.getVia().isEmpty() && System.currentTimeMillis() < end)
			SystemClock.sleep(10);
	}

	/** Runs the main looper until done holds, for at most 15 seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round drains the main looper first, so results posted by background threads arrive
		// before done is checked; rounds are 20 ms apart.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not reached in 15 s");
			Thread.sleep(20);
		}
	}

	/** MoveRome started, with its first tab's search around a GPS fix at lat, lng done. */
	public static NearbyView nearby(double lat, double lng) throws InterruptedException {
		// setup takes the activity through create, start and resume before the first tab's
		// activity is fetched.
		MoveRome moveRome = Robolectric.buildActivity(MoveRome.class).setup().get();
		NearbyView nearby = (NearbyView) tab(moveRome);
		fix(nearby, lat, lng);
		waitForLists(nearby);
		return nearby;
	}

	/** Waits for the search to end and each stop found to have its arrivals. */
	public static void waitForLists(NearbyView nearby) throws InterruptedException {
		// Stops with a null id are skipped; every other stop must have a non-zero flag, and the
		// progress dialog must be closed.
		waitFor(() -> !nearby.progDialog.isShowing() && Costants.stops.stream().allMatch(f -> f.getid() == null || f.getflag() != 0));
	}

	/** The activity of the current tab. */
	public static Activity tab(TabActivity tabs) {
		// Looks the activity up in the LocalActivityManager by the current tab's tag.
		return tabs.getLocalActivityManager().getActivity(tabs.getTabHost().getCurrentTabTag());
	}

	/** The texts of the visible TextViews under view, one a line; a list gives all its rows. */
	public static String texts(View view) {
		StringBuilder s = new StringBuilder();
		// An invisible or gone view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Empty TextViews are skipped, so blank views add no empty lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			s.append(((TextView) view).getText()).append('\n');
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows are built through the adapter, so rows off screen count too; an empty adapter
			// adds nothing.
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				s.append(texts(list.getAdapter().getView(i, null, list)));
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				s.append(texts(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	public static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The activity that from started last, started with its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Consumes the next started intent and fails if it names another class; the activity is
		// then built with that intent so its extras reach it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The screen left under a new one, as a device leaves it: its window is stopped and lays out
	 * nothing until the screen comes back, while lists it shows may still grow on other threads.
	 */
	public static void covered(Activity screen) {
		// setWindowStopped is not public API, so it is called by reflection on the decor view's
		// ViewRootImpl.
		ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewRootImpl(), "setWindowStopped",
				ClassParameter.from(boolean.class, true));
	}

	/** The titles of the markers on the map, in the order they were added. */
	public static List<String> markers(MapView map) {
		List<String> titles = new ArrayList<String>();
		// Only MyItemizedOverlay layers count, and each gives only its first item, so path lines
		// and point overlays are skipped.
		for (Overlay overlay : map.getOverlays())
			if (overlay instanceof MyItemizedOverlay)
				titles.add(((MyItemizedOverlay) overlay).getItem(0).getTitle());
		return titles;
	}

	public static void assertInOrder(String text, String... parts) {
		// Each part is searched from just past the previous match, so parts must appear in order
		// without overlapping: "ab" then "b" in "abb" match at 0 and then 2.
		int at = 0;
		for (String part : parts) {
			int found = text.indexOf(part, at);
			assertTrue("no \"" + part + "\" after " + at + " in:\n" + text, found >= 0);
			at = found + part.length();
		}
	}
}
