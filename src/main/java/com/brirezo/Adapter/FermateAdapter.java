/*
 * Renders nearby bus stops as yellow list rows, each showing a name, a distance and a summary of
 * the lines arriving there, with rows reused through a ViewHolder in the row's tag. getView sets
 * the background and divider by position, resets visibility and colours, then fills the row from
 * one stop. A name equal to one of four status strings turns the row into a message row. For other
 * rows the stop's flag decides the arrival text: 0 leaves the progress bar showing with empty
 * text, 1 lists one arrival per line number, and 2 shows an error. Clickability is set so that
 * only rows with arrivals to open leave their taps to the list's item click.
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
import com.brirezo.Model.bus;
import com.brirezo.Model.fermate;
import com.brirezo.R;

import java.util.ArrayList;

public class FermateAdapter extends ArrayAdapter<fermate> {

    private ArrayList<fermate> items;
    Context context;

    public FermateAdapter(Context context, int textViewResourceId,
                          ArrayList<fermate> items) {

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

        // A new row inflates the layout and caches its children; a recycled row reads the holder
        // back from its tag, so every widget state below is set again on each call.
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

        // Edges are measured against the size of Costants.stops. A lone row gets the single shape
        // without a divider, and the last row gets the bottom shape with its divider hidden.
        if (position == 0 && position == Costants.stops.size() - 1) {
            v.setBackgroundResource(R.drawable.select_single_yellow);
            if (line.getVisibility() != View.GONE)
                line.setVisibility(View.GONE);
        } else if (position == 0) {
            v.setBackgroundResource(R.drawable.select_top_yellow);
        } else if (position == Costants.stops.size() - 1) {
            if (line.getVisibility() != View.GONE)
                line.setVisibility(View.GONE);
            v.setBackgroundResource(R.drawable.select_bottom_yellow);
        } else {
            v.setBackgroundResource(R.drawable.select_yellow);
        }

        fermate o = items.get(position);
        if (o != null) {
            TextView tt = holder.tt;
            TextView dt = holder.dt;
            TextView bt = holder.bt;
            ProgressBar bar = holder.bar;
            ImageView but = holder.but;


            // A recycled row may have hidden the arrow, bar or bus text, so all three are shown
            // again before the stop decides.
            if (but.getVisibility() != View.VISIBLE)
                but.setVisibility(View.VISIBLE);
            if (bar.getVisibility() != View.VISIBLE)
                bar.setVisibility(View.VISIBLE);
            if (bt.getVisibility() != View.VISIBLE)
                bt.setVisibility(View.VISIBLE);
            if (dt != null)
                dt.setTextColor(Color.parseColor("black"));

            if (bt != null)
                bt.setTextColor(Color.parseColor("black"));

            // dist acts as a marker: it stays "dist" for a real stop and is emptied for a message
            // row, which blanks the distance below.
            String dist = "dist";
            if (tt != null) {
                tt.setTextColor(Color.parseColor("black"));
                tt.setText(o.getnome());

                // A name equal to the disabled, ricerca, nostops or errorConnect string marks a
                // message row. The row has no bar, arrow or bus text, uses the noselect background
                // and takes its own taps. Every other name leaves the row non-clickable.
                if (o.getnome().equals(context.getString(R.string.disabled)) || o.getnome().equals(context.getString(R.string.ricerca)) || o.getnome().equals(context.getString(R.string.nostops)) || o.getnome().equals(context.getString(R.string.errorConnect))) {

                    dist = "";

                    v.setBackgroundResource(R.drawable.noselect_yellow);

                    if (bar.getVisibility() != View.GONE)
                        bar.setVisibility(View.GONE);

                    if (but.getVisibility() != View.INVISIBLE)
                        but.setVisibility(View.INVISIBLE);

                    if (bt.getVisibility() != View.GONE)
                        bt.setVisibility(View.GONE);
                    v.setClickable(true);
                } else
                    v.setClickable(false);
            }

            if (dt != null && !dist.equals("")) {
                // The distance is multiplied by 1000 and truncated, so 0.4567 gives 456.7 and then
                // "456m".
                double n = o.getdist() * 1000;
                dt.setText(String.valueOf((int) n) + "m");
            } else
                dt.setText("");

            if (bt != null) {

                int flag = o.getflag();

                // For flag 0 the progress bar stays visible from the reset above, the arrow is
                // hidden and the bus text is empty.
                if (flag == 0) {
                    v.setClickable(true);

                    if (but.getVisibility() != View.INVISIBLE)
                        but.setVisibility(View.INVISIBLE);

                    bt.setText("");
                } else {
                    // Any non-zero flag hides the bar.
                    if (bar.getVisibility() != View.GONE)
                        bar.setVisibility(View.GONE);

                    if (flag == 1) {
                        v.setClickable(false);

                        ArrayList<String> autobus = new ArrayList<String>();
                        ArrayList<bus> bus = o.getbusarr();
                        String lineebus = new String();

                        // An empty arrival list, or one holding only the placeholder with a blank
                        // line number, shows the red noBusAvailable text, and the row keeps its
                        // taps from the list.
                        if (bus.size() == 0 || (bus.size() == 1 && bus.get(0).getnum().equals(""))) {
                            bt.setTextColor(Color.parseColor("red"));
                            bt.setText(context.getString(R.string.noBusAvailable));
                            v.setClickable(true);

                            if (but.getVisibility() != View.INVISIBLE)
                                but.setVisibility(View.INVISIBLE);
                        } else {
                            bus busarrivo;
                            // The arrivals are walked in order, and only the first entry for each
                            // line number is kept, tracked in autobus. For example, 12 at 3, 12 at
                            // 15 and 7 at 0 give "12 3' | 7 In arrivo | ". The joins use
                            // non-breaking spaces, so a line number does not wrap apart from its
                            // time, and the trailing "| " is kept.
                            for (int i = 0; i < bus.size(); i++) {
                                busarrivo = bus.get(i);
                                if (!autobus.contains(busarrivo.getnum())) {
                                    autobus.add(busarrivo.getnum());
                                    int time = busarrivo.gettime();

                                    String tempo = new String();

                                    // Time codes 10000, 999 and -1 show a dash, 1000 shows the
                                    // capolinea string, 0 shows the literal In arrivo text, and
                                    // any other value is shown in minutes.
                                    if (time == 10000 || time == 999 || time == -1) {
                                        tempo = "\u00A0-";
                                    } else if (time == 1000) {
                                        tempo = "\u00A0" + context.getString(R.string.capolinea);
                                    } else if (time == 0) {
                                        tempo = "\u00A0In\u00A0arrivo";
                                    } else
                                        tempo = "\u00A0" + Integer.toString(time) + "\'";

                                    lineebus = lineebus + busarrivo.getnum() + tempo + "\u00A0| ";
                                }
                            }

                            bt.setText(lineebus);
                        }
                    } else if (flag == 2) {
                        // For flag 2 the row shows the red errorInfo text with no arrow and keeps
                        // its own taps.
                        v.setClickable(true);

                        bt.setTextColor(Color.parseColor("red"));
                        bt.setText(context.getString(R.string.errorInfo));

                        if (but.getVisibility() != View.INVISIBLE)
                            but.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        return v;
    }

    /**
     * One instance per inflated row, kept in the row's tag.
     */
    static class ViewHolder {
        /**
         * Holds the station name
         */
        TextView tt;
        /**
         * Holds the station distance
         */
        TextView dt;
        /**
         * Holds the ProgressBar
         */
        ProgressBar bar;
        /**
         * Holds the arrival time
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
