/*
 * Stand-in for Apache Cordova 1.x's org.apache.cordova.DroidGap (not served by any registry
 * here): an Activity holding the app's WebView, the plugin registry read from res/xml/plugins.xml
 * and the JavaScript bridge through which the page calls the plugins.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.phonegap.api.Plugin;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class DroidGap extends Activity {

	/** Name under which the bridge is visible to the page's script. */
	public static final String BRIDGE_NAME = "_cordovaNative";

	protected WebView appView;
	protected LinearLayout root;

	private final Map<String, String> pluginClasses = new HashMap<String, String>();
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final Bridge bridge = new Bridge();
	private Plugin activityResultPlugin;

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public void loadUrl(String url) {
		if (appView == null) {
			if (root == null) {
				root = new LinearLayout(this);
				setContentView(root);
			}
			appView = new WebView(this);
			appView.getSettings().setJavaScriptEnabled(true);
			appView.setWebViewClient(new WebViewClient());
			// The page reaches the plugins through this injected object; Cordova 1.x's exec goes
			// through a JavaScript prompt that its WebChromeClient intercepts instead.
			appView.addJavascriptInterface(bridge, BRIDGE_NAME);
			root.addView(appView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		appView.loadUrl(url);
	}

	public void sendJavascript(final String statement) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Each statement runs at once as a javascript: URL; Cordova 1.x queues it for the
				// page to collect from its callback server.
				appView.loadUrl("javascript:" + statement);
			}
		});
	}

	public Context getContext() {
		return this;
	}

	public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
		activityResultPlugin = plugin;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Plugin callback = activityResultPlugin;
		if (callback != null) {
			activityResultPlugin = null;
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Plugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
	}

	/** The plugin serving a service, created on its first call. */
	Plugin getPlugin(String service) throws Exception {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			if (pluginClasses.isEmpty()) {
				readPluginConfig();
			}
			String className = pluginClasses.get(service);
			if (className == null) {
				return null;
			}
			plugin = (Plugin) Class.forName(className).newInstance();
			plugin.setContext(this);
			plugins.put(service, plugin);
		}
		return plugin;
	}

	private void readPluginConfig() throws Exception {
		int id = getResources().getIdentifier("plugins", "xml", getPackageName());
		XmlResourceParser xml = getResources().getXml(id);
		for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
			if (event == XmlPullParser.START_TAG && xml.getName().equals("plugin")) {
				pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
			}
		}
		xml.close();
	}

	/** The object the page calls; each call goes to the service's plugin. */
	public class Bridge {
		@JavascriptInterface
		public String exec(String service, String action, String callbackId, String arguments) {
			PluginResult result;
			try {
				Plugin plugin = getPlugin(service);
				// A service with no plugin gives ERROR here, where Cordova 1.x answers
				// CLASS_NOT_FOUND_EXCEPTION.
				result = plugin == null
						? new PluginResult(PluginResult.Status.ERROR, "No plugin for " + service)
						: plugin.execute(action, new JSONArray(arguments), callbackId);
			} catch (Exception e) {
				Log.e("DroidGap", "exec " + service + "." + action + ": " + e);
				result = new PluginResult(PluginResult.Status.ERROR, String.valueOf(e));
			}
			return result.getJSONString();
		}
	}
}
