package com.brirezo;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts MoveRome as a phone in central Rome would (network up, GPS on, a fix near Termini), with
 * the server stand-in answering, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Device.setUp();
		MoveRome moveRome = Robolectric.buildActivity(MoveRome.class).setup().get();
		final NearbyView nearby = (NearbyView) Device.tab(moveRome);
		Device.fix(nearby, 41.9012, 12.5008);
		Device.waitFor(() -> !nearby.progDialog.isShowing());
		Thread.sleep(1000);
		Device.waitFor(() -> true);
		System.out.println("---- MoveRome: tabs ----\n" + Device.texts(moveRome.getTabHost().getTabWidget()));
		Activity tab = Device.tab(moveRome);
		System.out.println("---- " + tab.getClass().getSimpleName() + " ----\n" + Device.texts(tab.getWindow().getDecorView()));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("---- dialog ----\n" + Device.texts(dialog.getWindow().getDecorView()));
	}
}
