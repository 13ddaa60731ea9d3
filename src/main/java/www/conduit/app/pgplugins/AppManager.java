/*
 * Dispatches the page's native actions. isMapShowing, setOrientation and closeApp are answered at
 * once on the calling thread. Every other known action becomes a runnable posted to the UI thread,
 * and execute returns NO_RESULT with the callback kept open. Most runnables are wrapped by done,
 * which answers OK or ERROR on that callback after the work. renderNavigation, showRevu and
 * addRefreshButton instead pass the callback id to the activity or header, which answer on it
 * themselves. The newest instance is kept statically for views that reply to the page.
 */
package www.conduit.app.pgplugins;

import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;

import www.conduit.app.ConduitMainAct;

/**
 * PhoneGap plugin through which the page renders the native application and drives its
 * screens; answers come back on the kept callbacks.
 */
public class AppManager extends Plugin {
	private static final String TAG = "AppManager";
	private static final String RESET_EXPERIENCE = "navigator.appManager.resetExperience();";

	private static AppManager sInstance;

	public AppManager() {
		// getInstance returns the newest instance, and the views call its success method to answer
		// the page.
		sInstance = this;
	}

	public static AppManager getInstance() {
		return sInstance;
	}

	@Override
	public PluginResult execute(final String action, final JSONArray data, final String callbackId) {
		final ConduitMainAct activity = (ConduitMainAct) ctx;
		try {
			if (action.equals("isMapShowing")) {
				// The answer is read on the calling thread, not the UI thread.
				return new PluginResult(Status.OK, activity.isMapShowing());
			}
			if (action.equals("setOrientation")) {
				ConduitMainAct.setRequestedOrientationStat(data.getInt(0));
				return new PluginResult(Status.OK);
			}
			if (action.equals("closeApp")) {
				ConduitMainAct.closeApp();
				return new PluginResult(Status.OK);
			}
			// uiTask reads the arguments now, so a bad argument throws here and gives ERROR before
			// any UI work is posted.
			final Runnable task = uiTask(activity, action, data, callbackId);
			if (task == null) {
				return new PluginResult(Status.ERROR, "Unknown action " + action);
			}
			ctx.runOnUiThread(task);
		} catch (Exception e) {
			Log.e(TAG, "Exception on " + action + ": " + e);
			return new PluginResult(Status.ERROR);
		}
		// Kept open so the runnable, or the activity, can answer later on the same callback.
		PluginResult result = new PluginResult(Status.NO_RESULT);
		result.setKeepCallback(true);
		return result;
	}

	/**
	 * The UI work of an action, or null for an unknown one.
	 */
	private Runnable uiTask(final ConduitMainAct activity, final String action, final JSONArray data,
			final String callbackId) throws Exception {
		if (action.equals("renderApplication")) {
			final org.json.JSONObject appJson = data.getJSONObject(0);
			return done(new Runnable() { public void run() { activity.renderApplication(appJson); } }, callbackId);
		} else if (action.equals("renderHeader")) {
			return done(new Runnable() { public void run() { activity.renderHeader(); } }, callbackId);
		} else if (action.equals("renderNavigation")) {
			// No done wrapper: the activity receives the callback id and answers on it later.
			return new Runnable() { public void run() { activity.renderNavigation(callbackId); } };
		} else if (action.equals("updateNavigationItem")) {
			final int index = data.getInt(0);
			final String label = data.getString(1);
			// optString gives an empty string when the icon is missing, rather than throwing.
			final String iconUrl = data.optString(2);
			return done(new Runnable() { public void run() { activity.updateNavigationItem(index, label, iconUrl); } }, callbackId);
		} else if (action.equals("hideSplashScreen")) {
			return done(new Runnable() { public void run() { activity.hideSplashScreen(); } }, callbackId);
		} else if (action.equals("showRevu")) {
			// The Revu screen answers on this callback id once the user submits.
			return new Runnable() { public void run() { activity.showRevu(callbackId); } };
		} else if (action.equals("hideRevu")) {
			return done(new Runnable() { public void run() { activity.hideRevu(); } }, callbackId);
		} else if (action.equals("addRefreshButton")) {
			// The header answers on this callback id itself.
			return new Runnable() { public void run() { activity.getHeaderView().addRefreshButton(callbackId); } };
		} else if (action.equals("removeRefreshButton")) {
			return done(new Runnable() { public void run() { activity.getHeaderView().removeRefreshButton(); } }, callbackId);
		} else if (action.equals("addHomeButton")) {
			return done(new Runnable() { public void run() { activity.getHeaderView().addHomeButton(); } }, callbackId);
		} else if (action.equals("setPendingBackgroundImage")) {
			final String url = data.getString(0);
			return done(new Runnable() { public void run() { activity.setPendingBackgroundImage(url); } }, callbackId);
		} else if (action.equals("applicationDone")) {
			return done(new Runnable() { public void run() { activity.onApplicationDone(); } }, callbackId);
		} else if (action.equals("externalBrowserGoBack")) {
			return done(new Runnable() { public void run() { activity.externalBrowserGoBack(); } }, callbackId);
		} else if (action.equals("stopMap")) {
			return done(new Runnable() { public void run() { activity.stopMap(); } }, callbackId);
		}
		// Null makes execute report the action as unknown.
		return null;
	}

	/**
	 * Runs the work, then answers OK, or ERROR when the work threw.
	 */
	private Runnable done(final Runnable work, final String callbackId) {
		return new Runnable() {
			public void run() {
				try {
					work.run();
					// OK is sent only after the work returns without an exception.
					success(new PluginResult(Status.OK), callbackId);
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e);
					// The exception text goes back to the page with the error.
					error(new PluginResult(Status.ERROR, String.valueOf(e)), callbackId);
				}
			}
		};
	}

	/**
	 * Tells the page to start the Revu experience again.
	 */
	public void resetExperience() {
		// Script sent to the page.
		sendJavascript(RESET_EXPERIENCE);
	}
}
