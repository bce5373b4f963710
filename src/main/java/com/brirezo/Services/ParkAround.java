package com.brirezo.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brirezo.Communicator.ACLog;
import com.brirezo.Communicator.ACPark;
import com.brirezo.Model.Costants;
import com.brirezo.Model.parcheggio;
import com.brirezo.R;

import java.util.HashMap;

/**
 * Car parks within a distance of 2000 from a point or a street, stored in Costants.parks.
 * Completion is reported in the shared map under "ParkAround".
 */
public class ParkAround {
	Context c=null;
	Handler mHandler=null;
	Handler hand=null;
	boolean stopsAroundOk=false;
	ACPark park=null;
	boolean clear=true;
	HashMap<String, Boolean> hm=null;
	
	public ParkAround(Context c,Handler hand,HashMap<String, Boolean> hm,boolean clear)
	{
		this.c=c;
		this.hand=hand;
		this.hm=hm;
		this.clear=clear;
		// The flag starts false and is set true by ok() on any reply, success or error, so the
		// caller can wait for every service.
		hm.put("ParkAround",false);
	}
	
	/*NoInfo
	 * funzione che gestisce il caso in cui non ci sono parcheggi, svuotiamo l'array e inseriamo un messaggio 
	 * 
	 * @param: indica quale array gestire
	 */
	public void noinfo(String array)
	{
		// With clear false, the list keeps its previous content and no placeholder is added.
		if (array.equals("parks") && clear)
		{
			Costants.parks.clear();
			Costants.parks.add(new parcheggio(c.getString(R.string.noparks),0.0,0.0,""));
		}
	}
	
	/*connerror
	 * funzione che gestisce il caso di errore di connessione, svuotiamo l'array e inseriamo un messaggio di errore 
	 * 
	 * @param: indica quale array gestire
	 */
	public void connerror(String array)
	{	
		if (array.equals("parks") && clear)
		{
			Costants.parks.clear();
			Costants.parks.add(new parcheggio(c.getString(R.string.errorConnect),0.0,0.0,""));//gestione degli errori
		}
		// connerror always notifies hand, even when clear is false. noinfo does not, so its caller
		// sends message 3 itself.
		hand.sendEmptyMessage(3);
	}
	
	/*ok
	 * funzione che setta un flag a true che indica che l'operazione eseguita è correta
	 */
	public void ok()
	{
		hm.put("ParkAround",true);
	}
	
	/*funzione che connette al servizio ParkAround che ritorna i parcheggi vicino ad un punto.
	 * Può ritornare un'errore di connessione o un arraylist vuoto
	 * 
	 * @param: latitudine e longitudine dell'utente o una via selezionata dall'utente dell'ui
	 */
	public void connect(String lat,String lng,final String dest)
	{
		  
		   mHandler = new Handler() {
	             @Override
	             public void handleMessage(Message msg) 
	             {
	                 switch (msg.what) 
	                 {
	                     case 4:
	                     case 9:
	                    	 // Message 4 is a connection error and 9 is a result. risCnt stays 0
	                    	 // unless a non-empty list arrived.
	                    	 int risCnt=0;//numero di elementi ritornati
	                    	 ok();
	                    	 if (msg.what==9 && Costants.parks.size()==0)
	                    	 {
	                    		 noinfo("parks");
	                    		 hand.sendEmptyMessage(3);
	                    	 }
	                    	 else if (msg.what==4)
	                    	 { 
	                    		 connerror("parks");
	                    	  }
	                    	 else
	                    	 {
	                    		 risCnt=Costants.parks.size();
	                    		 hand.sendEmptyMessage(3);
	                    	 }
	                    	 ACLog connlog;
	                    	 // Around the position: mode 0, which logs the position's street. Around an
	                    	 // address: mode 1, which logs that address.
	                    	 if (Costants.pos.getDest()!=null && Costants.pos.getDest().equals(""))//se l'utente non ha selezionato una destinazione allora consideriamo sotto un caso differente
	                    	 {
	                    		 connlog = new ACLog("Parcheggi",0,risCnt,c);
	                         }
	                    	 else 
	                    	 {
	                    		connlog = new ACLog("Parcheggi",Costants.pos.getDest(),1,risCnt,c);
	                    	 }
	                    	 connlog.start();
	                    	 break;
	                 }
	             }
	          };
	     
	     String URL="";
	     // An empty dest searches around the coordinates, otherwise around the street. dest comes
	     // percent-encoded from Costants.pos.getDest().
	     if (dest.equals(""))
	    	 URL="http://www.transit-services.example/RMob/iPhone-Server/Services/ParkAround.php?lat="+lat+"&long="+lng+"&distance=2000";  
	     else 
	    	 URL="http://www.transit-services.example/RMob/iPhone-Server/Services/ParkAround.php?via="+dest+"&distance=2000";
	     park=new ACPark(mHandler,URL,Costants.parks,clear);
	     park.start();
	}

	//funzione che setta il booleano a true (flag) nel ACPark cosicchè quando ritorna il thread si possa ripulire corretatmente l'ui
	public void ferma()
	{	
		// Stopping is only requested while the thread is still running; a finished request is left
		// alone.
		if (park!=null && park.isAlive())
			park.ferma();
	}
	
	//funzione che resetta l'arraylist dei parcheggi
	public void clear()
	{
		Costants.parks.clear();
	}
}
