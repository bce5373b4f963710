package com.brirezo.Services;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.brirezo.Communicator.ACAuto;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Communicator.Utils;
import com.brirezo.Model.Costants;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.step;
import com.brirezo.R;

import java.util.ArrayList;

/**
 * Car travel time to the destination. Each instance appends its own row to the shared
 * Costants.tempo list and later writes the result text into that row.
 */
public class Auto {

	Handler hand=null;
	Handler mHandler=null;
	Context c=null;
	int index=0;
	ACAuto auto=null;
	
	
	public Auto (Handler hand,Context c)
	{
		this.hand=hand;
		this.c=c;
		step entry=new step(c.getString(R.string.auto),null,null,"");
		Costants.tempo.add(entry);
		// The position is kept so the response handler can update this same row. It stays correct
		// only while Costants.tempo is not reordered or shortened in between.
		index=Costants.tempo.indexOf(entry);
	}
	
	/*funzione che richiede al server il tempo di percorrenza in auto dalla posizione dell'utente alla destinazione
	 * 
	 * @param: latitudine e longitudine dell'utente, destinazione
	 */
	
	public void connect(String lat,String lng,final String dest)
	{
		   
			//handler che gestisce la comunicazione con l'oggetto che comunica con il server 
			mHandler = new Handler() {
	             @Override
	             public void handleMessage(Message msg) 
	             {
	                 switch (msg.what) 
	                 {
	                      case 1://connessione fallita
	                    	  invioLog(0,dest);
	                    	  hand.sendEmptyMessage(1);
	                    	  break;
	                      case 3:
	                    	  // If the shared list was emptied meanwhile, the result is dropped
	                    	  // and hand is not notified.
	                    	  if (Costants.tempo.size()>0)
	                    	  {
		                    	  step w=Costants.tempo.get(index);
		                          if (Costants.stepauto.size()!=0)
			                      {
		                        	 //prendo il primo step contenente le stringhe di tempo e distanza del tragitto
			                    	 step s=Costants.stepauto.remove(0);
			                    	 ArrayList<String> td=s.getlistadesc();
			                    	 String info=Utils.timeDistance(td.get(0),td.get(1));
			                    	 // A result of "?" is treated as a failure.
			                    	 if (!info.equals("?"))
			                    	 {
			                    		 invioLog(1,dest);
			                    		 w.setpalina(info);
			                    	 }
			                    	 else 
			                    	 {
			                    		 invioLog(0,dest);
			                    		 w.setpalina("Errore informazioni");
			                    	 }
			                  }
			                  else 
			                  {
			                	  invioLog(0,dest);
			                	  w.setpalina("Nessuna informazione");
			                  }
		                      // hand gets message 1 for success and failure alike, so it must read
		                      // the row to tell them apart.
		                      hand.sendEmptyMessage(1);
	                    	  }
	                    	  break;
	                 }
	             }
			 };
			 String URL="http://www.transit-services.example/RMob/iPhone-Server/Services/NewTraveltime.php?lat="+lat+"&lon="+lng+"&dst="+Uri.encode(dest)+", Roma";
			 //rimuoviamo ogni spazio sostituendolo con la loro codifica standard
		     URL=URL.replaceAll(" ", "%20");
		     //creaiamo un oggetto ACAuto che gestisce la comunicazione asincrona con il server
		     auto=new ACAuto(URL,mHandler,Costants.stepauto,Costants.stradauto,Costants.locauto,index);
		     auto.start();
	}
	/*funzione che gestisce l'invio di un'informazione circa il modo con il quale viene eseguito la richiesta di un percorso 
	 * 
	 * @param: un intero rappresentato l'evento (0:percorso fallito ; 1: percorso eseguito), la destinazione
	 */
	public void invioLog(int risCnt,String dest)
	{
		ACLog connlog = new ACLog("Percorso%20con%20Auto",Uri.encode(dest),1,risCnt,c);
	    connlog.start();
	}
	
	/*funzione che rimuove le informazioni inerenti al percorso 
	 * 
	 */
	public void clear()
	{
		Costants.stepauto.clear();
		Costants.stradauto.clear();
		Costants.locauto.clear();
		// Two placeholders are put back so that positions 0 and 1 of locauto exist after every
		// reset.
		Costants.locauto.add(0, new MapLocation("",0,0));
		Costants.locauto.add(1, new MapLocation("",0,0));
	}
    
}
