package com.brirezo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

public class Preferences extends PreferenceActivity {

	SharedPreferences prefs;
	boolean fermate;
	boolean parcheggi;
	boolean bikesharing;
	boolean auto;
	boolean autoebus;
	boolean bus;
	boolean alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.layout.pref);

		setTitle(R.string.Pref);

		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// These snapshots are what controlValues() compares against, so any key added to the
		// preference screen needs both a read here and a check there.
		fermate = prefs.getBoolean("fermate", true);
		parcheggi = prefs.getBoolean("parcheggi", true);
		bikesharing = prefs.getBoolean("bikes", true);
		auto = prefs.getBoolean("auto", true);
		autoebus = prefs.getBoolean("park", true);
		bus = prefs.getBoolean("bus", true);
		
		alert = prefs.getBoolean("alert", true);
	}

	/**
	 * Intercepts the Back button and, if settings were changed, shows a dialog
	 * before closing.
	 * 
	 * @return false for the Back button, otherwise the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		// The default Back handling is skipped. The screen closes only through finish() in
		// showAlert(), either at once or after OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlert();
			returnValue = false;
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Closes at once when nothing changed, otherwise shows an informational
	 * dialog that closes the screen on OK.
	 */
	private void showAlert() {

		if (controlValues() == false) {
			finish(); // MANTIENE SSE LE STESSE X NON CREARE ALERT
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.changeInfo))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Returns true if any of the seven keys now differs from the value read in onCreate. Both
	 * reads use the same default of true, so a key that was never stored counts as unchanged.
	 */
	private boolean controlValues() {
		if (fermate == prefs.getBoolean("fermate", true)
				&& parcheggi == prefs.getBoolean("parcheggi", true)
				&& bikesharing == prefs.getBoolean("bikes", true)
				&& auto == prefs.getBoolean("auto", true)
				&& autoebus == prefs.getBoolean("park", true)
				&& bus == prefs.getBoolean("bus", true)
				&& alert == prefs.getBoolean("alert", true)) {
			return false;
		}

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// lanscape
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// portrait
		}

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			// display
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			// hidden
		}
	}

}
