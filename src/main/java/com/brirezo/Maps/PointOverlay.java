/*
 * Overlay that draws one marker at the point it asks source for on every draw, so the marker
 * follows whatever source returns for index.
 */
package com.brirezo.Maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.brirezo.Model.IOverlable;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws a drawable with its bottom centre on the point that source gives for index.
 */
public class PointOverlay extends Overlay {

	Drawable marker;
	IOverlable source;
	int index;

	public PointOverlay(Context context, int drawable, IOverlable source, int index) {
		marker = context.getResources().getDrawable(drawable);
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		// These bounds put the drawable's origin at its bottom centre: a 21 by 30 marker gets left
		// -10, right 11, top -30 and bottom 0.
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		this.source = source;
		this.index = index;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = mapView.getProjection().toPixels(source.getMapPoint(index).getPoint(), null);
		// Translating and then restoring lets the fixed bounds draw at the point without changing
		// the bounds each frame.
		canvas.save();
		canvas.translate(p.x, p.y);
		marker.draw(canvas);
		canvas.restore();
	}
}
