/*
 * Itemized overlay that, on a tap, puts one balloon view on the MapView as a child anchored at the
 * tapped item's point. A click on that balloon is routed to onBalloonTap for the item tapped last.
 * The balloon is created lazily on the first tap and reused after that, and current holds the
 * index its listener reads.
 */
package com.brirezo.Model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Overlay whose tapped item shows a BalloonOverlayView above its marker; a tap on that balloon goes
 * to onBalloonTap. The balloon is made on the first tap, so overlays may be built off the main
 * thread. position marks the overlay of your position or of a route's start: its balloon only
 * names the place and opens nothing.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	private final int markerHeight;
	private final boolean position;
	private BalloonOverlayView<Item> balloon;
	/**
	 * Index of the last tapped item; the listener reads it at click time, so one listener serves
	 * every item.
	 */
	private int current;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView, boolean position) {
		super(defaultMarker);
		this.mapView = mapView;
		// Read once from the default marker and handed to the balloon, which sits above a marker
		// of that height.
		this.markerHeight = defaultMarker.getIntrinsicHeight();
		this.position = position;
	}

	@Override
	protected boolean onTap(int index) {
		current = index;
		if (balloon == null) {
			balloon = new BalloonOverlayView<Item>(mapView.getContext(), markerHeight);
			balloon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// For position overlays the click is ignored, so the balloon only shows the
					// item.
					if (!position)
						onBalloonTap(current, getItem(current));
				}
			});
		}
		// One balloon at a time on the map.
		for (int i = mapView.getChildCount() - 1; i >= 0; i--)
			if (mapView.getChildAt(i) instanceof BalloonOverlayView)
				mapView.removeViewAt(i);
		// Children were removed from the last one down so that removals don't shift indexes still
		// to visit; this clears balloons of any overlay on this map, not only this one.
		balloon.setData(getItem(index));
		mapView.addView(balloon, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, getItem(index).getPoint()));
		// Returning true marks the tap as consumed.
		return true;
	}

	/**
	 * Does nothing and returns false unless a subclass overrides it.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}
}
