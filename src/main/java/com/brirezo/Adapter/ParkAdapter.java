/*
 * Renders parking lots as blue list rows, reusing rows through a ViewHolder kept in each row's
 * tag. getView sets the background and divider by position, resets visibility and colours, then
 * fills the row from one lot. A name equal to one of four status strings makes a message row that
 * blanks the distance and availability. Other rows parse the distance text and show availability
 * from the lot's disp and posti strings, and they stay non-clickable so the list's item click
 * handles their taps.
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
import com.brirezo.Model.parcheggio;
import com.brirezo.R;

import java.util.ArrayList;

public class ParkAdapter extends ArrayAdapter<parcheggio> {


    private ArrayList<parcheggio> items;
    Context context;

    public ParkAdapter(Context context, int textViewResourceId,
                       ArrayList<parcheggio> items) {

        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup p) {
        View v = convertView;
        ViewHolder holder;

        // Only a new row inflates and caches its children; a recycled row reuses the holder from
        // its tag, so every widget is reset below.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.button, null);
            holder = new ViewHolder();
            holder.tt = (TextView) v.findViewById(R.id.stop);
            holder.dt = (TextView) v.findViewById(R.id.dist);
            holder.bt = (TextView) v.findViewById(R.id.bus);
            holder.bar = (ProgressBar) v.findViewById(R.id.bar);
            holder.but = (ImageView) v.findViewById(R.id.freccia);
            holder.line = v.findViewById(R.id.line);

            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();


        View line = holder.line;
        if (line.getVisibility() != View.VISIBLE)
            line.setVisibility(View.VISIBLE);

        // Edges are measured against the size of Costants.parks. A lone row gets the single shape
        // and no divider, and the last row gets the bottom shape with its divider hidden.
        if (position == 0 && position == Costants.parks.size() - 1) {
            v.setBackgroundResource(R.drawable.select_single_blue);
            if (line.getVisibility() != View.GONE)
                line.setVisibility(View.GONE);
        } else if (position == 0) {
            v.setBackgroundResource(R.drawable.select_top_blue);
        } else if (position == Costants.parks.size() - 1) {
            v.setBackgroundResource(R.drawable.select_bottom_blue);
            if (line.getVisibility() != View.GONE)
                line.setVisibility(View.GONE);
        } else {
            v.setBackgroundResource(R.drawable.select_blue);
        }


        parcheggio o = items.get(position);
        if (o != null) {
            TextView tt = holder.tt;
            TextView dt = holder.dt;
            TextView bt = holder.bt;
            ProgressBar bar = holder.bar;
            ImageView but = holder.but;

            if (but.getVisibility() != View.VISIBLE)
                but.setVisibility(View.VISIBLE);

            if (bar.getVisibility() != View.VISIBLE)
                bar.setVisibility(View.VISIBLE);

            if (bt.getVisibility() != View.VISIBLE)
                bt.setVisibility(View.VISIBLE);

            dt.setTextColor(Color.parseColor("black"));
            tt.setTextColor(Color.parseColor("black"));
            bt.setTextColor(Color.parseColor("black"));

            // dist and disp start non-empty and are emptied for message rows, which blanks the
            // distance and availability below; disp is later reused to hold the lot's availability
            // string.
            String dist = "dist";
            String disp = "disp";

            if (tt != null) {
                tt.setText(o.getnome());
                // A name equal to the disabled, ricerca, noparks or errorConnect string marks a
                // message row. The row gets the noselect background, no bar, arrow or availability
                // text, and takes its own taps.
                if (o.getnome().equals(context.getString(R.string.disabled)) || o.getnome().equals(context.getString(R.string.ricerca)) || o.getnome().equals(context.getString(R.string.noparks)) || o.getnome().equals(context.getString(R.string.errorConnect))) {

                    dist = "";
                    disp = "";
                    v.setBackgroundResource(R.drawable.noselect_blue);

                    if (bar.getVisibility() != View.GONE)
                        bar.setVisibility(View.GONE);

                    if (but.getVisibility() != View.INVISIBLE)
                        but.setVisibility(View.INVISIBLE);

                    if (bt.getVisibility() != View.GONE)
                        bt.setVisibility(View.GONE);

                    v.setClickable(true);
                }
            }

            if (dt != null && !dist.equals("")) {
                double dis;
                try {
                    // The distance string is parsed and multiplied by 1000, then truncated, so
                    // "1.25" gives "1250m". Text that fails to parse leaves the distance blank.
                    dis = Double.parseDouble(o.getdistanza());
                    dis = dis * 1000;
                    dt.setText(String.valueOf((int) dis) + "m");
                } catch (Exception exc) {
                    dt.setText("");
                }
            } else {
                dt.setText("");
            }

            if (bt != null && !disp.equals("")) {

                if (bar.getVisibility() != View.GONE)
                    bar.setVisibility(View.GONE);

                v.setClickable(false);
                disp = o.getdisp();

                // An availability of "0" shows red noParksAvailable, and "dati non disponibili" or
                // an empty string shows red noData. "1" gives availableOnePark plus the posti
                // value. Any other value, such as "7", gives "7 ", then availableMuchParks, then
                // posti, in green.
                if (disp.equals("0")) {
                    bt.setTextColor(Color.parseColor("red"));
                    bt.setText(context.getString(R.string.noParksAvailable));
                } else if (disp.equals("dati non disponibili") || disp.equals("")) {
                    bt.setTextColor(Color.parseColor("red"));
                    bt.setText(context.getString(R.string.noData));
                } else {
                    bt.setTextColor(Color.parseColor("#005900"));

                    if (disp.equals("1"))
                        bt.setText(context.getString(R.string.availableOnePark) + " " + o.getposti());
                    else
                        bt.setText(disp + " " + context.getString(R.string.availableMuchParks) + " " + o.getposti());
                }
            } else
                bt.setText("");
        }
        return v;
    }

    /**
     * One instance per inflated row, stored as the row's tag.
     */
    static class ViewHolder {
        /**
         * Holds the parking name
         */
        TextView tt;
        /**
         * Holds the parking distance
         */
        TextView dt;
        /**
         * Holds the ProgressBar
         */
        ProgressBar bar;
        /**
         * Holds the number of free parks
         */
        TextView bt;
        /**
         * Holds the button flag
         */
        ImageView but;
        /**
         * Holds the line among buttons
         */
        View line;
    }
}
