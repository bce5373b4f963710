/*
 * Renders bike sharing stations as pink list rows, reusing recycled rows through a ViewHolder kept
 * in each row's tag. getView first picks the background and divider from the row's place in the
 * list, then resets the widgets to defaults, then fills the row from the station. The row becomes
 * one of four kinds: a message row, an empty station, a station with no free bikes, or a station
 * showing free and total bikes with its arrow. Only that last kind leaves the row non-clickable,
 * so the list's item click can handle the tap; the other kinds consume their own taps.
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

import com.brirezo.Model.BikeSharingStation;
import com.brirezo.Model.Costants;
import com.brirezo.R;

import java.util.ArrayList;

/**
 * Keeps the same list reference it was given, so getCount and getView read that list directly.
 */
public class BikeSharingStationsAdapter extends ArrayAdapter<BikeSharingStation> {

    private ArrayList<BikeSharingStation> stations;
    Context context;

    public BikeSharingStationsAdapter(Context context, int textViewResourceId, ArrayList<BikeSharingStation> items) {

        super(context, textViewResourceId, items);
        this.stations = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup p) {
        View v = convertView;
        ViewHolder holder;

        // A new row inflates the layout and looks up its children once. A recycled convertView
        // brings its ViewHolder back through getTag, so every widget state set below must be reset
        // on each call, or the previous row's state stays on screen.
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
        // The divider starts visible because a recycled row may have hidden it while it was the
        // last row.
        if (line.getVisibility() != View.VISIBLE)
            line.setVisibility(View.VISIBLE);

        // Edges are measured against the size of Costants.bikeSharingStations. A lone row gets the
        // single shape and no divider. With three rows, position 0 takes the top shape, 1 the
        // middle one, and 2 the bottom shape with its divider hidden.
        if (position == 0 && position == Costants.bikeSharingStations.size() - 1) {
            v.setBackgroundResource(R.drawable.select_single_pink);
            if (line.getVisibility() != View.GONE)
                line.setVisibility(View.GONE);
        } else if (position == 0) {
            v.setBackgroundResource(R.drawable.select_top_pink);
        } else if (position == Costants.bikeSharingStations.size() - 1) {
            v.setBackgroundResource(R.drawable.select_bottom_pink);
            if (line.getVisibility() != View.GONE)
                line.setVisibility(View.GONE);
        } else {
            v.setBackgroundResource(R.drawable.select_pink);
        }

        BikeSharingStation o = stations.get(position);
        if (o != null) {
            TextView tt = holder.tt;
            TextView dt = holder.dt;
            TextView bt = holder.bt;

            ProgressBar bar = holder.bar;
            ImageView but = holder.but;

            // The bar and arrow are shown and the texts cleared to black first, so each branch
            // below only hides or recolours what it needs.
            if (bar.getVisibility() != View.VISIBLE)
                bar.setVisibility(View.VISIBLE);
            if (but.getVisibility() != View.VISIBLE)
                but.setVisibility(View.VISIBLE);

            if (dt != null) {
                dt.setText("");
                dt.setTextColor(Color.parseColor("black"));
            }
            if (bt != null) {
                bt.setText("");
                bt.setTextColor(Color.parseColor("black"));
            }

            if (tt != null) {
                tt.setTextColor(Color.parseColor("black"));
                // A name equal to the disabled, ricerca, nobikes or errorConnect string marks a
                // message row. The text is shown as is, with the noselect background and no arrow,
                // bar or bike text. The row takes its own taps, so the list's item click does not
                // fire.
                if (o.getStationName().equals(context.getString(R.string.disabled)) || o.getStationName().equals(context.getString(R.string.ricerca)) || o.getStationName().equals(context.getString(R.string.nobikes)) || o.getStationName().equals(context.getString(R.string.errorConnect))) {

                    tt.setText(o.getStationName());
                    v.setBackgroundResource(R.drawable.noselect_pink);

                    if (but.getVisibility() != View.INVISIBLE)
                        but.setVisibility(View.INVISIBLE);

                    if (bar.getVisibility() != View.GONE)
                        bar.setVisibility(View.GONE);

                    if (bt.getVisibility() != View.GONE)
                        bt.setVisibility(View.GONE);
                    v.setClickable(true);

                } else {

                    if (bt.getVisibility() != View.VISIBLE)
                        bt.setVisibility(View.VISIBLE);

                    // For a real station the name is upper-cased, and the progress bar is hidden
                    // at the end of this branch whatever the counts are.
                    tt.setText(o.getStationName().toUpperCase());
                    int freeBikes = o.getFreeBikes();
                    int totalBikes = o.getTotalBikes();

                    // When both counts are zero or below, the distance stays blank, the
                    // main_no_items text is shown and the arrow is hidden.
                    if (freeBikes <= 0 && totalBikes <= 0) {

                        if (but.getVisibility() != View.INVISIBLE)
                            but.setVisibility(View.INVISIBLE);

                        v.setClickable(true);

                        if (dt != null)
                            dt.setText("");
                        if (bt != null)
                            bt.setText(context.getString(R.string.main_no_items));
                    } else {
                        int distance = o.getDistanceInMeters();
                        if (dt != null) {
                            dt.setText(String.valueOf(distance) + "m");
                        }
                        if (bt != null) {

                            // Free bikes at zero or below with a positive total give the red
                            // noBikeAvailable text. Otherwise the text is green and ends with the
                            // total: 1 free of 10 gives availableOneBike then " 10", and 3 free of
                            // 10 gives "3 ", then availableMuchBikes, then " 10".
                            if (freeBikes <= 0) {
                                bt.setTextColor(Color.parseColor("red"));
                                bt.setText(context.getString(R.string.noBikeAvailable));

                                if (but.getVisibility() != View.INVISIBLE)
                                    but.setVisibility(View.INVISIBLE);

                                v.setClickable(true);
                            } else {
                                bt.setTextColor(Color.parseColor("#005900"));
                                if (freeBikes == 1)
                                    bt.setText(context.getString(R.string.availableOneBike) + " " + totalBikes);
                                else
                                    bt.setText(freeBikes + " " + context.getString(R.string.availableMuchBikes) + " " + totalBikes);

                                if (but.getVisibility() != View.VISIBLE)
                                    but.setVisibility(View.VISIBLE);
                                v.setClickable(false);
                            }
                        }

                    }

                    if (bar.getVisibility() != View.GONE)
                        bar.setVisibility(View.GONE);

                }
            }
        }
        return v;
    }

    /**
     * One instance per inflated row, stored as its tag, so recycled rows skip findViewById.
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
         * Holds the number of free bikes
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
