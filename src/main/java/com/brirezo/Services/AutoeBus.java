package com.brirezo.Services;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.brirezo.Communicator.ACAutoeBus;
import com.brirezo.Communicator.ACLog;
import com.brirezo.Communicator.ACgoogle;
import com.brirezo.Communicator.Utils;
import com.brirezo.Model.Costants;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.parcheggio;
import com.brirezo.Model.step;
import com.brirezo.R;

import java.util.ArrayList;

/**
 * Car to the nearest car park, then bus from there. The park search runs first. Only when a park
 * is found are the car leg (ACgoogle) and the bus leg (ACAutoeBus) started in parallel, and both
 * report to the same handler.
 */
public class AutoeBus {
	Handler mHandler=null;
	Handler hand=null;
	String park=null;
	public parcheggio parking=null;
	public int flag1=0;
	ACAutoeBus percorso=null;
	ACgoogle google=null;
	Context c=null;
	public boolean flagerror=false;
	int index=0;
	
	public AutoeBus (Handler hand,Context c)
	{
		this.hand=hand;
		this.c=c;
		parking=new parcheggio();
		step entry=new step(c.getString(R.string.autoebus),null,null,"");
		Costants.tempo.add(entry);
		index=Costants.tempo.indexOf(entry);
	}
	
	/*funzione che cerca un parcheggio vicino all'utente e poi calcola il percorso in auto fino al parcheggio
	 * e quello in bus dal parcheggio alla destinazione
	 * 
	 * @param:latitudine e longitudine dell'utente, destinazione
	 */
	public void connect(String lat,String lng,final String dest)
	{
		  
		   mHandler = new Handler() {
	             @Override
	             public void handleMessage(Message msg) 
	             {
	                 switch (msg.what) 
	                 {
	                     case 0://inviato sia da ACgoogle sia da ACAutoeBus: si procede quando sono arrivate entrambe le risposte
	                    	 // flag1 counts the two replies. The first message 0 only marks an
	                    	 // arrival. The second resets the count to 0 for the next pair and
	                    	 // builds the result.
	                    	 if (flag1==0)
	                    	 {
	                    		 flag1=1;
	                    	 }
		                     else if (flag1==1)
		                     {
		                    	 flag1=0;
		                    	 if (Costants.tempo.size()>0)
			                     {
			                    	 step w=Costants.tempo.get(index);
			                    	 if (Costants.stepatac.size()!=0 && Costants.step.size()!=0)
			                    	 {
				                    	 // The last step of each leg holds its summary. The last
				                    	 // description entry of the car leg is its time, while the
				                    	 // bus leg has distance at position 0 and time at position
				                    	 // 1.
				                    	 step s=Costants.step.get(Costants.step.size()-1);
				                    	 String timegoogle=s.getlistadesc().get(s.getlistadesc().size()-1);
				                    	 s=Costants.stepatac.get(Costants.stepatac.size()-1);
				                    	 String timeatac=s.getlistadesc().get(1);
				                    	 String distatac=s.getlistadesc().get(0);
				                    	 String tempo=sottostringa(timegoogle,timeatac,distatac,2);
				                    	 
				                    	 if (!tempo.equals("?"))
				                    	 {
				                    		 invioLog(1,dest);
				                    		 w.setpalina(tempo);
				                    	 }
				                    	 else 
				                    	 {
				                    		 invioLog(1,dest);
				                    		 w.setpalina(c.getString(R.string.errorInfo));
				                    	 }
			                    	 }
			                    	 else 
			                    	 {
			                    		 invioLog(1,dest);
			                    		 w.setpalina(c.getString(R.string.noInfo));
			                    	 }
			                     }
		                    	 hand.sendEmptyMessage(1);
		                     }
		                     break;
	                     case 1://errore di connessione
	                    	  // Both parallel requests can fail, so flagerror lets the failure be
	                    	  // logged only once; it stays true for the life of this object. hand
	                    	  // is notified on every failure.
	                    	  if (!flagerror)
	                    	  {
	                    		  flagerror=true;
	                    		  invioLog(0,dest);
	                    	  }
		                      hand.sendEmptyMessage(1);
		                      break;
	                     case 6://ottenuto il parcheggio più vicino
	                    	 park=parking.getvia();
	                    	 // parking is the object handed to the park search request. A null
	                    	 // street means no park was found.
	                    	 if (park!=null)
		                     {
		                    	 Costants.infopark.clear();
		                    	 // The description order is street, availability, distance,
		                    	 // latitude, longitude. infopark holds only this one park.
		                    	 ArrayList<String> descpark=new ArrayList<String>();
		                    	 descpark.add(park);
		                    	 // An empty value and the server text "dati non disponibili" both
		                    	 // show the no-data label.
		                    	 if (parking.getdisp().equals("") || parking.getdisp().equals("dati non disponibili"))
		                    		 descpark.add(c.getString(R.string.disponibilita)+" "+c.getString(R.string.noData));
		                    	 else 
		                    		 descpark.add(String.format(c.getString(R.string.available), parking.getdisp(),parking.getposti()));
		                    	 // The distance text must parse as a decimal number. It is
		                    	 // multiplied by 1000 and truncated, e.g. "0.3456" gives 345.6 and
		                    	 // shows 345.
		                    	 double n=Double.parseDouble(parking.getdistanza())*1000;
		                    	 descpark.add(String.format(c.getString(R.string.distance),(int)n));
		                    	 descpark.add(String.valueOf(parking.getlat()));
		                    	 descpark.add(String.valueOf(parking.getlng()));
		                    	 step w=new step(parking.getnome(),descpark,"","park");
		                    	 Costants.infopark.add(w);
		                    	 // The route requests start only here, after a park is known,
		                    	 // because both legs need its position or street.
		                    	 connectToAtacGoogle(lat,lng,dest);
		                     }
		                     else 
		                     {
		                    	 invioLog(0,dest);
		                    	 step w=Costants.tempo.get(index);
		                    	 if (!w.getpalina().equals(""))
			                    	 w.setpalina(c.getString(R.string.noInfo));
		                     }
		                     break;
	                 }
	             }
			 };
			// Only the park search starts here; the route requests follow from message 6.
			connectToParkAround(lat,lng);//connessione al servizio ParkAround

	}
	/*funzione che gestisce l'invio di un'informazione circa il modo con il quale viene eseguito la richiesta di un percorso 
	 * 
	 * @param: un intero rappresentato l'evento (0:percorso fallito ; 1: percorso eseguito), la destinazione
	 */
	public void invioLog(int risCnt,String dest)
	{
		ACLog connlog = new ACLog("Percorso%20con%20Parcheggio",Uri.encode(dest),1,risCnt,c);
		connlog.start();
	}
	
