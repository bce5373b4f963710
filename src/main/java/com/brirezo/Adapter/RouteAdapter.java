/*
 * Renders each step of a route as a list row. The button layout is inflated only when no recycled
 * view is offered, and its subviews are cached in a ViewHolder stored as the view's tag. Each call
 * first resets what a recycled row may still carry. It then picks a top, middle, bottom or single
 * background by comparing the position with the size of Costants.tempo. The step's palina string
 * decides whether the row shows a progress bar, a destination label, a value with an arrow, or red
 * error text; any exception while binding is swallowed and the row is returned as far as it got.
 */
package com.brirezo.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirezo.Model.Costants;
import com.brirezo.Model.step;
import com.brirezo.R;

import java.util.ArrayList;

// Custom adapter per il percorso
public class RouteAdapter extends ArrayAdapter<step> {
	/**
	 * Same list handed to the superclass; getView reads rows from it by position.
	 */
	private ArrayList<step> items;
	Context context;
	
	public RouteAdapter(Context context, int textViewResourceId, ArrayList<step> items) {
	     super(context, textViewResourceId, items);
	     this.items = items;
	     this.context = context;
	}
	      		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
	    ViewHolder holder;
	    // A recycled view already holds its ViewHolder in the tag, so the findViewById lookups run
	    // once per inflated row.
	    if(v == null) {
	        LayoutInflater vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.button, null);
	        holder=new ViewHolder();
	        holder.tt = (TextView)v.findViewById(R.id.stop);
	        holder.bt = (TextView)v.findViewById(R.id.bus);
	        holder.bar=(ProgressBar)v.findViewById(R.id.bar);
	        holder.but=(ImageView)v.findViewById(R.id.freccia);
	        holder.line=v.findViewById(R.id.line);
	        v.setTag(holder);
		}
		else {
	        holder=(ViewHolder)v.getTag();
		}
		 try {
		 View line=holder.line;
		 // The divider is hidden for the last or only row, so a recycled row must have it turned
		 // back on before the position checks.
		 if(line.getVisibility()!=View.VISIBLE)
				line.setVisibility(View.VISIBLE);
		 
			// If Costants.tempo has size 1, position 0 is both first and last, so it gets the
			// single drawable and no divider. With size 3, positions 0, 1 and 2 get top, list and
			// bottom.
			if(position==0 && position==Costants.tempo.size()-1){
				v.setBackgroundResource(R.drawable.select_single_white);
				if(line.getVisibility()!=View.GONE)
					line.setVisibility(View.GONE);
			}
			else if(position==0)
				 v.setBackgroundResource(R.drawable.select_top_white);
			 else if(position==Costants.tempo.size()-1){
				 v.setBackgroundResource(R.drawable.select_bottom_white);
				 if(line.getVisibility()!=View.GONE)
						line.setVisibility(View.GONE);
			 }
			 else
				 v.setBackgroundResource(R.drawable.select_list_white);	 
			 
			 // Clickable, enabled and text colours are reset before binding because the palina
			 // branches below change them, and a recycled row keeps whatever its previous position
			 // set.
			 v.setClickable(true);
			 v.setEnabled(true);
			 step o = items.get(position);
			
			 if (o != null) {
					TextView tt = holder.tt;
			    	TextView bt = holder.bt;
			    	ProgressBar bar=holder.bar;
			    	ImageView but=holder.but;
			    	//inizio con il testo nero
			    	tt.setTextColor(Color.BLACK);
			    	bt.setTextColor(Color.BLACK);
			    	if(but.getVisibility() != View.VISIBLE)
			    		but.setVisibility(View.VISIBLE);
			    	if(tt != null) 
			                  tt.setText(o.getnome());
			        if(bt != null) {
			        	//controllo la palina di tempi, ossia se mi torna un valore numerico, un errore di connessione o niente
			        	String palina=o.getpalina();
			        	// A null or empty palina falls to the red connection error. The noInfo and
			        	// errorInfo strings are shown in red as they are, and anything else is
			        	// handled as a value.
			        	if(palina!=null && !palina.equals("")){
			        		if(!(palina.equals(context.getString(R.string.noInfo))) && !(palina.equals(context.getString(R.string.errorInfo)))){
			        			// An asterisk shows only the progress bar, with no arrow and an
			        			// empty label.
			        			if(palina.equals("*")){
			        				if(bar.getVisibility()!=View.VISIBLE)
			        					bar.setVisibility(View.VISIBLE);
			        				v.setClickable(true);
			        				if(but.getVisibility()!=View.INVISIBLE)
					    				but.setVisibility(View.INVISIBLE);
			        				bt.setText("");
			        			}
			        			else if(palina.equals("#")){
			        				if(bar.getVisibility()!=View.GONE)
			        					bar.setVisibility(View.GONE);
			        				v.setClickable(true);
			        				if(but.getVisibility()!=View.INVISIBLE)
					    				but.setVisibility(View.INVISIBLE);
			        				bt.setText(context.getString(R.string.destination));
			        			}
			        			else{
			        				if(bar.getVisibility()!=View.GONE)
			        					bar.setVisibility(View.GONE);
			        				// Only this branch makes the row non-clickable; every other
			        				// outcome sets it clickable.
			        				v.setClickable(false);
			        				if(palina.equals(context.getString(R.string.disabled))){
			        					if(but.getVisibility()!= View.INVISIBLE)
								        	 but.setVisibility(View.INVISIBLE);
			        				}
			        				else{
			        					if(but.getVisibility() != View.VISIBLE)
									        but.setVisibility(View.VISIBLE);
			        					// Rows that keep the arrow get their background re-applied
			        					// by controlSelect, which uses select_white instead of
			        					// select_list_white for middle rows.
			        					controlSelect(position,v);
			        				}
			        				bt.setText(palina);
			        			}
			        		}
			        		else{
			        			if(but.getVisibility()!=View.INVISIBLE)
			        				but.setVisibility(View.INVISIBLE);
			        			if(bar.getVisibility()!=View.GONE)
		        					bar.setVisibility(View.GONE);
			        			v.setClickable(true);
			        			bt.setTextColor(Color.RED);
			        			bt.setText(palina);
			        			}
			        	}
			        	else {
			        		if(bar.getVisibility()!=View.GONE)
		        				bar.setVisibility(View.GONE);
			        		v.setClickable(true);
			        		if(but.getVisibility()!=View.INVISIBLE)
			        			but.setVisibility(View.INVISIBLE);
			        		bt.setTextColor(Color.RED);
			        		bt.setText(context.getString(R.string.errorConnect));
			        	}
			       }
			  	}
		
	   }
	   catch(Exception e){
	   }
	   return v;
	}
	
	//controllo e modifico la vista di sfondo di ogni elemento
	private void controlSelect(int j,View v){
		if(j==0 && j==Costants.tempo.size()-1)
			v.setBackgroundResource(R.drawable.select_single_white);
		else if(j==0)
			v.setBackgroundResource(R.drawable.select_top_white);
		else if(j==Costants.tempo.size()-1)
			v.setBackgroundResource(R.drawable.select_bottom_white);
		else
			v.setBackgroundResource(R.drawable.select_white);
	}
	
	//variabile per memorizzare i campi da sostituire
	static class ViewHolder{
		TextView tt;
		TextView bt;
		ProgressBar bar;
		ImageView but;
		View line;
	}
}
