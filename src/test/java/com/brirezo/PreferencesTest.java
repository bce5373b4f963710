/*
 * Robolectric tests of the user options. Some tests turn nearby services off in the shared
 * preferences before NearbyView or MoveRome is built. Others check the Preferences screen's back
 * key, which finishes at once when nothing changed but first shows an info dialog after a change.
 */
package com.brirezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		Device.prefs().edit().putBoolean("alert", false).commit();
	}

	@Test
	public void aNearbyServiceSwitchedOffShowsItsDisabledRow() throws Exception {
		// With fermate off, the stops section keeps its header and shows a single disabled row,
		// while parks and bikes still list TERMINI.
		Device.prefs().edit().putBoolean("fermate", false).commit();
		NearbyView nearby = Device.nearby(41.9012, 12.5008);
		Device.assertInOrder(Device.texts(nearby.lv), "Fermate a", nearby.getString(R.string.disabled),
				"Parcheggi a", "TERMINI", "Bike sharing a", "TERMINI");
	}

	@Test
	public void allThreeOffOfferTheOptions() throws Exception {
		// With all three services off no search is possible, so the nearby tab offers noServices
		// with an options button.
		Device.prefs().edit().putBoolean("fermate", false).putBoolean("parcheggi", false).putBoolean("bikes", false).commit();
		MoveRome moveRome = Robolectric.buildActivity(MoveRome.class).setup().get();
		NearbyView nearby = (NearbyView) Device.tab(moveRome);
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(nearby.getString(R.string.noServices), shadowOf(alert).getMessage());
		assertEquals(nearby.getString(R.string.options), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The always-true wait only gives the click time to take effect before the started intent
		// is read.
		Device.waitFor(() -> true);
		assertEquals(Preferences.class.getName(), shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAfterAChangeShowsTheInfoAndWithoutOneCloses() throws Exception {
		Preferences unchanged = Robolectric.buildActivity(Preferences.class).setup().get();
		// No preference was touched, so back finishes the screen at once.
		unchanged.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(unchanged.isFinishing());

		Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
		// The screen holds seven preferences, and bus starts checked.
		assertEquals(7, preferences.getPreferenceScreen().getPreferenceCount());
		CheckBoxPreference bus = (CheckBoxPreference) preferences.findPreference("bus");
		assertTrue(bus.isChecked());
		bus.setChecked(false);
		// After bus is unchecked, back keeps the screen open and shows changeInfo. Only its
		// positive button finishes the screen, and the unchecked value is then found in the stored
		// preferences.
		preferences.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(preferences.isFinishing());
		AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(preferences.getString(R.string.changeInfo), shadowOf(info).getMessage());
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(preferences::isFinishing);
		assertFalse(Device.prefs().getBoolean("bus", true));
	}
}
