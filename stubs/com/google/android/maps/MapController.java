/*
 * Stand-in for the Google Maps v1 add-on's MapController: keeps the map's centre and zoom.
 */
package com.google.android.maps;

public class MapController {
	private GeoPoint center;
	private int zoom = 1;

	/**
	 * The point is set at once here, with no animation as in the real call.
	 */
	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		return zoom;
	}

	/**
	 * x and y are ignored here, unlike the real call.
	 */
	public boolean zoomInFixing(int x, int y) {
		setZoom(zoom + 1);
		return true;
	}

	public GeoPoint getCenter() {
		return center;
	}

	public int getZoom() {
		return zoom;
	}
}
