/*
 * Lists the steps of a car route from the shared Costants.stepauto, with the start and arrival
 * names from Costants.locauto above the list. On creation it starts an ACLog thread that logs the
 * visit. Both the map button and the options item open MapRouteAuto. The steps are shared state
 * filled elsewhere, so onResume asks the adapter to redraw them.
 */
package com.brirezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brirezo.Adapter.StepAdapter;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Maps.MapRouteAuto;
import com.brirezo.Model.Costants;

public class infoauto extends Activity {
	StepAdapter adapter = null;
	public ListView lv;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list2);
		setTitle(getString(R.string.route) + " " + getString(R.string.autoSection));
		// This logs this screen's use under the "Percorso con Auto" service name.
		String log = "http://www.rmob-apps.example/RMob/iPhone-Server/Services/Log.php?id=" + Costants.dev.getid(this) + "&service=Percorso%20con%20Auto"
				+ "&so=" + Costants.dev.getOS() + "&rmob=" + Costants.dev.getversion(this);
		// ACLog runs as its own thread, so logging doesn't hold up onCreate; the query carries the
		// device id, OS and app version from Costants.dev.
		ACLog connlog = new ACLog(log);
		connlog.start();
		// The car steps only show; none of them opens another screen.
		adapter = new StepAdapter(infoauto.this, R.layout.percorso, Costants.stepauto);
		lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter);
		TextView start = (TextView) findViewById(R.id.start);
		TextView end = (TextView) findViewById(R.id.end);
		ImageButton mappa = (ImageButton) findViewById(R.id.imagebutton);
		mappa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(v.getContext(), MapRouteAuto.class);
				v.getContext().startActivity(i);
			}
		});
		// locauto holds the start at index 0 and the arrival at index 1.
		if (Costants.locauto.size() > 1) {
			// With fewer than two places both headers keep their layout text.
			start.setText(Costants.locauto.get(0).getName());
			end.setText(Costants.locauto.get(1).getName());
		}
	}

	protected void onResume() {
		// Runs before super.onResume so the list reflects steps changed while the screen was away;
		// adapter is set in onCreate, which always comes first.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 0 is the only option added; onOptionsItemSelected matches it.
		menu.add(0, 0, 0, getString(R.string.map)).setIcon(android.R.drawable.ic_menu_mapmode);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 starts MapRouteAuto; any other id does nothing.
		switch (item.getItemId()) {
			case 0:
				Intent i = new Intent(this, MapRouteAuto.class);
				startActivity(i);
				break;
		}
		return false;
	}
}
