/*
 * Renders each step of a route's directions as a list row, inflating the percorso layout only when
 * no recycled view is given and caching its subviews in a ViewHolder tag. The step name is
 * rendered from HTML, its descriptions are joined into one block, and its palina is shown under a
 * prefix when present. The step's stopid and tipo then decide whether the row is clickable, shows
 * the arrow and gets a coloured background. Exceptions thrown while binding are swallowed and the
 * partly bound row is returned.
 */
package com.brirezo.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirezo.Model.step;
import com.brirezo.R;

import java.util.ArrayList;

// Custom adapter per gli step da seguire
public class StepAdapter extends ArrayAdapter<step> {
	/**
	 * Same list given to the superclass; read by position, and its size marks which row is last.
	 */
	private ArrayList<step> items;
	Context context;
	
	public StepAdapter(Context context, int textViewResourceId, ArrayList<step> items) {
	     super(context, textViewResourceId, items);
	     this.items = items;
	     this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
	    ViewHolder holder;
	    if(v == null) {
	        LayoutInflater vi =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.percorso, null);
	        holder=new ViewHolder();
	        holder.tt = (TextView)v.findViewById(R.id.step);
	        holder.dt = (TextView)v.findViewById(R.id.palina);
	        holder.bt = (TextView)v.findViewById(R.id.desc);
	        holder.but=(ImageView)v.findViewById(R.id.freccia);
	        v.setTag(holder);
		}
		else{
			holder=(ViewHolder)v.getTag();
		}
		 try {
			 step o = items.get(position);
			 v.setClickable(true);
			 v.setBackgroundColor(android.R.style.Theme);
			 if (o != null) {
		    	TextView tt = holder.tt;
		    	TextView dt = holder.dt;
		    	TextView bt = holder.bt;
		    	ImageView but=holder.but;
		    	// The arrow starts hidden on every bind and is turned back on only for rows with a
		    	// stop id or of type park.
		    	if(but.getVisibility() != View.GONE)
		    		but.setVisibility(View.GONE);
		    	dt.setTextColor(Color.BLACK);
		    	tt.setTextColor(Color.BLACK);
		    	bt.setTextColor(Color.BLACK);
		    	if(tt != null) {
		    		tt.setText(Html.fromHtml(o.getnome()));
		    	}
		    	if(bt != null) {
		    		ArrayList<String>desc=o.getlistadesc();
		    		String descr=new String();
		    		// A null or empty description list hides the description view; otherwise it is
		    		// made visible with the joined text.
		    		if(desc==null){
		    			if(bt.getVisibility() == View.VISIBLE)
		    				bt.setVisibility(View.GONE);
		    		}
		    		else{
		    			if(desc.size()==0){
		    				if(bt.getVisibility() == View.VISIBLE)
			    				bt.setVisibility(View.GONE);
		    			}
		    			else{
		    				int dim;
		    				// Park rows read at most 3 descriptions, fewer when the park has
		    				// fewer.
		    				if((o.gettipo()).equals("park"))
		    					dim=Math.min(3,desc.size()); //numero di passi per ogni parcheggio da visualizzare
		    				else
		    					dim=desc.size();
		    				// Entries are separated by newlines, with none after the last, and the
		    				// text is set on each pass, so the final pass gives the shown value. A
		    				// park step with 5 descriptions shows only the first 3. A google step
		    				// in the last row with descriptions A and B shows A, a newline, then
		    				// "B, arrivo a destinazione!".
		    				for(int i=0;i<dim;i++){
		    					descr+=desc.get(i);
		    					if(i<dim-1)
		    						descr+="\n";
		    					if((o.gettipo()).equals("google") && position==items.size()-1 && i==dim-1)
		    						descr+=", arrivo a destinazione!";
		            			if(bt.getVisibility() == View.GONE)
		            				bt.setVisibility(View.VISIBLE);
		            			bt.setText(descr);
		    				}
		    			}
              		}
		    	}
		    	if(dt != null) {
		    		// The palina line is shown with the R.string.palina prefix unless the value is
		    		// null, empty or a question mark.
		    		if(o.getpalina()!=null && !o.getpalina().equals("") && !o.getpalina().equals("?")){
		    			if(dt.getVisibility() == View.GONE)
		    				dt.setVisibility(View.VISIBLE);
		    			dt.setText(context.getString(R.string.palina)+o.getpalina());
		    		}
		    		else
		    			if(dt.getVisibility() != View.GONE)
		    				dt.setVisibility(View.GONE);
              		// A non-empty stop id makes the row non-clickable with the arrow visible. Only
              		// bus steps also get the yellow background; other types keep the colour set
              		// earlier in this call.
              		if(o.getstopid()!=null && !(o.getstopid().equals(""))){
              			v.setClickable(false);
              			if(but.getVisibility() != View.VISIBLE)
			    				but.setVisibility(View.VISIBLE);
			    		if((o.gettipo()).equals("bus"))
			    			v.setBackgroundResource(R.drawable.select_yellow);
              		}   
		    		else if((o.gettipo()).equals("park")){
		    			// Park steps without a stop id are treated the same way but get the blue
		    			// background.
		    			v.setClickable(false);
		    			if(but.getVisibility() != View.VISIBLE)
			    				but.setVisibility(View.VISIBLE);
		    			v.setBackgroundResource(R.drawable.select_blue);
		    		}
	    			else{
	    				// All other rows stay clickable and show no arrow.
	    				v.setClickable(true);
	    				if(but.getVisibility() != View.GONE)
			    				but.setVisibility(View.GONE);
	    			}
              	}
					     
		     }
			     
		   }
		   catch(Exception e){
		   }
		   return v;
	  }
	
      /**
       * Caches the three text views and the arrow so recycled rows skip findViewById.
       */
      static class ViewHolder{
           TextView tt;
           TextView dt;
           TextView bt;
           ImageView but;
     }
}
