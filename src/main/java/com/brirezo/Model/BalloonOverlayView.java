package com.brirezo.Model;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirezo.R;
import com.google.android.maps.OverlayItem;

/**
 * Balloon shown over a tapped overlay item. It stays hidden until setData fills and shows it.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout
{
  private LinearLayout layout;
  private TextView title;
  private TextView snippet;
  private ImageView next;
  private Context context;
  public BalloonOverlayView(Context context, int balloonBottomOffset)
  {
    super(context);
    this.context=context;
    // Ajusta el compensador inferior para que la cola del globo apunte al punto correcto (no
    // compensado)
    setPadding(10, 0, 10, balloonBottomOffset);
    // Infla el layout, lo ajusta como padre y lo añade como filas al layout padre
    layout = new LinearLayout(context);
    // Starts hidden. Only setData makes it visible, and the close button hides it again.
    layout.setVisibility(View.GONE);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.balloon_overlay, layout);
    title = (TextView) v.findViewById(R.id.balloon_item_title);
    snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
    next= (ImageView) v.findViewById(R.id.next);
    // Cuando sale con el botón, el globo (layout) se ajusta invisible
    ImageView close = (ImageView) v.findViewById(R.id.close_img_button);
    close.setOnClickListener(new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
		       layout.setVisibility(View.GONE);		
		}
	});
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.NO_GRAVITY;
    addView(layout, params);
  }
 /**
   * Cada vez que el globo se muestra, ajusta su texto de forma apoximada.
   *
   * @param item que se ha pinchado e incluya la información solicitada
   */
  public void setData(Item item)
  {
    layout.setVisibility(View.VISIBLE);
    if (item.getTitle() != null)
      {
        title.setVisibility(View.VISIBLE);
        title.setText(item.getTitle());
      }
    else
     title.setVisibility(View.GONE);
    if (item.getSnippet() != null)
    {
    	String snip=item.getSnippet();
    	String type="";
    	// The snippet has the form "index#type". For example, "12#fermate" gives index 12 and type
    	// "fermate". Without '#', type stays "" and the snippet ends up hidden.
    	if(snip.contains("#") ){
			String[]strings = TextUtils.split(snip, "#");
			snip=strings[0].trim();
			type=strings[1].trim();	
    	}
    	String tempo="";
    	int time=0; 
    	// Both start hidden, so a parse failure swallowed by the catch below leaves them hidden.
    	next.setVisibility(View.GONE);
    	snippet.setVisibility(View.GONE);
        try {
			// A non-numeric index throws here; the empty catch then leaves next and snippet
			// hidden.
			int pos=Integer.parseInt(snip);
			if(type.equals("fermate")  )
			{
				// The stop is looked up only for an index inside Costants.stops.
				if(pos<Costants.stops.size() && pos>-1)
				{
					fermate stop= Costants.stops.get(pos);
					snip=context.getString(R.string.detail);
					// Show the first bus with a usable arrival time
					for(int i=0;i<stop.getbusarr().size();i++){
			    		time=stop.getbusarr().get(i).gettime();
			    		// Times 10000, 999 and -1 are skipped. If no bus passes, the text stays
			    		// the detail string. Otherwise 1000 shows the capolinea string, 0 shows
			    		// "In arrivo", and any other value gets an apostrophe.
			    		if(time!=10000 && time!=999 && time!=-1){
			    			
			    		if(time==1000)
			    			tempo=context.getString(R.string.capolinea);
			    		else
			    		if(time==0) 
			    			tempo="In arrivo";
			    		else
			    			tempo=time+"'";
			    		// For example, bus "64" with time 7 gives "64 - 7'".
			    		snip=""+stop.getbusarr().get(i).getnum()+" - "+tempo;
			    		break;
			    		}
			    	}	
				}
					
			}
			else
			if(type.equals("parks")  )
	     {
	    	
	    	 snip=context.getString(R.string.detail);
	
	     }
			
			else if(type.equals("bikes")  )
		     {
		    	 snip=context.getString(R.string.detail);
		     }
			
			else snip="";
			
			// The arrow and the snippet are always shown or hidden together.
			if(snip==null || snip.equals("") ){
			 {
				 next.setVisibility(View.GONE);
		    	 snippet.setVisibility(View.GONE);
		     }	 
				
			}
			else  {
				
				  next.setVisibility(View.VISIBLE);
		    	 snippet.setVisibility(View.VISIBLE);
		    	 snippet.setText(snip);
			}
					
			} catch (Exception e) {
			}
    	
    }
    else  {
    	next.setVisibility(View.GONE);
    	snippet.setVisibility(View.GONE);
    }
    
  }
}
