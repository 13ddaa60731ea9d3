package www.conduit.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import www.conduit.app.pgplugins.media.AudioService;
import www.conduit.app.views.AudioUIBinder;

/**
 * Launches the app as Android would and plays the page's part: calls through the bridge the
 * page's script uses, and reads what the app sends back to the page.
 */
public final class AppTestSupport {
	/**
	 * Static and never reset, so callback ids stay unique across tests in one JVM.
	 */
	private static int sNextCallback;

	private AppTestSupport() {
	}

	/**
	 * The main activity, with the audio service bound as the platform would bind it. The player
	 * UI singleton starts anew, as in a new process.
	 */
	public static ConduitMainAct launch() throws Exception {
		// The player UI singleton is cleared, so a launch does not reuse a previous test's
		// instance.
		java.lang.reflect.Field player = AudioUIBinder.class.getDeclaredField("sInstance");
		player.setAccessible(true);
		player.set(null, null);
		AudioService service = Robolectric.setupService(AudioService.class);
		// bindService for AudioService then hands back this service's binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class),
				service.onBind(new Intent()));
		return Robolectric.buildActivity(ConduitMainAct.class).setup().get();
	}

	public static WebView webView(ConduitMainAct activity) {
		return (WebView) ((LinearLayout) activity.findViewById(R.id.webRoot)).getChildAt(0);
	}

	/** Calls a plugin as the page does; answers the result JSON and keeps the callback id. */
	public static JSONObject exec(ConduitMainAct activity, String service, String action, Object... args) throws Exception {
		DroidGap.Bridge bridge = (DroidGap.Bridge) shadowOf(webView(activity)).getJavascriptInterface("_cordovaNative");
		// For example "AppManager0", then "AppManager1".
		String callbackId = service + (sNextCallback++);
		JSONObject result = new JSONObject(bridge.exec(service, action, callbackId, new JSONArray(args).toString()));
		// Runs the work the call posted, so its effects are visible when exec returns.
		idle();
		return result.put("callbackId", callbackId);
	}

	/** The last script the app sent to the page. */
	public static String lastScript(ConduitMainAct activity) {
		// Scripts reach the page as loaded URLs, so the last one is read here.
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	public static JSONObject sampleApp() throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("www/app.json");
		try {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
	}

	/** The calls index.html makes once it has loaded; answers the navigation callback id. */
	public static String render(ConduitMainAct activity, JSONObject app) throws Exception {
		exec(activity, "AppManager", "renderApplication", app);
		exec(activity, "AppManager", "renderHeader");
		String navigation = exec(activity, "AppManager", "renderNavigation").getString("callbackId");
		exec(activity, "AppManager", "hideSplashScreen");
		// Only layout types below 2 send pageReady here.
		if (app.getInt("layoutType") < 2) {
			exec(activity, "TransitionManager", "pageReady", JSONObject.NULL);
		}
		// Advances the looper clock a second, so delayed posts run as well.
		idleFor(1000);
		return navigation;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 × 20 ms = 10 s. It returns quietly when time runs out, so the caller's own assertion
		// reports it.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	/** Serves PNG pictures named by the path (…/any.png); a path with "missing" answers 404. */
	public static String startImageServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean missing = exchange.getRequestURI().getPath().contains("missing");
			// Every answer is the same 40×30 picture, whatever the name.
			BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : png.size());
			if (!missing) {
				exchange.getResponseBody().write(png.toByteArray());
			}
			exchange.close();
		});
		server.start();
		// Port 0 takes a free port. The URL ends in "/", ready for a file name.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
