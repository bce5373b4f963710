/*
 * Data for one transit stop: name, distance, id, coordinates, a list of line strings and the
 * arrivals gathered for it. setbus appends arrivals and getbusarr reads them. Those two methods
 * and the flag accessors lock on the instance.
 */
package com.brirezo.Model;

import java.util.ArrayList;

public class fermate 
{
	public String nome=null;
    public double distanza=0;
	public double lat=0;
	public String id=null;
	public double lng=0;
	public int flag = 0;
	
	public ArrayList<String> bus = new ArrayList<String>();
	
	/**
	 * Holds arrivals in the order setbus added them; BalloonOverlayView shows the first one with a
	 * usable time.
	 */
	ArrayList<bus> busarr = new ArrayList<bus>();
	public String stopsxml= new String();
	public fermate()
	{
	}
	public fermate(String nome,double distanza,String id,double lat,double lng)
	{
		this.nome=nome;
		this.distanza=distanza;
		this.id=id;
		this.lat = lat;
		this.lng = lng;
	}
	public String getnome()
	{
		return nome;
	}
	public void setnome(String nome)
	{
		this.nome=nome;
	}
	public double getdist()
	{
		return distanza;
	}
	public void setdist(double distanza)
	{
		this.distanza=distanza;
	}
	public ArrayList<String> getlistabus()
	{
		return bus;
	}
	public void setlistabus(ArrayList<String> bus)
	{
		this.bus=bus;
	}
	public String getid()
	{
		return id;
	}
	public void setid(String id)
	{
		this.id=id;
	}
	public Double getlat()
	{
		return lat;
	}
	public void setlat(double lat)
	{
		this.lat=lat;
	}
	public Double getlng()
	{
		return lng;
	}
	public void setlng(double lng)
	{
		this.lng=lng;
	}
	public void setflag(final int flag) {
		synchronized (this) {
			this.flag = flag;
		}
	}
	public int getflag() {
		synchronized (this) {
			return flag ;
		}
	}
	
	public void setbus(String num,int time,int stop,String pathid,String start,String end){
		synchronized(this){
			bus b=new bus(num,time,stop,pathid,start,end);
			busarr.add(b);
		}
	}
	public ArrayList<bus> getbusarr(){
		synchronized(this){
			// The lock covers only returning the reference. The caller gets the live list and
			// iterates it without holding the lock.
			return busarr;
		}
	}
}
