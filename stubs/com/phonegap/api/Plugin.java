/*
 * Stand-in for PhoneGap/Cordova 1.x's com.phonegap.api.Plugin: the base class of the app's
 * plugins. DroidGap creates each plugin, hands it ctx and calls execute for the page.
 */
package com.phonegap.api;

import android.content.Intent;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public abstract class Plugin {

	public DroidGap ctx;

	public void setContext(DroidGap ctx) {
		this.ctx = ctx;
	}

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void success(PluginResult result, String callbackId) {
		ctx.sendJavascript(result.toSuccessCallbackString(callbackId));
	}

	public void error(PluginResult result, String callbackId) {
		ctx.sendJavascript(result.toErrorCallbackString(callbackId));
	}

	public void sendJavascript(String statement) {
		ctx.sendJavascript(statement);
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
