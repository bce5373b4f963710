/*
 * Prints rather than asserts. After a fix near Termini fills the nearby lists, it walks the three
 * tabs and dumps each tab's view texts, plus the latest dialog whenever a new one is showing.
 */
package com.brirezo;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts MoveRome as a phone in central Rome would (network up, GPS on, a fix near Termini), with
 * the server stand-in answering, and prints what each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Device.setUp();
		MoveRome moveRome = Robolectric.buildActivity(MoveRome.class).setup().get();
		NearbyView nearby = (NearbyView) Device.tab(moveRome);
		Device.fix(nearby, 41.9012, 12.5008);
		Device.waitForLists(nearby);
		System.out.println("---- MoveRome: tabs ----\n" + Device.texts(moveRome.getTabHost().getTabWidget()));
		Dialog shown = null;
		for (int i = 0; i < 3; i++) {
			moveRome.getTabHost().setCurrentTab(i);
			// The always-true wait lets the tab switch finish before its views are read.
			Device.waitFor(() -> true);
			Activity tab = Device.tab(moveRome);
			System.out.println("---- " + tab.getClass().getSimpleName() + " ----\n" + Device.texts(tab.getWindow().getDecorView()));
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A dialog is printed only the first time it is the latest and showing, so it appears
			// under the tab where it first came up.
			if (dialog != shown && dialog.isShowing())
				System.out.println("---- its dialog ----\n" + Device.texts(dialog.getWindow().getDecorView()));
			shown = dialog;
		}
	}
}
