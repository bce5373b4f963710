/*
 * A map overlay keeps its items in a list, and tapping an item's balloon opens a detail screen
 * chosen by the item's snippet. The snippet is read as "index#type". The index either selects an
 * entry in Costants.stops or is passed to the next screen as the POS extra.
 */
package com.brirezo.Model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.brirezo.Maps.MapBike;
import com.brirezo.Maps.MapPark;
import com.brirezo.infobus;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	Context context;
	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView,Context context,boolean flag) {
		super(boundCenterBottom(defaultMarker), mapView,flag);
		this.context=context;
	}
	public void addOverlay(OverlayItem overlay) { 
	    m_overlays.add(overlay);
	    // populate runs after each add so the overlay rebuilds its items through size and
	    // createItem.
	    populate();
	  }
	@Override
	  protected OverlayItem createItem(int i) 
	  {
	    return m_overlays.get(i);
	  }
	@Override
	  public int size() 
	  {
	    return m_overlays.size();
	  }

	 @Override
	  protected boolean onBalloonTap(int index, OverlayItem item)
	  {
		 if(item.getSnippet()!=null ){
			String snip=item.getSnippet();
		    String type="";
		    	// Without a '#', type stays empty and no branch below matches, so the tap does
		    	// nothing.
		    	if(snip.contains("#") ){
					String[]strings = TextUtils.split(snip, "#");
					snip=strings[0].trim();
					type=strings[1].trim();	
		    	}
		    try {
				// A non-numeric index, or one outside Costants.stops, throws here or at get and is
				// swallowed by the catch below, so no screen starts.
				int pos=Integer.parseInt(snip);	
		    	if(type.equals("fermate")  )
				{
					String stop = Costants.stops.get(pos).getid();
					String fermata = Costants.stops.get(pos).getnome();
					Intent i=new Intent(context,infobus.class);
					i.putExtra(Costants.STOP, stop);
					i.putExtra(Costants.FERMATA, fermata);
					i.putExtra(Costants.POS, pos);
					i.setAction("fermate");
					context.startActivity(i);
				}
				else
				if(type.equals("parks")  )
		     {
		    	Intent i=new Intent(context,MapPark.class);
				i.putExtra(Costants.POS, pos);
				i.setAction("parcheggi");
				context.startActivity(i);
		     }
				else if(type.equals("bikes")  )
			     {
					Intent i=new Intent(context,MapBike.class);
					i.putExtra(Costants.POS, pos);
					i.setAction("bikesharing");
					context.startActivity(i);
			     }
			} catch (Exception e) {}
	    }
		// Returns true even when no screen was started.
		return true;
	  }
	  
}
