/*
 * Shows a route split into car, parking and bus sections, all read from lists held in Costants,
 * and lets the user open a map or the details of a row. onCreate logs the visit, builds one
 * SeparatedListAdapter over three StepAdapters and fills the start and end labels from
 * Costants.locations. A row click passes the adapter's view type to clickitem, which opens either
 * the park map or infobus for a bus stop. onResume refreshes the adapter, so the rows follow the
 * shared lists each time this screen comes back to the front.
 */
package com.brirezo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirezo.Adapter.SeparatedListAdapter;
import com.brirezo.Adapter.StepAdapter;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Maps.MapPark;
import com.brirezo.Maps.MapRoute1;
import com.brirezo.Model.Costants;
import com.brirezo.Model.step;

import java.util.ArrayList;

public class infoautobus extends Activity {
	public ArrayList<step> stepatac = null, step = null, infopark = null;
	SeparatedListAdapter adapter = null;
	public ListView lv;
	Thread thread;
	String lat = new String(), lng = new String(), park = null;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list2);
		setTitle(getString(R.string.route) + " " + getString(R.string.autoSection) + "+" + getString(R.string.busSection));
		// The log request names this service and carries the device id, OS and app version from
		// Costants.dev; it is started before the layout is built, and nothing here waits for its
		// result.
		String log = "http://www.rmob-apps.example/RMob/iPhone-Server/Services/Log.php?id=" + Costants.dev.getid(this) + "&service=Percorso%20con%20Parcheggio"
				+ "&so=" + Costants.dev.getOS() + "&rmob=" + Costants.dev.getversion(this);
		ACLog connlog = new ACLog(log);
		connlog.start();
		// The sections are added in the order car, park, bus, each backed by its own Costants
		// list.
		adapter = new SeparatedListAdapter(this, 1);
		adapter.addSection(getString(R.string.autoSection), new StepAdapter(infoautobus.this, R.layout.percorso, Costants.step));
		adapter.addSection(getString(R.string.infoPark), new StepAdapter(infoautobus.this, R.layout.percorso, Costants.infopark));
		adapter.addSection(getString(R.string.busSection), new StepAdapter(infoautobus.this, R.layout.percorso, Costants.stepatac));
		lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		TextView start = (TextView) findViewById(R.id.start);
		TextView end = (TextView) findViewById(R.id.end);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row's view type, not its raw position, decides which screen opens in
				// clickitem.
				int header = adapter.getItemViewType(position);
				clickitem(position, header);
			}
		});
		ImageButton mappa = (ImageButton) findViewById(R.id.imagebutton);
		mappa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), MapRoute1.class);
				v.getContext().startActivity(i);
			}
		});
		// Only indices 0 and 2 of Costants.locations are read, for the start and end labels; with
		// an empty list both labels keep their layout text.
		if (Costants.locations.size() > 0) {
			start.setText(Costants.locations.get(0).getName());
			end.setText(Costants.locations.get(2).getName());
		}
	}

	public void toast(String messaggio) {
		final Toast toast = Toast.makeText(this, messaggio, Toast.LENGTH_LONG);
		toast.show();
	}

	public void clickitem(int position, int header) {
		switch (header) {
			case 2:
				// getPosition turns the list position and view type into the index that MapPark
				// receives as POS.
				int position1 = adapter.getPosition(position, header);
				Intent i = new Intent(this, MapPark.class);
				i.putExtra("POS", position1);
				i.setAction("infopark");
				startActivity(i);
				break;
			case 3:
				int position2 = adapter.getPosition(position, header);
				// For a bus row the index picks an entry of Costants.stepatac, whose stop id and
				// name go to infobus; action "percorso" makes infobus build a new fermate, since
				// POS here indexes stepatac and not Costants.stops.
				String stop = Costants.stepatac.get(position2).getstopid();
				String fermata = Costants.stepatac.get(position2).getfermata();
				Intent a = new Intent(this, infobus.class);
				a.putExtra("STOP", stop);
				a.putExtra("FERMATA", fermata);
				a.putExtra("POS", position2);
				a.setAction("percorso");
				startActivity(a);
				break;
			default:
				break;
		}
	}

	protected void onResume() {
		// The adapter is refreshed before super.onResume runs.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getString(R.string.map)).setIcon(android.R.drawable.ic_menu_mapmode);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				Intent i = new Intent(this, MapRoute1.class);
				startActivity(i);
				break;
		}
		// false is returned for every item, including item 0 after the map has been opened.
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		}
	}
}
