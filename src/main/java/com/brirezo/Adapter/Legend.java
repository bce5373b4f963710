/*
 * Builds a vertical column of rows, each inflated from the legenda layout and filled with one
 * entry's image and text. It then shows that column at once in a dialog whose single button only
 * closes it.
 */
package com.brirezo.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirezo.Model.entrylegend;
import com.brirezo.R;
import com.google.android.maps.MapView;

/**
 * Shows the legend of a map in a dialog over it, one legenda row for each entry.
 */
public class Legend {

	public Legend(MapView mapView, entrylegend[] legend, Context context) {
		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		for (entrylegend entry : legend) {
			// Passing rows as parent with attachToRoot false gives the row LinearLayout params
			// without attaching it, so addView below adds it exactly once.
			View row = LayoutInflater.from(context).inflate(R.layout.legenda, rows, false);
			((ImageView) row.findViewById(R.id.image)).setImageResource(entry.getimage());
			((TextView) row.findViewById(R.id.text)).setText(entry.gettext());
			rows.addView(row);
		}
		new AlertDialog.Builder(context).setTitle(R.string.legend).setView(rows)
				.setPositiveButton("OK", null).show();
	}
}
