/*
 * Renders bus arrivals as yellow list rows, reusing rows through a ViewHolder stored in each row's
 * tag. getView sets the background and divider from the row's position in its own list, then
 * restores the defaults for the warning, the info block and the text colours. It then fills the
 * row from one arrival. An empty line number produces a warning row; otherwise the row shows a
 * line badge, a text built from the time and stop codes, and the direction. The arrow and
 * clickability depend on whether the arrival has a usable path id and destination, and a row is
 * left non-clickable only when the list's item click should handle it.
 */
package com.brirezo.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirezo.Model.bus;
import com.brirezo.R;

import java.util.ArrayList;

public class BusAdapter extends ArrayAdapter<bus> {

    private ArrayList<bus> items;
    Context context;

    public BusAdapter(Context context, int textViewResourceId,
                      ArrayList<bus> items) {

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

        if (v == null) {
            // Inflation and child lookup happen only for a new row; a recycled row reuses the
            // holder from its tag, so every field below is set again on each call.
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.bus, null);

            holder = new ViewHolder();
            holder.tt = (TextView) v.findViewById(R.id.stop);
            holder.no_stop = (TextView) v.findViewById(R.id.no_stop);
            holder.dt = (TextView) v.findViewById(R.id.dist);
            holder.bt = (TextView) v.findViewById(R.id.bus);
            holder.but = (ImageView) v.findViewById(R.id.freccia);
            holder.line = v.findViewById(R.id.line);
            holder.palina = (LinearLayout) v.findViewById(R.id.palina);

            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();


        View line = holder.line;
        if (line.getVisibility() != View.VISIBLE)
            line.setVisibility(View.VISIBLE);

        // Edges are measured on items: a single row gets the single shape and no divider, and the
        // last row gets the bottom shape with the divider hidden.
        if (position == 0 && position == items.size() - 1) {
            v.setBackgroundResource(R.drawable.select_single_yellow);
            if (line.getVisibility() != View.GONE)
                line.setVisibility(View.GONE);
        } else if (position == 0) {
            v.setBackgroundResource(R.drawable.select_top_yellow);
        } else if (position == items.size() - 1) {
            if (line.getVisibility() != View.GONE)
                line.setVisibility(View.GONE);
            v.setBackgroundResource(R.drawable.select_bottom_yellow);
        } else {
            v.setBackgroundResource(R.drawable.select_yellow);
        }

        // Any exception while filling the row is swallowed, and the row is returned with whatever
        // state was set before the throw.
        try {
            bus o = items.get(position);
            if (o != null) {
                TextView tt = holder.tt;
                TextView no_stop = holder.no_stop;
                TextView dt = holder.dt;
                TextView bt = holder.bt;
                ImageView but = holder.but;
                LinearLayout palina = holder.palina;

                // Defaults for a recycled view: the warning is hidden, the info block is shown and
                // the arrival and direction texts are black.
                no_stop.setVisibility(View.GONE);
                palina.setVisibility(View.VISIBLE);
                dt.setTextColor(Color.parseColor("#000000"));
                bt.setTextColor(Color.parseColor("#000000"));

                // An empty line number marks the no-service entry. The no_stop warning replaces
                // the info block, the texts are cleared, the arrow is removed, and the row takes
                // its own taps.
                if (o.getnum().equals("")) {
                    no_stop.setVisibility(View.VISIBLE);
                    palina.setVisibility(View.GONE);
                    tt.setText("");
                    dt.setText("");
                    bt.setText("");

                    if (but.getVisibility() != View.GONE)
                        but.setVisibility(View.GONE);

                    v.setClickable(true);

                } else {
                    // A null, empty or "?" path id hides the arrow and keeps taps away from the
                    // list's item click. Any other id shows the arrow and lets the list handle the
                    // tap, unless the direction check below overrides it.
                    if (o.getpathid() == null || o.getpathid().equals("") || o.getpathid().equals("?")) {
                        if (but.getVisibility() != View.GONE)
                            but.setVisibility(View.GONE);

                        v.setClickable(true);
                    } else {
                        if (but.getVisibility() != View.VISIBLE)
                            but.setVisibility(View.VISIBLE);

                        v.setClickable(false);
                    }

                    if (tt != null) {
                        tt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ovale));
                        tt.setText(o.getnum());
                    }

                    if (dt != null) {

                        int time = o.gettime();
                        int stop = o.getstop();

                        String tempo = new String();
                        String fermate = new String();

                        // Time codes 10000 and 1000 select the noBuses and capolinea strings, and
                        // 999 and -1 give no time text. Any other value is shown in minutes, so 5
                        // becomes "5'".
                        if (time == 10000) {
                            tempo = context.getString(R.string.noBuses);
                        } else if (time == 1000) {
                            tempo = context.getString(R.string.capolinea);
                        } else if (time == 999 || time == -1) {
                            tempo = "";
                        } else {
                            tempo = Integer.toString(time) + "\'";
                        }

                        // Stop counts of 999, -1, 1000 or 10000 give no stop text; any other count
                        // is followed by the fermate string, so 3 becomes "3 " plus fermate.
                        if (stop == 999 || stop == -1) {
                            fermate = "";
                        } else if (stop == 1000) {
                            fermate = "";
                        } else if (stop == 10000) {
                            fermate = "";
                        } else {
                            fermate = Integer.toString(stop) + " " + context.getString(R.string.fermate);
                        }

                        // Since && binds tighter than ||, the arrived text appears when both
                        // values are 0, or when the time gives no text and the stop count is 0, as
                        // with time 999 and stop 0. Time 5 with stop 3 falls through to "5' - 3 "
                        // plus fermate, and time 1000 with stop 1000 gives the capolinea text
                        // followed by " - ".
                        if (time == 0 && stop == 0 || tempo.equals("") && stop == 0) {
                            dt.setText(context.getString(R.string.arrived));
                        } else if (tempo.equals("") && fermate.equals("")) {

                            // This branch is reached only when both texts are empty, for example
                            // time -1 with stop 10000.
                            dt.setTextColor(Color.parseColor("red"));
                            dt.setText(context.getString(R.string.noInfo));

                        } else {
                            dt.setText(tempo + " - " + fermate);
                        }
                    }

                    if (bt != null) {
                        // A "?" destination shows the red noInfo text, hides the arrow and makes
                        // the row clickable, overriding the choice made from the path id.
                        if (o.getend().equals("?")) {
                            bt.setTextColor(Color.parseColor("red"));
                            bt.setText(context.getString(R.string.noInfo));

                            if (but.getVisibility() != View.GONE)
                                but.setVisibility(View.GONE);

                            v.setClickable(true);
                        } else
                            bt.setText(context.getString(R.string.direction) + " " + o.getend());
                    }
                }
            }
        } catch (Exception e) {

        }

        return v;
    }

    /**
     * One instance per inflated row, kept as the row's tag.
     */
    static class ViewHolder {
        /**
         * Holds the bus line number
         */
        TextView tt;
        /**
         * Holds the warning, if no buses run on that station
         */
        TextView no_stop;
        /**
         * Holds the arrival time and remaining stops
         */
        TextView dt;
        /**
         * Holds the direction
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
        /**
         * Holds the bus info
         */
        LinearLayout palina;
    }
}
