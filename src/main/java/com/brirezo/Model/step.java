/*
 * One step of a route: a name, description lines, a stop sign id, a type, and bus details such as
 * line, direction, path, stop id and stop count. getfermata takes the stop name from the text
 * after the last colon in nome.
 */
package com.brirezo.Model;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class step
{
    public String nome="";
	public String stopid="";
	public String pathid="";
	public String bus="";
	public String dir="";
	/**
	 * Stays -1 until setfermate runs; neither constructor sets it.
	 */
	public int fermate=-1;
	public String palina="";
	public String tipo=null;
	String descr=null;
	public ArrayList<String> desc = new ArrayList<String>();
	public step()
	{
	}
	public step(String nome,ArrayList<String> desc,String palina,String tipo)
	{
		this.nome=nome;
		this.desc=desc;
		this.palina=palina;
		this.tipo=tipo;
	}
	public String getnome()
	{
		return nome;
	}
	public void setnome(String nome)
	{
		this.nome=nome;
	}
	public String gettipo()
	{
		return tipo;
	}
	public ArrayList<String> getlistadesc()
	{
		return desc;
	}
	public void setlistadesc(ArrayList<String> desc)
	{
		this.desc=desc;
	}
	public void setpalina(String palina) {
		this.palina = palina;
	}

	public String getpalina() {
		return this.palina;
	}
	public void setfermate(int fermate) {
		this.fermate = fermate;
	}

	public int getfermate() {
		return this.fermate;
	}
	public void setdirezione(String dir) {
		this.dir = dir;
	}

	public String getdirezione() {
		return this.dir;
	}
	public void setbus(String bus) {
		this.bus = bus;
	}

	public String getbus() {
		return this.bus;
	}
	public void setpathid(String pathid) {
		this.pathid = pathid;
	}
	
	public String getpathid() {
		return this.pathid;
	}
	public void setstopid(String stopid) {
		this.stopid = stopid;
	}
	
	public String getstopid() {
		return this.stopid;
	}
	public String getfermata() {
		String fermata = "";
		StringTokenizer st = new StringTokenizer(nome, ":", true);
		while(st.hasMoreTokens())
			fermata = st.nextToken();
		return fermata;
	}
}
