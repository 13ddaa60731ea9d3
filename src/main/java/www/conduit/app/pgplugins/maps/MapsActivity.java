/*
 * Shows one point from the launching intent on a map, in a window sized to sit between the
 * caller's header and footer so both stay visible. The point gets a marker whose balloon opens as
 * soon as it is added. Touches go through a gesture detector that hides balloons on taps away from
 * a marker and zooms on double tap. Back finishes with a result code and a slide animation chosen
 * by the RTL flag. A navigation intent can be sent for a point, using its address if given, a
 * geocoded address, or its raw coordinates.
 */
package www.conduit.app.pgplugins.maps;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import www.conduit.app.R;
import www.conduit.app.Utils;

public class MapsActivity extends MapActivity {

	public static final String POINT_KEY = "location";
	public static final String POINT_TITLE_KEY = "title_key";
	public static final String POINT_ADDRESS_KEY = "address_key";
	/**
	 * Extra carrying an int array read as header height, footer height and status bar height, in
	 * that order.
	 */
	public static final String FOOTER_AND_HEADER_SIZE_KEY = "dimensions";
	public static final String IS_RTL = "is_rtl";

	public static final int BACK_BUTTON_PRESSED = 2;

	private boolean mIsRtl;

	private static final int BALLON_BOTTOM_OFFSET = 5;
	private static final int INITIAL_MAP_ZOOM = 17;

	private MapView mMapView;

