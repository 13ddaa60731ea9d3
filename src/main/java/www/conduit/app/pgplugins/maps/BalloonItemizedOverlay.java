package www.conduit.app.pgplugins.maps;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

import www.conduit.app.R;
import www.conduit.app.views.BalloonOverlayView;

/**
 * A layer that will contain _one_ popup BalloonOverlayView view for selected marker.
 * That Balloon will be showed on the top of the tapped marker.
 */
public abstract class BalloonItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem> {

	private MapView mMapView;
	private BalloonOverlayView mBalloonView;
	private View mClickRegion;
	private int mViewOffset;
	final MapController mMapController;
	/**
	 * Set on every marker tap and shared by all overlays; MapsActivity compares its tap start time
	 * against this to decide whether to hide balloons. Stays -1 until the first marker tap.
	 */
	public static long tapTime = -1;
	/**
	 * Create a new BalloonItemizedOverlay
	 * 
	 * @param defaultMarker
	 *            - A bounded Drawable to be drawn on the map for each item in the
	 *            overlay.
	 * @param mapView
	 *            - The view on which the balloon will be displayed.
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		mMapView = mapView;
		mViewOffset = 0;
		mMapController = mapView.getController();
	}

	/**
	 * Set the vertical distance between the marker and the bottom of the
	 * info balloon. The default is 0 which works well for center bounded
	 * markers. If your marker is center-bottom bounded, call this before
	 * adding overlays to allow the balloon to be positioned correctly.
	 * @param pixels - The padding between the center point and the
	 * bottom of the information balloon.
	 */
	public void setBalloonBottomOffset(int pixels) {
		mViewOffset = pixels;
	}

	/**
	 * This method is called when a `BalloonOverlayView` is tapped.
	 * Override it to get all taps on the balloon.
	 * @return true if you handled the tap.
	 */
	protected boolean onBalloonTap(int index) {
		return false;
	}

	@Override
	protected final boolean onTap(int index) {
		showBalloon(index);
		// Stamped after the down event of the same tap, so the map's single-tap handler sees
		// downTime <= tapTime and leaves this balloon shown.
		tapTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * This function fills a `BalloonOverlayView` with the right data,
	 * sets up click listeners and makes sure the balloon is anchored to
	 * the marker on the right spot.
	 */
	protected void showBalloon(int index) {

		//Create and setup our balloon
		OverlayItem item = createItem(index);
		GeoPoint geoPoint = item.getPoint();

		// One balloon view is created lazily and reused. A reused view already has the map as
		// parent, so it only gets new layout params, because adding a view that has a parent again
		// throws.
		boolean isRecycled;
		if (mBalloonView == null) {
			mBalloonView = new BalloonOverlayView(mMapView.getContext(), mViewOffset);
			mClickRegion = mBalloonView.findViewById(R.id.balloon_inner_layout);
			isRecycled = false;
		} else {
			isRecycled = true;
		}
		mBalloonView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mMapView.getOverlays();
		// With a single overlay the only balloon is this one, so there is nothing else to hide.
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}
		//Populate fields
		mBalloonView.setData(createItem(index));
		//Show the balloon
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
		// MODE_MAP anchors the balloon to the geo point so it moves with the map when panned.
		params.mode = MapView.LayoutParams.MODE_MAP;

		// Re-registered on every show so the reused view reports the current index, not the one it
		// was first shown for.
		setBalloonTouchListener(index);

		mBalloonView.setVisibility(View.VISIBLE);

		if (isRecycled) {
			mBalloonView.setLayoutParams(params);
		} else {
			mMapView.addView(mBalloonView, params);
		}
		mMapController.animateTo(geoPoint);
	}

	/**
	 * Hide the balloon view if it is visible.
	 */
	public void hideBalloon() {
		if (mBalloonView != null) {
			mBalloonView.setVisibility(View.GONE);
		}
	}

	/** Hide other BalloonItemizedOverlay's balloons
	 * 
	 * @param overlays - List of Overlays loaded in the current MapView
	 */
	private void hideOtherBalloons(List<Overlay> overlays) {

		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}

	}

	private void setBalloonTouchListener(final int thisIndex) {

		try {
			// Only listen for taps if onBalloonTap is declared by the concrete class
			BalloonItemizedOverlay.this.getClass().getDeclaredMethod("onBalloonTap", int.class);

			mClickRegion.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					boolean result = false;
					// Assumes the click region sits two levels below the layout holding the top
					// and triangle backgrounds; other nesting fails here.
					View parent = (View) v.getParent().getParent();
					Drawable top = parent.findViewById(R.id.balloon_top_layout).getBackground();
					Drawable bottom = parent.findViewById(R.id.balloon_bottom_triangle).getBackground();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Both background pieces get the pressed state so the balloon highlights
						// as one shape.
						final int[] states = { android.R.attr.state_pressed };
						if (top.setState(states)) {
							top.invalidateSelf();
						}
						if (bottom.setState(states)) {
							bottom.invalidateSelf();
						}
						// Consuming the down event is required to receive the matching up event.
						result = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// An empty state set clears the pressed look.
						final int[] states = { };
						if (top.setState(states)) {
							top.invalidateSelf();
						}
						if (bottom.setState(states)) {
							bottom.invalidateSelf();
						}
						onBalloonTap(thisIndex);
						result = true;
					}
					return result;
				}
			});
		} catch (SecurityException e) {
			Log.e("BalloonItemizedOverlay", "setBalloonTouchListener reflection SecurityException");
		} catch (NoSuchMethodException e) {
			// method not overridden - do nothing

		}
	}

}
