/*
 * Shows a bus-only route as one list of steps taken from Costants.stepbus, with the start and end
 * names from Costants.locbus. onCreate logs the visit and builds a single StepAdapter over that
 * list; a row click hands the step's stop to infobus, and both the image button and menu item 0
 * open MapBus. onResume refreshes the adapter so the rows follow the shared list whenever the
 * screen returns.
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

import com.brirezo.Adapter.StepAdapter;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Maps.MapBus;
import com.brirezo.Model.Costants;
import com.brirezo.Model.step;

import java.util.ArrayList;

public class inforoutebus extends Activity {
	public ArrayList<step> stepatac = null, step = null, infopark = null;
	StepAdapter adapter = null;
	public ListView lv;
	Thread thread;
	String lat = new String(), lng = new String(), park = null;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list2);
		setTitle(getString(R.string.route) + " " + getString(R.string.busSection));
		// The log request carries this service's name along with the device id, OS and app version
		// from Costants.dev.
		String log = "http://www.rmob-apps.example/RMob/iPhone-Server/Services/Log.php?id=" + Costants.dev.getid(this) + "&service=Percorso%20con%20Bus"
				+ "&so=" + Costants.dev.getOS() + "&rmob=" + Costants.dev.getversion(this);
		ACLog connlog = new ACLog(log);
		connlog.start();
		adapter = new StepAdapter(inforoutebus.this, R.layout.percorso, Costants.stepbus);
		lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		TextView start = (TextView) findViewById(R.id.start);
		TextView end = (TextView) findViewById(R.id.end);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With one adapter and no section headers, the click position is used directly as
				// an index into Costants.stepbus.
				clickitem(position);
			}
		});
		ImageButton mappa = (ImageButton) findViewById(R.id.imagebutton);
		mappa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), MapBus.class);
				v.getContext().startActivity(i);
			}
		});
		// Only indices 0 and 2 of locbus are read; with an empty list both labels keep their
		// layout text.
		if (Costants.locbus.size() > 0) {
			start.setText(Costants.locbus.get(0).getName());
			end.setText(Costants.locbus.get(2).getName());
		}
	}

	public void toast(String messaggio) {
		final Toast toast = Toast.makeText(this, messaggio, Toast.LENGTH_LONG);
		toast.show();
	}

	public void clickitem(int position) {
		String stop = Costants.stepbus.get(position).getstopid();
		String fermata = Costants.stepbus.get(position).getfermata();
		Intent a = new Intent(this, infobus.class);
		a.putExtra("STOP", stop);
		a.putExtra("FERMATA", fermata);
		// POS indexes stepbus, not Costants.stops, so the "percorso" action tells infobus to build
		// a new fermate instead of looking POS up.
		a.putExtra("POS", position);
		a.setAction("percorso");
		startActivity(a);
	}

	protected void onResume() {
		// The adapter is refreshed before super.onResume runs.
		adapter.notifyDataSetChanged();
		super.onResume();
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

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getString(R.string.map)).setIcon(android.R.drawable.ic_menu_mapmode);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				Intent i = new Intent(this, MapBus.class);
				startActivity(i);
				break;
		}
		// false is returned for every menu item, including item 0 after MapBus has been started.
		return false;
	}
}
