package com.brirezo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brirezo.Adapter.BusAdapter;
import com.brirezo.Communicator.ACbus;
import com.brirezo.Communicator.timer;
import com.brirezo.Maps.MapViewer;
import com.brirezo.Model.Costants;
import com.brirezo.Model.bus;
import com.brirezo.Model.fermate;

import java.util.ArrayList;

public class infoBikeSharingStation extends Activity {
	protected static final int GET_PATH = 1;
	private Handler mHandler;
	public ListView lv;
	int timeout = 0;
	String urlString;
	public String fermata, stop;
	public fermate w;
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
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.listbus);
		// The spinner stays on until the handler receives message 3.
		setProgressBarIndeterminateVisibility(true);
		Bundle extras = getIntent().getExtras();
		stop = extras.getString("STOP");
		fermata = extras.getString("FERMATA");
		pos = extras.getInt("POS");
		setTitle(fermata);
		// w is the shared Costants.stops entry at index POS. Its bus list is handed to ACbus, and
		// the adapter shows a copy of it taken on this thread, so rows appear once the load has
		// filled that list and the list never changes under the adapter while ACbus works.
		w = Costants.stops.get(pos);
		busarr.addAll(w.getbusarr());
		adapter = new BusAdapter(this, R.layout.bus, busarr);
		lv = (ListView) findViewById(R.id.list);
		// This stays false until message 3 arrives after the load.
		lv.setClickable(false);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mappa = new Intent(infoBikeSharingStation.this, MapViewer.class);
				// position indexes busarr, the list the adapter shows.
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
					// 3 is the completion code passed to ACbus in connect().
					case 3:
						setProgressBarIndeterminateVisibility(false);
						lv.setClickable(true);
						busarr.clear();
						busarr.addAll(w.getbusarr());
						adapter.notifyDataSetChanged();
						break;
				}
			}
		};
		connect();
	}

	public void connect() {
		urlString = "http://www.rmob-apps.example/RMob/iPhone-Server/Services/BusesAtStop.php?stopID=" + stop;
		// ACbus gets the handler, completion code 3, and the stop's own list, which the adapter
		// copies when message 3 arrives.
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
}
