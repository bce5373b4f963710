/*
 * Shows a sectioned list of transit stops, car parks and bike-sharing stations around either a GPS
 * fix or a typed place, and opens a detail or map screen for a tapped row. The rows of each
 * section come from the shared lists in Costants, which this screen resets, fills with placeholder
 * rows and redraws. A search begins with startSearch, which rebuilds the enabled service objects
 * and shows a progress dialog. It then continues with either a GPS lookup in localizza or a
 * message 2 posted by hand, and the handler turns message 2 into connect calls on each service.
 * The hm map holds done flags keyed by service name, and message 3 closes the progress dialog once
 * every flag is true.
 */
package com.brirezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.brirezo.Adapter.BikeSharingStationsAdapter;
import com.brirezo.Adapter.FermateAdapter;
import com.brirezo.Adapter.ParkAdapter;
import com.brirezo.Adapter.SeparatedListAdapter;
import com.brirezo.Communicator.ACAlert;
import com.brirezo.Communicator.ACbus;
import com.brirezo.Communicator.locgps;
import com.brirezo.Communicator.timer;
import com.brirezo.Maps.MapBike;
import com.brirezo.Maps.MapPark;
import com.brirezo.Maps.MapViewer;
import com.brirezo.Model.BikeSharingStation;
import com.brirezo.Model.Costants;
import com.brirezo.Model.bus;
import com.brirezo.Model.fermate;
import com.brirezo.Model.parcheggio;
import com.brirezo.Services.BikeSharing;
import com.brirezo.Services.ParkAround;
import com.brirezo.Services.StopsAround;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NearbyView extends Activity {

	/**
	 * Most recent dialog built by alert or by the handler's notice; dialogdati uses its own local
	 * dialog instead.
	 */
	private AlertDialog alertDialog = null;
	Handler mHandler = null;
	ProgressDialog progDialog = null;
	SeparatedListAdapter adapter = null;
	/**
	 * Coordinates passed to the services: set from Costants.pos on a GPS fix, and set to null for
	 * a typed-place search so that connect falls through to its destination branch.
	 */
	String lat = new String(), lng = new String();
	ArrayList<bus> busarr = null;
	ACbus bus = null;
	timer time = null;
	locgps local = null;
	public ListView lv = null;
	StopsAround stops = null;
	ParkAround parks = null;
	BikeSharing bikes = null;
	private boolean prefAlert = true;

	/**
	 * Done flags keyed by service name; the disabled branches of Services remove "StopsAround",
	 * "ParkAround" and "BikeSharing". stopTimeout waits for every value to be true, and
	 * clearhashmap resets them to false before each search.
	 */
	public HashMap<String, Boolean> hm = new HashMap<String, Boolean>();

	/**
	 * Enabled sections, reloaded from preferences by getPrefs on each Services call; a false flag
	 * makes controlInfo show a single disabled row.
	 */
	boolean prefstops = true, prefparks = true, prefbikes = true;

	FermateAdapter fermateAdapter;
	ParkAdapter parkAdapter;
	BikeSharingStationsAdapter bikeAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		// InitSection must run after this because it adds the three sections to this adapter; its
		// order (stops, parks, bikes) gives the section numbers 1, 2 and 3 used by setHeader and
		// clickitem.
		adapter = new SeparatedListAdapter(this, 0);

		InitSection();

		lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter);

		lv.setTextFilterEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item view type is read as the section number, which clickitem switches on.
				int header = adapter.getItemViewType(position);

				clickitem(position, header);
			}
		});

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Message 2 starts the network search: obj "Y" means a GPS fix arrived, and any
				// other obj means the typed place in Costants.pos is to be searched.
				case 2:
					if (msg.obj != null && msg.obj.equals("Y")) {
						// The timer started by localizza is stopped only when a fix came in.
						if (time != null && time.isAlive()
								&& !time.isInterrupted()) {
							time.ferma();
						}
					}

					// Nothing happens unless the progress dialog is still up, so a search the user
					// cancelled from that dialog is not resumed.
					if (progDialog != null && progDialog.isShowing()) {
						String via = "";

						try {
							// Appends the street name to each section header, e.g. " a Via Roma"
							// when getVia returns "Via Roma"; any exception leaves the headers as
							// they were.
							if (Costants.pos.getVia() != null && !Costants.pos.getVia().equals("")) {
								via = " a " + Costants.pos.getVia();
							}

							adapter.setHeader(1, getString(R.string.fermate)
									+ via, fermateAdapter);
							adapter.setHeader(2,
									getString(R.string.parcheggi) + via,
									parkAdapter);
							adapter.setHeader(3,
									getString(R.string.bikesharing) + via,
									bikeAdapter);
						} catch (Exception e) {
							// null
						}

						if (msg.obj != null && msg.obj.equals("Y")) {
							lat = Costants.pos.getlat();
							lng = Costants.pos.getlng();

							// Clearing the destination keeps later menus and connect calls in
							// coordinate mode.
							Costants.pos.setDest("");

							connect();

							// Breaks here so the destination branch below cannot run a second
							// connect for the same message.
							break;
						}

						if (Costants.pos.getDest() != null && !Costants.pos.getDest().equals("")) {
							// Nulling the coordinates forces connect into its destination branch.
							lat = null;
							lng = null;

							connect();
						}

					}
					break;

				// Message 5 means no position was found: GPS is stopped, placeholder rows replace
				// the search rows, and the alert's retry button calls localizza again.
				case 5:
					if (local != null)
						local.ferma();

					if (progDialog != null && progDialog.isShowing()) {
						progDialog.dismiss();

						inizializzalist();
						controlInfo();

						alert(getString(R.string.noposition), "");
					}
					break;

				// Message 3 is handled each time it arrives; the dialog closes only when all flags
				// are set.
				case 3:
					stopTimeout();
					break;

				// Message 41357 carries a notice as fields split on "|": field 0 is the title and
				// field 3 the body, so "T|a|b|Body" gives title T and body Body. With fewer than
				// four fields, the whole text stays as the body. The notice is shown only while
				// the progress dialog is up.
				case 41357:
					if (msg.obj != null && !msg.obj.equals("")) {
						if (progDialog != null && progDialog.isShowing()) {
							String titolo = "";

							String messaggio = msg.obj.toString();
							String[] testo = messaggio.split("[|]");

							try {
								titolo = testo[0];
								messaggio = testo[3];
							} catch (Exception e) {

							}

							AlertDialog.Builder builder = new AlertDialog.Builder(
									NearbyView.this);
							builder.setTitle(titolo);
							builder.setMessage(messaggio)
									.setCancelable(false)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();

												}
											})
									.setNegativeButton(
											"Non mostrare",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Storing alert=false stops onCreate from starting
													// ACAlert on later launches.
													SharedPreferences savedSession = PreferenceManager
															.getDefaultSharedPreferences(NearbyView.this
																	.getBaseContext());
													SharedPreferences.Editor editor = savedSession
															.edit();

													editor.putBoolean("alert",
															false);
													editor.commit();

													dialog.cancel();
												}
											});
							alertDialog = builder.create();
							alertDialog.show();
						}
					}
					break;

				}
			}
		};

		Costants.dev.setHandler(mHandler);

		prefAlert = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getBoolean("alert", true);

		// ACAlert is started with this handler only while the "alert" preference is true; the
		// notice's negative button sets that preference to false.
		if (prefAlert) {
			ACAlert alerts = new ACAlert(mHandler, NearbyView.this);
			alerts.start();
		}

		// Starts the first search around the device's position as soon as the screen opens.
		localizza();

	}

	/**
	 * Rebuilds one service object for each enabled section, each handed the handler and the hm
	 * flag map. A disabled section loses its hm key so stopTimeout no longer waits for it, and its
	 * old service is cleared and set to null so connect skips it.
	 */
	public void Services() {
		getPrefs();

		if (prefstops) {
			stops = new StopsAround(this, mHandler, hm, true);
		} else {
			hm.remove("StopsAround");

			if (stops != null)
				stops.clear();
			stops = null;
		}

		if (prefparks) {
			parks = new ParkAround(this, mHandler, hm, true);
		} else {
			hm.remove("ParkAround");

			if (parks != null)
				parks.clear();

			parks = null;
		}

		if (prefbikes) {
			bikes = new BikeSharing(this, mHandler, hm, true);
		} else {
			hm.remove("BikeSharing");

			if (bikes != null)
				bikes.clear();

			bikes = null;
		}
	}

	/**
	 * The adapters are built over the shared Costants lists, so filling or clearing those lists
	 * and then calling notifyDataSetChanged is how the rows change.
	 */
	public void InitSection() {
		fermateAdapter = new FermateAdapter(this, R.layout.button, Costants.stops);
		parkAdapter = new ParkAdapter(this, R.layout.button, Costants.parks);
		bikeAdapter = new BikeSharingStationsAdapter(this, R.layout.button,
				Costants.bikeSharingStations);

		adapter.addSection(getString(R.string.fermate), fermateAdapter);
		adapter.addSection(getString(R.string.parcheggi), parkAdapter);
		adapter.addSection(getString(R.string.bikesharing), bikeAdapter);
	}

	/**
	 * Closes the progress dialog once every value in hm is true; for example, {StopsAround=true,
	 * ParkAround=false} keeps waiting. An empty map leaves ok false, so nothing is dismissed. When
	 * no dialog is showing, it only redraws the list.
	 */
	protected void stopTimeout() {

		boolean ok = false;
		boolean done;

		for (Object key : hm.keySet()) {

			done = hm.get(key);

			if (done == false) {
				ok = false;
				break;
			} else {
				ok = true;
			}
		}

		if (ok) {
			if (progDialog != null && progDialog.isShowing()) {
				// Placeholder rows go in before the dialog closes, so an empty section shows its
				// no-results row.
				controlInfo();

				progDialog.dismiss();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Resets every done flag and clears each service before placeholder rows are added, so flags
	 * left from an earlier search do not count for the new one.
	 */
	public void inizializzalist() {
		clearhashmap();// resetta bool liste

		if (stops != null)
			stops.clear();
		if (parks != null)
			parks.clear();
		if (bikes != null)
			bikes.clear();

		controlInfo();
	}

	public void clearhashmap() {

		Set<Map.Entry<String, Boolean>> set = hm.entrySet();
		Iterator<Map.Entry<String, Boolean>> i = set.iterator();

		while (i.hasNext()) {
			Map.Entry<String, Boolean> me = i.next();
			// Only the values change, so every key stays in the map and stopTimeout still waits
			// for it.
			if (me.getValue().equals(true))
				me.setValue(false);
		}

	}

	public void toast(String messaggio) {
		Toast.makeText(this, messaggio, Toast.LENGTH_LONG).show();
	}

	/**
	 * header selects stops (1), parks (2) or bikes (3); getPosition turns the list position into
	 * an index within that section, which indexes Costants.stops or is passed on as POS.
	 */
	public void clickitem(int position, int header) {
		switch (header) {
		case 1:
			int position1 = adapter.getPosition(position, header);
			busarr = Costants.stops.get(position1).getbusarr();
			String stop = Costants.stops.get(position1).getid();
			String fermata = Costants.stops.get(position1).getnome();

			// The stop screen receives the stop id, its name and its index in Costants.stops.
			Intent i = new Intent(NearbyView.this, infobus.class);
			i.putExtra("STOP", stop);
			i.putExtra("FERMATA", fermata);
			i.putExtra("POS", position1);

			i.setAction("fermate");
			startActivity(i);
			break;

		case 2:
			position1 = adapter.getPosition(position, header);

			i = new Intent(this, MapPark.class);
			i.putExtra("POS", position1);
			i.setAction("parcheggi");
			startActivity(i);
			break;

		case 3:
			position1 = adapter.getPosition(position, header);

			i = new Intent(this, MapBike.class);
			i.putExtra("POS", position1);

			i.setAction("bikesharing");
			startActivity(i);
			break;
		}
	}

	/**
	 * Picks the search mode: coordinates when both are set, otherwise the typed destination,
	 * otherwise it asks whether to search around the user's position. Services set to null by
	 * Services are skipped.
	 */
	public void connect() {
		if (lat != null && lng != null) {

			if (stops != null)
				stops.connect(lat, lng, "");
			if (parks != null)
				parks.connect(lat, lng, "");
			if (bikes != null)
				bikes.connect(lat, lng, "");
		} else if (Costants.pos.getDest() != null && !Costants.pos.getDest().equals("")) {

			if (stops != null)
				stops.connect(null,null,Costants.pos.getDest());
			if (parks != null)
				parks.connect(null,null,Costants.pos.getDest());
			if (bikes != null)
				bikes.connect(null, null,Costants.pos.getDest());

		} else {
			alert("Vuoi eseguire la ricerca intorno alla tua posizione?",
					getString(R.string.AroundMe));
		}
	}

	// ALERT
	public void alert(String msg, final String type) {
		String positive = getString(R.string.retry);
		String negative = getString(R.string.cancel);

		// The type picks the positive button: "options" opens the settings, AroundMe shows OK, and
		// any other type, including "", shows retry. Every choice except options resets the lists
		// and calls localizza.
		if (type.equals("options")) {
			positive = getString(R.string.options);
		} else if (type.equals(getString(R.string.AroundMe))) {
			positive = "OK";
		}
 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(positive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (type.equals("options")) {
									dialog.cancel();

									Intent settingsActivity = new Intent(
											getBaseContext(), Preferences.class);
									startActivity(settingsActivity);

								} else {
									inizializzalist();
									controlInfo();

									dialog.cancel();

									localizza();
								}

							}
						})
				.setNegativeButton(negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alertDialog = builder.create();
		alertDialog.show();
	}

	protected void onResume() {
        // Redraws so the rows match the current shared lists whenever the screen comes back to the
        // front.
        adapter.notifyDataSetChanged();

        super.onResume();
    }

	protected void onDestroy() {
		// Stops any service and any position search still running when the screen is destroyed.
		super.onDestroy();

		if (stops != null)
			stops.ferma();
		if (parks != null)
			parks.ferma();
		if (bikes != null)
			bikes.ferma();
		if (local != null)
			local.ferma();
		if (time != null && time.isAlive() && !time.isInterrupted())
			time.ferma();
		if (progDialog != null && progDialog.isShowing())
			progDialog.dismiss();
	}

	// *LOCALIZZA*
	public void localizza() {
		// Clearing the destination and the street name makes this a search around the device's
		// position, with plain section headers.
		Costants.pos.setDest("");
        Costants.pos.resetVia();
        
        int ret=startSearch();
        
		// GPS starts only when startSearch found at least one enabled section; the timer and
		// locgps share the handler, and locgps is given the timer.
		if (ret == 0) {
			time = new timer(mHandler, 1);
			local = new locgps();
			local.localizzagps(this, mHandler, time);
		}
	}
	
	/**
	 * Returns 0 after preparing a search and showing the cancelable progress dialog. Returns -1
	 * when every section is disabled, in which case a dialog offers the settings. Callers start
	 * the GPS lookup or post message 2 only on 0.
	 */
	private int startSearch(){
		
		Services();

		inizializzalist();

		try {
			// Removes any street-name suffix added to the headers by an earlier search.
			adapter.setHeader(1, getString(R.string.fermate), fermateAdapter);
			adapter.setHeader(2, getString(R.string.parcheggi), parkAdapter);
			adapter.setHeader(3, getString(R.string.bikesharing), bikeAdapter);
		} catch (Exception e) {
			// null
		}

		if (prefstops || prefparks || prefbikes) {
			waitSearch();

			progDialog = ProgressDialog.show(this, "",
					getString(R.string.loading), true, true);
			// Cancelling stops GPS and the timer and empties all three lists; controlInfo then
			// fills them with no-results or disabled rows.
			progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

					if (local != null)
						local.ferma();

					if (time != null && time.isAlive()
							&& !time.isInterrupted())
						time.ferma();

					Costants.stops.clear();
					Costants.parks.clear();
					Costants.bikeSharingStations.clear();
					controlInfo();
				}
			});

			return 0;
		}
		else{
			alert(getString(R.string.noServices), "options");
		}

		return -1;
	}

	// PULSANTI IN BASSO
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The menu is rebuilt each time. With a destination set, item 0 refreshes that place and
		// item 4 searches around the user; otherwise item 4 alone is labelled refresh, because
		// refreshing then means locating again.
		menu.clear();

		if (Costants.pos.getDest() != null && !Costants.pos.getDest().equals("")) {
			menu.add(Menu.NONE, 0, 0, getString(R.string.refresh)).setIcon(
					R.drawable.ic_menu_refresh);

			menu.add(Menu.NONE, 4, 0, getString(R.string.AroundMe)).setIcon(
					android.R.drawable.ic_menu_mylocation);
		} else {
			menu.add(Menu.NONE, 4, 0, getString(R.string.refresh)).setIcon(
					R.drawable.ic_menu_refresh);
		}

		menu.add(Menu.NONE, 3, 0, getString(R.string.AroundAt)).setIcon(
				android.R.drawable.ic_menu_directions);

		menu.add(Menu.NONE, 1, 0, getString(R.string.map)).setIcon(
				android.R.drawable.ic_menu_mapmode);

		menu.add(Menu.NONE, 2, 0, getString(R.string.options)).setIcon(
				android.R.drawable.ic_menu_manage);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0: // REFRESH

			// Refreshes a typed place: startSearch resets the lists, then message 2 with no obj
			// makes the handler search the destination in Costants.pos.
			if (Costants.pos.getDest() != null && !Costants.pos.getDest().equals("")) {

				
				int ret = startSearch();

				if (ret == 0) {
					Message m = new Message();
					m.what = 2;
					mHandler.sendMessage(m);
				} 

			}

			break;
		case 1: // MAPPA
			Intent mappa = new Intent().setClass(this, MapViewer.class);
			mappa.setAction("MoveRome");
			startActivity(mappa);

			break;

		case 2: // OPTIONS

			Intent settingsActivity = new Intent(getBaseContext(),
					Preferences.class);
			startActivity(settingsActivity);

			break;

		case 3: // INTORNO A... layout personalizzato

			dialogdati();

			break;

		case 4: // INTORNO A ...

			localizza();

			break;
		}

		return false;
	}

	/**
	 * Keeps each section non-empty: a disabled section is replaced by one disabled row, and an
	 * enabled but empty section gets one no-results row.
	 */
	public void controlInfo() {

		if (prefparks == false) {
			Costants.parks.clear();
			Costants.parks.add(new parcheggio(getString(R.string.disabled), 0, 0, ""));
		}
		if (prefstops == false) {
			Costants.stops.clear();
			Costants.stops.add(new fermate(getString(R.string.disabled), 0, null, 0, 0));
		}
		if (prefbikes == false) {
			Costants.bikeSharingStations.clear();
			Costants.bikeSharingStations
					.add(new BikeSharingStation(getString(R.string.disabled), "", 0, 0));
		}

		if (Costants.parks.size() == 0)
			Costants.parks.add(new parcheggio(getString(R.string.noparks), 0, 0, ""));

		if (Costants.stops.size() == 0)
			Costants.stops.add(new fermate(getString(R.string.nostops), 0, null, 0, 0));

		if (Costants.bikeSharingStations.size() == 0)
			Costants.bikeSharingStations.add(new BikeSharingStation(getString(R.string.nobikes), "", 0, 0));

		adapter.notifyDataSetChanged();
	
	}

	/**
	 * Keys and defaults match those read by Preferences, so every section stays on until the user
	 * turns it off.
	 */
	private void getPrefs() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		prefstops = prefs.getBoolean("fermate", true);
		prefparks = prefs.getBoolean("parcheggi", true);
		prefbikes = prefs.getBoolean("bikes", true);
		prefAlert = prefs.getBoolean("alert", true);

	}

	/**
	 * Replaces each enabled section with a single searching row; disabled sections keep the rows
	 * controlInfo put there.
	 */
	private void waitSearch() {

		if (prefparks) {
			Costants.parks.clear();
			Costants.parks.add(new parcheggio(getString(R.string.ricerca), 0, 0, ""));
		}

		if (prefstops) {
			Costants.stops.clear();
			Costants.stops.add(new fermate(getString(R.string.ricerca), 0, null, 0, 0));
		}

		if (prefbikes) {
			Costants.bikeSharingStations.clear();
			Costants.bikeSharingStations.add(new BikeSharingStation(getString(R.string.ricerca), "",0,0));
		}
	}

	/**
	 * Asks for a place. A non-empty trimmed entry becomes the destination and follows the same
	 * path as refresh, while an empty entry falls back to asking about a search around the user.
	 */
	public void dialogdati() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_intorno,
				(ViewGroup) findViewById(R.id.layout_root));

		final EditText to = (EditText) layout.findViewById(R.id.to);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(layout)
				.setCancelable(false)
				.setPositiveButton("Invio",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String dest = to.getText().toString().trim();

								if (!dest.equals("")) {
									Costants.pos.setDest(dest);

									int ret=startSearch();
									
									if(ret==0){
									    Message m=new Message();
									    m.what=2;
									    mHandler.sendMessage(m);
									}
								} else {
									alert("Vuoi eseguire la ricerca intorno alla tua posizione?",getString(R.string.AroundMe));
								}

								dialog.cancel();
							}
						})
		.setNegativeButton("Cancella",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		}
	}
}