	public void connectToParkAround(String lat,String lng)
	{
		String URL="http://www.transit-services.example/RMob/iPhone-Server/Services/ParkAround.php?lat="+lat+"&long="+lng;
		percorso=new ACAutoeBus(c,parking,mHandler,URL,0,index);
		percorso.start();
	}
	
	public void connectToAtacGoogle(String lat,String lng,String dest)
	{
		if (park!=null)
		{
			String src=lat+","+lng;
			String destpark="";
			// Coordinates are used only when both are non-zero. Otherwise the street name with the
			// city appended is sent.
			if (parking.getlat()!=0 && parking.getlng()!=0)
				destpark=Double.toString(parking.getlat())+","+Double.toString(parking.getlng());
			else 
				destpark=park+",Roma";
			
			google=new ACgoogle(c,src,destpark,mHandler,Costants.step,Costants.strada,Costants.locations,0,index);
			google.start();
			// The bus leg starts from the park's street name. Both texts are percent-encoded.
			String URL="http://www.transit-services.example/RMob/iPhone-Server/Services/Percorso.php?start="+Uri.encode(park)+"&end="+Uri.encode(dest)+"&mezzo=1";
			 //rimuoviamo ogni spazio sostituendolo con la loro codifica standard
		     URL=URL.replaceAll(" ","%20");
			percorso=new ACAutoeBus(c,mHandler,URL,1,Costants.stepatac,index);
			percorso.start();
		}
	}
	
	/*stringa che ritorna le informazioni sul tempo impiegato a raggiungere la destinazione
	* 
	* @param: il tempo del tragitto in auto, il tempo e la distanza del tragitto in bus, un intero che indica quale sistema di calcolo 
	*         bisogna avviare (1 solo atac,2 atac e google)
	*/
	public String sottostringa(String timegoogle,String timeatac,String distatac,int type)
	{
		// Each text is read from just after its colon plus one space, up to a space and the unit
		// word. For example, "X: 25 " followed by the minutes label gives 25. An empty bus time, a
		// missing unit word or non-digit text gives "?". Type 1 uses only the bus minutes. Type 2
		// needs a non-empty car time and combines both values. Any other type returns "?".
		String tempo="?";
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
				if (type==1)//caso in cui usiamo solo l'informazione di atac
					tempo=Integer.toString(minuti)+c.getString(R.string.min);
				if (!timegoogle.equals("") && type==2)
				{
					tempo=Utils.calcTimeAndDistance(minuti,timegoogle,distanza);
					if (tempo.equals("?"))
						return "?";
				}
			}
		}
		else 
			return "?";
		} catch(Exception e) { return "?"; }
		return tempo;
	}
	//funzione che setta il booleano a true (flag) nel ACAutoeBus cosicchè quando ritorna il thread si possa ripulire corretatmente l'ui
	public void ferma()
	{
		// Only the most recently started ACAutoeBus is signalled; the ACgoogle request is not
		// stopped here.
		if (percorso!=null && percorso.isAlive())
			percorso.ferma();
	}
	
	public void clear()
	{
		Costants.stepatac.clear();
	    Costants.step.clear();
	    Costants.infopark.clear();
	    Costants.strada.clear();
	    Costants.locations.clear();
		// Three placeholders are put back so that positions 0 to 2 of locations exist after every
		// reset.
		Costants.locations.add(0, new MapLocation("",0,0));
		Costants.locations.add(1, new MapLocation("",0,0));
		Costants.locations.add(2, new MapLocation("",0,0));
	}
}
