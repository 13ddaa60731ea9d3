/*
 * Stand-in for the Google Maps v1 add-on's ItemizedOverlay: a layer of marked items, each drawn
 * with the default marker. It renders no map; onTap is called by whoever taps an item.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private int populated;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	/**
	 * Unlike the Maps add-on, this never calls createItem; it only records size.
	 */
	protected final void populate() {
		populated = size();
	}

	protected abstract Item createItem(int index);

	public abstract int size();

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (int i = 0; i < populated; i++) {
			defaultMarker.draw(canvas);
		}
	}
}
