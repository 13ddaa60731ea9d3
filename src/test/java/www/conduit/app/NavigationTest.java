/*
 * Tests, under Robolectric, how native navigation and the TransitionManager plugin talk to the web
 * page. Each test launches the activity, renders a sample app description and then acts on it.
 * Some tests click native views and read the last script sent to the web view. Others call plugin
 * actions the way the page would and check the views. The transition test also follows the static
 * semaphore TransitionManager.SyncObj: the first prepareTransition takes its only permit, and the
 * test expects one permit again once both transitions end.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import www.conduit.app.pgplugins.TransitionManager;
import www.conduit.app.pgplugins.maps.MapsActivity;

/**
 * Choosing a navigation item, the page becoming ready, and page transitions.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void choosingATabTellsThePageAndPageReadyAppliesItsBackground() throws Exception {
		String images = AppTestSupport.startImageServer();
		ConduitMainAct activity = AppTestSupport.launch();
		JSONObject app = AppTestSupport.sampleApp();
		// Only page 1 gets a background, so clicking the second tab (index 1) is what should bring
		// it in. The URL is this test's image server prefix plus a file name.
		app.getJSONArray("pages").getJSONObject(1).put("bgImage", images + "news-bg.png");
		// render returns the callback id the page registered for navigation; the click's answer
		// must go to that same id.
		String navigation = AppTestSupport.render(activity, app);

		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabs_container);
		tabs.getChildAt(1).performClick();
		String script = AppTestSupport.lastScript(activity);
		assertTrue(script, script.startsWith("javascript:cordova.callbackSuccess('" + navigation + "',"));
		// The message 1 is the index of the clicked tab. keepCallback true keeps the callback
		// alive, so later choices can reuse it.
		assertTrue(script, script.contains("\"message\":1,\"keepCallback\":true"));
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());

		// The background is expected only after pageReady and loads asynchronously. waitFor polls
		// until the image view holds a bitmap and the navigation view has recorded the URL.
		AppTestSupport.exec(activity, "TransitionManager", "pageReady", new JSONObject());
		AppTestSupport.waitFor(() -> ((ImageView) activity.findViewById(R.id.background_img)).getDrawable()
				instanceof android.graphics.drawable.BitmapDrawable
				&& (images + "news-bg.png").equals(activity.getNavigationView().getLastBackGroudImageUrl()));
		assertEquals(images + "news-bg.png", activity.getNavigationView().getLastBackGroudImageUrl());
	}

	@Test
	public void listItemPushesThePageAndAMapPageOpensTheMap() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		JSONObject app = AppTestSupport.sampleApp().put("layoutType", AppData.NAV_LIST);
		AppTestSupport.render(activity, app);
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.list_view);
		// getView(2, ...) builds the row for item 2 and clicks it; the page is told index 2.
		list.getAdapter().getView(2, null, list).performClick();
		assertTrue(AppTestSupport.lastScript(activity).contains("\"message\":2"));

		JSONObject mapPage = app.getJSONArray("pages").getJSONObject(2).getJSONObject("item");
		// Passing page 2's item to pageReady is what should open the map. idleFor(1000) lets
		// delayed UI work run before the checks.
		AppTestSupport.exec(activity, "TransitionManager", "pageReady", mapPage);
		AppTestSupport.idleFor(1000);
		assertEquals(2, ((ViewAnimator) activity.findViewById(R.id.view_animator)).getDisplayedChild());
		Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(32.0853, map.getDoubleArrayExtra("location")[0], 1e-9);
		assertEquals("Our office", map.getStringExtra("title_key"));
		assertEquals("1 Sample Street", map.getStringExtra("address_key"));
		assertTrue(activity.isMapShowing());
	}

	@Test
	public void transitionCoversTheWebWithItsPictureThenShowsTheWeb() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		AppTestSupport.render(activity, AppTestSupport.sampleApp());
		ViewAnimator web = (ViewAnimator) activity.findViewById(R.id.web_animator);

		// prepareTransition covers the web view with a screenshot, answers the page's callback and
		// holds the semaphore's permit, leaving zero.
		JSONObject prepare = AppTestSupport.exec(activity, "TransitionManager", "prepareTransition");
		assertEquals(1, prepare.getInt("status"));
		assertEquals(R.id.web_screenshot, web.getCurrentView().getId());
		assertNotNull(((ImageView) web.getCurrentView()).getDrawable());
		assertTrue(AppTestSupport.lastScript(activity).contains(prepare.getString("callbackId")));
		assertEquals(0, TransitionManager.SyncObj.availablePermits());

		// The page asks again before this transition is done: that call waits on the page's
		// thread while the UI thread stays free.
		DroidGap.Bridge bridge = (DroidGap.Bridge) shadowOf(AppTestSupport.webView(activity)).getJavascriptInterface("_cordovaNative");
		// Calls the JavaScript bridge directly from a second thread, as the page's thread would,
		// with callback id "again".
		Thread page = new Thread(() -> bridge.exec("TransitionManager", "prepareTransition", "again", "[]"));
		page.start();
		// Polls until the thread blocks or ends. An alive thread afterwards proves it is blocked,
		// and an idle main looper proves the UI thread is not.
		while (page.isAlive() && page.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		assertTrue(page.isAlive());
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		// Once the first transition is done the second one goes ahead.
		AppTestSupport.exec(activity, "TransitionManager", "doTransition", false);
		page.join(5000);
		AppTestSupport.idle();
		assertEquals(R.id.web_screenshot, web.getCurrentView().getId());
		assertTrue(AppTestSupport.lastScript(activity).contains("again"));
		// The second doTransition brings back webRoot and returns the permit, leaving one.
		AppTestSupport.exec(activity, "TransitionManager", "doTransition", false);
		assertEquals(R.id.webRoot, web.getCurrentView().getId());
		assertEquals(1, TransitionManager.SyncObj.availablePermits());
		assertEquals(View.VISIBLE, web.getCurrentView().getVisibility());
	}
}
