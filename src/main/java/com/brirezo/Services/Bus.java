package com.brirezo.Services;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.brirezo.Communicator.ACAutobus;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Communicator.Utils;
import com.brirezo.Model.Costants;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.step;
import com.brirezo.R;

/**
 * Bus route time to the destination. Each instance appends its own row to the shared
 * Costants.tempo list and later writes the result text into that row.
 */
public class Bus {
	Handler mHandler=null;
	Handler hand=null;
	public int flag1=0;
	ACAutobus percorso=null;
	Context c;
	int index=0;
	
	public Bus (Handler hand,Context c)
	{
		this.hand=hand;
		this.c=c;
		step entry=new step(c.getString(R.string.bus),null,null,"");
		Costants.tempo.add(entry);
		// The position is kept so the handler can update this same row. It stays correct only
		// while Costants.tempo is not reordered or shortened in between.
		index=Costants.tempo.indexOf(entry);
	}
	
	/*funzione che richiede al server il percorso in bus dalla posizione dell'utente alla destinazione
	 * 
	 * @param: latitudine e longitudine dell'utente, destinazione
	 */
	public void connect(String lat,String lng,final String dest)
	{
		   mHandler = new Handler() {
	             @Override
	             public void handleMessage(Message msg) 
	             {
	                 switch (msg.what) 
	                 {
	                     case 0://messaggi provenienti dall'oggetto utilizzato per la comunicazione con ATAC Roma tragitto bus
	                   	 	  // If the shared list was emptied meanwhile, the result is dropped
	                   	 	  // and hand is not notified.
	                   	 	  if (Costants.tempo.size()>0)
		                      {
		                    	 step w=Costants.tempo.get(index);
		                    	 if (Costants.stepbus.size()!=0)
		                    	 {
		                    		 // The last step holds the route summary, with distance at
		                    		 // description position 0 and time at position 1. Unlike the
		                    		 // car case, the step is not removed from stepbus.
		                    		 step s=Costants.stepbus.get(Costants.stepbus.size()-1);
		                        	 String timeatac=s.getlistadesc().get(1);
		                        	 String distatac=s.getlistadesc().get(0);
		                        	 String tempo=sottostringa(timeatac,distatac);
		                        	 
		                        	 if (!tempo.equals("?"))
		                        	 {
		                        		 invioLog(1,dest);
		                        		 w.setpalina(tempo);
		                        	 }
		                        	 else 
		                        	 {
		                        		 invioLog(0,dest);
		                        		 w.setpalina(c.getString(R.string.errorInfo));
		                        	 }
		                    	 }
		                    	 else 
		                    	 {
		                    		 invioLog(0,dest);
		                    		 w.setpalina(c.getString(R.string.noInfo));
		                    	 }
		                    	 // hand gets message 1 for every outcome, so it must read the row
		                    	 // to tell success from failure.
		                    	 hand.sendEmptyMessage(1);
		                     }
		                     break;
	                      case 1://errore di connessione
	                    	  invioLog(0,dest);
	                    	  hand.sendEmptyMessage(1);
		                      break;
	                 }
	             }
			 };
			 // The start is given as coordinates and the end as the destination text, percent-encoded.
			 String URL="http://www.transit-services.example/RMob/iPhone-Server/Services/Percorso.php?lat="+lat+"&long="+lng+"&end="+Uri.encode(dest)+"&mezzo=1";
			 //rimuoviamo ogni spazio sostituendolo con la loro codifica standard
		     URL=URL.replaceAll(" ", "%20");
			 percorso=new ACAutobus(c,mHandler,URL,1,Costants.stepbus,index);
		     percorso.start();

	}
	/*funzione che gestisce l'invio di un'informazione circa il modo con il quale viene eseguito la richiesta di un percorso 
	 * 
	 * @param: un intero rappresentato l'evento (0:percorso fallito ; 1: percorso eseguito), la destinazione
	 */
	public void invioLog(int risCnt,String dest)
	{
		ACLog connlog = new ACLog("Percorso%20con%20Bus",Uri.encode(dest),1,risCnt,c);
	    connlog.start();
	}
	
	/*stringa che ritorna le informazioni sul tempo impiegato a raggiungere la destinazione
	* 
	* @param: la stringa con il tempo e quella con la distanza del tragitto in bus
	*/
	public String sottostringa(String timeatac,String distatac)
	{
		// The time is read from just after its colon plus one space, up to a space and the minutes
		// label. For example, "X: 25 " followed by that label gives 25. An empty time, a missing
		// label or non-digit text gives "?", as does a distance without its label. An empty car
		// time is passed on, so only the bus values count.
		String tempo="";
		int primo,secondo;
		try {
		if (!timeatac.equals(""))
		{
			primo=timeatac.indexOf(":");
			secondo=timeatac.indexOf(" "+c.getString(R.string.minuti),primo+2);
			String ris=timeatac.substring(primo+2,secondo);
			if (ris==null)
				return "?";
			else 
			{
				int minuti=Integer.parseInt(ris);
				int distanza=0;
				if (!distatac.equals(""))
				{
					primo=distatac.indexOf(":");
					secondo=distatac.indexOf(" "+c.getString(R.string.metri),primo+2);
					ris=distatac.substring(primo+2,secondo);
					if (ris==null)
						return "?";
					distanza=Integer.parseInt(ris);
				}
				tempo=Utils.calcTimeAndDistance(minuti,"",distanza);
			}
		}
		else 
			return "?";
		} catch(Exception e) { return "?"; }
		return tempo;
	}
	
	//funzione che setta il booleano a true (flag) nel ACAutobus cosicchè quando ritorna il thread si possa ripulire corretatmente l'ui 
	public void ferma()
	{
		// Stopping is only requested while the thread is still running.
		if (percorso!=null && percorso.isAlive())
			percorso.ferma();
	}
	
	public void clear()
	{
		Costants.stepbus.clear();
		Costants.locbus.clear();
		// Three placeholders are put back so that positions 0 to 2 of locbus exist after every
		// reset.
		Costants.locbus.add(0, new MapLocation("",0,0));
		Costants.locbus.add(1, new MapLocation("",0,0));
		Costants.locbus.add(2, new MapLocation("",0,0));
	}
	
}
