/*
 * Tests the in-app browser, video, toast and shake plugins, calling each action as the page would.
 * The JSON each call returns carries a status (1 for success, 2 for refused in these tests) and,
 * when refused, a message. The helpers prepare state: rendered launches the activity with a chosen
 * layout, browser finds the in-app WebView and link builds the openLink argument. Results are read
 * through Robolectric shadows: the last loaded URL, started intents, toasts and registered sensor
 * listeners.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The in-app browser (ExternalBrowser), video, toast and shake plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	/**
	 * layoutType picks tab or list navigation; some behaviour, such as the home button, is tested
	 * only for list apps.
	 */
	private static ConduitMainAct rendered(int layoutType) throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		AppTestSupport.render(activity, AppTestSupport.sampleApp().put("layoutType", layoutType));
		return activity;
	}

	/**
	 * Returns the first WebView child of the browser root, or null when there is none.
	 */
	private static WebView browser(ConduitMainAct activity) {
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.external_url_root);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof WebView) {
				return (WebView) root.getChildAt(i);
			}
		}
		return null;
	}

	private static JSONObject link(String url) throws Exception {
		return new JSONObject().put("url", url);
	}

	@Test
	public void openLinkShowsThePageInTheAppAndReportsItsUrls() throws Exception {
		ConduitMainAct activity = rendered(AppData.NAV_TAB);
		assertEquals(1, AppTestSupport.exec(activity, "ExternalBrowser", "openLink", link("example.com/a")).getInt("status"));
		WebView browser = browser(activity);
		assertEquals("http://example.com/a", shadowOf(browser).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.external_url_root).getVisibility());
		// While the browser shows, the app header is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.headerLayout).getVisibility());

		// Calling the client directly simulates the page following a link. The URL reaches the
		// page JSON-escaped, so its slashes appear as \/.
		shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://example.com/b");
		assertEquals("javascript:navigator.webBrowser.__onURLChangedEvent(\"http:\\/\\/example.com\\/b\");",
				AppTestSupport.lastScript(activity));

		// Only one link can be open; a second openLink is refused with a message.
		JSONObject second = AppTestSupport.exec(activity, "ExternalBrowser", "openLink", link("example.com/c"));
		assertEquals("Link already open", second.getString("message"));

		// The native browser gets the page's current URL (b), not the one first opened (a).
		activity.findViewById(R.id.external_url_open_in_native_browser).performClick();
		assertEquals(Uri.parse("http://example.com/b"), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals(0, ((android.widget.ImageView) activity.findViewById(R.id.external_url_back_button)).getDrawable().getLevel());

		// closeLink hides the browser and restores the header. Closing again is refused because no
		// link is open.
		assertEquals(1, AppTestSupport.exec(activity, "ExternalBrowser", "closeLink").getInt("status"));
		assertEquals(View.GONE, activity.findViewById(R.id.external_url_root).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.headerLayout).getVisibility());
		assertEquals("Link not open", AppTestSupport.exec(activity, "ExternalBrowser", "closeLink").getString("message"));
	}

	@Test
	public void marketYoutubeAndSystemBrowserLinksLeaveTheApp() throws Exception {
		ConduitMainAct activity = rendered(AppData.NAV_LIST);
		AppTestSupport.exec(activity, "ExternalBrowser", "openLink", link("http://example.com/shop"));
		WebView browser = browser(activity);
		// A market: link leaves the app through an intent and also closes the in-app browser.
		shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "market://details?id=app");
		assertEquals(Uri.parse("market://details?id=app"), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals(View.GONE, activity.findViewById(R.id.external_url_root).getVisibility());

		// useExternalBrowser sends even a plain http link straight out, without showing the in-app
		// browser.
		AppTestSupport.exec(activity, "ExternalBrowser", "openLink",
				link("http://example.com/outside").put("useExternalBrowser", true));
		assertEquals(Uri.parse("http://example.com/outside"), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals(View.GONE, activity.findViewById(R.id.external_url_root).getVisibility());

		// A YouTube link is started for a result. When that result comes back with code 0 and no
		// data, the page is told the link closed, passing 'null'.
		AppTestSupport.exec(activity, "ExternalBrowser", "openLink", link("http://www.youtube.com/watch?v=x"));
		ShadowActivity.IntentForResult youtube = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Uri.parse("http://www.youtube.com/watch?v=x"), youtube.intent.getData());
		shadowOf(activity).receiveResult(youtube.intent, 0, null);
		assertEquals("javascript:navigator.webBrowser.__onLinkClosed('null');", AppTestSupport.lastScript(activity));
	}

	@Test
	public void homeButtonOfAListAppClosesThePage() throws Exception {
		ConduitMainAct activity = rendered(AppData.NAV_LIST);
		AppTestSupport.exec(activity, "ExternalBrowser", "openLink", link("example.com/a"));
		// addHomeButton adds its view as the last child of the header's left layout, which is why
		// the test takes that child.
		AppTestSupport.exec(activity, "AppManager", "addHomeButton");
		ViewGroup left = (ViewGroup) activity.findViewById(R.id.header_left_layout);
		View home = left.getChildAt(left.getChildCount() - 1);
		assertEquals(View.VISIBLE, home.getVisibility());
		home.performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.external_url_root).getVisibility());
		assertEquals(View.GONE, home.getVisibility());
	}

	@Test
	public void videoOpensYoutubeByIdAndOtherUrlsAsVideo() throws Exception {
		ConduitMainAct activity = rendered(AppData.NAV_TAB);
		// For a YouTube URL the video id is taken from between "/v/" and the query, so "abc123"
		// yields vnd.youtube:abc123.
		AppTestSupport.exec(activity, "Video", "play", "http://www.youtube.com/v/abc123?fs=1", "youtube");
		assertEquals(Uri.parse("vnd.youtube:abc123"), shadowOf(activity).getNextStartedActivity().getData());
		AppTestSupport.exec(activity, "Video", "play", "http://example.com/clip.mp4", "mp4");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("video/*", video.getType());
		assertEquals(Intent.ACTION_VIEW, video.getAction());
	}

	@Test
	public void toastShowsTheMessageAndNeedsOne() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		assertEquals(1, AppTestSupport.exec(activity, "ToastMessage", "showToastMessage", "Saved").getInt("status"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// Without a message argument the toast is refused with status 2.
		assertEquals(2, AppTestSupport.exec(activity, "ToastMessage", "showToastMessage").getInt("status"));
	}

	@Test
	public void shakeIsReportedOnceUntilUnregisteredAndNeedsAnAccelerometer() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		// Without an accelerometer the platform refuses the listener.
		shadow.setForceListenersToFail(true);
		assertEquals(2, AppTestSupport.exec(activity, "Gestures", "registerShake").getInt("status"));
		shadow.setForceListenersToFail(false);

		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(accelerometer);
		assertEquals(1, AppTestSupport.exec(activity, "Gestures", "registerShake").getInt("status"));
		// One reading alone sends nothing: the last script is still the start page's load. The
		// shake script appears only after a second, very different reading, and once the main
		// looper runs.
		shadow.sendSensorEventToListeners(shake(accelerometer, 30f, 0f, 0f));
		assertEquals("file:///android_asset/www/index.html", AppTestSupport.lastScript(activity));
		shadow.sendSensorEventToListeners(shake(accelerometer, 0f, 0f, 9.8f));
		AppTestSupport.idle();
		assertEquals("javascript:navigator.gestures.shakeEvent();", AppTestSupport.lastScript(activity));

		// Unregistering removes the listener from the sensor manager.
		AppTestSupport.exec(activity, "Gestures", "unregisterShake");
		assertTrue(shadow.getListeners().isEmpty());

		// Closing the app ends the shake listening too.
		AppTestSupport.exec(activity, "Gestures", "registerShake");
		// Destroying the activity also removes a listener that was still registered.
		activity.onDestroy();
		assertTrue(shadow.getListeners().isEmpty());
	}

	/**
	 * Builds an accelerometer event whose values are x, y and z in that order.
	 */
	private static SensorEvent shake(Sensor sensor, float x, float y, float z) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, y, z }).build();
	}
}
