/*
 * A plain holder for one bus arrival at a stop: line number, time, stop, path id and start and end
 * strings.
 */
package com.brirezo.Model;

import java.util.ArrayList;

public class bus {
	public String num = null;
	/**
	 * BalloonOverlayView skips times of 10000, 999 and -1. It shows 1000 as the capolinea string,
	 * 0 as "In arrivo", and any other value followed by an apostrophe.
	 */
	public int time = 0;
	public int stop = 0;
	public String pathid = null;
	public String end = null;
	
	ArrayList<path> path = new ArrayList<path>();

	/**
	 * Has no default, so it is null after the no-argument constructor.
	 */
	public String start;

	public bus() {
	}

	public bus(String num,int time,int stop,String pathid,String start,String end) {
		this.num = num;
		this.time = time;
		this.stop = stop;
		this.pathid = pathid;
		this.start = start;
		this.end = end;
	}

	public String getnum() {
		return num;
	}

	public void setnum(String num) {
		this.num = num;
	}
	
	public int gettime() {
		return time;
	}

	public void settime(int time) {
		this.time = time;
	}
	
	public int getstop() {
		return stop;
	}

	public void setstop(int stop) {
		this.stop = stop;
	}
	
	public String getpathid() {
		return pathid;
	}

	public void setpathid(String pathid) {
		this.pathid = pathid;
	}

	public String getstart() {
		return start;
	}

	public void setstart(String start) {
		this.start = start;
	}

	public String getend() {
		return end;
	}

	public void setend(String end) {
		this.end = end;
	}
}