	/**
	 * Time of the latest touch-down on the map, compared with the last marker tap time to tell map
	 * taps from marker taps.
	 */
	private long downTime = -1;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_view);

		//Create the map view
		mMapView = (MapView) findViewById(R.id.mapview);

		int footerHeight = 0;
		int headerHeight = 0;
		int statusBarHeight = 0;

		GeoPoint geoPoint = null;
		String pointTitle = null;
		String pointAddress = null;

		Drawable pointMarker = getResources().getDrawable(R.drawable.ic_location);
		BalloonOverlay balloonOverlay = new BalloonOverlay(pointMarker, mMapView);
		balloonOverlay.setBalloonBottomOffset(BALLON_BOTTOM_OFFSET);

		Intent intent = getIntent();
		final Display display;
		if (intent != null) {
			int[] dimensions = intent.getIntArrayExtra(FOOTER_AND_HEADER_SIZE_KEY);
			// The array must hold at least three values; if it is absent all heights stay 0 and
			// the window fills the display.
			if (dimensions != null) {
				headerHeight = dimensions[0];
				footerHeight = dimensions[1];
				statusBarHeight = dimensions[2];
			}

			//Fix the dimensions to let the header and footer be seen
			display = getWindowManager().getDefaultDisplay();
			final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
			windowParams.width = WindowManager.LayoutParams.FILL_PARENT;															
			// The window fills what is left between the bars, e.g. display 800, status 25, header
			// 50, footer 60 gives height 665 and y offset 75.
			windowParams.height = display.getHeight() - statusBarHeight - headerHeight - footerHeight;
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;
			windowParams.y = statusBarHeight + headerHeight;

			double[] location = intent.getDoubleArrayExtra(POINT_KEY);
			if (location != null) {
				// location[0] is the latitude and location[1] the longitude, scaled to
				// microdegrees, e.g. 32.5 becomes 32500000.
				geoPoint = new GeoPoint((int) (location[0] * 1E6),(int) (location[1] * 1E6));
			}
			
			pointTitle = intent.getStringExtra(POINT_TITLE_KEY);
			pointAddress = intent.getStringExtra(POINT_ADDRESS_KEY);
			mIsRtl = intent.getBooleanExtra(IS_RTL, false);

			// Clears the stored intent so later getIntent calls return null.
			setIntent(null);
		}

		//Create Gesture manager
		final GestureDetector gestureDetector = new GestureDetector(this, new MyGestureDetector());
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		mMapView.setOnTouchListener(touchListener);

		//Let touches outside the window pass through and don't dim what is behind it
		Window w = getWindow();
		w.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Without a point no overlay is added, so the map opens at its default position and zoom.
		if (geoPoint != null) {
			// Init point on the Map
			MapController mapController = mMapView.getController();
			mapController.animateTo(geoPoint);
			mapController.setZoom(INITIAL_MAP_ZOOM);
			OverlayItem overlayitem = new OverlayItem(geoPoint, pointTitle, pointAddress);
			// The item is added before the overlay is attached to the map, and addOverlay opens
			// its balloon right away.
			balloonOverlay.addOverlay(overlayitem);
			mMapView.getOverlays().add(balloonOverlay);
		}
	}

	/**
	 * Sends Navigation Intent with the given address and if the address is null,
	 * sends the intent with the point's coordinates.
	 * @param point - The point on the Map
	 * @param address - The address of the given point.
	 */
	public void sendNavigationIntent(final GeoPoint point, String address) {
		final Intent navIntent = new Intent(android.content.Intent.ACTION_VIEW);

		// A non-blank address is used directly as the search query, so no geocoding happens.
		if (!Utils.isBlankString(address)) {
			String uriString = "geo: 0,0?q=" + address;
			navIntent.setData(Uri.parse(uriString));				
			startActivity(navIntent);
		} else {
			// The geocoder lookup blocks, so it runs on a separate thread before the intent is
			// started.
			new Thread(new Runnable() {
				public void run() {
					String uriString;
					String adressString = DecodeAddress( point);
					if (adressString == null) {
						// With no address found the raw coordinates are sent, converted back from
						// microdegrees with zoom 18.
						uriString = "geo: " + point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6 + "?z=18";
					} else {
						uriString = "geo: 0,0?q=" + adressString;
					}
					navIntent.setData(Uri.parse(uriString));
					startActivity(navIntent);
				}
			}).start();
		}
	}


	/**
	 * Converts the given GeoPoint to Address if exists.
	 * @param point
	 * @return - String with the address or null if no address found.
	 */

	public String DecodeAddress(GeoPoint point) {

		//Initiate a new Geocoder
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;
		try {
			// Up to 100 results are requested but only the first is used; a lookup IOException
			// yields null.
			addresses = geocoder.getFromLocation(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 100);
		} catch (IOException e) {
			return null;
		}

		if (addresses == null || addresses.size() == 0) {
			return null;
		}

		Address firstAddress = addresses.get(0);

		String addressString = "";
		// Address lines are joined with a trailing comma each, e.g. lines "A" and "B" give "A,B,".
		for (int i = 0; i <= firstAddress.getMaxAddressLineIndex(); i++) {
			addressString += firstAddress.getAddressLine(i) + ",";
		}

		// When the address has no lines the loop never runs, so the empty string maps to null.
		if (addressString.length() == 0) {
			return null;
		}

		// Drops the final comma, turning "A,B," into "A,B".
		return addressString.substring(0, addressString.length() - 1);
	}

	protected boolean isRouteDisplayed() {
		//Required by MapActivity
		return false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			//Return back and set result - BACK_BUTTON_PRESSED
			setResult(BACK_BUTTON_PRESSED, null);
			int animRes = mIsRtl ? R.anim.slide_out_left:R.anim.slide_out_right;
			finish();
			// Called after finish so only the exit animation applies, sliding left for RTL and
			// right otherwise.
			overridePendingTransition(0, animRes);
			retval = true;
			break;
		default:
			// All other keys keep the default handling.
			retval = super.onKeyDown(keyCode, event);
			break;
		}
		return retval;
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			//If the tap started after the last marker tap, hide the balloons
			if (downTime > BalloonItemizedOverlay.tapTime) {
				List<Overlay> overLays = mMapView.getOverlays();
				for (Overlay overlay : overLays) {
					if (overlay instanceof BalloonItemizedOverlay<?>) {
						((BalloonItemizedOverlay<?>) overlay).hideBalloon();
					}
				}
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Recorded at every touch-down so onSingleTapConfirmed can compare it with the marker
			// tap time.
			downTime = System.currentTimeMillis();
			return super.onDown(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			int x = (int) e.getX(), y = (int) e.getY();
			// Zooms one level while keeping the map point under the finger at the same screen
			// position.
			mMapView.getController().zoomInFixing(x, y);
			return super.onDoubleTap(e);
		}
	}
}
