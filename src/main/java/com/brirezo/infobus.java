/*
 * Lists the buses at one stop: an ACbus worker loads the stop's bus list and posts message 3 to a
 * Handler on this activity's thread when done. The stop record w is either a new fermate, when the
 * action is "percorso", or the shared Costants.stops entry at POS. An empty list gets a
 * placeholder row both before and after loading, the progress bar stays visible until message 3
 * arrives, and a row click opens MapViewer for the chosen bus. The refresh menu item repeats the
 * load by calling connect again.
 */
package com.brirezo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirezo.Adapter.BusAdapter;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Communicator.ACbus;
import com.brirezo.Communicator.timer;
import com.brirezo.Maps.MapViewer;
import com.brirezo.Model.Costants;
import com.brirezo.Model.bus;
import com.brirezo.Model.fermate;

import java.util.ArrayList;

public class infobus extends Activity {
	protected static final int GET_PATH = 1;
	private Handler mHandler;
	public ListView lv;
	int timeout = 0;
	String urlString;
	public fermate w;
	public String fermata;
	public String stop;
	int pos;
	BusAdapter adapter = null;
	ArrayList<bus> busarr = new ArrayList<bus>();
	ACbus bus = null;
	Intent mappa;
	timer time;
	ProgressBar bar;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String log = "http://www.rmob-apps.example/RMob/iPhone-Server/Services/Log.php?id=" + Costants.dev.getid(this) + "&service=Fermate" + "&so="
				+ Costants.dev.getOS() + "&rmob=" + Costants.dev.getversion(this);
		ACLog connlog = new ACLog(log);
		connlog.start();
		// The title bar is dropped because the stop name goes into the layout's own _title view;
		// Android requires this request before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listbus);
		ProgressBarIndeterminateVisibility(true);
		Bundle extras = getIntent().getExtras();
		stop = extras.getString("STOP");
		fermata = extras.getString("FERMATA");
		pos = extras.getInt("POS");
		TextView titolo = (TextView) findViewById(R.id._title);
		titolo.setText(fermata);
		// The "percorso" action comes from the route screens, whose POS indexes their step lists,
		// so a fresh fermate is used there; other callers pass an index into Costants.stops.
		if (getIntent().getAction().equals("percorso")) {
			w = new fermate();
		} else {
			w = Costants.stops.get(pos);
		}
		// placeholder row while the list is empty
		if (w.getbusarr().size() == 0) {
			w.setbus("", 999, 999, "", "", "");
		}
		// The adapter shows its own copy of w's buses, taken again on this thread once ACbus has
		// filled w's list, so the list never changes under it while ACbus works.
		busarr.addAll(w.getbusarr());
		adapter = new BusAdapter(this, R.layout.bus, busarr);
		lv = (ListView) findViewById(R.id.list);
		// The list is set clickable only in the handler for message 3, after the load has
		// finished.
		lv.setClickable(false);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mappa = new Intent(infobus.this, MapViewer.class);
				// position indexes busarr, the copy the adapter shows; its num and pathid, the
				// stop id and the position go to MapViewer under action "infobus".
				String bus = busarr.get(position).getnum();
				String pathid = busarr.get(position).getpathid();
				mappa.putExtra("BUS", bus);
				mappa.putExtra("ATACID", stop);
				mappa.putExtra("PATHID", pathid);
				mappa.putExtra("POSBUS", position);
				mappa.setAction("infobus");
				startActivity(mappa);
			}
		});
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 3 is the completion code handed to ACbus in connect; any other code is
					// ignored.
					case 3:
						ProgressBarIndeterminateVisibility(false);
						lv.setClickable(true);
						// If the load left the list empty, the placeholder row is put back before the
						// list is told of the change.
						if (w.getbusarr().size() == 0) {
							w.setbus("", 999, 999, "", "", "");
						}
						busarr.clear();
						busarr.addAll(w.getbusarr());
						adapter.notifyDataSetChanged();
						break;
				}
			}
		};
		connect();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getString(R.string.refresh)).setIcon(R.drawable.ic_menu_refresh);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// Each refresh starts a new ACbus over the same w list, and the bar stays visible
				// until that worker's message 3.
				ProgressBarIndeterminateVisibility(true);
				connect();
				break;
		}
		// true marks the menu event as handled for every item.
		return true;
	}

	public void connect() {
		urlString = "http://www.rmob-apps.example/RMob/iPhone-Server/Services/BusesAtStop.php?stopID=" + stop;
		// ACbus receives the handler, code 3, w's own bus list and w itself; only the handler's
		// copy of that list reaches the adapter.
		bus = new ACbus(mHandler, urlString, 3, w.getbusarr(), w);
		bus.start();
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

	private void ProgressBarIndeterminateVisibility(boolean visible) {
		// The bar is looked up by id on each call; INVISIBLE hides it but keeps its layout space,
		// so the list does not shift when loading ends.
		ProgressBar bar = (ProgressBar) findViewById(R.id.bar);
		if (visible) {
			bar.setVisibility(View.VISIBLE);
		} else {
			bar.setVisibility(View.INVISIBLE);
		}
	}
}
