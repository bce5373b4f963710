/*
 * Robolectric tests of the MoveRome tab activity. Each test builds a fresh activity after the
 * common setup and checks one area: the three tabs, the alert shown when there is no network, the
 * options menu that follows the current tab, and the pages the credits buttons open. Device.tab
 * gives the activity shown in the current tab. Server traffic is checked through the query strings
 * collected in TransitServer.log.
 */
package com.brirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import romeserver.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class MoveRomeTest {

	@Before
	public void setUp() throws Exception {
		// Every test relies on this shared preparation before it builds its own MoveRome.
		Device.setUp();
	}

	@Test
	public void startShowsTheThreeTabsWithTheirScreensAndLogsTheStart() throws Exception {
		MoveRome moveRome = Robolectric.buildActivity(MoveRome.class).setup().get();
		// The expected string ends each label with a newline, so three tabs give three lines.
		assertEquals("Qui intorno\nPercorso\nCredits\n", Device.texts(moveRome.getTabHost().getTabWidget()));
		assertTrue(Device.tab(moveRome) instanceof NearbyView);
		moveRome.getTabHost().setCurrentTab(1);
		assertTrue(Device.tab(moveRome) instanceof RouteView);
		moveRome.getTabHost().setCurrentTab(2);
		assertTrue(Device.tab(moveRome) instanceof CreditsView);
		// The start query is awaited rather than asserted at once, because the log may fill only
		// after setup returns.
		Device.waitFor(() -> TransitServer.log.stream().anyMatch(q -> q.contains("device=robolectric")));
	}

	@Test
	public void withoutNetworkTheAlertStandsOverCreditsAndEsciCloses() throws Exception {
		// With the server stopped and no active network info, the activity opens on the credits
		// tab with the noNetwork alert over it.
		TransitServer.stop();
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		MoveRome moveRome = Robolectric.buildActivity(MoveRome.class).setup().get();
		assertTrue(Device.tab(moveRome) instanceof CreditsView);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(moveRome.getString(R.string.noNetwork), shadowOf(alert).getMessage());
		assertEquals("ESCI", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click finishes the activity, and waitFor covers that happening after performClick
		// returns.
		Device.waitFor(moveRome::isFinishing);
	}

	@Test
	public void theMenuIsTheCurrentTabsAndItsChoiceGoesToThatTab() {
		MoveRome moveRome = Robolectric.buildActivity(MoveRome.class).setup().get();
		Menu menu = new RoboMenu(moveRome);
		// onPrepareOptionsMenu fills the menu for whichever tab is current, so the same RoboMenu
		// is filled again after switching. On the nearby tab item 3 carries AroundAt. On the route
		// tab the menu has three items, and item 0 is newRoute.
		moveRome.onPrepareOptionsMenu(menu);
		assertEquals(moveRome.getString(R.string.AroundAt), menu.findItem(3).getTitle());
		moveRome.getTabHost().setCurrentTab(1);
		moveRome.onPrepareOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals(moveRome.getString(R.string.newRoute), menu.findItem(0).getTitle());
		// Item 2 on the route tab starts Preferences from the tab's own activity, so the intent is
		// read from the tab's shadow and not from MoveRome's.
		moveRome.onOptionsItemSelected(new RoboMenuItem(2));
		Intent started = shadowOf(Device.tab(moveRome)).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void eachCreditsButtonOpensItsPage() {
		MoveRome moveRome = Robolectric.buildActivity(MoveRome.class).setup().get();
		moveRome.getTabHost().setCurrentTab(2);
		CreditsView credits = (CreditsView) Device.tab(moveRome);
		String[] expected = { "http://www.rmob-apps.example/", "http://www.rmob-apps.example/apps",
				"mailto:info@rmob-apps.example", "http://www.rmob-apps.example/facebook", "http://www.rmob-apps.example/twitter" };
		int[] buttons = { R.id.sito, R.id.apps, R.id.mail, R.id.facebook, R.id.twitter };
		// Buttons and expected prefixes are matched by index. Only the mail button at index 2
		// sends ACTION_SENDTO; the others send ACTION_VIEW. startsWith accepts data strings that
		// go on past the prefix.
		for (int i = 0; i < buttons.length; i++) {
			credits.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(credits).getNextStartedActivity();
			assertEquals(i == 2 ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, intent.getAction());
			assertTrue(intent.getDataString(), intent.getDataString().startsWith(expected[i]));
		}
	}
}
