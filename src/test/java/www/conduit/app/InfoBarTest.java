/*
 * Checks the UiManager actions that add and remove info bar buttons and that show, hide and toggle
 * the info bar and the navigation bar, plus the AppManager refresh button. Before each test a
 * fresh activity is launched and rendered into the activity field. The ui helper sends one
 * UiManager action with its arguments and returns the plugin's answer.
 */
package www.conduit.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The info bar's buttons and the visibility of the info bar and the navigation bar
 * (UiManager), and the refresh button (AppManager).
 */
@RunWith(RobolectricTestRunner.class)
public class InfoBarTest {
	private ConduitMainAct activity;

	@Before
	public void render() throws Exception {
		activity = AppTestSupport.launch();
		AppTestSupport.render(activity, AppTestSupport.sampleApp());
	}

	private JSONObject ui(String action, Object... args) throws Exception {
		return AppTestSupport.exec(activity, "UiManager", action, args);
	}

	@Test
	public void buttonReportsItsClicksAndCanBeRemoved() throws Exception {
		// Arguments are the button id, the image path and a side flag: false puts the button in
		// the left header layout, true in the right. The callback answers with the id, which also
		// becomes the view's id.
		JSONObject added = ui("addInfoBarButton", 7, "img/home.png", false);
		assertTrue(AppTestSupport.lastScript(activity).contains("'" + added.getString("callbackId") + "',{\"status\":1,\"message\":7"));
		ImageView button = (ImageView) activity.findViewById(R.id.header_left_layout).findViewById(7);
		assertNotNull(button.getDrawable());

		button.performClick();
		// A click calls infoBarBtnClicked with the button's id.
		assertEquals("javascript:conduitApi.__BCAPI.app.infoBarBtnClicked(7)", AppTestSupport.lastScript(activity));

		ui("removeInfoBarButton", 7);
		// Removal hides the button; the test still holds a reference to the view.
		assertEquals(View.GONE, button.getVisibility());
	}

	@Test
	public void buttonImageComesFromAssetsDrawablesOrTheNetwork() throws Exception {
		String images = AppTestSupport.startImageServer();
		// The relative icons path is found without the network, so only the downloaded image (id
		// 9) needs polling.
		ui("addInfoBarButton", 8, "icons/refresh.png", true);
		ui("addInfoBarButton", 9, images + "button.png", true);
		ViewGroup right = (ViewGroup) activity.findViewById(R.id.header_right_layout);
		assertNotNull(((ImageView) right.findViewById(8)).getDrawable());
		AppTestSupport.waitFor(() -> ((ImageView) right.findViewById(9)).getDrawable()
				instanceof android.graphics.drawable.BitmapDrawable);
		assertTrue(((ImageView) right.findViewById(9)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		// removeAllInfoBarButtons empties both the right and the left header layouts.
		ui("removeAllInfoBarButtons");
		assertEquals(0, right.getChildCount());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.header_left_layout)).getChildCount());
	}

	@Test
	public void barsHideShowAndToggleEachOnItsOwn() throws Exception {
		View header = activity.findViewById(R.id.headerLayout);
		View navigation = activity.findViewById(R.id.bottom_tabs);
		ui("hideInfoBar");
		assertEquals(View.GONE, header.getVisibility());
		// Visibility queries answer with a boolean message.
		assertEquals("false", ui("isInfoBarVisable").get("message").toString());
		ui("toggleInfoBar");
		assertEquals(View.VISIBLE, header.getVisibility());

		ui("hideNavigationBar");
		assertEquals(View.GONE, navigation.getVisibility());
		assertEquals("false", ui("isNavigationBarVisable").get("message").toString());
		ui("toggleNavigationBar");
		assertEquals(View.VISIBLE, navigation.getVisibility());
		// Toggling the navigation bar leaves the info bar as it was.
		assertEquals(View.VISIBLE, header.getVisibility());
		ui("showInfoBar");
		assertEquals("true", ui("isInfoBarVisable").get("message").toString());
	}

	@Test
	public void refreshButtonReportsEveryClickOnItsCallback() throws Exception {
		// The refresh button becomes the first child of the right header layout.
		String refresh = AppTestSupport.exec(activity, "AppManager", "addRefreshButton").getString("callbackId");
		ViewGroup right = (ViewGroup) activity.findViewById(R.id.header_right_layout);
		View button = right.getChildAt(0);
		assertEquals(View.VISIBLE, button.getVisibility());
		// Each of the two clicks answers the same callback with keepCallback true, so the callback
		// stays open for later clicks. showInfoBar is sent before each click.
		for (int click = 0; click < 2; click++) {
			AppTestSupport.exec(activity, "UiManager", "showInfoBar");
			button.performClick();
			assertTrue(AppTestSupport.lastScript(activity).contains("'" + refresh + "',{\"status\":1,\"message\":\"OK\",\"keepCallback\":true}"));
		}
		AppTestSupport.exec(activity, "AppManager", "removeRefreshButton");
		assertEquals(View.GONE, button.getVisibility());
	}
}
