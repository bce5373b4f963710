/*
 * Overlay that draws a polyline of straight segments between consecutive GeoPoints. The points are
 * projected to pixels on every draw, so the line follows panning and zoom.
 */
package com.brirezo.Maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A line in one colour between two points or along a list of them. width is the stroke: 2 on
 * walking legs, 4 on roads.
 */
public class PathOverlay extends Overlay {

	ArrayList<GeoPoint> points;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PathOverlay(GeoPoint start, GeoPoint end, int width, int color) {
		// Wraps the two points in a mutable list, so both constructors share one drawing path.
		this(new ArrayList<GeoPoint>(Arrays.asList(start, end)), width, color);
	}

	public PathOverlay(ArrayList<GeoPoint> points, int width, int color) {
		// The list is kept by reference, so later changes to it show on the next draw.
		this.points = points;
		paint.setColor(color);
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// from is the previous projected point and the first point only seeds it, so n points give
		// n-1 lines and one or zero points draw nothing; both shadow passes draw.
		Point from = null;
		for (GeoPoint point : points) {
			Point to = mapView.getProjection().toPixels(point, null);
			if (from != null)
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			from = to;
		}
	}
}
