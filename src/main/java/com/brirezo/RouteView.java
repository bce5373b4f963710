/*
 * Activity that plans a route with three services (car and bus, car only, bus only) and lists one
 * row for each service in a sectioned list. onCreate reads the preferences, creates the services
 * and opens a dialog asking for the start and the destination. When the start equals the
 * actual-position string, localizza starts a timer and a GPS lookup, all sharing mHandler. A
 * position message with obj "Y" makes connect send lat, lng and dest to each enabled service, and
 * data messages redraw the list. State is shared through the static Costants.tempo rows and
 * Costants.pos.
 */
package com.brirezo;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.brirezo.Adapter.RouteAdapter;
import com.brirezo.Adapter.SeparatedListAdapter;
import com.brirezo.Communicator.locgps;
import com.brirezo.Communicator.timer;
import com.brirezo.Model.Costants;
import com.brirezo.Model.step;
import com.brirezo.Services.Auto;
import com.brirezo.Services.AutoeBus;
import com.brirezo.Services.Bus;

//linea percorso
//schermata per la schermata del percorso
public class RouteView extends Activity
{
	/**
	 * Renders Costants.tempo, whose entries 0, 1 and 2 are the car-and-bus, car and bus rows;
	 * Services, inizializzastep and clickitem all rely on that index order.
	 */
	RouteAdapter routeAdapter;
	public ListView lv;
	private Handler mHandler;
	Thread thread;
	/**
	 * Recreated on each localizza; it is stopped with ferma only while alive and not interrupted.
	 */
	timer time;
	TextView from;
	EditText to;
	String urlString = "";
 	SeparatedListAdapter adapter = null;
 	int timeout = 0;
 	String lat = new String();
 	String lng = new String();
 	AutoeBus autoebus = null;
 	Auto auto = null;
 	Bus bus = null;
 	locgps local = null;
 	String park = null;
 	/**
 	 * src and dest stay empty until the dialog is submitted, so aggiornalista rejects a first pass
 	 * without input.
 	 */
 	String src = "";
 	String dest = "";
 	/**
 	 * Defaults to true and is reloaded by getPrefs; each flag gates one service in connect and one
 	 * row in inizializzastep.
 	 */
 	boolean prefauto = true;
	boolean prefbus = true;
	boolean prefautoebus = true;
	private AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.list);
    	adapter = new SeparatedListAdapter(this, 0);
    	// One handler is passed to the services, the timer and locgps; msg.what selects data
    	// received (1), position received (2) or position not found (5).
    	mHandler = new Handler() 
    	{
    		@Override
    		public void handleMessage(Message msg) 
    		{
    			switch(msg.what) 
				{
    				case 1:
    					//dati ricevuti
    					if(time.isAlive() && !time.isInterrupted())
    						time.ferma();
    					adapter.notifyDataSetChanged();
    					break;
    				case 2:
    					//posizione ricevuta
    					if(msg.obj!=null && msg.obj.equals("Y"))
						{
    						if(time.isAlive() && time!=null && !time.isInterrupted())
    	    					time.ferma();
						}
    					lat = Costants.pos.getlat();
						lng = Costants.pos.getlng();
						
						try
    					{
    						// The suffix is added only for a non-empty street, e.g. street X gives
    						// the header "<percorsi> da X"; exceptions from setHeader are
    						// swallowed.
    						String via = "";
    						if(Costants.pos.getVia()!=null && !Costants.pos.getVia().equals(""))
    							via = " da " + Costants.pos.getVia();
    						
    						adapter.setHeader(1, getString(R.string.percorsi) + via, routeAdapter);
    					}
    					catch(Exception e){}
    					
    					if(msg.obj!=null && msg.obj.equals("Y"))
    					{
							// CONNETTO TUTTI I SERVIZI
    						connect();
    					}
    					break;
    				case 5:
    		    		//posizione non trovata
    		    		 if(local!=null)
    		    			 local.ferma();
    					 alert(getString(R.string.noposition),"");
    		             break;
				}
    		}
    	};
    	
		routeAdapter = new RouteAdapter(this, R.layout.button, Costants.tempo);
		adapter.addSection(getString(R.string.percorsi), routeAdapter);
		
		//inizializza i servizi
		Services();
		//inizializza gli step
		inizializzastep("");
    	
		lv = (ListView) findViewById(R.id.list);
		lv.setClickable(true);
		lv.setAdapter(adapter);
		lv.setTextFilterEnabled(true);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// The view type is used as the section id, and clickitem only handles section 1.
				int header = adapter.getItemViewType(position);
				clickitem(position, header);
			}
		});
		dialogdati();
	}
	
	/**
	 * Builds a non-cancelable dialog; Invio copies the start and the trimmed destination, marks
	 * rows "*" for a non-empty destination or "#" otherwise, then validates through aggiornalista,
	 * which may reopen this dialog. Cancella closes it and changes nothing.
	 */
	public void dialogdati()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialogdati, (ViewGroup) findViewById(R.id.layout_root));
		from = (TextView) layout.findViewById(R.id.from);
		to = (EditText) layout.findViewById(R.id.to);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
			.setCancelable(false)
			.setPositiveButton("Invio", new DialogInterface.OnClickListener() 
		 	{
		 		public void onClick(DialogInterface dialog, int id) 
		 		{
                    src = from.getText().toString();
                    dest = to.getText().toString().trim();
                    
                    if(!dest.equals(""))
                    	inizializzastep("update");
                    else
                    	inizializzastep("alert");
                    
                    aggiornalista();
                    dialog.cancel();
                }
		 	})
		 	.setNegativeButton("Cancella", new DialogInterface.OnClickListener() 
		 	{
		 		public void onClick(DialogInterface dialog, int id) 
		 		{
                    dialog.cancel();
                }
		 	});
		AlertDialog alertDialog = builder.create();	
		alertDialog.show();
	}
	
	public void aggiornalista()
	{
		// An empty field shows a toast and reopens the dialog, so the user loops until both are
		// filled.
		if(src.equals("") || dest.equals("") || src.equals(null) || dest.equals(null))
		{
			toast(getString(R.string.validateData));
			dialogdati();
		}
		else
		{
			adapter.notifyDataSetChanged();
			// Only the actual-position string starts a GPS lookup; any other start text just
			// redraws the list.
			if(src.equals(getString(R.string.actualPosition)))
				localizza();
		}
	}
	
	public void clickitem(int position, int header)
	{
		int position1 = 0;
		step entry;
		Intent i;
		switch(header)
    	{
    		case 1:
    			// Converts the list position into an index into Costants.tempo; a row name
    			// matching none of the three strings opens nothing.
    			position1 = adapter.getPosition(position, header);
    			entry = Costants.tempo.get(position1);
    			String nome = entry.getnome();
    			if(nome.equals(getString(R.string.autoebus)))
    			{
    				i = new Intent(this,infoautobus.class);
    				startActivity(i);
    			}
    			else if(nome.equals(getString(R.string.auto)))
    			{
    				i = new Intent(this,infoauto.class);
    				startActivity(i);
    			}
    			else if(nome.equals(getString(R.string.bus)))
    			{
    				i = new Intent(this,inforoutebus.class);
    				startActivity(i);
    			}
    			break;
    	}
	}
	
	/**
	 * Service data is always cleared first. "alert" or an empty dest gives "#", and "update" with
	 * a dest gives "*". Any other request with a dest set only clears. Disabled rows are never
	 * touched, so they keep the disabled text from Services.
	 */
	public void inizializzastep(String request)
	{
		//cancella i dati dei servizi
		if(bus!=null)
			bus.clear();
		if(autoebus!=null)
			autoebus.clear();
		if(auto!=null)
			auto.clear();
		
		if(dest.equals("") || request.equals("alert"))
		{
			if(prefautoebus)
				Costants.tempo.get(0).setpalina("#");
			if(prefauto)
				Costants.tempo.get(1).setpalina("#");
			if(prefbus)
				Costants.tempo.get(2).setpalina("#");
			adapter.notifyDataSetChanged();
		}
		else if(request.equals("update"))
		{
			if(prefautoebus)
				Costants.tempo.get(0).setpalina("*");
			if(prefauto)
				Costants.tempo.get(1).setpalina("*");
			if(prefbus)
				Costants.tempo.get(2).setpalina("*");
			adapter.notifyDataSetChanged();
		}
	}
	
	public void toast(String messaggio)
	{
		Toast.makeText(this, messaggio,Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Each service is created once and reused on later calls, while the preferences and row labels
	 * are refreshed on every call, so the menu actions pick up changed settings.
	 */
	public void Services()
	{	
		// legge le preferenze
		getPrefs();
		
		//istanzio l'oggetto autoebus
		if(autoebus==null)
			autoebus = new AutoeBus(mHandler,this);
		
		//istanzio l'oggetto auto
		if(auto==null)
			auto = new Auto(mHandler,this);
		
		//istanzio l'oggetto bus
		if(bus==null)
			bus = new Bus(mHandler,this);
		
		//autobus
		if(!prefautoebus)
			Costants.tempo.get(0).setpalina(getString(R.string.disabled));
		else
			Costants.tempo.get(0).setpalina(getString(R.string.destination));
			
		//auto
		if(!prefauto)
			Costants.tempo.get(1).setpalina(getString(R.string.disabled));
		else
			Costants.tempo.get(1).setpalina(getString(R.string.destination));
			
		//bus
		if(!prefbus)
			Costants.tempo.get(2).setpalina(getString(R.string.disabled));
		else
			Costants.tempo.get(2).setpalina(getString(R.string.destination));
	}
	
	/**
	 * lat and lng stay empty strings until a position message has arrived; disabled services are
	 * skipped.
	 */
	public void connect()
	{
		if(autoebus!=null && prefautoebus)
			autoebus.connect(lat,lng,dest);
		
		if(auto!=null && prefauto)
			auto.connect(lat,lng,dest);
		
		if(bus!=null && prefbus)
			bus.connect(lat,lng,dest);
	}
	
	/**
	 * Before showing, rows are reset with "alert". Type "options" turns the positive button into a
	 * link to settings; any other type retries by marking rows "*" and rerunning aggiornalista.
	 */
	public void alert(String msg, String type)
	{
		String positive = getString(R.string.retry);
		String negative = getString(R.string.cancel);
		
		if(type.equals("options"))
			positive = getString(R.string.options);
		
		inizializzastep("alert");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(positive, new DialogInterface.OnClickListener() 
		 	{
		 		public void onClick(DialogInterface dialog, int id) 
		 		{
		 			if(type.equals("options"))
		 			{
		 				dialog.cancel();
		 				Intent settingsActivity = new Intent(getBaseContext(),Preferences.class);
		 				startActivity(settingsActivity);
		 			}
		 			else
		 			{
		 				inizializzastep("update");
		 				dialog.cancel();
		 				aggiornalista();
		 			}
                }
		 	})
		 	.setNegativeButton(negative, new DialogInterface.OnClickListener() 
		 	{
		 		public void onClick(DialogInterface dialog, int id) 
		 		{
                    dialog.cancel();
                }
		 	});
		alertDialog = builder.create();	
		alertDialog.show();
	}
	
	@Override 
	protected void onDestroy() 
	{	
		// Background work is stopped before the shared rows are invalidated and emptied.
		if(autoebus!=null)
			autoebus.ferma();
		if(bus!=null)
			bus.ferma();
		if(local!=null)
			local.ferma();
		
		if(time!=null && time.isAlive() && !time.isInterrupted())
			time.ferma();
		
		adapter.notifyDataSetInvalidated();
		Costants.tempo.clear();
		super.onDestroy(); 
	}
	
	
	/** LOGICA localizzazione */
	public void localizza()
	{ 
		// Clears the street and restores the plain header, so a " da" suffix from an earlier
		// position does not linger.
		Costants.pos.resetVia();
		
		try
		{
			adapter.setHeader(1, getString(R.string.percorsi), routeAdapter);
		}
		catch(Exception e){}
		 
		// CONTROLLO SE CI SONO SERVIZI ATTIVI
        if(!prefauto && !prefbus && !prefautoebus)
        	alert(getString(R.string.noServices), "options");
        else
        {
	        // A localization still running is stopped first. The timer is created before locgps
	        // because locgps receives it. The handler stops it when data or a position arrives.
	        if(local!=null)
	        	local.ferma();
	        if(time!=null && time.isAlive() && !time.isInterrupted())
	        	time.ferma();
	        time = new timer(mHandler, 1);
	    	
	    	//localizzazione gps
			local = new locgps();
			local.localizzagps(this,mHandler,time);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, getString(R.string.newRoute)).setIcon(android.R.drawable.ic_menu_directions);
		menu.add(0, 1, 0, getString(R.string.refresh)).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 2, 0, getString(R.string.options)).setIcon(android.R.drawable.ic_menu_manage);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent settingsActivity;
		switch (item.getItemId()) 
		{
		// A new route reloads the services and asks again; refresh reuses the stored src and dest.
		// The method returns false for every item.
		case 0:
			// nuovo percorso;
			Services();
			dialogdati();
			break;
		case 1:
			// aggiorna;
			Services();
			inizializzastep("update");
			aggiornalista();
			break;
		case 2:
			//Prefs;
			settingsActivity = new Intent(getBaseContext(),Preferences.class);
			startActivity(settingsActivity);
			break;
		}
		return false;
	}
	
	/** Preferences */
	private void getPrefs() 
	{
		// recupera le preferenze
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// get delle preferenze
		prefauto= prefs.getBoolean("auto",true);
		prefbus = prefs.getBoolean("bus",true);
		// The car-and-bus flag is stored under the key "park".
		prefautoebus = prefs.getBoolean("park",true);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Only the superclass call has an effect; the orientation and keyboard branches are empty.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			
		} 
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			
		}

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) 
		{
			
		} 
		else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) 
		{
			
		}
	}
}
