/*
 * Shows a marker's title and snippet in a padded balloon on the map. When the snippet is blank,
 * the address is looked up on a background task through the hosting MapsActivity and shown once it
 * arrives. Tapping the close image sends a navigation intent built from the stored point and
 * address.
 */
package www.conduit.app.views;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import www.conduit.app.R;
import www.conduit.app.Utils;
import www.conduit.app.pgplugins.maps.MapsActivity;

//Balloon popup on the geolocation map 
public class BalloonOverlayView extends FrameLayout {

	private LinearLayout layout;
	private TextView title,snippet;
	private GeoPoint mGeoPoint;
	private String mAddress;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);

		// The bottom padding lifts the balloon content by the caller's offset.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.balloon_overlay,layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		ImageView close = (ImageView)v.findViewById(R.id.close_img_button);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view's context must be a MapsActivity, or this cast throws.
				MapsActivity map = (MapsActivity) layout.getContext();
				map.sendNavigationIntent(mGeoPoint, mAddress);
			}
		});
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);
	}

	public void setData(final OverlayItem item) {
		layout.setVisibility(VISIBLE);
		if (!Utils.isBlankString(item.getTitle())) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(GONE);
		}
		if (Utils.isBlankString(item.getSnippet())) {
			// A blank snippet starts the address lookup so the UI thread never waits for decoding.
			new AsyncTask<Void, Void, String>(){
				@Override
				protected String doInBackground(Void... params) {
					MapsActivity map = (MapsActivity) layout.getContext();
					// The lookup runs on a worker thread and a null result hides the snippet.
					return map.DecodeAddress(item.getPoint());
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// A balloon that shows another marker by now keeps that marker's text and
					// address.
					if (mGeoPoint != item.getPoint()) {
						return;
					}
					if (result != null) {
						snippet.setText(result);
						snippet.setVisibility(VISIBLE);
						snippet.invalidate();
						BalloonOverlayView.this.mAddress = result;
					}
					else {
						snippet.setVisibility(GONE);
					}
				}
			}.execute();
		} else {
			snippet.setText(item.getSnippet());
			snippet.setVisibility(VISIBLE);
			setSnippetSize();
		}
		
		// This is assigned before onPostExecute can run, because that callback runs later on the
		// UI thread; the point check then compares references against the latest item.
		mGeoPoint = item.getPoint();
		// A blank snippet is stored here and replaced by the decoded address when one arrives.
		mAddress = item.getSnippet();
	}

	private void setSnippetSize() {
		if (title.getVisibility() == GONE) {
			// The one-argument setTextSize uses sp units, so this sets 16sp.
			snippet.setTextSize(SNIPPET_TEXT_SIZE);
		}
	}

	private static final int SNIPPET_TEXT_SIZE = 16;

}
