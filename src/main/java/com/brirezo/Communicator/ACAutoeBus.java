/*
 * Runs one of three downloads on a background thread, using a client from Utils.timeout and a mode
 * chosen by tipo. Tipo 0 fills a single parcheggio with parsepark.parseone and reports 6 on
 * success. Tipo 1 parses a route into arr and the shared Costants.locations and reports 0. Tipo 2
 * waits for an earlier ACAutoeBus, then attaches stops to currentStep and buspath and reports 0.
 * Every failure reports 1, and for tipo 0 and 1 the step at index in Costants.tempo is marked.
 */
package com.brirezo.Communicator;

import android.content.Context;
import android.os.Handler;

import com.brirezo.Model.Costants;
import com.brirezo.Model.MapLocation;
import com.brirezo.Model.bus;
import com.brirezo.Model.parcheggio;
import com.brirezo.Model.step;
import com.brirezo.Parse.parsepark;
import com.brirezo.Parse.parseroute;
import com.brirezo.Parse.parsestoproute;
import com.brirezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;

public class ACAutoeBus extends Thread{

	boolean finish=false;
	bus currentBus=null;
	public String urlString=null;
	public String errore="";
	int tipo=0;
	int position=0;
	String xml =new String();
	parcheggio park=null;
	step currentStep=null;
	public List<MapLocation> buspath;
	ACAutoeBus temp=null;
	int index=0;
	Context context;
	
	HttpClient client = Utils.timeout();
	
	Handler hand;
	public ArrayList<step> arr;
	

	//Costruttore parcheggio
	public ACAutoeBus(Context context, parcheggio p,Handler h, String s, int t, int i) {
		hand=h;
		urlString=s;
		tipo = t;
		park=p;
		index=i;
		this.context=context;
	}

	public ACAutoeBus(Context context, Handler h, String s, int t, ArrayList<step> a,int i) {
		hand=h;
		urlString=s;
		tipo = t;
		arr=a;
		index=i;
		this.context=context;
	}
	
	/**
	 * Takes no Context. That is enough only because errorparse reads context only when tipo is not
	 * 2.
	 */
	public ACAutoeBus(Handler h,String s, step curstep,List<MapLocation> b,int t, ACAutoeBus a) {
		hand=h;
		urlString=s;
		buspath=b;
		currentStep=curstep;
		tipo=t;
		temp=a;
	}

	public void run(){
		if(tipo==1){
			if(myconnect()==1)
				hand.sendEmptyMessage(1);
			else
				hand.sendEmptyMessage(0);
		}
		else if(tipo==0){
			if(myconnect()==1)
				hand.sendEmptyMessage(1);
			else
				hand.sendEmptyMessage(6);
		}
		else if(tipo==2){
			// Waits for the earlier thread so that its results are complete before this one adds
			// to the same step and path. On an interrupt, the trace is printed and the work goes
			// on.
			if(temp!=null){
				try {
					temp.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(myconnect()==1)
				hand.sendEmptyMessage(1);
			else
				hand.sendEmptyMessage(0);
		}
		
	}
	
	private int myconnect() {
		int ret=retriveData();
		if(ret!=1){
			if(tipo==1){

				parseroute parse=new parseroute(xml,tipo,arr,Costants.locations);
				// Unlike ACAutobus, this route goes to Costants.locations and is parsed with
				// false.
				if(parse.parse(false)==0){
					
					return 0;
				}
				else{
					errorparse();
				}
			}
			else if(tipo==0){
				// parseone writes into park; a non-zero result marks the step with the error text.
				parsepark parse=new parsepark(xml,park);
				if(parse.parseone()==0){
					
					return 0;
				}
				else{
					errorparse();
				}
			}
			else if(tipo==2){
				// Failure here leaves tempo untouched; the method falls through to return 1.
				parsestoproute parse=new parsestoproute(xml,currentStep,buspath,hand);
				if(parse.parse()==0)
					return 0;
			}
		}
		
		return 1;
	}

	public int retriveData(){
		try {
			xml=Utils.RetrievePage(urlString, client);
			return 0;
		} catch (Exception e) {
			errorconn();
			return 1;
		}
	}
	
	/**
	 * Skipped for tipo 2. Otherwise it requires a non-empty tempo and a valid index and blanks
	 * that step's palina.
	 */
	public void errorconn(){		
		if(tipo!=2 && Costants.tempo.size()>0){
			step s=Costants.tempo.get(index);
			s.setpalina("");
		}
	}
	
	/**
	 * Uses context, so any instance with tipo other than 2 must have been built with a Context.
	 */
	public void errorparse(){		
		if(tipo!=2 && Costants.tempo.size()>0){
			step s=Costants.tempo.get(index);
			s.setpalina(context.getString(R.string.errorInfo));
		}
	}
	
	public void ferma(){
		client.getConnectionManager().shutdown();
	}
}
