/*
 * Forwards the page's ad actions to the main activity through runOnUiThread. showFullScreenAd
 * keeps the ad's optional link in a field so a later onFullScreenAdClicked can open it.
 * loadFullScreenAd answers through a kept callback once the activity reports whether the image
 * loaded. The constructor records the newest instance in a static field, which is how other code
 * reaches the plugin.
 */
package www.conduit.app.pgplugins;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

import www.conduit.app.ConduitMainAct;
import www.conduit.app.ImageDownloader;

/**
 * PhoneGap plugin showing the text, image and full screen ads the page asks for, and reporting
 * ad clicks back to it.
 */
public class Ads extends Plugin {
	/**
	 * Script sent to the page by onAdClicked.
	 */
	private static final String AD_CLICKED = "AdsAndroidPlugin.adClicked();";

	private static Ads sInstance;

	private String mFullScreenAdLink;

	public Ads() {
		sInstance = this;
	}

	public static Ads getInstance() {
		return sInstance;
	}

	@Override
	public PluginResult execute(String action, final JSONArray data, final String callbackId) {
		final ConduitMainAct activity = (ConduitMainAct) ctx;
		try {
			if (action.equals("showTextAd")) {
				final String text = data.getString(0);
				ctx.runOnUiThread(new Runnable() { public void run() { activity.showTextAd(text); } });
			} else if (action.equals("showImageAd")) {
				final String url = data.getString(0);
				ctx.runOnUiThread(new Runnable() { public void run() { activity.showImageAd(url); } });
			} else if (action.equals("showFullScreenAd")) {
				final String url = data.getString(0);
				final long time = data.getLong(1);
				// Null when there is no third item, in which case a click on the full screen ad
				// opens nothing.
				mFullScreenAdLink = data.optString(2, null);
				ctx.runOnUiThread(new Runnable() { public void run() { activity.showAdOnFullScreen(url, time, mFullScreenAdLink); } });
			} else if (action.equals("loadFullScreenAd")) {
				// The answer for this action comes later, from the image listener.
				return loadFullScreenAd(activity, data.getString(0), callbackId);
			} else {
				return new PluginResult(Status.ERROR, "Unknown action " + action);
			}
		} catch (JSONException e) {
			// A missing or mistyped argument ends here, before anything is queued.
			return new PluginResult(Status.ERROR);
		}
		// OK only means the UI work was queued, not that it ran.
		return new PluginResult(Status.OK);
	}

	private PluginResult loadFullScreenAd(final ConduitMainAct activity, final String url, final String callbackId) {
		ctx.runOnUiThread(new Runnable() {
			public void run() {
				activity.loadFullScreenAd(url, new ImageDownloader.IImageReady() {
					@Override
					public void onImageReady(View imageView, String imageUrl, boolean success) {
						if (success) {
							Ads.this.success(new PluginResult(Status.OK), callbackId);
						} else {
							Ads.this.error(new PluginResult(Status.ERROR), callbackId);
						}
					}
				});
			}
		});
		// NO_RESULT with a kept callback leaves it open, so success or error can answer after the
		// image is loaded.
		PluginResult result = new PluginResult(Status.NO_RESULT);
		result.setKeepCallback(true);
		return result;
	}

	public void onAdClicked() {
		sendJavascript(AD_CLICKED);
	}

	/**
	 * Opens the link of the full screen ad that is shown.
	 */
	public void onFullScreenAdClicked() {
		// Without a stored link the click is ignored.
		if (mFullScreenAdLink != null) {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mFullScreenAdLink)));
		}
	}
}
