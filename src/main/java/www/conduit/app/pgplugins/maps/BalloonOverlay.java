/*
 * Keeps the marker list that the balloon base class reads back through createItem and size. Each
 * added item is shown with its balloon opened at once, and declaring onBalloonTap turns on balloon
 * touch handling.
 */
package www.conduit.app.pgplugins.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class BalloonOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public BalloonOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenter(defaultMarker), mapView);
	}

	/**
	 * populate must run after the list changes so the overlay rereads size and createItem before
	 * showBalloon uses the index.
	 */
	public void addOverlay(OverlayItem overlay) {		
		mOverlays.add(overlay);
		populate();
		int overlayIndex = mOverlays.indexOf(overlay);
		if (overlayIndex != -1) {
			showBalloon(overlayIndex);
		}
	}

	@Override
	protected OverlayItem createItem(int index) {	
		return mOverlays.get(index);
	}

	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		// Passing false makes every pass, the shadow pass included, draw markers without a shadow.
		super.draw(canvas, mapview, false);
	}

	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index) {
		return true;
	}
}
