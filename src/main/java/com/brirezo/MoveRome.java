/*
 * Hosts the app's three tabs (nearby, route, credits) and switches between them. onCreate sets the
 * layout and builds the tabs through inizializzatab, then checks the active network. On a WiFi or
 * mobile connection it sends a connection log request and opens the first tab; otherwise
 * networkalert moves to the third tab and shows a dialog whose only button closes the activity.
 * The options menu is not built here: onPrepareOptionsMenu and onOptionsItemSelected find the
 * activity running in the current tab and hand the menu to it. Each tab indicator is a MyView made
 * of an icon and a label.
 */
package com.brirezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.brirezo.Communicator.ACLog;
import com.brirezo.Model.Costants;

/* Classe Principale:
 * Contiene il tabhost e fa da controller per il passaggio da un tab ad un altro.*/
public class MoveRome extends TabActivity {

	// Tabhost della classe:
	TabHost tabHost;
	// Elementi della classe:
	TabHost.TabSpec spec1, spec2, spec3;

	LocationManager locationManager;

	/**
	 * Set only by networkalert, so it stays null when a usable network was found at startup.
	 */
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabwidget);

		// Inizializzo il tabhost:
		tabHost = getTabHost();

		// Inzializzo i Tab del Tabhost:
		inizializzatab();

		// CONNECTION CHECKER:
		ConnectivityManager cMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which is why the check
		// below tests for null before isConnected.
		NetworkInfo network_info = cMgr.getActiveNetworkInfo();       

		// A connection of any type other than WiFi or mobile falls to the inner else and gets the
		// same alert as no connection at all.
		if (network_info != null && network_info.isConnected()) {

			// Connesso via WiFi o rete mobile
			if ((network_info.getType() == ConnectivityManager.TYPE_WIFI)
					|| (network_info.getType() == ConnectivityManager.TYPE_MOBILE)) {
				// Log di connessione
				String log = "http://logs.example/RMob/iPhone-Server/Services/Log.php?id="
						+ Costants.dev.getid(this)
						+ "&so="
						+ Costants.dev.getOS()
						+ "&device="
						+ Costants.dev.getdevice()
						+ "&rmob="
						+ Costants.dev.getversion(this);
				// The log URL carries the device id, OS, device and app version as query
				// parameters, and is only requested once a WiFi or mobile connection is confirmed.
				ACLog connlog = new ACLog(log);
				connlog.start();

				// Start con tab 1:
				tabHost.setCurrentTab(0);
			} else {
				// Network non disponibile
				networkalert();
			}
		} else {
			networkalert();
		}
	}
	
	/*
	 * ------------------------------------------------------------
	 *   													  NETWORK ALERT
	 *   															
	 *  ------------------------------------------------------------
	 */

	/* Visualizzo l'alertbox che chiede di inserire la connessione */
	public void networkalert() {
		// Index 2 is the credits tab, the third one added in inizializzatab, so the page left
		// behind the dialog is the credits tab.
		tabHost.setCurrentTab(2);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With setCancelable(false) the back key cannot dismiss the dialog, so its button, which
		// calls finish(), is the only way out.
		builder.setMessage(getString(R.string.noNetwork))
		.setCancelable(false)
		.setNegativeButton("ESCI",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						finish();
					}
				});
		alertDialog = builder.create();
		alertDialog.show();
	}

	/*
	 * ------------------------------------------------------------
	 *   													  MANAGE LAYOUT
	 *   															
	 *  ------------------------------------------------------------
	 */
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
		else
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			}
		if (newConfig.hardKeyboardHidden
				== Configuration.HARDKEYBOARDHIDDEN_NO) {
			// supports the hardware keyboard
		} else
			if (newConfig.hardKeyboardHidden
					== Configuration.HARDKEYBOARDHIDDEN_YES) {
				// doesn't support the hardware keyboard
			}
	}

	/*
	 * ------------------------------------------------------------
	 *   										   PROGRAM NAVIGATION
	 *   															
	 *  ------------------------------------------------------------
	 */


	// Metodo OnDestroy che uccide il processo dell'applicazione
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The process is killed right after the activity's own teardown, so no app state survives
		// and the next launch starts in a new process.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		// Forzo il GC
		System.gc();
	}

	/*
	 * ------------------------------------------------------------
	 *   													 TABHOST MANAGEMENT
	 *   															
	 *  ------------------------------------------------------------
	 */


	/* Inizializzazione dei tab */
	private void inizializzatab() {
		Intent intent1, intent2, intent3;

		// Each intent is started as an activity embedded in its tab.
		intent1 = new Intent().setClass(this, NearbyView.class);
		intent2 = new Intent().setClass(this, RouteView.class);
		intent3 = new Intent().setClass(this, CreditsView.class);

		// Ogni tab usa MyView come indicatore (icona + etichetta)
		spec1 = tabHost
				.newTabSpec(getString(R.string.Around))
				.setIndicator(new MyView(this, R.drawable.nearby,
						getString(R.string.Around))).setContent(intent1);

		spec2 = tabHost
				.newTabSpec(getString(R.string.route))
				.setIndicator(new MyView(this, R.drawable.route,
						getString(R.string.route))).setContent(intent2);

		spec3 = tabHost
				.newTabSpec(getString(R.string.Credits))
				.setIndicator(new MyView(this, R.drawable.info,
						getString(R.string.Credits))).setContent(intent3);

		// The order of addTab fixes the tab indexes 0, 1 and 2 that setCurrentTab uses in onCreate
		// and networkalert.
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);

	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The current tag is the label string given to newTabSpec, and TabHost uses that tag as
		// the id of the tab's activity in the LocalActivityManager, so this lookup returns the
		// activity shown in the tab.
		String tab = tabHost.getCurrentTabTag();
		// Clearing first stops items from a previously shown tab from remaining after the user
		// switches tabs.
		menu.clear();
		Activity a = getLocalActivityManager().getActivity(tab);
		a.onCreateOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	// Inoltra la selezione del menu all'activity del tab corrente
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String tab = tabHost.getCurrentTabTag();
		Activity a = getLocalActivityManager().getActivity(tab);
		// True is returned whatever the tab's activity returns, so every selection counts as
		// handled here.
		a.onOptionsItemSelected(item);
		return true;
	}

	
	public static class MyView extends LinearLayout {
		public MyView(Context context, int imageResourceId, String label) {
			super(context);
			// Inflating with this as the root attaches tab_indicator to MyView itself, so layout
			// is this view and must contain the image and tab_label ids.
			View layout = LayoutInflater.from(context).inflate(
					R.layout.tab_indicator, this);
			ImageView im = (ImageView) layout.findViewById(R.id.image);
			im.setImageResource(imageResourceId);
			TextView tv = (TextView) layout.findViewById(R.id.tab_label);
			tv.setText(label);
		}
    }



}
