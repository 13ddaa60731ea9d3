/*
 * Drives the main activity under Robolectric to check four things: how the back key is routed, how
 * the ad bar and the full-screen ad behave, the Revu form, and the launcher shortcut activity.
 * Each test launches and renders the app through AppTestSupport. It then plays the page's part by
 * sending plugin actions with exec, and reads the app's answers as the last script loaded into the
 * web view. The back helper sends a key-down and then runs the looper, so the checks after it see
 * any work the key posted.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The back key, the ads, Revu and the launcher shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class BackKeyAdsRevuTest {

	/**
	 * Only a key-down is sent, not a key-up. The one-second idle lets work posted while handling
	 * the key run before the caller asserts.
	 */
	private static void back(ConduitMainAct activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppTestSupport.idleFor(1000);
	}

	@Test
	public void backOnAPageAsksThePageThenPopsToTheListThenCloses() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		AppTestSupport.render(activity, AppTestSupport.sampleApp().put("layoutType", AppData.NAV_LIST));
		ViewAnimator views = (ViewAnimator) activity.findViewById(R.id.view_animator);
		// With a list layout the animator first shows child 0, the list. pageReady from the page
		// brings child 2, the web page, to the front.
		AppTestSupport.exec(activity, "TransitionManager", "pageReady", new JSONObject());
		AppTestSupport.idleFor(1000);
		assertEquals(2, views.getDisplayedChild());

		// With a page on top, back is not handled natively. It is handed to the page script, which
		// decides whether it can go back itself.
		back(activity);
		assertEquals("javascript:navigator.appManager.backButtonPressed();", AppTestSupport.lastScript(activity));
		// The page has no history left, so it tells the app it is done.
		AppTestSupport.exec(activity, "AppManager", "applicationDone");
		// applicationDone pops back to the list (child 0) instead of finishing, so the activity
		// keeps running until the next back.
		assertEquals(0, views.getDisplayedChild());
		assertFalse(activity.isFinishing());

		// With the list on top and no overlay open, back finishes the activity.
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesTheExternalPageAndTheGalleryFirst() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		AppTestSupport.render(activity, AppTestSupport.sampleApp());
		// Back closes the external page before anything else and tells the page through
		// __onLinkClosed with an empty argument.
		AppTestSupport.exec(activity, "ExternalBrowser", "openLink", new JSONObject().put("url", "example.com/news"));
		View external = activity.findViewById(R.id.external_url_root);
		assertEquals(View.VISIBLE, external.getVisibility());
		back(activity);
		assertEquals(View.GONE, external.getVisibility());
		assertEquals("javascript:navigator.webBrowser.__onLinkClosed('');", AppTestSupport.lastScript(activity));

		// startImageServer returns a base URL, and image file names are appended to it.
		String images = AppTestSupport.startImageServer();
		// Arguments are the index of the first photo and an array of photo objects, each with at
		// least a largeImage URL.
		AppTestSupport.exec(activity, "PhotoGallery", "startGallery", 0,
				new org.json.JSONArray().put(new JSONObject().put("largeImage", images + "a.png")));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_root).getVisibility());
		back(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.gallery_root).getVisibility());
		// Closing an overlay consumes the back key, so the activity stays open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void textAndImageAdsShowAndReportClicks() throws Exception {
		String images = AppTestSupport.startImageServer();
		ConduitMainAct activity = AppTestSupport.launch();
		AppTestSupport.render(activity, AppTestSupport.sampleApp().put("layoutType", AppData.NAV_TOP_TAB));
		View adBar = activity.findViewById(R.id.ad_layout_root);
		// The ad bar stays hidden until the page asks for an ad.
		assertEquals(View.GONE, adBar.getVisibility());
		AppTestSupport.exec(activity, "Ads", "showTextAd", "Visit our shop");
		assertEquals(View.VISIBLE, adBar.getVisibility());
		View textAd = activity.findViewById(R.id.textAdLayout);
		assertEquals(View.VISIBLE, textAd.getVisibility());
		assertEquals("Visit our shop", ((TextView) activity.findViewById(R.id.textAdText)).getText().toString());

		// A click anywhere on the bar is reported to the page through adClicked rather than
		// handled natively.
		adBar.performClick();
		assertEquals("javascript:AdsAndroidPlugin.adClicked();", AppTestSupport.lastScript(activity));

		AppTestSupport.exec(activity, "Ads", "showImageAd", images + "ad.png");
		ImageView imageAd = (ImageView) activity.findViewById(R.id.imageAd);
		// The image ad is downloaded, so the test polls until it is visible. Once it shows, the
		// text ad is hidden, so only one kind is on screen.
		AppTestSupport.waitFor(() -> imageAd.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, imageAd.getVisibility());
		assertEquals(View.GONE, textAd.getVisibility());
	}

	@Test
	public void fullScreenAdShowsForItsTimeAndOpensItsLink() throws Exception {
		String images = AppTestSupport.startImageServer();
		ConduitMainAct activity = AppTestSupport.launch();
		// loadFullScreenAd answers asynchronously on its own callback id: success once the image
		// downloads, and error when the server has no such file.
		String ready = AppTestSupport.exec(activity, "Ads", "loadFullScreenAd", images + "full.png").getString("callbackId");
		AppTestSupport.waitFor(() -> AppTestSupport.lastScript(activity).contains(ready));
		assertTrue(AppTestSupport.lastScript(activity).startsWith("javascript:cordova.callbackSuccess('" + ready));
		String missing = AppTestSupport.exec(activity, "Ads", "loadFullScreenAd", images + "missing.png").getString("callbackId");
		AppTestSupport.waitFor(() -> AppTestSupport.lastScript(activity).contains(missing));
		assertTrue(AppTestSupport.lastScript(activity).startsWith("javascript:cordova.callbackError('" + missing));

		// The app is rendered and the ad is shown before hideSplashScreen. When the splash goes,
		// the ad covers the screen and the application stays gone.
		AppTestSupport.exec(activity, "AppManager", "renderApplication", AppTestSupport.sampleApp());
		// Arguments are the image URL, the display time in milliseconds and the link to open on a
		// click.
		AppTestSupport.exec(activity, "Ads", "showFullScreenAd", images + "full.png", 2000, "http://example.com/offer");
		AppTestSupport.exec(activity, "AppManager", "hideSplashScreen");
		View ad = activity.findViewById(R.id.full_screen_ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.application).getVisibility());
		// The click starts another activity with the link as the intent's data; the ad itself
		// stays up.
		ad.performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("http://example.com/offer"), link.getData());

		// Once the 2000 ms display time has passed, the ad hides and the application shows again.
		AppTestSupport.idleFor(2000);
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.application).getVisibility());
	}

	@Test
	public void revuSendsEmailAndCodeRefusesBlanksAndComesBackWhenTheAppIsDone() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		AppTestSupport.render(activity, AppTestSupport.sampleApp().put("app_mode", 1));
		String revu = AppTestSupport.exec(activity, "AppManager", "showRevu").getString("callbackId");
		View root = activity.findViewById(R.id.revu_root);
		assertEquals(View.VISIBLE, root.getVisibility());

		((EditText) root.findViewById(R.id.emailEdit)).setText("user@example.com");
		// With only an email filled in, start is refused with a toast and the showRevu callback
		// gets no answer.
		root.findViewById(R.id.startButton).performClick();
		assertEquals("Please enter your code", ShadowToast.getTextOfLatestToast());
		assertFalse(AppTestSupport.lastScript(activity).contains(revu));

		((EditText) root.findViewById(R.id.codeEdit)).setText(" 1234 ");
		// The code is trimmed before it is sent: " 1234 " arrives as "1234". It goes with the
		// email as a status 1 message on the showRevu callback, and the form hides.
		root.findViewById(R.id.startButton).performClick();
		String script = AppTestSupport.lastScript(activity);
		assertTrue(script, script.contains("'" + revu + "',{\"status\":1,\"message\":{\"email\":\"user@example.com\",\"code\":\"1234\"}"));
		assertEquals(View.GONE, root.getVisibility());

		// When the app is done, the Revu form returns over a hidden application and the page is
		// told to reset its experience.
		activity.onApplicationDone();
		assertEquals(View.VISIBLE, root.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.application).getVisibility());
		assertEquals("javascript:navigator.appManager.resetExperience();", AppTestSupport.lastScript(activity));
	}

	@Test
	public void launcherShortcutAnswersOnlyCreateShortcut() {
		// Built with ACTION_CREATE_SHORTCUT, the activity returns RESULT_OK with a shortcut named
		// after the app that launches the main activity, then finishes.
		LauncherShortcut shortcut = Robolectric.buildActivity(LauncherShortcut.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
		Intent result = shadowOf(shortcut).getResultIntent();
		assertEquals("Conduit App", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ConduitMainAct.class.getName(), launch.getComponent().getClassName());
		assertTrue(shortcut.isFinishing());

		// Any other action gets RESULT_CANCELED, and the activity still finishes at once.
		LauncherShortcut other = Robolectric.buildActivity(LauncherShortcut.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
		assertTrue(other.isFinishing());
	}
}
