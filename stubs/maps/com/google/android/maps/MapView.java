/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): only the members that
 * MoveRome calls. It draws no tiles: it keeps its overlays, draws them through a plain projection
 * of its centre and zoom, and hands a tap to them, topmost first. Views added with a
 * MapView.LayoutParams stand on their point.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {

	volatile GeoPoint center = new GeoPoint(41902800, 12496400);
	volatile int zoom = 15;
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private float downX, downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/** The list may be changed from any thread; the map draws what it holds. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Does nothing in this stub, whereas the add-on shows zoom buttons on the map when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** Equirectangular: 256 * 2^zoom pixels for 360 degrees, the centre in the middle. */
	public Projection getProjection() {
		final GeoPoint c = center;
		final double scale = 256 * Math.pow(2, zoom) / 360e6;
		final int w = getWidth(), h = getHeight();
		return new Projection() {
			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(c.getLatitudeE6() - (int) ((y - h / 2) / scale),
						c.getLongitudeE6() + (int) ((x - w / 2) / scale));
			}

			public Point toPixels(GeoPoint in, Point out) {
				if (out == null)
					out = new Point();
				out.set(w / 2 + (int) Math.round((in.getLongitudeE6() - c.getLongitudeE6()) * scale),
						h / 2 - (int) Math.round((in.getLatitudeE6() - c.getLatitudeE6()) * scale));
				return out;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a short tap is handled here; the add-on also pans the map on a drag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(p, this))
					break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Point p = projection.toPixels(((LayoutParams) child.getLayoutParams()).point, null);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			child.layout(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
		}
	}

	/** Places a child with its bottom centre on a point of the map. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point) {
			super(width, height);
			this.point = point;
		}
	}
}
