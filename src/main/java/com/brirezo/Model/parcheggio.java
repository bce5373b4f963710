/*
 * Data for one car park: name, street, distance, coordinates, spaces and availability. Unlike in
 * fermate, distance is kept as a string. Spaces and availability are package-private and are
 * reached through getposti/setposti and getdisp/setdisp.
 */
package com.brirezo.Model;

public class parcheggio 
{
	public String nome=null;
	public String via=null;
	public String distanza=null;
	String posti=null;
	String disponibilita=null;
	public double lat=0;
	public double lng=0;
	public parcheggio()
	{
		
	}
	/**
	 * Leaves distance, spaces and availability null; they must be set afterwards if a screen needs
	 * them.
	 */
	public parcheggio(String nome,double lat,double lng,String via)
	{
		this.nome=nome;
		this.via=via;
		this.lat=lat;
		this.lng=lng;
	}
	public String getnome()
	{
		return nome;
	}
	public void setnome(String nome)
	{
		this.nome=nome;
	}
	public String getdistanza()
	{
		return distanza;
	}
	public void setdistanza(String distanza)
	{
		this.distanza=distanza;
	}
	public String getvia()
	{
		return via;
	}
	public void setvia(String via)
	{
		this.via=via;
	}
	public double getlat()
	{
		return lat;
	}
	public void setlat(double lat)
	{
		this.lat=lat;
	}
	public double getlng()
	{
		return lng;
	}
	public void setlng(double lng)
	{
		this.lng=lng;
	}
	public String getposti()
	{
		return posti;
	}
	public void setposti(String posti)
	{
		this.posti=posti;
	}
	public String getdisp()
	{
		return disponibilita;
	}
	public void setdisp(String disp)
	{
		this.disponibilita=disp;
	}
}
