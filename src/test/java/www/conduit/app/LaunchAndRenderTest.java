/*
 * Checks launching and rendering for each navigation layout, right-to-left order, an image header
 * and the share menu. The rendered helper launches the activity, sets layoutType on the sample app
 * JSON, copies each key of changes over it and renders the result, so a test can vary a single
 * field. In the view animator, child 0 is the list, child 1 the grid and child 2 the web page.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Launching the app, rendering it from the app JSON for every navigation type,
 * and sharing the app from the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndRenderTest {

	private static ConduitMainAct rendered(int layoutType, JSONObject changes) throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		JSONObject app = AppTestSupport.sampleApp().put("layoutType", layoutType);
		// changes may be null. Its keys replace top-level keys of the sample app; nested objects
		// are replaced whole, not merged.
		if (changes != null) {
			for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext();) {
				String key = keys.next();
				app.put(key, changes.get(key));
			}
		}
		AppTestSupport.render(activity, app);
		return activity;
	}

	@Test
	public void launchShowsSplashLoadsIndexAndOffersSettingsAndShare() throws Exception {
		ConduitMainAct activity = AppTestSupport.launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_screen).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.application).getVisibility());
		// Before any render, the splash is up, the application is hidden and the web view has
		// loaded only the local index page.
		assertEquals("file:///android_asset/www/index.html", AppTestSupport.lastScript(activity));
		RoboMenu menu = new RoboMenu(activity);
		// The options menu offers settings and share even before the app is rendered.
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_settings));
		assertNotNull(menu.findItem(R.id.menu_share));
	}

	@Test
	public void bottomTabsShowEveryPageWithTheAppColours() throws Exception {
		ConduitMainAct activity = rendered(AppData.NAV_TAB, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.application).getVisibility());
		assertEquals("Sample App", ((TextView) activity.findViewById(R.id.header_text)).getText().toString());
		View bottomTabs = activity.findViewById(R.id.bottom_tabs);
		assertEquals(View.VISIBLE, bottomTabs.getVisibility());
		ViewGroup tabs = (ViewGroup) bottomTabs.findViewById(R.id.tabs_container);
		// The sample app has three pages. Tab 1 is News, with its label in the colour the app JSON
		// gives and an icon.
		assertEquals(3, tabs.getChildCount());
		TextView label = (TextView) tabs.getChildAt(1).findViewById(R.id.tabsText);
		assertEquals("News", label.getText().toString());
		assertEquals(0xFFECEFF1, label.getCurrentTextColor());
		assertNotNull(((ImageView) tabs.getChildAt(1).findViewById(R.id.tabsIcon)).getDrawable());
		assertNotNull(((ImageView) activity.findViewById(R.id.background_img)).getDrawable());
		// The web page is on top once the page is ready.
		assertEquals(2, ((ViewAnimator) activity.findViewById(R.id.view_animator)).getDisplayedChild());
	}

	@Test
	public void topTabsShowAboveThePage() throws Exception {
		// A colour in a format the platform does not know does not stop the app.
		JSONObject colors = AppTestSupport.sampleApp().getJSONObject("colors").put("navbar_item_title",
				new JSONObject().put("type", "text").put("meta", new JSONObject().put("color", "#12345")));
		ConduitMainAct activity = rendered(AppData.NAV_TOP_TAB, new JSONObject().put("colors", colors));
		View top = activity.findViewById(R.id.top_tabs_container_root);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(3, ((ViewGroup) top.findViewById(R.id.tabs_container)).getChildCount());
		// Top tabs replace the bottom tab bar, which is not in the view tree at all.
		assertEquals(null, activity.findViewById(R.id.bottom_tabs));
	}

	@Test
	public void listAndGridShowTheirItemsFirst() throws Exception {
		ConduitMainAct list = rendered(AppData.NAV_LIST, null);
		assertEquals(0, ((ViewAnimator) list.findViewById(R.id.view_animator)).getDisplayedChild());
		android.widget.ListView listView = (android.widget.ListView) list.findViewById(R.id.list_view);
		assertEquals(3, listView.getAdapter().getCount());
		View item = listView.getAdapter().getView(2, null, listView);
		assertEquals("Map", ((TextView) item.findViewById(R.id.list_item_text)).getText().toString());
		// Left to right, a list item starts with its icon.
		assertTrue(((LinearLayout) item).getChildAt(0) instanceof ImageView);

		ConduitMainAct grid = rendered(AppData.NAV_GRID, null);
		ListAdapter adapter = ((android.widget.GridView) grid.findViewById(R.id.grid_view)).getAdapter();
		assertEquals(3, adapter.getCount());
		// A grid layout first shows child 1, the grid.
		assertEquals(1, ((ViewAnimator) grid.findViewById(R.id.view_animator)).getDisplayedChild());
	}

	@Test
	public void rtlListAndTabsReadFromTheRight() throws Exception {
		ConduitMainAct activity = rendered(AppData.NAV_LIST, new JSONObject().put("isRtl", true));
		android.widget.ListView listView = (android.widget.ListView) activity.findViewById(R.id.list_view);
		View item = listView.getAdapter().getView(0, null, listView);
		// With isRtl the list item starts with its text instead of its icon.
		assertTrue(((LinearLayout) item).getChildAt(0) instanceof TextView);

		ConduitMainAct tabsApp = rendered(AppData.NAV_TAB, new JSONObject().put("isRtl", true));
		ViewGroup tabs = (ViewGroup) tabsApp.findViewById(R.id.tabs_container);
		// Tabs are reversed, so Map, the page at index 2, comes first. Clicking it reports message
		// 2, the page's index in the app, not its position on screen.
		assertEquals(3, tabs.getChildCount());
		assertEquals("Map", ((TextView) tabs.getChildAt(0).findViewById(R.id.tabsText)).getText().toString());
		assertEquals("Home", ((TextView) tabs.getChildAt(2).findViewById(R.id.tabsText)).getText().toString());
		tabs.getChildAt(0).performClick();
		assertTrue(AppTestSupport.lastScript(tabsApp).contains("\"message\":2"));
	}

	@Test
	public void imageHeaderShowsThePicture() throws Exception {
		// A header with type 1 and an image path shows that picture and hides the header text.
		ConduitMainAct activity = rendered(AppData.NAV_TAB,
				new JSONObject().put("header", new JSONObject().put("type", 1).put("content", "img/header.png")));
		ImageView header = (ImageView) activity.findViewById(R.id.header_img);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertNotNull(header.getDrawable());
		assertEquals(View.GONE, activity.findViewById(R.id.header_text).getVisibility());
	}

	@Test
	public void shareMenuOffersTheAppShareTexts() throws Exception {
		ConduitMainAct activity = rendered(AppData.NAV_TAB, null);
		// The share item opens a chooser wrapping a send intent whose subject and text come from
		// the app's share texts.
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Try the Sample App", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I am using the Sample App", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
